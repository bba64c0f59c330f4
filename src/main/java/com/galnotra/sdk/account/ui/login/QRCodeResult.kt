/*
 * Parcelable result of a QR code login. The private constructor reads appUid then appToken, which
 * is the order writeToParcel writes them.
 */
package com.galnotra.sdk.account.ui.login

import android.os.Parcel
import android.os.Parcelable

/**
 * 扫码登录的结果：登录的账号
 */
class QRCodeResult(val appUid: Long, val appToken: String?) : Parcelable {

    private constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(appUid)
        dest.writeString(appToken)
    }

    override fun describeContents(): Int = 0

    /**
     * Leaves appToken out of the string form, so only the uid shows when a result is printed.
     */
    override fun toString(): String = "QRCodeResult(appUid=$appUid)"

    companion object CREATOR : Parcelable.Creator<QRCodeResult> {
        override fun createFromParcel(parcel: Parcel): QRCodeResult = QRCodeResult(parcel)
        override fun newArray(size: Int): Array<QRCodeResult?> = arrayOfNulls(size)
    }
}
