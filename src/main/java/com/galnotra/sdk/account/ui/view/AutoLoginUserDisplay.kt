/*
 * Maps an AutoLoginUser to an icon resource and a display name, and binds them into views; Java
 * sees these functions under the class name AutoLoginUserDisplay.
 */
@file:JvmName("AutoLoginUserDisplay")

package com.galnotra.sdk.account.ui.view

import android.widget.ImageView
import android.widget.TextView
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType

/**
 * Auto-login users flagged as QR code logins get the QR icon; every other case, including a null
 * user, uses the login type's icon.
 */
fun getUserDisplayIconRes(user: AutoLoginUser?): Int {
    return if (user?.loginType == LoginType.TYPE_AUTO_LOGIN && user.isQrCodeLogin) {
        R.drawable.lilith_sdk_login_icon_qrcode
    } else {
        user?.loginType.getDisplayIconRes()
    }
}

/**
 * Tries the user's name, then the login type's display name, skipping either when it is null or
 * empty, and finally a fixed player label chosen by region.
 */
fun getUserDisplayName(user: AutoLoginUser?): CharSequence {
    return user?.name?.takeIf { it.isNotEmpty() }
        ?: user?.loginType.getDisplayName().takeIf { it.isNotEmpty() }
        ?: if (SDKConfig.isForeign()) "Player" else "玩家"
}

@JvmOverloads
fun AutoLoginUser?.bindView(
    iconView: ImageView,
    nameView: TextView,
    idView: TextView? = null
) {
    // A null receiver binds nothing and leaves the views unchanged.
    this?.let { user ->
        val uid = user.appUid

        iconView.setImageResource(getUserDisplayIconRes(user))
        nameView.text = getUserDisplayName(user)
        // The text is the account-id label, or empty text without a context, followed by a space
        // and the uid.
        idView?.text = "${SDKConfig.context?.getString(R.string.lilith_sdk_account_profile_account_id) ?: ""} $uid"
    }
}
