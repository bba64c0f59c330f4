/*
 * Exercises the agreement display rules over stored state kept by ProtocolUtil and
 * UserAgreementStateStore. putVersion stores the accepted version and putTag a boolean flag; the
 * isShould methods compare these with a version from the server. The store tests track acceptance
 * per agreement id and version. Each test starts from setUp, which initialises SDKConfig with the
 * Robolectric application.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** When the (abroad) agreement screen must show, from the accepted version against the server's. */
@RunWith(RobolectricTestRunner::class)
class ProtocolUtilTest {

    @Before
    fun setUp() {
        // Runs before each test, ahead of any stored-state call.
        SDKConfig.init(RuntimeEnvironment.getApplication(), false)
    }

    @Test
    fun acceptedVersionAgainstServerVersion() {
        ProtocolUtil.putVersion(5)
        // Only a server version above the stored one (6 against 5) asks for the screen; an equal
        // or older one does not.
        assertEquals(
            listOf(false, false, true),
            listOf(4L, 5L, 6L).map { ProtocolUtil.isShouldShowProtocolAbroad(it) })
        // shown on this device but not agreed to: the same version shows once more, then not
        SPUtil.put("IS_SHOWED_PROTOCOL_VIEW_LOCAL_TAG", true)
        assertEquals(true, ProtocolUtil.isShouldShowProtocolAbroad(5))
        assertEquals(false, ProtocolUtil.isShouldShowProtocolAbroad(5))
    }

    @Test
    fun errorStateAndRefusalForceTheScreen() {
        ProtocolUtil.putVersion(ProtocolUtil.VERSION_ERROR_DEFAULT)
        // With the stored error default, even a server version of -10 forces the screen.
        assertEquals(true, ProtocolUtil.isShouldShowProtocolView(-10))
        ProtocolUtil.putVersion(5)
        assertEquals(false, ProtocolUtil.isShouldShowProtocolView(5))
        ProtocolUtil.putTag(SDKConfig.getContext(), false)
        // Storing a false tag forces the screen even though the versions match.
        assertEquals(true, ProtocolUtil.isShouldShowProtocolView(5))
    }

    @Test
    fun whenErrorAbroadOnlyAnAgreedVersionOrTheShownTagSkipTheScreen() {
        ProtocolUtil.putVersion(ProtocolUtil.VERSION_NO_AGREE)
        // VERSION_NO_AGREE alone does not allow skipping the screen; a true tag does, and once the
        // tag is false again a stored real version 3 does too.
        assertEquals(false, ProtocolUtil.isNotShowProtocolWhenError())
        ProtocolUtil.putTag(SDKConfig.getContext(), true)
        assertEquals(true, ProtocolUtil.isNotShowProtocolWhenError())
        ProtocolUtil.putTag(SDKConfig.getContext(), false)
        ProtocolUtil.putVersion(3)
        assertEquals(true, ProtocolUtil.isNotShowProtocolWhenError())
    }

    @Test
    fun acceptanceHoldsForItsVersionAndOlderOnly() {
        // A refusal is stored, but it counts as no accept record, and the same version is neither
        // new nor accepted.
        UserAgreementStateStore.setUserAccepted("t.privacy", 5, false)
        assertEquals(false, UserAgreementStateStore.hasAnyAcceptRecord())
        assertEquals(false, UserAgreementStateStore.isNewVersion("t.privacy", 5))
        assertEquals(false, UserAgreementStateStore.didUserAccept("t.privacy", 5))
        UserAgreementStateStore.setUserAccepted("t.eula", 3, true)
        assertEquals(true, UserAgreementStateStore.hasAnyAcceptRecord())
        // Accepting version 3 covers versions 2 and 3 only; version 4 is not covered.
        assertEquals(listOf(true, true, false), listOf(2L, 3L, 4L).map { UserAgreementStateStore.didUserAccept("t.eula", it) })
        // A version is new only when it is above the accepted one.
        assertEquals(listOf(false, true), listOf(3L, 4L).map { UserAgreementStateStore.isNewVersion("t.eula", it) })
        // For an id with no record, even a version just above Long.MIN_VALUE is reported as new.
        assertEquals(true, UserAgreementStateStore.isNewVersion("t.tos", Long.MIN_VALUE + 1))
    }
}
