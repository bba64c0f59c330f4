/*
 * Keeps the local user-agreement state and decides whether the agreement dialog must be shown. A
 * shown-dialog flag is stored as a tri-state, where a missing key reads as null. The accepted
 * version is stored as a long, with negative sentinels for default, refused and error.
 * isShouldShowProtocolView checks the error sentinel and an explicit false flag first, then hands
 * off to the domestic or abroad rule according to SDKConfig.isForeign; both rules can write back
 * to storage while answering. Context is fetched from SDKConfig on every access, so when it is
 * null, reads fall back to defaults and writes are skipped.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil

import kotlin.jvm.JvmStatic

/**
 * 协议工具类
 */
object ProtocolUtil {
    private const val TAG = "ProtocolUtil"

    // region 运行时状态信息
    /**
     * 版本信息：默认值
     */
    const val VERSION_DEFAULT = -1L

    /**
     * 版本信息：没有同意任何协议
     */
    const val VERSION_NO_AGREE = -2L

    /**
     * 版本信息：错误状态
     */
    const val VERSION_ERROR_DEFAULT = -3L
    // endregion

    private val context: Context?
        get() = SDKConfig.getContext()

    // region 本地存储信息
    /**
     * SP KEY
     */
    private object SPConstants {
        /**
         * 记录是否展示协议的sp
         *
         */
        const val SP_NAME_PRIVACY_TAG = "com.galnotra.lilithsdk.privacy_tag"

        /**
         * 协议版本信息，记录则为已经接受
         *
         */
        val SP_NAME_VERSION_NOTIFY =
            "${context?.packageName}.lilith.sdk.version_notify"

        /**
         * 保存协议版本的键值
         *
         */
        const val SP_KEY_EULA_VERSION = "eula_version"

        /**
         * 保存协议状态的键值
         *
         */
        const val SP_KEY_IS_SHOWED_PROTOCOL = "IS_SHOWED_PROTOCOL"

        /**
         * 显示协议之前本地协议版本tag
         *
         */
        const val SP_KEY_LOCAL_VERSION_TAG = "IS_SHOWED_PROTOCOL_TAG"

        /**
         * 判断本地是否已经显示过协议弹窗
         *
         */
        const val SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG =
            "IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG"
    }
    // endregion

