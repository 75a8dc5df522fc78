/*
 * Callback that PaymentControllerClient.initialise calls once the payment service reports that
 * the connection is up.
 */
package gr.fentano.paymentconnector.payment

interface PaymentServiceListener {
    fun onIntegratorServiceConnected()
}
