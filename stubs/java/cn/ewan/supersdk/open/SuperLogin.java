/*
 * Stand-in for the platform SDK's SuperLogin. Sign-in and billing services are not rebuilt here:
 * this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * The account data handed to the game on login. timestamp is in seconds.
 */
public class SuperLogin {

    private final String openId;
    private final String token;
    private final long timestamp;
    private final String sign;
    private final boolean authenticated;
    private final String birthday;
    private final String areaId;
    private final boolean tourist;

    public SuperLogin(String openId, String token, long timestamp, String sign,
                      boolean authenticated, String birthday, String areaId, boolean tourist) {
        this.openId = openId;
        this.token = token;
        this.timestamp = timestamp;
        this.sign = sign;
        this.authenticated = authenticated;
        this.birthday = birthday;
        this.areaId = areaId;
        this.tourist = tourist;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAreaId() {
        return areaId;
    }

    public boolean isTourist() {
        return tourist;
    }
}
