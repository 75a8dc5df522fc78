/*
 * Declares the HTTP endpoints of the fiscal signing service as a Retrofit interface. Retrofit
 * builds the implementation and resolves each relative path against the base URL it was configured
 * with. Every method returns a Call that sends nothing until it is executed or enqueued.
 */
package com.lanmerix.easycash.fiscal.fiscalsign;

import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignAuthRequest;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignAuthResponse;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceDTO;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignInvoiceResponse;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignPaymentSignatureRequest;
import com.lanmerix.easycash.fiscal.fiscalsign.models.FiscalSignRemainingTokens;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FiscalSignApiService {

    @POST("api/authentication/loginsimple")
    Call<FiscalSignAuthResponse> login(@Body FiscalSignAuthRequest request);

    @POST("api/invoices/SendInvoice")
    Call<FiscalSignInvoiceResponse> sendInvoice(@Body FiscalSignInvoiceDTO invoice);

    /**
     * Request and response here are untyped Object, so their shape is left to the caller and to
     * whichever converter the Retrofit instance uses.
     */
    @POST("api/pospayments/CancelPayment")
    Call<Object> cancelPayment(@Body Object cancelRequest);

    @POST("api/pospayments/SubmitPayments")
    Call<Object> submitPayments(@Body Object paymentsRequest);

    @GET("api/authentication/GetMyRemainingTokens")
    Call<List<FiscalSignRemainingTokens>> getRemainingTokens();

    @POST("api/pospayments/GetPayment")
    Call<Object> getPaymentSignature(@Body FiscalSignPaymentSignatureRequest request);
}
