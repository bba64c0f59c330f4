/*
 * Parcelable arguments for the login bind page. LoginBindActivity reads them from the params extra
 * and uses typeName, maskPhone, skipPhoneVerify and phoneToken.
 */
package com.galnotra.sdk.account.ui.loginbind

import android.os.Parcel
import android.os.Parcelable

/**
 * 第三方登录需绑定手机时的页面参数
 */
class LoginBindPageArguments(
    val isForce: Boolean,
    val typeName: String?,
    val maskPhone: String?,
    val cryptoPhone: String?,
    val canBind: Boolean,
    val skipPhoneVerify: Boolean,
    val phoneToken: String?,
) : Parcelable {

    /**
     * Booleans travel as ints, with nonzero meaning true. Fields must be read in exactly the order
     * writeToParcel writes them, or later fields get the wrong values.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 1 or 0 for each boolean so that the reader's != 0 test restores it.
        dest.writeInt(if (isForce) 1 else 0)
        dest.writeString(typeName)
        dest.writeString(maskPhone)
        dest.writeString(cryptoPhone)
        dest.writeInt(if (canBind) 1 else 0)
        dest.writeInt(if (skipPhoneVerify) 1 else 0)
        dest.writeString(phoneToken)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LoginBindPageArguments> {
        override fun createFromParcel(parcel: Parcel): LoginBindPageArguments = LoginBindPageArguments(parcel)
        override fun newArray(size: Int): Array<LoginBindPageArguments?> = arrayOfNulls(size)
    }
}
