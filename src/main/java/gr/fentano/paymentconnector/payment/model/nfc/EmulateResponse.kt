/*
 * Result code of an NFC emulation request.
 */
package gr.fentano.paymentconnector.payment.model.nfc

data class EmulateResponse(val resultCode: String)
