/*
 * Result of a barcode scan: the service's result code, the barcode format and the scanned text.
 */
package gr.fentano.paymentconnector.payment.model

data class BarcodeScannerResponse(
    val resultCode: String,
    val format: String,
    val content: String
)
