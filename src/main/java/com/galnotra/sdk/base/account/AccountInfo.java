/*
 * Holds one account record as Gson fills it from JSON. Each field is tied to a snake_case key by
 * @SerializedName, so a Java field can be renamed freely, but the annotation value must keep
 * matching the payload. Beside the top-level ids and region sit three nested shapes: an identity
 * block, a list of own-account bindings and a list of third-party bindings. No member validates
 * anything. Keys missing from the payload leave object fields null and primitives at 0 or false,
 * so callers must null-check lists and strings before use.
 */
package com.galnotra.sdk.base.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountInfo {

    @SerializedName("app_id")
    private long appId;

    @SerializedName("app_uid")
    private long appUid;

    @SerializedName("sdk_region")
    private String sdkRegion;

    @SerializedName("binding_types")
    private List<Integer> bindingTypes;

    @SerializedName("identity")
    private Identity identity;

    /**
     * The Java name differs from the JSON key "lilith_account_info"; only the annotation value
     * decides which key is read.
     */
    @SerializedName("lilith_account_info")
    private List<LilithBindings> lilithBindings;

    @SerializedName("third_party_info")
    private List<ThirdBindingsInfo> thirdBindings;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public String getSdkRegion() {
        return sdkRegion;
    }

    public void setSdkRegion(String sdkRegion) {
        this.sdkRegion = sdkRegion;
    }

    public List<Integer> getBindingTypes() {
        return bindingTypes;
    }

    public void setBindingTypes(List<Integer> bindingTypes) {
        this.bindingTypes = bindingTypes;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public List<LilithBindings> getLilithBindings() {
        return lilithBindings;
    }

    public void setLilithBindings(List<LilithBindings> lilithBindings) {
        this.lilithBindings = lilithBindings;
    }

    public List<ThirdBindingsInfo> getThirdBindings() {
        return thirdBindings;
    }

    public void setThirdBindings(List<ThirdBindingsInfo> thirdBindings) {
        this.thirdBindings = thirdBindings;
    }

    @Override
    public String toString() {
        // Nested identity and list entries print through their own toString methods, so what
        // appears for them is decided there.
        return "AccountInfo{" +
                "appId=" + appId +
                ", appUid=" + appUid +
                ", sdkRegion='" + sdkRegion + '\'' +
                ", bindingTypes=" + bindingTypes +
                ", identity=" + identity +
                ", lilithBindings=" + lilithBindings +
                ", thirdBindings=" + thirdBindings +
                '}';
    }

    /**
     * Static nested class, so Gson can create it without an outer AccountInfo. Gson writes the
     * fields directly, so the getIsRn and getIsAdult accessor names play no part in parsing.
     */
    public static class Identity {
        @SerializedName("is_rn")
        private boolean isRn;

        @SerializedName("is_adult")
        private boolean isAdult;

        @SerializedName("masked_real_name")
        private String maskRealName;

        @SerializedName("masked_id_card")
        private String maskIdCard;

        public boolean getIsAdult() {
            return isAdult;
        }

        public void setIsAdult(boolean adult) {
            isAdult = adult;
        }

        public boolean getIsRn() {
            return isRn;
        }

        public void setIsRn(boolean rn) {
            isRn = rn;
        }

        public String getMaskRealName() {
            return maskRealName;
        }

        public void setMaskRealName(String maskRealName) {
            this.maskRealName = maskRealName;
        }

        public String getMaskIdCard() {
            return maskIdCard;
        }

        public void setMaskIdCard(String maskIdCard) {
            this.maskIdCard = maskIdCard;
        }

        @Override
        public String toString() {
            // Prints only the two flags and leaves out the masked name and masked id card strings.
            return "Identity{" +
                    "isAdult=" + isAdult +
                    ", isRn=" + isRn +
                    '}';
        }
    }

    /**
     * The bind_type key is also used by LilithBindings, but here it sits in the third_party_info
     * list.
     */
    public static class ThirdBindingsInfo {

        @SerializedName("bind_type")
        private int type;

        @SerializedName("open_id")
        private String openid;

        @SerializedName("email")
        private String email;

        @SerializedName("name")
        private String name;

        @SerializedName("avatar")
        private String avatar;

        /**
         * emailVerified and isPrivate are Strings, not booleans, so any check on them must be a
         * string comparison.
         */
        @SerializedName("email_verified")
        private String emailVerified;

        @SerializedName("is_private")
        private String isPrivate;

        @SerializedName("phone_mask")
        private String phoneMask;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getEmailVerified() {
            return emailVerified;
        }

        public void setEmailVerified(String emailVerified) {
            this.emailVerified = emailVerified;
        }

        public String getIsPrivate() {
            return isPrivate;
        }

        public void setIsPrivate(String isPrivate) {
            this.isPrivate = isPrivate;
        }

        public String getPhoneMask() {
            return phoneMask;
        }

        public void setPhoneMask(String phoneMask) {
            this.phoneMask = phoneMask;
        }

        @Override
        public String toString() {
            // Prints seven of the eight fields; phoneMask is left out.
            return "ThirdBindingsInfo{" +
                    "type=" + type +
                    ", openid='" + openid + '\'' +
                    ", email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", emailVerified='" + emailVerified + '\'' +
                    ", isPrivate='" + isPrivate + '\'' +
                    '}';
        }
    }

    public static class LilithBindings {
        @SerializedName("account")
        private String account;

        @SerializedName("bind_type")
        private int type;

        /**
         * A long, like the top-level ids, so large values from the payload fit.
         */
        @SerializedName("lilith_id")
        private long lilithId;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public long getLilithId() {
            return lilithId;
        }

        public void setLilithId(long lilithId) {
            this.lilithId = lilithId;
        }

        @Override
        public String toString() {
            // Unlike Identity, this toString prints every field of the class.
            return "LilithBindings{" +
                    "account='" + account + '\'' +
                    ", type=" + type +
                    ", lilithId=" + lilithId +
                    '}';
        }
    }
}
