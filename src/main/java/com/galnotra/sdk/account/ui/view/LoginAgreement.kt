/*
 * Builds the consent line shown beside the login checkbox. The line is a spanned text made of a
 * prefix, one clickable title for each agreement URL from UserAgreementService and, outside
 * publication mode, a suffix sentence taken from string resources. The constructor does all of the
 * wiring, and tapping the text clicks the checkbox. Callers then gate a login action through
 * ensureAgreementChecked, which runs the action at once or first asks the user to accept.
 */
package com.galnotra.sdk.account.ui.view

import com.galnotra.sdk.base.spi.inject
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.CheckBox
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.ConfigParmsInfo
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.base.ui.text.LinkSpan
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.enableLinkNavigation
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.useragreement.UserAgreementService

/**
 * Displays the login agreement text with links and checks that it has been accepted
 */
class LoginAgreement(val checkBox: CheckBox, textView: TextView) {
    companion object {
        const val TAG = "LoginAgreement"
    }
    private val userAgreementService by inject<UserAgreementService>()

    private val configParams: ConfigParmsInfo
        get() = SDKConfig.getConfigParams()

    init {
        // context
        val context = checkBox.context
        // agreement links
        val links = getUserAgreementLinks()
        // text
        val style = SpannableStringBuilder()
        // Publication mode uses the shorter prefix, and further down it also leaves out the suffix
        // sentence.
        if (SDKConfig.isPublication()) {
            style.append("同意")
        } else {
            style.append("我已阅读并同意")
        }
        links.forEachIndexed { index, (name, link) ->
            // display style and navigation link
            style.append("《$name》", LinkSpan(link), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // The separator depends on position: each title before the last two is followed by the
            // enumeration comma, the second-to-last by 及, and the last by nothing. With the two
            // links returned here, links.size - 2 is 0, so index 0 gets 及 and index 1 gets
            // nothing, giving 《用户协议》及《隐私条款》.
            if (index < links.size - 2) {
                style.append("、")
            } else if (index == links.size - 2) {
                style.append("及")
            }
        }

        if (!SDKConfig.isPublication()) {
            style.append("，")
            style.append(getSuffixText(context))
        }

        textView.text = style
        textView.enableLinkNavigation()

        // click on text toggles the checkbox
        textView.doOnClick {
            checkBox.performClick()
        }

        // focus navigation between checkbox and text
        textView.nextFocusLeftId = checkBox.id
        checkBox.nextFocusRightId = textView.id
    }

    fun getUserAgreementLinks(): List<Pair<String, String>> {
        val userAgreement = userAgreementService.getUserAgreement()
        // A missing agreement or an empty term or privacy URL is only logged. Both entries are
        // still returned, with any null URL replaced by an empty string, so the text always shows
        // both titles.
        if (userAgreement == null || userAgreement.termUrl.isEmpty() || userAgreement.privacyUrl.isEmpty()) {
            LLog.e(TAG, "user agreement is null or empty: $userAgreement")
        }
        val userAgreementUrl = userAgreement?.termUrl
        val privacyPolicyUrl = userAgreement?.privacyUrl
        return listOf(
            "用户协议" to (userAgreementUrl ?: ""),
            "隐私条款" to (privacyPolicyUrl ?: "")
        )
    }

    fun getSuffixText(context: Context): String {
        return StringBuilder()
            .apply {
                // The forbidden variant of the suffix is chosen when the config forbids login or
                // register, and the full stop is appended after the resource text.
                append(context.getString(if (SDKConfig.getConfigParams().isForbiddenLoginOrRegister) R.string.lilith_sdk_sp_uiless_domestic_login_content_forbidden else R.string.lilith_sdk_sp_uiless_domestic_login_content))
            }.append('。')
            .toString()
    }

    fun ensureAgreementChecked(then: () -> Unit) {
        // When the box is unchecked, a non-cancelable alert asks for consent. Its positive button
        // checks the box and then calls then, which on this path is invoked only from that
        // handler.
        if (!checkBox.isChecked) {
            val context = checkBox.context
            Alert.Builder(context)
                .setCancelable(false)
                .setCloseButton(true)
                .setMessage(R.string.lilith_sdk_login_agreement_alert)
                .setPositiveButton(R.string.lilith_sdk_abroad_protocol_ok) { _, _ ->
                    checkBox.isChecked = true
                    then()
                }.show()
        } else {
            then()
        }
    }
}
