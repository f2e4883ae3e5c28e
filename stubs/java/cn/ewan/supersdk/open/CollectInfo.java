/*
 * Stand-in for the platform SDK's CollectInfo. Sign-in and billing services are not rebuilt here:
 * this is a plain local stand-in that lets the game's code run.
 */
package cn.ewan.supersdk.open;

/**
 * Role data the game reports through SuperPlatform.collectData. The game passes "" for
 * roleCTime and null for extra; the stand-in only keeps them.
 */
public class CollectInfo {

    private final int dataType;
    private final String serverId;
    private final String serverName;
    private final String roleId;
    private final String roleName;
    private final int roleLevel;
    private final String roleCTime;
    private final String extra;

    public CollectInfo(int dataType, String serverId, String serverName, String roleId,
                       String roleName, int roleLevel, String roleCTime, String extra) {
        this.dataType = dataType;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleCTime = roleCTime;
        this.extra = extra;
    }

    public int getDataType() {
        return dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }
}
