package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.common.constant.LoginType

sealed class UserProfileUiState {
    object Loading : UserProfileUiState()

    object NotLoggedIn : UserProfileUiState()

    /**
     * Optional fields default to no VIP dot, non-guest, no password and no login types;
     * identifyName and identifyId default to an empty string, not null.
     */
    data class Data(
        val settings: ProfilePageSettings,
        val appUid: String,
        val isIdentified: Boolean,
        val loginTime: Long,
        val loginPlace: String,
        val phone: String?,
        val email: String?,
        val hasVipRedPoint: Boolean = false,
        val isGuest: Boolean = false,
        val hasPass: Boolean = false,
        val boundLoginTypes: Set<LoginType> = emptySet(),
        val availableLoginTypes: List<LoginType> = emptyList(),
        val identifyName: String? = "",
        val identifyId: String? = "",
    ) : UserProfileUiState()
}
