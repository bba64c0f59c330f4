/*
 * Static facade over agreement state. The EULA version and the agreement flag are read and written
 * through ProtocolUtil. The user's decision goes to the agreement service from
 * UserAgreementServiceFactory as an accepted or not-accepted status.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory;
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus;
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil;

/**
 * 协议（EULA）状态：版本与同意标记存于 ProtocolUtil，用户的决定交给协议服务，
 * 由它记录并以广播通知（同意 29，不同意 23）
 */
public final class EulaManager {

    private EulaManager() {
    }

    public static long getEulaVersion() {
        return ProtocolUtil.getVersion();
    }

    public static void saveEulaVersion(long version) {
        ProtocolUtil.putVersion(version);
    }

    /**
     * Only stores the flag through ProtocolUtil. Telling the agreement service is a separate call,
     * notifyAgree or notifyDisagree.
     */
    public static void setAgreeState(Context context, boolean agreed) {
        ProtocolUtil.putTag(context, agreed);
    }

    public static void notifyAgree(Context context, boolean fromInit) {
        UserAgreementServiceFactory.getInstance().setAgreementStatus(context, UserAgreementStatus.accepted());
    }

    public static void notifyDisagree(Context context) {
        UserAgreementServiceFactory.getInstance().setAgreementStatus(context, UserAgreementStatus.notAccepted());
    }
}
