/*
 * Bundles a bitmap with a string of print properties for sending through a Parcel. writeToParcel
 * writes the bitmap first and the string second, and createFromParcel must read them back in that
 * same order.
 */
package gr.fentano.paymentconnector.entity.print.requests

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

data class PrintRequest(val bitmap: Bitmap, val printProperties: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PrintRequest> {
        /**
         * If either value comes back null, the non-null assertion throws instead of building a
         * request.
         */
        override fun createFromParcel(parcel: Parcel) = PrintRequest(
            parcel.readParcelable<Bitmap>(PrintRequest::class.java.classLoader)!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int): Array<PrintRequest?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(bitmap, flags)
        dest.writeString(printProperties)
    }

    override fun describeContents(): Int = 0
}
