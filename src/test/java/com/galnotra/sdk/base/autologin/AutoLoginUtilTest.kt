package com.galnotra.sdk.base.autologin

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.common.constant.LoginType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The saved accounts the login page lists: newest first, ten at most, a re-login moves an account up. */
@RunWith(RobolectricTestRunner::class)
class AutoLoginUtilTest {

    private fun uids() = AutoLoginUtil.reversedAutoLoginUsers.map { it.appUid }

    @Test
    fun newestFirstTenAtMostAndReloginMovesUp() {
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
        for (uid in 1L..11L) {
            AutoLoginUtil.putAutoLoginUser(AutoLoginUser(uid, "t$uid", if (uid % 2 == 0L) LoginType.TYPE_EMAIL_LOGIN else LoginType.TYPE_QUICK_LOGIN))
        }
        assertEquals((11L downTo 2L).toList(), uids())

        AutoLoginUtil.putAutoLoginUser(AutoLoginUser(5L, "again", LoginType.TYPE_QUICK_LOGIN))
        assertEquals(listOf(5L, 11L, 10L, 9L, 8L, 7L, 6L, 4L, 3L, 2L), uids())

        AutoLoginUtil.refreshAutoLoginUserToken(2L, "fresh")
        assertEquals(2L, AutoLoginUtil.lastAutoLoginUser?.appUid)
        assertEquals("fresh", AutoLoginUtil.getAutoLoginUser(2L)?.appToken)
        AutoLoginUtil.refreshAutoLoginUserName(3L, " ")
        assertEquals(2L, AutoLoginUtil.lastAutoLoginUser?.appUid)

        AutoLoginUtil.deleteAutoLoginUserByLoginType(LoginType.TYPE_QUICK_LOGIN)
        assertEquals(listOf(2L, 10L, 8L, 6L, 4L), uids())
    }
}
