/*
 * Wraps ServiceConnector as a listener-counted connection: adding a listener binds the service,
 * and removing the last listener unbinds it. The controller registers itself as the connector's
 * only Callback and re-broadcasts each connection event and async response to every listener on
 * the main thread. Request methods only wrap their arguments in request objects and hand them to
 * the connector.
 */
package gr.fentano.paymentconnector.controller

import android.content.Context
import android.graphics.Bitmap

import gr.fentano.paymentconnector.base.CallbackProvider
import gr.fentano.paymentconnector.entity.ControllerASyncResponse
import gr.fentano.paymentconnector.entity.ControllerSyncRequest
import gr.fentano.paymentconnector.entity.ControllerSyncResponse
import gr.fentano.paymentconnector.entity.nfc.requests.EmulateRequest
import gr.fentano.paymentconnector.entity.print.requests.PrintRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Payment service controller
 */
class ServiceController(
    context: Context
) : ServiceConnector.Callback, CallbackProvider<ServiceConnector.Callback> {
    /**
     * The listener list is owned here and edited through the CallbackProvider defaults; duplicates
     * are kept.
     */
    private val callbacks = ArrayList<ServiceConnector.Callback>()
    override fun getCallbacks(): ArrayList<ServiceConnector.Callback> {
        return callbacks
    }

    override fun addCallback(cb: ServiceConnector.Callback) {
        super.addCallback(cb)
        // Every add calls connect; once the service is connected, connectService logs and ignores
        // the extra calls.
        if (callbacks.size > 0) connect()
    }

    override fun removeCallback(cb: ServiceConnector.Callback) {
        super.removeCallback(cb)
        // Disconnects only when the list becomes empty. Removing an absent listener from an empty
        // list also lands here, and disconnectService then just logs.
        if (callbacks.size == 0) disconnect()
    }

    /**
     * Built with this as its Callback, so all connector events pass through the overrides below.
     */
    private val serviceProvider: ServiceConnector =
        ServiceConnector.Builder(context)
            .setCallback(this)
            .build()
    /**
     * The main dispatcher makes listeners run on the UI thread, whatever thread the connector
     * reports on.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    private fun connect() {
        serviceProvider.connectService()
    }

    fun isServiceConnected() = serviceProvider.serviceConnected

    private fun disconnect() {
        serviceProvider.disconnectService()
    }

    /**
     * Returns an empty ControllerSyncResponse when the service is unbound or the call fails.
     */
    fun controllerSyncRequest(request: String): ControllerSyncResponse {
        val controllerSyncRequest = ControllerSyncRequest(
            request = request
        )
        return serviceProvider.controllerSyncRequest(
            controllerSyncRequest = controllerSyncRequest
        )
    }

    fun print(bitmap: Bitmap, printProperties: String) {
        val printRequest = PrintRequest(
            bitmap = bitmap,
            printProperties = printProperties,
        )
        serviceProvider.printRequest(
            printRequest = printRequest
        )
    }

    fun emulate(url: String) {
        val emulateRequest = EmulateRequest(
            url = url
        )
        serviceProvider.emulateRequest(
            emulateRequest = emulateRequest
        )
    }

    fun stopEmulate() {
        serviceProvider.stopEmulateRequest()
    }

    override fun onServiceConnected(clientId: Long) {
        // Launched instead of called directly, so dispatch happens on the main thread. The list is
        // read when the coroutine runs, not when the event arrived.
        coroutineScope.launch {
            getCallbacks().toList().forEach {
                it.onServiceConnected(clientId = clientId)
            }
        }
    }

    override fun onServiceDisconnected() {
        coroutineScope.launch {
            getCallbacks().toList().forEach {
                it.onServiceDisconnected()
            }
        }
    }

    override fun onControllerASyncResponse(controllerASyncResponse: ControllerASyncResponse) {
        // Async responses come from the binder stub, so this hop moves them onto the main thread
        // before listeners see them.
        coroutineScope.launch {
            getCallbacks().toList().forEach {
                it.onControllerASyncResponse(controllerASyncResponse)
            }
        }
    }
}
