/*
 * Retrofit interface for the Mellon WebECR endpoints, with each path resolved against the base URL
 * given to Retrofit.Builder. Each method returns a Call that the caller executes or enqueues.
 * Request and response bodies are converted by the Gson converter that the builder registers.
 * MellonTokenAuthenticator uses refreshToken to renew access tokens.
 */
package com.lanmerix.easycash.eftpos.mellon_webecr.api;

import com.lanmerix.easycash.eftpos.mellon_webecr.models.RedeemRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.RedeemResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TerminalListResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TokenResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TransactionInitialResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TransactionIntentResponse;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.mellon_webecr.models.VoidTransactionResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MellonWebEcrApi {

    @POST("authorization/redeem/")
    Call<RedeemResponse> redeemApiKey(@Body RedeemRequest request);

    /**
     * Retrofit substitutes terminalId into {id} and URL-encodes it; the body is a
     * TransactionIntentRequest serialized by Gson.
     */
    @POST("terminal/{id}/txninit/")
    Call<TransactionInitialResponse> initiateTransaction(@Path("id") String terminalId, @Body TransactionIntentRequest request);

    @POST("token/")
    Call<TokenResponse> getAccessToken(@Body TokenRequest request);

    @POST("token/refresh/")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenRequest request);

    @GET("terminal/")
    Call<TerminalListResponse> getTerminals();

    @GET("transactionintent/{id}/")
    Call<TransactionIntentResponse> getTransactionStatus(@Path("id") String transactionIntentId);

    /**
     * Returns the body as a raw JsonObject, so the caller must read fields by name instead of
     * through a model class.
     */
    @GET("transaction/{id}/")
    Call<JsonObject> getTransactionDetails(@Path("id") String transactionIntentId);

    /**
     * Sends a TxnVoidRequest to the given terminal; the reply is parsed into
     * VoidTransactionResponse with its nested Transaction.
     */
    @POST("terminal/{id}/txnvoid/")
    Call<VoidTransactionResponse> voidTransaction(@Path("id") String terminalId, @Body TxnVoidRequest request);
}
