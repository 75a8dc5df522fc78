// Parcelable declaration of EmulateRequest (written in Kotlin) for the payment service AIDL interfaces.
package gr.fentano.paymentconnector.entity.nfc.requests;

parcelable EmulateRequest;
