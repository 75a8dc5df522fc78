/*
 * Callback that receives the result of an emulate request as an EmulateResponse.
 */
package gr.fentano.paymentconnector.payment.model

import gr.fentano.paymentconnector.payment.model.nfc.EmulateResponse

interface PaymentNfcListener {
    fun onEmulateResponse(emulateResponse: EmulateResponse)
}
