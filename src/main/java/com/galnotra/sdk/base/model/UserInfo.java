/*
 * Holds the account details the server reports for a User: bound login types, each with its map of
 * extra values, plus identity, region and id strings and a set of flags. Access to the bound-type
 * map always locks that map itself, while the extra Bundle is guarded by the object's own monitor
 * through its synchronized methods, so the two are under separate locks. from() builds an
 * independent copy, and hasAnyBinding() is the test User.isGuest uses to decide whether a
 * quick-login account still counts as a guest.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Account details of a User as the server reports them: bound login types (each with its extra
 * values such as "bound_id"), identity, bindings and ids.
 */
public class UserInfo implements Serializable {

    /**
     * Insertion order is kept, so getBoundLoginTypes lists types in the order they were first
     * added; adding a type that is already bound replaces its extra map but keeps its position.
     */
    private final LinkedHashMap<LoginType, Map<String, String>> boundLoginTypes = new LinkedHashMap<>();
    private String bindEmail = "";
    private String bindPhone = "";
    private String bindPGSName = "";
    private String lilithId = "";
    private String lilithToken = "";
    private boolean identified;
    private String identifyName = "";
    private String identifyId = "";
    private boolean hasPass;
    private int ageLevel;
    /**
     * Defaults to true, so a new or copied-from-null instance allows play until a setter turns it
     * off.
     */
    private boolean canPlay = true;
    private boolean newReg;
    private boolean abusePrevented;
    /**
     * Has a getter but no setter, so it is written through this public field.
     */
    public boolean vietnamPhoneVerify;
    private String gmOpenId = "";
    /**
     * Public and without accessors; read and written directly.
     */
    public String open_id = "";
    private String platOpenId = "";
    private int restPoint;
    private String sdkServerRegion = "";
    private String userRegion = "";
    private String loginCityName = "";
    /**
     * Not kept when the user is stored; created again on first use.
     */
    private transient Bundle userExtra;

    /**
     * A copy of info's values; the extra bundle is not copied.
     */
    public static UserInfo from(UserInfo info) {
        // A null source gives an instance with all defaults rather than null.
        UserInfo copy = new UserInfo();
        if (info == null) {
            return copy;
        }
        // The source map is locked so a concurrent add or remove cannot change it during putAll;
        // the inner extra maps are copied by reference, so the copy shares them with the source.
        synchronized (info.boundLoginTypes) {
            copy.boundLoginTypes.putAll(info.boundLoginTypes);
        }
        // The remaining fields are read without a lock; userExtra is not copied, so the copy
        // starts with no extras.
        copy.bindEmail = info.bindEmail;
        copy.bindPhone = info.bindPhone;
        copy.bindPGSName = info.bindPGSName;
        copy.lilithId = info.lilithId;
        copy.lilithToken = info.lilithToken;
        copy.identified = info.identified;
        copy.identifyName = info.identifyName;
        copy.identifyId = info.identifyId;
        copy.hasPass = info.hasPass;
        copy.ageLevel = info.ageLevel;
        copy.canPlay = info.canPlay;
        copy.newReg = info.newReg;
        copy.abusePrevented = info.abusePrevented;
        copy.vietnamPhoneVerify = info.vietnamPhoneVerify;
        copy.gmOpenId = info.gmOpenId;
        copy.open_id = info.open_id;
        copy.platOpenId = info.platOpenId;
        copy.restPoint = info.restPoint;
        copy.sdkServerRegion = info.sdkServerRegion;
        copy.userRegion = info.userRegion;
        copy.loginCityName = info.loginCityName;
        return copy;
    }

    public boolean containsLoginType(LoginType loginType) {
        synchronized (boundLoginTypes) {
            return boundLoginTypes.containsKey(loginType);
        }
    }

    public void addBoundLoginType(LoginType loginType) {
        addBoundLoginType(loginType, null);
    }

    public void addBoundLoginType(LoginType loginType, Map<String, String> extra) {
        // A null type is dropped silently and never becomes a key.
        if (loginType == null) {
            return;
        }
        synchronized (boundLoginTypes) {
            // The caller's map is copied, so later changes to it do not reach the stored entry; a
            // null extra is stored as the immutable empty map, which makes getBoundLoginTypeExtra
            // non-null for every bound type.
            boundLoginTypes.put(loginType, extra == null ? Collections.<String, String>emptyMap() : new HashMap<>(extra));
        }
    }

