/*
 * Callback that receives the result of a print request as a PrintResponse.
 */
package gr.fentano.paymentconnector.payment

import gr.fentano.paymentconnector.payment.model.printer.PrintResponse

fun interface PaymentPrintListener {
    fun onPrintResponse(printResponse: PrintResponse)
}
