/*
 * Carries a single response string through a Parcel, written and read back as its only field.
 */
package gr.fentano.paymentconnector.entity

import android.os.Parcel
import android.os.Parcelable

data class ControllerASyncResponse(val response: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ControllerASyncResponse> {
        /**
         * Throws if the parcel holds a null string, because the field is non-null.
         */
        override fun createFromParcel(parcel: Parcel) = ControllerASyncResponse(parcel.readString()!!)

        override fun newArray(size: Int): Array<ControllerASyncResponse?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(response)

    override fun describeContents(): Int = 0
}