    public void removeBoundLoginType(LoginType loginType) {
        synchronized (boundLoginTypes) {
            boundLoginTypes.remove(loginType);
        }
    }

    public Set<LoginType> getBoundLoginTypes() {
        synchronized (boundLoginTypes) {
            // Returns a snapshot, so callers can iterate it after the lock is released while other
            // threads add or remove types.
            return new LinkedHashSet<>(boundLoginTypes.keySet());
        }
    }

    /**
     * The extra values stored with a bound login type (e.g. "bound_id"), or null when not bound.
     */
    public Map<String, String> getBoundLoginTypeExtra(LoginType loginType) {
        synchronized (boundLoginTypes) {
            // The stored map itself is returned, not a copy; for a type added without extras it is
            // the immutable empty map, so putting into it throws.
            return boundLoginTypes.get(loginType);
        }
    }

    /**
     * True when any login type other than the guest (quick) and auto login is bound.
     */
    public boolean aboradHasBindAnyOne() {
        // Same result as hasAnyBinding, exposed publicly under this name.
        return hasAnyBinding();
    }

    /**
     * Package-private so User.isGuest can call it. For example, {TYPE_QUICK_LOGIN,
     * TYPE_AUTO_LOGIN} gives false, while adding any third type gives true; an empty map also
     * gives false.
     */
    boolean hasAnyBinding() {
        synchronized (boundLoginTypes) {
            for (LoginType type : boundLoginTypes.keySet()) {
                if (type != LoginType.TYPE_QUICK_LOGIN && type != LoginType.TYPE_AUTO_LOGIN
                        && type != LoginType.TYPE_NONE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bundle is created on first use because the field is transient and is null after
     * deserialization or from(); putAll merges, so a key already present is overwritten.
     */
    public synchronized void putUserExtra(Bundle extra) {
        if (extra != null) {
            if (userExtra == null) {
                userExtra = new Bundle();
            }
            userExtra.putAll(extra);
        }
    }

    public synchronized Bundle getUserExtra() {
        // Gives a new Bundle holding the stored mappings, so adding or removing keys on the result
        // leaves the stored extras unchanged; with no extras an empty Bundle is returned instead
        // of null.
        return userExtra == null ? new Bundle() : new Bundle(userExtra);
    }

    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindPGSName() {
        return bindPGSName;
    }

    public void setBindPGSName(String bindPGSName) {
        this.bindPGSName = bindPGSName;
    }

    public String getLilithId() {
        return lilithId;
    }

    public void setLilithId(String lilithId) {
        this.lilithId = lilithId;
    }

    public String getLilithToken() {
        return lilithToken;
    }

    public void setLilithToken(String lilithToken) {
        this.lilithToken = lilithToken;
    }

    public boolean isIdentified() {
        return identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public String getIdentifyName() {
        return identifyName;
    }

    public void setIdentifyName(String identifyName) {
        this.identifyName = identifyName;
    }

    public String getIdentifyId() {
        return identifyId;
    }

    public void setIdentifyId(String identifyId) {
        this.identifyId = identifyId;
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public int getAgeLevel() {
        return ageLevel;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public boolean isNewReg() {
        return newReg;
    }

    public void setNewReg(boolean newReg) {
        this.newReg = newReg;
    }

    public boolean isAbusePrevented() {
        return abusePrevented;
    }

    public void setAbusePrevented(boolean abusePrevented) {
        this.abusePrevented = abusePrevented;
    }

    public boolean isVietnamPhoneVerify() {
        return vietnamPhoneVerify;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }

    public void setGmOpenId(String gmOpenId) {
        this.gmOpenId = gmOpenId;
    }

    public String getPlatOpenId() {
        return platOpenId;
    }

    public void setPlatOpenId(String platOpenId) {
        this.platOpenId = platOpenId;
    }

    /**
     * Holds whatever value the server sent; the setter accepts any int, including negatives.
     */
    public int getRestPoint() {
        return restPoint;
    }

    public void setRestPoint(int restPoint) {
        this.restPoint = restPoint;
    }

    public String getSdkServerRegion() {
        return sdkServerRegion;
    }

    public void setSdkServerRegion(String sdkServerRegion) {
        this.sdkServerRegion = sdkServerRegion;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    /**
     * Starts as an empty string, like the other string fields, so getters return "" rather than
     * null until a setter is called with null.
     */
    public String getLoginCityName() {
        return loginCityName;
    }

    public void setLoginCityName(String loginCityName) {
        this.loginCityName = loginCityName;
    }
}
