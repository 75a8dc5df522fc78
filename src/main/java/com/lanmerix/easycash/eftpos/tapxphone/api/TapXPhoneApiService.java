/*
 * Retrofit endpoint definitions for two TapXPhone paths. Direct calls authenticate, then pass an
 * Authorization header to create a payment intent or to reverse the last transaction. Bridge calls
 * take merchant data or a token with no header and return a success flag, a token or an error.
 * Paths have no leading slash, so Retrofit resolves them against the path of whatever base URL
 * builds this service.
 */
package com.lanmerix.easycash.eftpos.tapxphone.api;

import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneAuthRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneAuthResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeConnectionRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeConnectionResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeGenericResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgePaymentRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgePaymentResponse;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneBridgeReversalRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneReversalRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneTokenRequest;
import com.lanmerix.easycash.eftpos.tapxphone.models.TapXPhoneTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface TapXPhoneApiService {

    @POST("api/auth")
    Call<TapXPhoneAuthResponse> authenticate(@Body TapXPhoneAuthRequest request);

    /**
     * generateToken and reverseLast both use PUT and share the same response type, so callers tell
     * the two results apart by the call they made.
     */
    @PUT("v1/payment-intent")
    Call<TapXPhoneTokenResponse> generateToken(@Header("Authorization") String authorization, @Body TapXPhoneTokenRequest request);

    @PUT("v1/payment-intent/transaction/reverse-last")
    Call<TapXPhoneTokenResponse> reverseLast(@Header("Authorization") String authorization, @Body TapXPhoneReversalRequest request);

    // --- Bridge APIs ---

    @POST("api/tapxphone/connection-token")
    Call<TapXPhoneBridgeConnectionResponse> generateBridgeConnectionToken(@Body TapXPhoneBridgeConnectionRequest request);

    @POST("api/tapxphone/payment-token")
    Call<TapXPhoneBridgePaymentResponse> generateBridgeToken(@Body TapXPhoneBridgePaymentRequest request);

    /**
     * The token travels as a query parameter: token "abc" requests transaction-result?token=abc.
     */
    @GET("api/tapxphone/transaction-result")
    Call<TapXPhoneBridgeGenericResponse> getTransactionResult(@Query("token") String token);

    @POST("api/tapxphone/reversal")
    Call<TapXPhoneBridgeGenericResponse> reverseBridgeToken(@Body TapXPhoneBridgeReversalRequest request);
}
