/*
 * Retrofit interface for the web ECR HTTP endpoints. Each path is relative and resolves against
 * the base URL of the Retrofit instance that creates the proxy, and Retrofit requires that URL to
 * end with a slash. Each method returns a Call that sends nothing until execute or enqueue runs,
 * and bodies are converted by that Retrofit's converter, which is Gson in EdpsTokenAuthenticator.
 */
package com.lanmerix.easycash.eftpos.edps_webecr.api;

import com.lanmerix.easycash.eftpos.edps_webecr.models.RedeemRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.RedeemResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TerminalListResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TokenResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TransactionInitialResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TransactionIntentResponse;
import com.lanmerix.easycash.eftpos.edps_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.edps_webecr.models.VoidTransactionResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface EdpsWebEcrApi {

    @POST("authorization/redeem")
    Call<RedeemResponse> redeemApiKey(@Body RedeemRequest request);

    @POST("token")
    Call<TokenResponse> getAccessToken(@Body TokenRequest request);

    @GET("terminal")
    Call<TerminalListResponse> getTerminals();

    /**
     * The tid argument replaces {id} in the path and is URL-encoded by Retrofit; voidTransaction
     * fills its path the same way.
     */
    @POST("terminal/{id}/txninit")
    Call<TransactionInitialResponse> initiateTransaction(
            @Path("id") String tid,
            @Body TransactionIntentRequest request);

    @GET("transactionintent/{id}")
    Call<TransactionIntentResponse> getTransactionStatus(
            @Path("id") String transactionId);

    @POST("terminal/{id}/txnvoid")
    Call<VoidTransactionResponse> voidTransaction(
            @Path("id") String terminalId,
            @Body TxnVoidRequest request);

    @POST("token/refresh")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenRequest request);

    /**
     * Returns the body as a raw JsonObject, so callers read its fields by key rather than through
     * a model class.
     */
    @GET("transaction/{id}")
    Call<JsonObject> getTransactionDetails(@Path("id") String transactionId);
}