    /**
     * 记录用户是否已显示过隐私协议
     */
    @JvmStatic
    fun putTag(context: Context?, showedProtocol: Boolean) {
        // A null context leaves sp null, so nothing is written; commit makes the write
        // synchronous, so a getTag call right after sees the new value.
        val sp = context?.getSharedPreferences(SPConstants.SP_NAME_PRIVACY_TAG, Context.MODE_PRIVATE)
        sp?.edit()?.putBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL, showedProtocol)?.commit()
    }

    /**
     * 获取存储的标记，没有记录时返回null
     */
    @JvmStatic
    fun getTag(context: Context?): Boolean? {
        // Returns null both when context is null and when the key was never written, so callers
        // can tell "never recorded" apart from an explicit false.
        return context?.getSharedPreferences(SPConstants.SP_NAME_PRIVACY_TAG, Context.MODE_PRIVATE)
            ?.run {
                if (!contains(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL)) {
                    return@run null
                }
                return@run getBoolean(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL, false)
            }
    }

    /**
     * 存储当前版本信息
     */
    @JvmStatic
    fun putVersion(localVersion: Long) {
        context?.getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
            ?.edit()
            ?.putLong(SPConstants.SP_KEY_EULA_VERSION, localVersion)
            ?.commit()
    }

    /**
     * 获取存储的版本信息
     */
    @JvmStatic
    fun getVersion(): Long {
        // A missing context and a missing key both give VERSION_DEFAULT (-1), so callers cannot
        // tell them apart.
        return context?.getSharedPreferences(
            SPConstants.SP_NAME_VERSION_NOTIFY,
            Context.MODE_PRIVATE
        )
            ?.getLong(SPConstants.SP_KEY_EULA_VERSION, VERSION_DEFAULT) ?: VERSION_DEFAULT
    }

    /**
     * 用户同意协议后发送广播
     */
    @JvmStatic
    fun sendUserConfirmBroadcast(context: Context) {
        LLog.d(TAG, "sendUserConfirmBroadcast")
        // The action comes from Constants, and setPackage below limits delivery to receivers
        // inside this app.
        val intent = Intent(Constants.BroadcastConstants.getRequiredAction(context))
        // The "type" extra is the only field that differs from sendUserNoAgreeBroadcast (29 here,
        // 23 there).
        intent.putExtra("type", 29)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * 用户不同意协议后发送广播
     */
    @JvmStatic
    fun sendUserNoAgreeBroadcast(context: Context?) {
        // Unlike sendUserConfirmBroadcast, this takes a nullable context and sends nothing when it
        // is null.
        context?.run {
            LLog.d(TAG, "sendUserNoAgreeBroadcast: ")
            val intent = Intent(Constants.BroadcastConstants.getRequiredAction(this))
            intent.putExtra("type", 23)
            intent.setPackage(packageName)
            sendBroadcast(intent)
        }

    }

    /**
     * 出现错误导致未接受协议时，在错误状态下判断是否不需要在客户端显示协议dialog
     */
    fun isNotShowProtocolWhenError(): Boolean {
        val localVersion: Long = getVersion()
        val showedProtocol: Boolean? = getTag(context)
        // Since && binds tighter than ||, the tag being true always wins. Abroad, a version is
        // accepted only if it is none of the three sentinels. At home, VERSION_NO_AGREE (-2) still
        // counts. For example, with version -2 and a null tag the result is true at home and false
        // abroad.
        return if (SDKConfig.isForeign) {
            localVersion != VERSION_DEFAULT && localVersion != VERSION_NO_AGREE
                    && localVersion != VERSION_ERROR_DEFAULT || showedProtocol == true
        } else {
            localVersion != VERSION_DEFAULT && localVersion != VERSION_ERROR_DEFAULT
                    || showedProtocol == true
        }
    }

    /**
     * 是否应该显示协议弹窗
     */
    @JvmStatic
    fun isShouldShowProtocolView(eulaVersion: Long): Boolean {
        // 如果当前版本为error状态，表示错误，则强制显示启动协议
        if (getVersion() == VERSION_ERROR_DEFAULT) {
            // The error sentinel overrides every other record.
            return true
        }

        // 如果本地对应的记录为false，则强制显示启动协议
        if (getTag(context) == false) {
            // Only an explicit false forces the dialog; a null flag, meaning never recorded, falls
            // through to the regional rule.
            return true
        }

        return if (SDKConfig.isForeign) {
            isShouldShowProtocolAbroad(eulaVersion)
        } else {
            isShouldShowProtocolDomestic(eulaVersion)
        }
    }

    /**
     * 是否应该显示国内用户协议
     *
     * @param eulaVersion 服务器下发最新的协议版本
     * @return true - 显示，false - 不显示
     */
    @JvmStatic
    fun isShouldShowProtocolDomestic(eulaVersion: Long): Boolean {
        // 本地保存的协议版本
        val localVersion: Long = getVersion()
        // 是否对应版本的协议记录
        if (!SPUtil.contains(SPConstants.SP_KEY_LOCAL_VERSION_TAG)) { // 没有记录时只比较版本
            // With no tag key, only the stored version counts: server 5 against local -1 shows the
            // dialog, and against local 5 it does not.
            return eulaVersion > localVersion
        }
        // 协议对应的Tag
        val localVersionTag =
            SPUtil.getLong(SPConstants.SP_KEY_LOCAL_VERSION_TAG, 0L)
        LLog.d(
            TAG,
            "eulaVersion() $eulaVersion localVersionTag $localVersionTag localVersion $localVersion"
        )

        // If the dialog was marked as shown but no tag or version was ever stored, the current
        // server version is taken as accepted, so later calls go through the version comparison.
        if (
        // 本地保存了是否显示协议的IS_SHOWED_PROTOCOL
            getTag(context) == true
            // 本地保存的协议Tag为默认值
            && localVersionTag == 0L
            // 本地保存的协议版本为默认值
            && localVersion == VERSION_DEFAULT
        ) { // 已显示过协议
            // 将服务器下发的协议版本号存入本地
            putVersion(eulaVersion)
            return false
        }

        // The server version must exceed both records. For example, server 4 with tag 3 and local
        // 5 gives false.
        return eulaVersion > localVersionTag && eulaVersion > localVersion
    }

    /**
     * 是否应该显示海外用户协议
     *
     * @param eulaVersion 服务器下发最新的协议版本
     * @return true - 显示，false - 不显示
     */
    @JvmStatic
    fun isShouldShowProtocolAbroad(eulaVersion: Long): Boolean {
        LLog.d(TAG, "isShouldShowProtocolAbroad: ")
        // 已经接受的协议版本
        val acceptedEulaVersion: Long = context
            ?.getSharedPreferences(SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE)
            ?.getLong(SPConstants.SP_KEY_EULA_VERSION, VERSION_DEFAULT)
            ?: VERSION_DEFAULT

        // 同意的版本>最新版本
        LLog.d("ProtocolUtil", "localVersion $acceptedEulaVersion, eulaVersion $eulaVersion")
        // Reads the same key and default as getVersion. An accepted version newer than the
        // server's means the dialog is never shown.
        if (acceptedEulaVersion > eulaVersion) {
            return false
        }

        // 是否本地显示过协议弹窗
        val isShowedProtocolViewLocal = SPUtil.getBoolean(
            SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG,
            false
        )

        LLog.d("ProtocolUtil", "isShouldShowTermViewLocalTag $isShowedProtocolViewLocal")

        // 本地显示过协议弹窗且版本一致时清除记录并显示
        if (isShowedProtocolViewLocal && acceptedEulaVersion == eulaVersion) {
            // Removing the flag makes this forced display happen once; the next call with the same
            // version reaches the equality check below and returns false.
            SPUtil.remove(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG)
            return true
        }

        // 本地协议版本与最新版本一致，不显示
        if (acceptedEulaVersion == eulaVersion) {
            return false
        }

        // 本地无版本信息记录
        if (!isShowedProtocolViewLocal) {
            // This branch covers only the case where no local flag and no version are recorded. An
            // older recorded version, or the flag set with a different version, falls through to
            // the final return true.
            if (acceptedEulaVersion == VERSION_DEFAULT) {
                // 获取自动登录的账号
                val service = ServiceManager.getInstance().get(AccountService::class.java)
                // If the service lookup returns null, user is null and the dialog is shown.
                val user = service?.getAutoLoginUser()
                if (user != null) { // 有账号登录信息
                    // 本地协议版本tag
                    val localVersionTag =
                        SPUtil.getLong(SPConstants.SP_KEY_LOCAL_VERSION_TAG, 0)
                    LLog.d("ProtocolUtil", "localVersionTag $localVersionTag")
                    // For example, server 3 against tag 3 is not shown, and version 3 is recorded
                    // as accepted.
                    if (eulaVersion > localVersionTag) {
                        return true
                    } else {
                        // 记录服务器下发的协议版本，并清除版本tag与本地显示记录
                        context?.getSharedPreferences(
                            SPConstants.SP_NAME_VERSION_NOTIFY,
                            Context.MODE_PRIVATE
                        )
                            ?.edit()
                            ?.putLong(SPConstants.SP_KEY_EULA_VERSION, eulaVersion)
                            ?.apply()
                        context?.getSharedPreferences(
                            SPConstants.SP_NAME_VERSION_NOTIFY,
                            Context.MODE_PRIVATE
                        )
                            ?.edit()
                            ?.remove(SPConstants.SP_KEY_LOCAL_VERSION_TAG)
                            ?.apply()
                        // Clears the local display flag together with the tag, so the next call
                        // reaches the equality check and returns false.
                        SPUtil.remove(SPConstants.SP_KEY_IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG)
                        return false
                    }
                } else { // 没有账号登录信息
                    // With no auto-login account, a missing version always shows the dialog.
                    return true
                }
            }
        }
        // Reached when the accepted version is older than the server's (including the -2 and -3
        // sentinels), or when the display flag is set but the version differs.
        return true
    }
}
