/*
 * Callback that receives each scan addressed to this client as a BarcodeScannerResponse.
 */
package gr.fentano.paymentconnector.payment.listeners

import gr.fentano.paymentconnector.payment.model.BarcodeScannerResponse

interface BarcodeScannerListener {
    fun onBarcodeScannerListener(barcodeScannerResponse: BarcodeScannerResponse)
}
