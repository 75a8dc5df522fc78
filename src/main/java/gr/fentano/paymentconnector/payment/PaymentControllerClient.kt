/*
 * Wraps a ServiceController in a single shared client that turns printing, device status, barcode
 * scanning, NFC emulation and screen settings into JSON request strings. Most calls build
 * {"controllerRequest": {<command>: {...}}}, send it through controllerSyncRequest and, when a
 * reply is expected, parse {"controllerResponse": {<name>Response: {...}}} into a model object,
 * falling back to a default on any failure. Print, scan and emulation results also arrive later
 * through onControllerASyncResponse, which passes them to the listener stored by the latest
 * matching call. initialise or initialiseSuspend must run first, because until then
 * serviceController is null and every request does nothing or returns its fallback.
 */
package gr.fentano.paymentconnector.payment

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import gr.fentano.paymentconnector.base.PosInformation
import gr.fentano.paymentconnector.controller.ServiceConnector
import gr.fentano.paymentconnector.controller.ServiceController
import gr.fentano.paymentconnector.entity.ControllerASyncResponse
import gr.fentano.paymentconnector.entity.ControllerSyncResponse
import gr.fentano.paymentconnector.payment.base.PosType
import gr.fentano.paymentconnector.payment.listeners.BarcodeScannerListener
import gr.fentano.paymentconnector.payment.model.AppInformationResponse
import gr.fentano.paymentconnector.payment.model.BarcodeScannerResponse
import gr.fentano.paymentconnector.payment.model.PaymentNfcListener
import gr.fentano.paymentconnector.payment.model.PosInformationResponse
import gr.fentano.paymentconnector.payment.model.PrinterStatusResponse
import gr.fentano.paymentconnector.payment.model.StandByStatusResponse
import gr.fentano.paymentconnector.payment.model.nfc.EmulateResponse
import gr.fentano.paymentconnector.payment.model.printer.PrintResponse

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * Implements ServiceConnector.Callback so that the ServiceController created during initialisation
 * can report connection events and asynchronous responses back here. instance() hands out one
 * shared object.
 */
