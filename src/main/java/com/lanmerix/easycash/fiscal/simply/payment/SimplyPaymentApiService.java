/*
 * Declares two Retrofit calls to the payment service. One posts an authorization request as a JSON
 * body, the other cancels by mark passed as a query parameter, and both parse the reply as
 * SimplyPaymentAuthResponse.
 */
package com.lanmerix.easycash.fiscal.simply.payment;

import com.lanmerix.easycash.fiscal.simply.payment.models.SimplyPaymentAuthRequest;
import com.lanmerix.easycash.fiscal.simply.payment.models.SimplyPaymentAuthResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SimplyPaymentApiService {
    @POST("v1/Payment/CreateAuthorizationSignature")
    Call<SimplyPaymentAuthResponse> createAuthorizationSignature(@Body SimplyPaymentAuthRequest request);
    @GET("v1/provider/CancelDeliveryNote")
    Call<SimplyPaymentAuthResponse> cancelDeliveryNote(@Query("mark") String mark);
}
