// Parcelable declaration of PrintRequest (written in Kotlin) for the payment service AIDL interfaces.
package gr.fentano.paymentconnector.entity.print.requests;

parcelable PrintRequest;
