/*
 * Declares the Retrofit endpoints of the Inss service. Login and token refresh both return a
 * LoginResponse, a transaction is submitted to api/process, and its outcome can later be polled by
 * session ID. All paths are relative, so they resolve against whatever base URL the Retrofit
 * builder is given.
 */
package com.lanmerix.easycash.eftpos.inss_webecr.api;

import com.lanmerix.easycash.eftpos.inss_webecr.models.InsseftposTransactionRequest;
import com.lanmerix.easycash.eftpos.inss_webecr.models.LoginRequest;
import com.lanmerix.easycash.eftpos.inss_webecr.models.LoginResponse;
import com.lanmerix.easycash.eftpos.inss_webecr.models.RefreshRequest;
import com.lanmerix.easycash.eftpos.inss_webecr.models.TransactionStatusResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface InsseftposApi {
    @POST("api/login")
    Call<LoginResponse> login(@Body LoginRequest request);

    @POST("api/token/refresh")
    Call<LoginResponse> refreshToken(@Body RefreshRequest request);

    /**
     * The terminal list comes back as an untyped JsonObject, so callers must read its fields by
     * name.
     */
    @GET("api/getAllTerminals")
    Call<JsonObject> getAllTerminals();

    @POST("api/process")
    Call<TransactionStatusResponse> processTransaction(@Body InsseftposTransactionRequest request);

    /**
     * Retrofit fills {sessionId} from the argument and URL-encodes it by default.
     */
    @GET("api/transaction/{sessionId}")
    Call<TransactionStatusResponse> getTransactionStatus(@Path("sessionId") String sessionId);
}
