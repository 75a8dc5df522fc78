// Parcelable declaration of ControllerSyncResponse (written in Kotlin) for the payment service AIDL interfaces.
package gr.fentano.paymentconnector.entity;

parcelable ControllerSyncResponse;
