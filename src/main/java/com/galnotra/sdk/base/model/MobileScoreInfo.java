/*
 * Carries the score service's description of this phone model as a mutable bean: the string fields
 * start as "" and the numeric ones at 0, and each setter overwrites its field as given. Next to
 * the named fields it gathers raw score entries as string maps, in the order they are added, and
 * hands back only the first of them. Nothing ties the maps to the named fields, so a caller fills
 * each side on its own.
 */
package com.galnotra.sdk.base.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Device performance score of this phone model, as the score service reports it.
 */
public class MobileScoreInfo implements java.io.Serializable {

    /**
     * Starts as "" so its getter returns empty text rather than null until a setter runs; passing
     * null to the setter replaces that default with null.
     */
    private String matchResult = "";
    private String androidOpenglVer = "";
    private String androidVulkanVer = "";
    private String appleGraphApiVer = "";
    private String cpuIns = "";
    /**
     * Stays 0 until set, so a caller cannot tell a model with no reported core count from one
     * reported as 0.
     */
    private int cpuCore;
    private String cpuCoreArch = "";
    /**
     * Defaults to 0.0; like the other double fields it keeps whatever value the setter receives,
     * with no range check.
     */
    private double cpuFreqGhz;
    private String cpuModel = "";
    private String deviceModel = "";
    private int gpuFreqMhz;
    private double gpuFflops;
    private String gpuManu = "";
    private String gpuModel = "";
    private double mbGeekbench;
    private String memArch = "";
    /**
     * Kept as text like the other string fields, not as a number, so the value reads back exactly
     * as it was set.
     */
    private String memBandGbs = "";
    private String socManu = "";
    private String socModel = "";
    private String socSeries = "";
    private String storageType = "";

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public String getAndroidOpenglVer() {
        return androidOpenglVer;
    }

    public void setAndroidOpenglVer(String androidOpenglVer) {
        this.androidOpenglVer = androidOpenglVer;
    }

    public String getAndroidVulkanVer() {
        return androidVulkanVer;
    }

    public void setAndroidVulkanVer(String androidVulkanVer) {
        this.androidVulkanVer = androidVulkanVer;
    }

    public String getAppleGraphApiVer() {
        return appleGraphApiVer;
    }

    public void setAppleGraphApiVer(String appleGraphApiVer) {
        this.appleGraphApiVer = appleGraphApiVer;
    }

    public String getCpuIns() {
        return cpuIns;
    }

    public void setCpuIns(String cpuIns) {
        this.cpuIns = cpuIns;
    }

    public int getCpuCore() {
        return cpuCore;
    }

    public void setCpuCore(int cpuCore) {
        this.cpuCore = cpuCore;
    }

    public String getCpuCoreArch() {
        return cpuCoreArch;
    }

    public void setCpuCoreArch(String cpuCoreArch) {
        this.cpuCoreArch = cpuCoreArch;
    }

    public double getCpuFreqGhz() {
        return cpuFreqGhz;
    }

    public void setCpuFreqGhz(double cpuFreqGhz) {
        this.cpuFreqGhz = cpuFreqGhz;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getGpuFreqMhz() {
        return gpuFreqMhz;
    }

    public void setGpuFreqMhz(int gpuFreqMhz) {
        this.gpuFreqMhz = gpuFreqMhz;
    }

    public double getGpuFflops() {
        return gpuFflops;
    }

    public void setGpuFflops(double gpuFflops) {
        this.gpuFflops = gpuFflops;
    }

    public String getGpuManu() {
        return gpuManu;
    }

    public void setGpuManu(String gpuManu) {
        this.gpuManu = gpuManu;
    }

    public String getGpuModel() {
        return gpuModel;
    }

    public void setGpuModel(String gpuModel) {
        this.gpuModel = gpuModel;
    }

    public double getMbGeekbench() {
        return mbGeekbench;
    }

    public void setMbGeekbench(double mbGeekbench) {
        this.mbGeekbench = mbGeekbench;
    }

    public String getMemArch() {
        return memArch;
    }

    public void setMemArch(String memArch) {
        this.memArch = memArch;
    }

    public String getMemBandGbs() {
        return memBandGbs;
    }

    public void setMemBandGbs(String memBandGbs) {
        this.memBandGbs = memBandGbs;
    }

    public String getSocManu() {
        return socManu;
    }

    public void setSocManu(String socManu) {
        this.socManu = socManu;
    }

    public String getSocModel() {
        return socModel;
    }

    public void setSocModel(String socModel) {
        this.socModel = socModel;
    }

    public String getSocSeries() {
        return socSeries;
    }

    public void setSocSeries(String socSeries) {
        this.socSeries = socSeries;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    /**
     * Score entries as the server lists them, in order.
     */
    private final ArrayList<Map<String, String>> mobileScoreMaps = new ArrayList<>();

    /**
     * Null maps are dropped, so the list holds only non-null entries; the map is added by
     * reference, so later changes the caller makes to it show here, and adding the same map twice
     * stores it twice.
     */
    public void addMobileScoreMap(Map<String, String> map) {
        if (map != null) {
            mobileScoreMaps.add(map);
        }
    }

    /**
     * The first score entry, or null when there is none.
     */
    public Map<String, String> getFirstMobileScoreMap() {
        // Example: after adding map A then map B, this returns A; with nothing added, or only
        // nulls, it returns null, so callers must check before reading keys.
        return mobileScoreMaps.isEmpty() ? null : mobileScoreMaps.get(0);
    }

}
