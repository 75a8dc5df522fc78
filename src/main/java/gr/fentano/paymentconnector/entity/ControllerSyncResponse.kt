/*
 * Carries a single response string through a Parcel, stored and restored as its only field.
 */
package gr.fentano.paymentconnector.entity

import android.os.Parcel
import android.os.Parcelable

data class ControllerSyncResponse(val response: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ControllerSyncResponse> {
        /**
         * Reading a null string here throws, because the constructor requires a non-null value.
         */
        override fun createFromParcel(parcel: Parcel) = ControllerSyncResponse(parcel.readString()!!)

        override fun newArray(size: Int): Array<ControllerSyncResponse?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(response)

    override fun describeContents(): Int = 0
}
