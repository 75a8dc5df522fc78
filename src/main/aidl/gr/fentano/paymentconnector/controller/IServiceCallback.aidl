// Callback that the payment service calls with asynchronous responses (JSON text).
package gr.fentano.paymentconnector.controller;

import gr.fentano.paymentconnector.entity.ControllerASyncResponse;

interface IServiceCallback {
    void onControllerASyncResponse(in ControllerASyncResponse response);
}
