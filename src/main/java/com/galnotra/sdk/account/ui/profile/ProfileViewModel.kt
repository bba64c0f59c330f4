/*
 * Builds the profile screen state from the current account and SDK-wide configuration and
 * publishes it as a StateFlow. The flow starts as Loading and changes only when reload() runs, and
 * each run replaces the whole state. When the VIP entrance is shown at construction, a VIP red
 * point callback is registered that calls reload() on success. It is unregistered through
 * addCloseable when the view model is cleared.
 */
package com.galnotra.sdk.account.ui.profile

import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.spi.inject
import androidx.lifecycle.ViewModel
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.channel.ChannelBehaviorScene
import com.galnotra.sdk.base.channel.ChannelServiceFactory
import com.galnotra.sdk.base.config.CommonSwitchManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.strategy.login.LoginOrderManager
import com.galnotra.sdk.base.vip.LilithVip
import com.galnotra.sdk.base.vip.VipRedPointCallback
import com.galnotra.sdk.common.constant.CommonSwitchType
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.payment.tpp.AgreementPay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ProfileViewModel : ViewModel() {

    private val accountService by inject<AccountService>()
    /**
     * May be absent. A null value makes the agreement pay entrance false, because null == true is
     * false.
     */
    private val agreementPay by injectOrNull<AgreementPay>()

    private val _userProfileFlow = MutableStateFlow<UserProfileUiState>(UserProfileUiState.Loading)
    val userProfileFlow: StateFlow<UserProfileUiState> = _userProfileFlow.asStateFlow()

    /**
     * The count argument is ignored; reload() recomputes the red dot from UserManager's VIP info
     * instead.
     */
    private val vipRedPointCallback = object : VipRedPointCallback {
        override fun onSuccess(count: Int) {
            reload()
        }
    }

    /**
     * The check runs once at construction. If shouldShowVipEntrance() becomes true later, no
     * callback is registered for this instance.
     */
    init {
        if (LilithVip.shouldShowVipEntrance()) {
            LilithVip.registerVipRedPointCallback(vipRedPointCallback)
            addCloseable {
                LilithVip.unRegisterVipRedPointCallback(vipRedPointCallback)
            }
        }
    }

    /**
     * With no current user, only NotLoggedIn is published, and no settings or config are read.
     */
    fun reload() {
        val user = accountService.getCurrentUser()
        if (user == null) {
            _userProfileFlow.value = UserProfileUiState.NotLoggedIn
            return
        }

        val hasThirdPartyLoginTypes = LoginOrderManager.getOrderedThirdPartyLoginTypes().isNotEmpty()
        val channelService = ChannelServiceFactory.getInstance()
        // showAgreementPayEntrance needs all three: a non-foreign config, an AgreementPay that
        // supports the Ali contract pay type, and a visible AgreementPay scene. showBindEmailTip
        // is true only for foreign configs that already have a bound email.
        val pageSettings =
            ProfilePageSettings(
                showVipEntrance = LilithVip.shouldShowVipEntrance(),
                showLinkAccountEntrance = hasThirdPartyLoginTypes && !channelService.isSceneHide(ChannelBehaviorScene.BindAccount),
                showSwitchAccountEntrance = !channelService.isSceneHide(ChannelBehaviorScene.LocalAccounts) && !SDKConfig.isPublication(),
                showScanEntrance = CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_SHOW_SCAN),
                showDeviceManagerEntrance = SDKConfig.getConfigParams().isShowDeviceManager,
                showAgreementPayEntrance =
                    !SDKConfig.isForeign() &&
                        agreementPay
                            ?.isAgreementPaySupported(PayType.TYPE_ALI_SIGN_CONTRACT) == true &&
                        !channelService.isSceneHide(ChannelBehaviorScene.AgreementPay),
                showBindEmailTip =
                    SDKConfig.isForeign() && !user.userInfo.getBindEmail().isNullOrEmpty(),
                showCancelAccountEntrance =
                    !CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT),
            )

        // lastLoginTime is scaled by 1000, for example 60 becomes 60000. A null VIP info counts as
        // 0 gift bags, so no red dot shows, and null bound login types become an empty set.
        _userProfileFlow.value =
            UserProfileUiState.Data(
                pageSettings = pageSettings,
                uid = user.getAppUid().toString(),
                identified = user.userInfo.isIdentified(),
                lastLoginTime = user.getLastLoginTime() * 1000L,
                location =
                    if (SDKConfig.isForeign()) {
                        // Foreign configs show the user's region as the location.
                        user.userInfo.getUserRegion()
                    } else {
                        // Other configs show the login city. The elvis after the if applies to
                        // both branches, so a null from either becomes "".
                        user.userInfo.getLoginCityName()
                    } ?: "",
                bindPhone = user.userInfo.getBindPhone(),
                bindEmail = user.userInfo.getBindEmail(),
                showVipRedDot = (UserManager.getInstance().getVipInfo()?.getUnReceiveGiftBag() ?: 0) > 0,
                showForeignBindEmail = SDKConfig.isForeign() && !user.userInfo.aboradHasBindAnyOne(),
                hasPass = user.userInfo.isHasPass,
                boundLoginTypes = user.userInfo.getBoundLoginTypes() ?: emptySet(),
                orderedThirdPartyLoginTypes = LoginOrderManager.getOrderedThirdPartyLoginTypes(),
                identifyName = user.userInfo.getIdentifyName(),
                identifyId = user.userInfo.identifyId,
            )
    }
}
