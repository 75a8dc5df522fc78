/*
 * Device details the payment service reports for the terminal. Every field defaults to an empty
 * string, which is what a failed request returns.
 */
package gr.fentano.paymentconnector.payment.model

data class PosInformationResponse(
    val posSerialNumber: String = "",
    val posModelName: String = "",
    val posOSName: String = "",
    val posSIMSerialNumber: String = "",
    val posPrinterAvailable: String = ""
)
