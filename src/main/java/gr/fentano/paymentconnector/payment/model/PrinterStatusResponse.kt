/*
 * Printer status code reported by the payment service; -1000 stands for a failed request.
 */
package gr.fentano.paymentconnector.payment.model

data class PrinterStatusResponse(val printerStatus: Int)
