package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.common.constant.LoginType

sealed class UserProfileUiState {
    object Loading : UserProfileUiState()

    object NotLoggedIn : UserProfileUiState()

    /**
     * Optional fields default to no VIP dot, no bind-email prompt, no password and no login types;
     * identifyName and identifyId default to an empty string, not null.
     */
    data class Data(
        val pageSettings: ProfilePageSettings,
        val uid: String,
        val identified: Boolean,
        val lastLoginTime: Long,
        val location: String,
        val bindPhone: String?,
        val bindEmail: String?,
        val showVipRedDot: Boolean = false,
        val showForeignBindEmail: Boolean = false,
        val hasPass: Boolean = false,
        val boundLoginTypes: Set<LoginType> = emptySet(),
        val orderedThirdPartyLoginTypes: List<LoginType> = emptyList(),
        val identifyName: String? = "",
        val identifyId: String? = "",
    ) : UserProfileUiState()
}
