/*
 * Stand-in for the payment service app that gr.fentano.paymentconnector's ServiceConnector binds
 * to (another app on the terminal, not available here). A plain Service whose binder implements
 * IService: it tells each client that registers its callback that the service is connected,
 * answers the printer status and stand-by requests, and prints: every print request is kept in
 * PRINT_REQUESTS (bitmap and properties) and answered with a printResponse carrying the request's
 * actionCode. printerStatus (0 = ready) may be set by a test; a print while it is not 0 is
 * answered with that code. Every synchronous request's JSON is kept in SYNC_REQUESTS.
 */
package standin.paymentservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import gr.fentano.paymentconnector.controller.IService;
import gr.fentano.paymentconnector.controller.IServiceCallback;
import gr.fentano.paymentconnector.entity.ControllerASyncResponse;
import gr.fentano.paymentconnector.entity.ControllerSyncRequest;
import gr.fentano.paymentconnector.entity.ControllerSyncResponse;
import gr.fentano.paymentconnector.entity.nfc.requests.EmulateRequest;
import gr.fentano.paymentconnector.entity.print.requests.PrintRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentServiceStandIn extends Service {
    public static final List<PrintRequest> PRINT_REQUESTS = new CopyOnWriteArrayList<>();
    public static final List<String> SYNC_REQUESTS = new CopyOnWriteArrayList<>();
    public static volatile int printerStatus = 0;

    /** Registered callbacks by client id. */
    private final Map<Long, IServiceCallback> callbacks = new ConcurrentHashMap<>();

    private final IService.Stub binder = new IService.Stub() {
        @Override
        public void registerCallback(long clientId, IServiceCallback callback) throws RemoteException {
            callbacks.put(clientId, callback);
            callback.onControllerASyncResponse(asyncResponse("serviceConnectedResponse", new JSONObject()));
        }

        @Override
        public void unregisterCallback(IServiceCallback callback) {
            callbacks.values().remove(callback);
        }

        @Override
        public ControllerSyncResponse controllerSyncRequest(long clientId, ControllerSyncRequest request) {
            SYNC_REQUESTS.add(request.getRequest());
            JSONObject response = new JSONObject();
            try {
                JSONObject command = new JSONObject(request.getRequest()).getJSONObject("controllerRequest");
                if (command.has("printerStatusRequest")) {
                    response.put("printerStatusResponse", new JSONObject().put("printerStatus", printerStatus));
                } else if (command.has("standBy")) {
                    response.put("standByStatusResponse", new JSONObject().put("standByStatus", 0));
                }
                return new ControllerSyncResponse(new JSONObject().put("controllerResponse", response).toString());
            } catch (JSONException e) {
                return new ControllerSyncResponse("");
            }
        }

        @Override
        public void printRequest(long clientId, PrintRequest request) throws RemoteException {
            String actionCode = "";
            try {
                actionCode = new JSONObject(request.getPrintProperties()).getJSONObject("printPropertiesRequest").optString("actionCode");
            } catch (JSONException ignored) {
            }
            int status = printerStatus;
            if (status == 0) PRINT_REQUESTS.add(request);
            IServiceCallback callback = callbacks.get(clientId);
            if (callback == null) return;
            try {
                JSONObject result = new JSONObject()
                        .put("resultCode", String.valueOf(status))
                        .put("resultMessage", status == 0 ? "Printed" : "Printer not ready")
                        .put("actionCode", actionCode);
                callback.onControllerASyncResponse(asyncResponse("printResponse", result));
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void emulateRequest(long clientId, EmulateRequest request) {
        }

        @Override
        public void stopEmulateRequest(long clientId) {
        }
    };

    private static ControllerASyncResponse asyncResponse(String name, JSONObject body) {
        try {
            return new ControllerASyncResponse(new JSONObject().put("controllerASyncResponse", new JSONObject().put(name, body)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
