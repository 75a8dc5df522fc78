/*
 * One-shot callback that initialiseSuspend sets while it waits for the service's connected
 * message, so the waiting coroutine can be resumed.
 */
package gr.fentano.paymentconnector.payment

interface PaymentSyncInitialiseListener {
    fun serviceConnected()
}
