/*
 * Stand-in for the platform SDK's InitInfo. Sign-in and billing services are not rebuilt here:
 * this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * The game's ids for SuperPlatform.init. Any of them may be null.
 */
public class InitInfo {

    private String appId;
    private String signKey;
    private String packetId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getPacketId() {
        return packetId;
    }
}
