/*
 * Parcels a single URL string for an emulate request, writing and reading it as the only field.
 */
package gr.fentano.paymentconnector.entity.nfc.requests

import android.os.Parcel
import android.os.Parcelable

data class EmulateRequest(val url: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<EmulateRequest> {
        /**
         * A null string in the parcel fails the non-null assertion and throws.
         */
        override fun createFromParcel(parcel: Parcel) = EmulateRequest(parcel.readString()!!)

        override fun newArray(size: Int): Array<EmulateRequest?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)

    override fun describeContents(): Int = 0
}
