/*
 * Holds the role the game reports as a mutable bean whose strings start as "" and numbers at 0,
 * each setter storing its value as given. The server id is held as a long and turned into report
 * text by getServerIdForReport, while toString gives a short form for logs.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * The game role the player is using, as the game reports it.
 */
public class RoleInfo implements Serializable {

    private String roleId = "";
    private String roleName = "";
    private long serverId;
    private String serverName = "";
    private long guidId;
    private String guidName = "";
    private int level;
    private int vipLevel;
    private int balance;
    /**
     * Seconds since the epoch.
     */
    private long createRoleTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public long getServerId() {
        return serverId;
    }

    /**
     * Accepts any long; only values above 0 count as a given server when the id is later read for
     * reports.
     */
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * The server id as reports carry it: "" while the game has not given one.
     */
    public String getServerIdForReport() {
        // Example: serverId 1024 gives "1024"; 0, the default, or any negative value gives "", so
        // a server numbered 0 reads as not given.
        return serverId > 0 ? String.valueOf(serverId) : "";
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getGuidId() {
        return guidId;
    }

    public void setGuidId(long guidId) {
        this.guidId = guidId;
    }

    public String getGuidName() {
        return guidName;
    }

    public void setGuidName(String guidName) {
        this.guidName = guidName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    @Override
    public String toString() {
        // Lists only five fields; guidId, guidName, vipLevel, balance and createRoleTime are left
        // out.
        return "RoleInfo{roleId=" + roleId + ", roleName=" + roleName + ", serverId=" + serverId
                + ", serverName=" + serverName + ", level=" + level + "}";
    }
}
