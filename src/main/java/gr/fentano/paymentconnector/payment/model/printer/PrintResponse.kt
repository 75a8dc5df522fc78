/*
 * Result of a print request: result code, message and the action code that was sent with it.
 */
package gr.fentano.paymentconnector.payment.model.printer

data class PrintResponse(
    val resultCode: String,
    val resultMessage: String,
    val actionCode: String
)
