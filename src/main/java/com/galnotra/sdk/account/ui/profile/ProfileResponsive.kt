/*
 * Re-applies responsive sizes from a ResponsiveResolver to profile screen views. Title bar parts
 * are found by id, while settings rows are matched by child position and type. The row refresh
 * hands its first child to refreshProfileRowLeadingIcon and its last child either to
 * StatusChevronView's own refresh or to a small icon size. Views that are missing or of an
 * unexpected type are skipped without error.
 */
package com.galnotra.sdk.account.ui.profile

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnotra.sdk.account.ui.view.StatusChevronView
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshPaddingHorizontal
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextAppearanceSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.biz.account_ui.R

/**
 * Style resources whose text size is read when a TextView's size is refreshed by appearance, as
 * the settings row does with the primary style.
 */
val PROFILE_TEXT_PRIMARY = R.style.TextAppearance_LilithSDK_ProfileTextPrimary
val PROFILE_TEXT_SECONDARY = R.style.TextAppearance_LilithSDK_ProfileTextSecondary
val PROFILE_PRIVACY_INFO = R.style.TextAppearance_LilithSDK_ProfilePrivacyInfo
val PROFILE_LIST_ITEM_DESC = R.style.TextAppearance_LilithSDK_ProfileListItemDesc

internal fun View.refreshProfileTitleBar(resolver: ResponsiveResolver) {
    // Each lookup uses a nullable type with a safe call, so a layout lacking one of these ids just
    // skips that view.
    findViewById<View?>(R.id.titleBar)?.refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_2xs, resolver)
    findViewById<View?>(R.id.back)?.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_sm, resolver)
    findViewById<View?>(R.id.close)?.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_sm, resolver)
    findViewById<TextView?>(R.id.title)?.refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
}

internal fun ViewGroup.refreshProfileSettingsRow(resolver: ResponsiveResolver) {
    refreshPaddingHorizontal(
        R.dimen.lilith_sdk_profile_mobile_space_md,
        R.dimen.lilith_sdk_profile_mobile_space_md,
        resolver,
    )
    refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
    // An empty row stops after padding. In a one-child row, getChildAt(1) returns null and the
    // safe cast skips the label.
    if (childCount == 0) return
    (getChildAt(0) as? ImageView)?.refreshProfileRowLeadingIcon(resolver)
    (getChildAt(1) as? TextView)?.refreshTextAppearanceSize(PROFILE_TEXT_PRIMARY, resolver)
    // The trailing view is the last child, so in a one-child row it is the same view as the
    // leading icon. The childCount > 1 guard keeps a lone ImageView at the leading icon size
    // instead of shrinking it to 2xs; the StatusChevronView branch has no such guard.
    val trailing = getChildAt(childCount - 1)
    when {
        trailing is StatusChevronView -> trailing.refreshResponsive(resolver)
        trailing is ImageView && childCount > 1 ->
            trailing.refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_2xs, resolver)
    }
}

internal fun View.refreshProfileRowLeadingIcon(resolver: ResponsiveResolver) {
    refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_sm, resolver)
    refreshMarginEnd(R.dimen.lilith_sdk_profile_account_icon_margin_end, resolver)
}
