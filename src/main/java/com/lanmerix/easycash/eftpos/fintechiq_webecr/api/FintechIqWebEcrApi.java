/*
 * Declares the Retrofit endpoints of the remote ECR service, with each method returning a Call
 * that the caller runs with execute or enqueue against the base URL set on the builder. The token
 * and refresh calls are made on a client with no added headers. The terminal, intent, redeem and
 * transaction calls depend on a client that adds the bearer and API-key headers. A payment, refund
 * or void is posted for one terminal serial and yields an IntentResult, which is then followed
 * through find by customer reference or through status by intent id.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr.api;

import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.IntentList;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.IntentResult;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RedeemRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RedeemResponse;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TerminalListResponse;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TokenResponse;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TxnVoidRequest;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FintechIqWebEcrApi {
    @POST("token/")
    Call<TokenResponse> login(@Body TokenRequest request);

    @POST("token/refresh/")
    Call<RefreshTokenResponse> refresh(@Body RefreshTokenRequest request);

    /**
     * offset selects a later page of the terminal list, while terminalsFirstPage sends no query
     * parameter at all.
     */
    @GET("terminal/")
    Call<TerminalListResponse> terminals(@Query("offset") int offset);

    @GET("terminal/")
    Call<TerminalListResponse> terminalsFirstPage();

    @POST("terminal/{id}/txninit/")
    Call<IntentResult> start(@Path("id") String terminalSerial, @Body TransactionIntentRequest request);

    /**
     * Uses the same path and body type as start, so any difference between a sale and a refund
     * lies only in the request body's contents.
     */
    @POST("terminal/{id}/txninit/")
    Call<IntentResult> refund(@Path("id") String terminalSerial, @Body TransactionIntentRequest request);

    @POST("terminal/{id}/txnvoid/")
    Call<IntentResult> voidPayment(@Path("id") String terminalSerial, @Body TxnVoidRequest request);

    @GET("transactionintent/")
    Call<IntentList> find(@Query("CustomerReference") String customerReference);

    @GET("transactionintent/{id}/")
    Call<IntentResult> status(@Path("id") String intentId);

    @POST("authorization/redeem/")
    Call<RedeemResponse> redeem(@Body RedeemRequest request);

    /**
     * Returned as a raw JsonObject, so callers read fields by name instead of through a mapped
     * model.
     */
    @GET("transaction/{id}/")
    Call<JsonObject> transaction(@Path("id") String transactionId);
}
