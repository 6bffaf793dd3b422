// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.entity;

/**
 * Stand-in for the game platform SDK's role, parsed from the JSON the page sends in role reports.
 */
public class MrRoleEntity {
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public int roleLevel;
}