class PaymentControllerClient
    : ServiceConnector.Callback {

    // Stays null until initialise or initialiseSuspend runs. Every request reaches it through ?.,
    // so calls made before that are dropped or return their default result.
    private var serviceController: ServiceController? = null
    // Receives onIntegratorServiceConnected whenever a serviceConnectedResponse arrives.
    private var paymentServiceListener: PaymentServiceListener? = null
    // Set only while initialiseSuspend is waiting. It clears itself on the first serviceConnected,
    // so later connection messages never touch the finished continuation.
    private var paymentSyncInitialiseListener: PaymentSyncInitialiseListener? = null
    // This field and the two below each hold the listener from the latest call that set it. A new
    // call replaces the previous listener, so only one print, NFC or scan consumer gets
    // asynchronous results at a time.
    private var paymentPrintListener: PaymentPrintListener? = null
    private var paymentNfcEmulatorListener: PaymentNfcListener? = null
    private var barcodeScannerListener: BarcodeScannerListener? = null

    // Both initialise methods assign this. Reading it before either has run throws
    // UninitializedPropertyAccessException.
    lateinit var context: Context
    // Stays 0 until onServiceConnected supplies the real id, and incoming barcode results are
    // matched against it.
    private var clientId: Long = 0

    // Returns at once. The caller learns of the connection only through paymentServiceListener,
    // once onControllerASyncResponse sees serviceConnectedResponse.
    fun initialise(context: Context, paymentServiceListener: PaymentServiceListener) {
        this.context = context
        this.paymentServiceListener = paymentServiceListener
        this.serviceController = ServiceController(context)
        this.serviceController?.addCallback(this)
    }

    // Suspends until the service sends serviceConnectedResponse. onControllerASyncResponse then
    // calls the temporary paymentSyncInitialiseListener, which resumes the coroutine with Unit. If
    // building the controller or adding the callback throws, the exception is logged and rethrown
    // to the caller through resumeWithException.
    suspend fun initialiseSuspend(context: Context, paymentServiceListener: PaymentServiceListener) {
        return suspendCancellableCoroutine { continuation ->
            this.context = context
            this.paymentServiceListener = paymentServiceListener
            try {
                // The listener is assigned before the ServiceController is built. A connection
                // message that comes right after the callback is registered therefore still finds
                // it.
                paymentSyncInitialiseListener = object : PaymentSyncInitialiseListener {

                    override fun serviceConnected() {
                        this@PaymentControllerClient.paymentSyncInitialiseListener = null
                        // The isActive check stops a cancelled coroutine from being resumed.
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                }

                this.serviceController = ServiceController(context)
                this.serviceController?.addCallback(this)
            } catch (t: Throwable) {
                t.printStackTrace()
                continuation.resumeWithException(t)
            }
        }
    }

    // Returns false when no controller has been created yet.
    fun isPaymentConnected(): Boolean {
        return this.serviceController?.isServiceConnected() ?: let { false }
    }

    // Only unregisters this callback. The controller, clientId and all listeners stay assigned.
    fun destroy() {
        this.serviceController?.removeCallback(this)
    }

    // Falls back to an empty response string when there is no controller. Parsing "" then throws
    // inside each caller's try block, so each caller returns its own default.
    private fun controllerSyncRequest(request: String): ControllerSyncResponse {
        return this.serviceController?.controllerSyncRequest(request) ?: let {
            ControllerSyncResponse("")
        }
    }

    // Sends the bitmap and a JSON properties string through the controller's own print call, not
    // through controllerSyncRequest. The result comes back later as a printResponse in
    // onControllerASyncResponse. For example, burnValue 3, actionCode "A" and cut true give
    // {"printPropertiesRequest":{"burnValue":3,"actionCode":"A","cutPaperIfSupport":true}}.
    fun print(bitmap: Bitmap, burnValue: Int, actionCode: String, cutPaperIfSupport: Boolean, paymentPrintListener: PaymentPrintListener) {
        this.paymentPrintListener = paymentPrintListener
        val jsonObject = JSONObject()
        val printPropertiesRequestObject = JSONObject()
        printPropertiesRequestObject.put("burnValue", burnValue)
        printPropertiesRequestObject.put("actionCode", actionCode)
        printPropertiesRequestObject.put("cutPaperIfSupport", cutPaperIfSupport)
        jsonObject.put("printPropertiesRequest", printPropertiesRequestObject)

        // Without a controller nothing is sent, and the listener stored above is never called.
        this.serviceController?.print(bitmap, jsonObject.toString())
    }

    // Sends {"controllerRequest":{"printerStatusRequest":{}}} and reads
    // controllerResponse.printerStatusResponse.printerStatus as an int.
    fun printerStatusRequest(): PrinterStatusResponse {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val printerStatusRequestObject = JSONObject()
        controllerRequestObject.put("printerStatusRequest", printerStatusRequestObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        val controllerResponse = controllerSyncRequest(jsonObject.toString())
        try {
            // A null response makes !! throw. The catch below turns that into the fallback, just
            // as it does for malformed JSON or a missing key.
            val jsonObject = JSONObject(controllerResponse.response!!)
            val commandObject = jsonObject.getJSONObject("controllerResponse")
            // isNull is true both for a missing key and for an explicit JSON null. Either case
            // skips the if and reaches the final return.
            if (!commandObject.isNull("printerStatusResponse")) {
                val responseObject = commandObject.getJSONObject("printerStatusResponse")
                val printerStatus = responseObject.getInt("printerStatus")
                return PrinterStatusResponse(printerStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Callers receive PrinterStatusResponse(-1000) both when parsing fails and when the
            // reply lacks printerStatusResponse.
            return PrinterStatusResponse(-1000)
        }
        return PrinterStatusResponse(-1000)
    }

    // Follows the same request and parse pattern as printerStatusRequest, using the "standBy"
    // command. It reads standByStatusResponse.standByStatus and falls back to -1000.
    fun standBy(): StandByStatusResponse {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val standByRequestObject = JSONObject()
        controllerRequestObject.put("standBy", standByRequestObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        val controllerResponse = controllerSyncRequest(jsonObject.toString())
        try {
            val jsonObject = JSONObject(controllerResponse.response!!)
            val commandObject = jsonObject.getJSONObject("controllerResponse")
            if (!commandObject.isNull("standByStatusResponse")) {
                val responseObject = commandObject.getJSONObject("standByStatusResponse")
                val standByStatus = responseObject.getInt("standByStatus")
                return StandByStatusResponse(standByStatus)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return StandByStatusResponse(-1000)
        }
        return StandByStatusResponse(-1000)
    }
    // All five string fields are required. If any is missing, getString throws and the whole call
    // returns an empty PosInformationResponse().
    fun posInformationRequest(): PosInformationResponse {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val posInformationRequestObject = JSONObject()
        controllerRequestObject.put("posInformationRequest", posInformationRequestObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        val controllerResponse = controllerSyncRequest(jsonObject.toString())
        try {
            val jsonObject = JSONObject(controllerResponse.response!!)
            val commandObject = jsonObject.getJSONObject("controllerResponse")
            if (!commandObject.isNull("posInformationResponse")) {
                val responseObject = commandObject.getJSONObject("posInformationResponse")
                val posSerialNumber = responseObject.getString("posSerialNumber")
                val posModelName = responseObject.getString("posModelName")
                val posOSName = responseObject.getString("posOSName")
                val posSIMSerialNumber = responseObject.getString("posSIMSerialNumber")
                val posPrinterAvailable = responseObject.getString("posPrinterAvailable")
                // Only the serial number and model name are copied into PosInformation, and only
                // from a fully parsed reply. A failed request leaves the earlier values in place.
                PosInformation.posSerialNumber = posSerialNumber
                PosInformation.posModelName = posModelName
                return PosInformationResponse(posSerialNumber, posModelName, posOSName, posSIMSerialNumber, posPrinterAvailable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return PosInformationResponse()
        }
        return PosInformationResponse()
    }

    // Sends appInformationRequest and expects etid, eid, tid, the two version fields and a nested
    // merchantData object. A missing key anywhere, including inside merchantData, yields the empty
    // AppInformationResponse().
    fun appInformationRequest(): AppInformationResponse {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val appInformationRequestObject = JSONObject()
        controllerRequestObject.put("appInformationRequest", appInformationRequestObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        val controllerResponse = controllerSyncRequest(jsonObject.toString())
        try {
            val jsonObject = JSONObject(controllerResponse.response!!)
            val commandObject = jsonObject.getJSONObject("controllerResponse")
            if (!commandObject.isNull("appInformationResponse")) {
                val responseObject = commandObject.getJSONObject("appInformationResponse")
                val etid = responseObject.getString("etid")
                val eid = responseObject.getString("eid")
                val tid = responseObject.getString("tid")
                // getJSONObject throws if merchantData is absent or is not an object, so it is as
                // mandatory as the top-level fields.
                val merchantDataObject = responseObject.getJSONObject("merchantData")
                val merchantName = merchantDataObject.getString("name")
                val merchantAddress = merchantDataObject.getString("address")
                val merchantCity = merchantDataObject.getString("city")
                val merchantPostCode = merchantDataObject.getString("postCode")
                val merchantCountry = merchantDataObject.getString("country")
                val merchantPhone = merchantDataObject.getString("phone")
                val versionName = responseObject.getString("versionName")
                val versionCode = responseObject.getString("versionCode")
                val merchantData = AppInformationResponse.MerchantData(
                    merchantName,
                    merchantAddress,
                    merchantCity,
                    merchantPostCode,
                    merchantCountry,
                    merchantPhone
                )
                return AppInformationResponse(etid, eid, tid, merchantData, versionName, versionCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return AppInformationResponse()
        }
        return AppInformationResponse()
    }

    // Stores the listener before sending registerBarcodeScanner, and ignores the synchronous
    // reply. Scans are delivered later through onControllerASyncResponse, filtered by clientId.
    fun registerBarcodeScanner(barcodeScannerListener: BarcodeScannerListener) {
        this.barcodeScannerListener = barcodeScannerListener
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val registerBarcodeScannerObject = JSONObject()
        controllerRequestObject.put("registerBarcodeScanner", registerBarcodeScannerObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // Passes urlData straight to the controller's emulate. The outcome arrives as an
    // emulateResponse and goes to this listener.
    fun registerNfcEmulation(urlData: String, paymentNfcListener: PaymentNfcListener) {
        this.paymentNfcEmulatorListener = paymentNfcListener
        this.serviceController?.emulate(urlData)
    }

    // Clears the listener first, so an emulateResponse that arrives after this call is dropped.
    fun removeNfcEmulation() {
        this.paymentNfcEmulatorListener = null
        this.serviceController?.stopEmulate()
    }

    // As in removeNfcEmulation, the listener is cleared before the service is told. Any late scan
    // results go nowhere.
    fun removeBarcodeScanner() {
        this.barcodeScannerListener = null

        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val removeBarcodeScannerObject = JSONObject()
        controllerRequestObject.put("removeBarcodeScanner", removeBarcodeScannerObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // Unlike the registered flow, this reads the scan result from the synchronous reply. On any
    // failure, or when the reply has no barcodeScannerResponse, it returns result code "-1" with
    // empty format and content.
    fun startBarcodeScanner(timeout: Int): BarcodeScannerResponse {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val startBarcodeScannerObject = JSONObject()
        // timeout is forwarded unchanged and is not validated here.
        startBarcodeScannerObject.put("timeout", timeout)
        controllerRequestObject.put("startBarcodeScanner", startBarcodeScannerObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        val controllerResponse = controllerSyncRequest(jsonObject.toString())
        try {
            val jsonObject = JSONObject(controllerResponse.response!!)
            val commandObject = jsonObject.getJSONObject("controllerResponse")
            if (!commandObject.isNull("barcodeScannerResponse")) {
                val responseObject = commandObject.getJSONObject("barcodeScannerResponse")
                val resultCode = responseObject.getString("resultCode")
                val format = responseObject.getString("format")
                val content = responseObject.getString("content")
                return BarcodeScannerResponse(resultCode, format, content)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return BarcodeScannerResponse("-1", "", "")
        }
        return BarcodeScannerResponse("-1", "", "")
    }

    // Sends stopBarcodeScanner and ignores the reply. The registered listener stays in place.
    fun stopBarcodeScanner() {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val stopBarcodeScannerObject = JSONObject()
        controllerRequestObject.put("stopBarcodeScanner", stopBarcodeScannerObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // With the defaults, playSound(1, 200) sends number 1, duration 200, sync false and posType as
    // the text of PosType.MASTER.toString(). The reply is ignored.
    fun playSound(number: Int, duration: Int, sync: Boolean = false, posType: PosType = PosType.MASTER) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val playSoundObject = JSONObject()
        playSoundObject.put("number", number)
        playSoundObject.put("duration", duration)
        playSoundObject.put("sync", sync)
        playSoundObject.put("posType", posType.toString())
        controllerRequestObject.put("playSound", playSoundObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // This method and the three bar methods below differ only in the command name and the flag
    // key. navigationBar and statusBar send "enabled", while the show variants send "show". All
    // default to false, so a call with no argument sends false, and all replies are ignored.
    fun navigationBar(enabled: Boolean = false) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val navigationBarObject = JSONObject()
        navigationBarObject.put("enabled", enabled)
        controllerRequestObject.put("navigationBar", navigationBarObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    fun showNavigationBar(show: Boolean = false) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val showNavigationBarObject = JSONObject()
        showNavigationBarObject.put("show", show)
        controllerRequestObject.put("showNavigationBar", showNavigationBarObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    fun statusBar(enabled: Boolean = false) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val statusBarObject = JSONObject()
        statusBarObject.put("enabled", enabled)
        controllerRequestObject.put("statusBar", statusBarObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    fun showStatusBar(show: Boolean = false) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val showStatusBarObject = JSONObject()
        showStatusBarObject.put("show", show)
        controllerRequestObject.put("showStatusBar", showStatusBarObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // Wraps level in screenBrightnessRequest with no range check, so any int is forwarded as it
    // is.
    fun screenBrightness(level: Int) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val screenBrightnessObject = JSONObject()
        screenBrightnessObject.put("level", level)
        controllerRequestObject.put("screenBrightnessRequest", screenBrightnessObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // Sends the value under "millisecond" inside screenOffTimeRequest. It is not validated here
    // and the reply is ignored.
    fun screenOffTime(millisecond: Int) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val screenOffTimeObject = JSONObject()
        screenOffTimeObject.put("millisecond", millisecond)
        controllerRequestObject.put("screenOffTimeRequest", screenOffTimeObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // Unlike the bar toggles above, enabled has no default value here.
    fun screenSaver(enabled: Boolean) {
        val jsonObject = JSONObject()
        val controllerRequestObject = JSONObject()
        val screenSaverObject = JSONObject()
        screenSaverObject.put("enabled", enabled)
        controllerRequestObject.put("screenSaver", screenSaverObject)
        jsonObject.put("controllerRequest", controllerRequestObject)
        controllerSyncRequest(jsonObject.toString())
    }

    // Records the id that later barcodeScannerResponse messages are compared against.
    override fun onServiceConnected(clientId: Long) {
        Log.i(TAG, "Service connected with client ID: $clientId")
        this.clientId = clientId
    }

    override fun onServiceDisconnected() {
    }


    // Reads controllerASyncResponse and dispatches on the first key present, in this order:
    // serviceConnectedResponse, barcodeScannerResponse, printResponse, emulateResponse. A message
    // carrying several of these keys is handled for the first one only, and unknown keys are
    // ignored. Parse errors, including a null response, are logged and swallowed, so a malformed
    // message never reaches a listener.
    override fun onControllerASyncResponse(controllerASyncResponse: ControllerASyncResponse) {
        super.onControllerASyncResponse(controllerASyncResponse)
        try {
            val jsonObject = JSONObject(controllerASyncResponse.response!!)
            val commandObject = jsonObject.getJSONObject("controllerASyncResponse")
            if (!commandObject.isNull("serviceConnectedResponse")) {
                // Resumes a pending initialiseSuspend before notifying the long-lived service
                // listener.
                this.paymentSyncInitialiseListener?.serviceConnected()
                this.paymentServiceListener?.onIntegratorServiceConnected()
            } else if (!commandObject.isNull("barcodeScannerResponse")) {
                val barcodeScannerResponseObject = commandObject.getJSONObject("barcodeScannerResponse")
                // getLong requires clientId in every scan message. A scan that arrives before
                // onServiceConnected is compared against 0.
                val responseClientId = barcodeScannerResponseObject.getLong("clientId")
                val resultCode = barcodeScannerResponseObject.getString("resultCode")
                val format = barcodeScannerResponseObject.getString("format")
                val content = barcodeScannerResponseObject.getString("content")
                // Only scans addressed to this client are delivered
                if (this.clientId == responseClientId) {
                    this.barcodeScannerListener?.onBarcodeScannerListener(BarcodeScannerResponse(resultCode, format, content))
                }
            } else if (!commandObject.isNull("printResponse")) {
                val printResponseObject = commandObject.getJSONObject("printResponse")
                val resultCode = printResponseObject.getString("resultCode")
                val resultMessage = printResponseObject.getString("resultMessage")
                val actionCode = printResponseObject.getString("actionCode")
                this.paymentPrintListener?.onPrintResponse(PrintResponse(resultCode, resultMessage, actionCode))
            } else if (!commandObject.isNull("emulateResponse")) {
                val emulateResponseObj = commandObject.getJSONObject("emulateResponse")
                val resultCode = emulateResponseObj.getString("resultCode")
                this.paymentNfcEmulatorListener?.onEmulateResponse(EmulateResponse(resultCode))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Creates the shared instance lazily with double-checked locking. Once the field is set, the
    // @Volatile read skips the lock. The second check inside synchronized stops two racing threads
    // from each creating an instance.
    companion object {
        @Volatile
        private var integratorServiceController: PaymentControllerClient? = null
        fun instance(): PaymentControllerClient {
            return integratorServiceController ?: synchronized(this) {
                integratorServiceController ?: PaymentControllerClient().also {
                    integratorServiceController = it
                }
            }
        }

        /**
         * Log tag taken from the class's simple name and used by onServiceConnected.
         */
        val TAG: String = PaymentControllerClient::class.java.simpleName
    }

}
