/*
 * Maps a JSON object onto plain fields, with each @SerializedName annotation naming the snake_case
 * key that Gson reads or writes, so a Java field can be renamed freely while the annotation string
 * fixes the wire key. Nested static classes model the nested objects: a list of binding entries, a
 * charge limit, an identity block, an IP region, and an extension that leads to an abtest decision
 * and its experiments. There is no logic. The accessors read and write fields directly without
 * copying, and two fields are public.
 */
package com.galnotra.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UserPropertyConversion {

    /**
     * Holds binding entries as objects with id, type, token and flags; when the key is absent this
     * stays null, so callers check it before iterating.
     */
    @SerializedName("lilith_bindings")
    private List<LilithBindings> lilithBindings;

    @SerializedName("pgs_nickname")
    private String pgsNickName;

    /**
     * Primitive long, so a missing uid key leaves 0 rather than null, and a zero here cannot be
     * told apart from an absent value.
     */
    @SerializedName("uid")
    private long uid;

    @SerializedName("app_token")
    private String appToken;

    @SerializedName("app_uid")
    private long appUid;

    /**
     * Unlike lilithBindings above, this list holds bare integer values rather than objects.
     */
    @SerializedName("bindings")
    private List<Integer> bindings;

    @SerializedName("charge_limit")
    private ChargeLimit chargeLimit;

    @SerializedName("identity")
    private Identity identity;

    /**
     * Defaults to false when the key is missing, as do isReg and isNeedBindAccount.
     */
    @SerializedName("silence_heartbeat")
    private boolean silenceHeartbeat;

    @SerializedName("ip")
    private String ip;

    @SerializedName("is_reg")
    private boolean isReg;

    @SerializedName("qq_nickname")
    private String qqNickname;

    @SerializedName("wx_nickname")
    private String wxNickname;

    @SerializedName("wb_nickname")
    private String wbNickname;

    @SerializedName("open_id")
    private String openId;

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Public and also exposed through getPlatOpenId and setPlatOpenId, so writes can bypass the
     * setter; changing one access path does not cover the other.
     */
    @SerializedName("plat_openid")
    public String platOpenId;

    /**
     * The JSON key is need_bind_account while the accessors are getNeedBindAccount and
     * setNeedBindAccount; renaming this field keeps the mapping intact because the annotation
     * fixes the key.
     */
    @SerializedName("need_bind_account")
    private boolean isNeedBindAccount;

    @SerializedName("region")
    private String region;

    /**
     * Boxed Integer, so an absent key gives null rather than 0, and assigning getRestPoints()
     * straight to an int unboxes it and throws NullPointerException in that case; svrTime below
     * behaves the same way.
     */
    @SerializedName("rest_points")
    private Integer restPoints;

    @SerializedName("svr_time")
    private Integer svrTime;

    @SerializedName("sdk_region")
    private String sdkRegion;

    @SerializedName("gm_openid")
    private String gmOpenid;

    /**
     * Public with no accessor pair, so callers read ipRegion.countryName and ipRegion.cityName
     * directly; it is null when ip_region is missing.
     */
    @SerializedName("ip_region")
    public IpRegion ipRegion;

    @SerializedName("extension")
    private Extension extension;

    /**
     * Nested object for ip_region; both names are plain public strings, and either may be null.
     */
    public static class IpRegion {
        @SerializedName("country_name")
        public String countryName;

        @SerializedName("city_name")
        public String cityName;
    }

    public String getPgsNickName() {
        return pgsNickName;
    }

    public void setPgsNickName(String pgsNickName) {
        this.pgsNickName = pgsNickName;
    }

    public String getGmOpenid() {
        return gmOpenid;
    }

    public void setGmOpenid(String gmOpenid) {
        this.gmOpenid = gmOpenid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * object's state; setBindings likewise keeps the caller's list.
     */
    public List<Integer> getBindings() {
        return bindings;
    }

    public void setBindings(List<Integer> bindings) {
        this.bindings = bindings;
    }

    public ChargeLimit getChargeLimit() {
        return chargeLimit;
    }

    public void setChargeLimit(ChargeLimit chargeLimit) {
        this.chargeLimit = chargeLimit;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean getIsReg() {
        return isReg;
    }

    public void setIsReg(boolean reg) {
        isReg = reg;
    }

    public List<LilithBindings> getLilithBindings() {
        return lilithBindings;
    }

    public void setLilithBindings(List<LilithBindings> lilithBindings) {
        this.lilithBindings = lilithBindings;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getRestPoints() {
        return restPoints;
    }

    public void setRestPoints(Integer restPoints) {
        this.restPoints = restPoints;
    }

    public Integer getSvrTime() {
        return svrTime;
    }

    public void setSvrTime(Integer svrTime) {
        this.svrTime = svrTime;
    }

    public String getWbNickname() {
        return wbNickname;
    }

    public void setWbNickname(String wbNickname) {
        this.wbNickname = wbNickname;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPlatOpenId() {
        return platOpenId;
    }

    public void setPlatOpenId(String platOpenId) {
        this.platOpenId = platOpenId;
    }

    public String getSdkRegion() {
        return sdkRegion;
    }

    public void setSdkRegion(String sdkRegion) {
        this.sdkRegion = sdkRegion;
    }

    public boolean isSilenceHeartbeat() {
        return silenceHeartbeat;
    }

    public void setSilenceHeartbeat(boolean silenceHeartbeat) {
        this.silenceHeartbeat = silenceHeartbeat;
    }

    public boolean getNeedBindAccount() {
        return isNeedBindAccount;
    }

    public void setNeedBindAccount(boolean needBindAccount) {
        isNeedBindAccount = needBindAccount;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    /**
     * One element of lilith_bindings. type is a boxed Integer and so null when missing, while
     * lilithId and hasPass are primitives that fall back to 0 and false.
     */
    public static class LilithBindings {
        @SerializedName("id")
        private String id;

        @SerializedName("type")
        private Integer type;

        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("lilith_id")
        private long lilithId;

        @SerializedName("has_pass")
        private boolean hasPass;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public long getLilithId() {
            return lilithId;
        }

        public void setLilithId(long lilithId) {
            this.lilithId = lilithId;
        }

        public boolean isHasPass() {
            return hasPass;
        }

        public void setHasPass(boolean hasPass) {
            this.hasPass = hasPass;
        }
    }

    /**
     * Both values are plain ints, so a missing key reads as 0, and callers compare isSafe as a
     * number rather than as a boolean.
     */
    public static class ChargeLimit {
        @SerializedName("is_safe")
        private int isSafe;

        @SerializedName("limit_devices")
        private int limitDevices;

        public int getIsSafe() {
            return isSafe;
        }

        public void setIsSafe(int isSafe) {
            this.isSafe = isSafe;
        }

        public int getLimitDevices() {
            return limitDevices;
        }

        public void setLimitDevices(int limitDevices) {
            this.limitDevices = limitDevices;
        }
    }

    public static class Identity {
        @SerializedName("is_adult")
        private boolean isAdult;

        @SerializedName("is_rn")
        private boolean isRn;

        @SerializedName("is_auto_rn")
        private boolean isAutoRn;

        @SerializedName("age_level")
        private int ageLevel;

        @SerializedName("phone_has_verified")
        private boolean phoneVerify;

        /**
         * The only boxed flag here and the only field with a getter but no setter. It stays null
         * when can_play is absent, whereas the primitive flags above default to false, so callers
         * must handle null separately from false.
         */
        @SerializedName("can_play")
        private Boolean canPlay;

        public Boolean getCanPlay() {
            return canPlay;
        }

        public boolean getIsAdult() {
            return isAdult;
        }

        public void setIsAdult(boolean isAdult) {
            this.isAdult = isAdult;
        }

        public boolean getIsRn() {
            return isRn;
        }

        public void setIsRn(boolean rn) {
            isRn = rn;
        }

        public boolean getAutoRn() {
            return isAutoRn;
        }

        public void setAutoRn(boolean autoRn) {
            isAutoRn = autoRn;
        }

        public int getAgeLevel() {
            return ageLevel;
        }

        public void setAgeLevel(int ageLevel) {
            this.ageLevel = ageLevel;
        }

        public boolean isPhoneVerify() {
            return phoneVerify;
        }

        public void setPhoneVerify(boolean phoneVerify) {
            this.phoneVerify = phoneVerify;
        }
    }

    /**
     * Wraps the abtest object. Any link in the chain extension, abtest, experiments may be null,
     * so each level is checked before the next is read.
     */
    public static class Extension {
        @SerializedName("abtest")
        private Abtest abtest;

        public Abtest getAbtest() {
            return abtest;
        }

        public void setAbtest(Abtest abtest) {
            this.abtest = abtest;
        }
    }

    /**
     * decisionId and the experiments list sit side by side, and the list is returned and stored
     * without copying.
     */
    public static class Abtest {
        @SerializedName("decision_id")
        private String decisionId;

        @SerializedName("experiments")
        private List<Experiment> experiments;

        public String getDecisionId() {
            return decisionId;
        }

        public void setDecisionId(String decisionId) {
            this.decisionId = decisionId;
        }

        public List<Experiment> getExperiments() {
            return experiments;
        }

        public void setExperiments(List<Experiment> experiments) {
            this.experiments = experiments;
        }
    }

    public static class Experiment {
        @SerializedName("experiment_id")
        private String experimentId;

        @SerializedName("variant_id")
        private String variantId;

        /**
         * Values are typed only as Object, so callers cast each entry; which Java type a JSON
         * number becomes depends on the deserializer in use.
         */
        @SerializedName("params")
        private Map<String, Object> params;

        public String getExperimentId() {
            return experimentId;
        }

        public void setExperimentId(String experimentId) {
            this.experimentId = experimentId;
        }

        public String getVariantId() {
            return variantId;
        }

        public void setVariantId(String variantId) {
            this.variantId = variantId;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }
    }
}
