/*
 * Declares the Parochos HTTP endpoints as a Retrofit interface. Each method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it. Relative paths resolve against the
 * base URL of the Retrofit instance that creates the implementation.
 */
package com.lanmerix.easycash.fiscal.parochos;

import com.lanmerix.easycash.fiscal.parochos.models.ParochosAuthRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosAuthResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosCancelPaymentRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosFinalizeRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosGenericResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosGetRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosPaymentSignatureRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosRefreshRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosSendRequest;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosSendResponse;
import com.lanmerix.easycash.fiscal.parochos.models.ParochosSubmitPaymentRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ParochosApiService {

    /**
     * login and refreshToken share ParochosAuthResponse, so one handler can process a fresh login
     * or a refresh.
     */
    @POST("api/account/loginToSubscription")
    Call<ParochosAuthResponse> login(@Body ParochosAuthRequest body);

    @POST("api/token/Refresh")
    Call<ParochosAuthResponse> refreshToken(@Body ParochosRefreshRequest body);

    @POST("api/Send")
    Call<ParochosSendResponse> sendInvoice(@Body ParochosSendRequest body);

    /**
     * Reuses ParochosSendResponse, so a status lookup decodes into the same shape as the
     * sendInvoice reply.
     */
    @POST("api/Get")
    Call<ParochosSendResponse> getTransmissionStatus(@Body ParochosGetRequest body);

    @POST("api/Finalize")
    Call<ParochosGenericResponse> finalizePayment(@Body ParochosFinalizeRequest body);

    @POST("api/CancelPayment")
    Call<ParochosGenericResponse> cancelPayment(@Body ParochosCancelPaymentRequest body);

    /**
     * The argument fills the path segment. The reply is typed Object, so its runtime shape depends
     * on the converter.
     */
    @GET("api/GetPayments/{externalSystemId}")
    Call<Object> getPayments(@Path("externalSystemId") String externalSystemId);

    // ── Payment Signature flow ────────────────────────────────────────────────

    @POST("api/RequestPayment")
    Call<ResponseBody> requestPayment(@Body ParochosPaymentSignatureRequest body);

    /**
     * Like requestPayment, returns the raw undecoded ResponseBody, which the caller must read and
     * close.
     */
    @POST("api/SubmitPayment")
    Call<ResponseBody> submitPayment(@Body ParochosSubmitPaymentRequest body);

}
