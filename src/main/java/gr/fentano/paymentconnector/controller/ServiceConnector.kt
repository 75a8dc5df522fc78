/*
 * Binds to a payment service over AIDL and forwards synchronous controller requests, print
 * requests and NFC emulation requests to it, each tagged with a client id. connectService starts
 * the bind. When the system later calls onServiceConnected, the binder is wrapped, a callback stub
 * is registered, and the single Callback is given the id. Every request method first checks
 * serviceConnected; when unbound it does nothing, or returns an empty response. Asynchronous
 * responses come back through the registered stub and go straight to the same Callback, and
 * disconnectService unregisters the stub, unbinds and stops the service.
 */
package gr.fentano.paymentconnector.controller

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import gr.fentano.paymentconnector.R
import gr.fentano.paymentconnector.entity.ControllerASyncResponse
import gr.fentano.paymentconnector.entity.ControllerSyncRequest
import gr.fentano.paymentconnector.entity.ControllerSyncResponse
import gr.fentano.paymentconnector.entity.nfc.requests.EmulateRequest
import gr.fentano.paymentconnector.entity.print.requests.PrintRequest

/**
 * Only Builder can construct this; the context is kept for binding, reading string resources and
 * unbinding.
 */
class ServiceConnector private constructor(private val context: Context) {
    private val TAG: String = ServiceConnector::class.java.simpleName
    /**
     * Binder proxy, set on connect and cleared when the system reports the connection lost.
     */
    private var service: IService? = null
    /**
     * Zero until the first connection; afterwards it is passed to registerCallback and to every
     * request.
     */
    private var clientId: Long = 0
    var serviceConnected = false
    private var serviceBound = false
    var callback: Callback? = null
    private var paymentIntegratedInsideTheProject: Boolean = false

    fun connectService() {
        if (serviceConnected) {
            Log.w(TAG, "connectService: service was already connected. Ignoring...")
            return
        }
        try {
            val intent = Intent()
            // Chooses which package hosts the service: this app's own package, or the package
            // named in resources. The component class and action come from resources either way.
            if (paymentIntegratedInsideTheProject) {
                Log.d(TAG, "Using internal payment service. Package: ${context.packageName}")
                intent
                    .setComponent(
                        ComponentName(context.packageName, context.getString(R.string.component_payment_service))
                    )
                intent.action = context.getString(R.string.action_payment_service)
            } else {
                intent.component =
                    ComponentName(
                        context.getString(R.string.payment_service_package),
                        context.getString(R.string.component_payment_service)
                    )
                intent.action = context.getString(R.string.action_payment_service)
            }
            // BIND_AUTO_CREATE creates the service if it is not running. The outcome arrives later
            // in serviceConnection, not here.
            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
            // Âν τυχόν δε φορτώνεται η υπηρεσία θα εχεις πρόβλημα στα permission
            Log.d(TAG, "Cannot load the bind service. Please check your permissions!")
            callback?.onServiceDisconnected()
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, inService: IBinder?) {
            serviceConnected = true
            // asInterface turns the raw binder into the IService proxy; with a null binder it
            // yields null, and the safe calls below then skip every request.
            service = IService.Stub.asInterface(inService)
            try {
                //CALLBACK REGISTRATION
                clientId = System.currentTimeMillis()
                service?.registerCallback(clientId, paymentServiceCallback)
                //CALLBACK REGISTRATION
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            callback?.onServiceConnected(clientId)
        }

        // The system calls this when the bound process dies, not after unbindService.
        override fun onServiceDisconnected(name: ComponentName?) {
            serviceConnected = false
            service = null
            callback?.onServiceDisconnected()
        }
    }

    fun controllerSyncRequest(
        controllerSyncRequest: ControllerSyncRequest
    ): ControllerSyncResponse {
        // An empty response stands for every failure: not connected, no binder, or a
        // RemoteException all yield ControllerSyncResponse with an empty string.
        if (!serviceConnected) {
            Log.w(TAG, "controllerSyncRequest: service not connected")
            return ControllerSyncResponse("")
        }
        return try {
            service?.controllerSyncRequest(clientId, controllerSyncRequest) ?: ControllerSyncResponse("")
        } catch (e: RemoteException) {
            e.printStackTrace()
            ControllerSyncResponse("")
        }
    }

    /**
     * Fire-and-forget: nothing is returned and remote failures are only printed.
     */
    fun printRequest(printRequest: PrintRequest) {
        if (!serviceConnected) {
            Log.w(TAG, "printRequest: service not connected")
            return
        }
        try {
            service?.printRequest(clientId, printRequest)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun emulateRequest(emulateRequest: EmulateRequest) {
        if (!serviceConnected) {
            Log.w(TAG, "emulateRequest: service not connected")
            return
        }
        try {
            service?.emulateRequest(clientId, emulateRequest)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends just the clientId, with no request payload.
     */
    fun stopEmulateRequest() {
        if (!serviceConnected) {
            Log.w(TAG, "stopEmulateRequest: service not connected")
            return
        }
        try {
            service?.stopEmulateRequest(clientId)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun disconnectService() {
        if (!serviceConnected) {
            Log.w(TAG, "disconnectService: service not connected")
            if (serviceBound) {
                context.unbindService(serviceConnection)
                serviceBound = false
            }
            return
        }
        try {
            // The stub is unregistered first, while the connection is still bound.
            service?.unregisterCallback(paymentServiceCallback)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        // This intent only names the component, so stopService targets the same service that was
        // bound.
        val intent = Intent()
        Log.d(TAG, "Disconnecting service. Integrated: $paymentIntegratedInsideTheProject")
        if (paymentIntegratedInsideTheProject) {
            intent
                .component =
                ComponentName(context.packageName, context.getString(R.string.component_payment_service))
        } else {
            intent.component =
                ComponentName(
                    context.getString(R.string.payment_service_package),
                    context.getString(R.string.component_payment_service)
                )
        }
        // unbindService does not invoke onServiceDisconnected, so the flag is cleared by hand
        // below and Callback is not notified.
        context.unbindService(serviceConnection)
        context.stopService(intent)
        serviceConnected = false
        serviceBound = false
    }

    /**
     * The service calls into this stub, possibly off the main thread, and each async response is
     * relayed to callback unchanged.
     */
    private val paymentServiceCallback: IServiceCallback = object : IServiceCallback.Stub() {
        override fun onControllerASyncResponse(controllerASyncResponse: ControllerASyncResponse) {
            callback?.onControllerASyncResponse(controllerASyncResponse)
        }
    }

    interface Callback {
        fun onServiceConnected(clientId: Long)
        fun onServiceDisconnected()
        /**
         * The empty default lets listeners that only track connection state leave this method out.
         */
        fun onControllerASyncResponse(controllerASyncResponse: ControllerASyncResponse) {

        }
    }

    /**
     * Only supplies the callback. build returns the one connector created with this Builder, so
     * repeated build calls share it.
     */
    class Builder(context: Context) {
        private val serviceConnector = ServiceConnector(context)
        fun setCallback(cb: Callback): Builder {
            serviceConnector.callback = cb
            return this
        }

        fun build(): ServiceConnector {
            return serviceConnector
        }
    }
}
