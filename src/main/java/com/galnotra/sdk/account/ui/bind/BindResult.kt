/*
 * Parcelable holder for the bind page result. The private constructor must read loginType then
 * account, which is the order writeToParcel writes them.
 */
package com.galnotra.sdk.account.ui.bind

import android.os.Parcel
import android.os.Parcelable

/**
 * 绑定页的结果：绑定的登录方式（LoginType 名称）与账号（邮箱、手机号等）
 */
class BindResult(val loginType: String?, val account: String?) : Parcelable {

    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(loginType)
        dest.writeString(account)
    }

    override fun describeContents(): Int = 0

    /**
     * Leaves account out of the string form, so a printed result does not show the bound email or
     * phone number.
     */
    override fun toString(): String = "BindResult(loginType=$loginType)"

    companion object CREATOR : Parcelable.Creator<BindResult> {
        override fun createFromParcel(parcel: Parcel): BindResult = BindResult(parcel)
        override fun newArray(size: Int): Array<BindResult?> = arrayOfNulls(size)
    }
}
