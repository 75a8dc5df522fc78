/*
 * Carries a single request string through a Parcel, written and read back as its only field.
 */
package gr.fentano.paymentconnector.entity

import android.os.Parcel
import android.os.Parcelable

data class ControllerSyncRequest(val request: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ControllerSyncRequest> {
        /**
         * A null string read from the parcel fails the non-null assertion and throws.
         */
        override fun createFromParcel(parcel: Parcel) = ControllerSyncRequest(parcel.readString()!!)

        override fun newArray(size: Int): Array<ControllerSyncRequest?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(request)

    override fun describeContents(): Int = 0
}
