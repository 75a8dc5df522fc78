// Parcelable declaration of ControllerASyncResponse (written in Kotlin) for the payment service AIDL interfaces.
package gr.fentano.paymentconnector.entity;

parcelable ControllerASyncResponse;
