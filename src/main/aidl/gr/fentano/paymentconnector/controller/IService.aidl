// Interface of the payment service app that ServiceConnector binds to: callback registration,
// synchronous controller requests (JSON text), print requests and NFC emulation.
package gr.fentano.paymentconnector.controller;

import gr.fentano.paymentconnector.controller.IServiceCallback;
import gr.fentano.paymentconnector.entity.ControllerSyncRequest;
import gr.fentano.paymentconnector.entity.ControllerSyncResponse;
import gr.fentano.paymentconnector.entity.nfc.requests.EmulateRequest;
import gr.fentano.paymentconnector.entity.print.requests.PrintRequest;

interface IService {
    void registerCallback(long clientId, IServiceCallback callback);

    void unregisterCallback(IServiceCallback callback);

    ControllerSyncResponse controllerSyncRequest(long clientId, in ControllerSyncRequest request);

    void printRequest(long clientId, in PrintRequest request);

    void emulateRequest(long clientId, in EmulateRequest request);

    void stopEmulateRequest(long clientId);
}
