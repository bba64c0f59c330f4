package com.galnotra.sdk.base.model;

/**
 * VIP state of the current account: unclaimed gift bags and whether the game lets the VIP entrance show.
 */
public class VipInfo implements java.io.Serializable {

    private int unReceiveGiftBag;
    private boolean clientEnableVip = true;

    public int getUnReceiveGiftBag() {
        return unReceiveGiftBag;
    }

    public void setUnReceiveGiftBag(int unReceiveGiftBag) {
        this.unReceiveGiftBag = unReceiveGiftBag;
    }

    public boolean isClientEnableVip() {
        return clientEnableVip;
    }

    public void setClientEnableVip(boolean clientEnableVip) {
        this.clientEnableVip = clientEnableVip;
    }

}
