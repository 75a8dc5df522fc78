package com.lanmerix.easycash.eftpos.epay_webecr.api;

import com.lanmerix.easycash.eftpos.epay_webecr.models.RedeemRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.RedeemResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.RefreshTokenRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.RefreshTokenResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TerminalListResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TokenRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TokenResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TransactionInitialResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TransactionIntentResponse;
import com.lanmerix.easycash.eftpos.epay_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.epay_webecr.models.VoidTransactionResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit interface for Epay WebECR API
 */
public interface EpayWebEcrApi {

    /**
     * Get OAuth2 Access Token
     */
    @POST("token")
    Call<TokenResponse> getAccessToken(@Body TokenRequest request);

    /**
     * Refresh OAuth2 Access Token
     */
    @POST("token/refresh")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenRequest request);

    /**
     * Redeem API Key
     */
    @POST("authorization/redeem/")
    Call<RedeemResponse> redeemApiKey(@Body RedeemRequest request);

    /**
     * Get Terminal List
     */
    @GET("terminal/")
    Call<TerminalListResponse> getTerminals();

    // --- Transaction Endpoints ---

    /**
     * 1. Initiate Transaction
     */
    @POST("terminal/{id}/txninit/")
    Call<TransactionInitialResponse> initiateTransaction(
            @retrofit2.http.Path("id") String terminalId,
            @retrofit2.http.Body TransactionIntentRequest request
    );

    /**
     * 2. Transaction Status (Polling)
     */
    @GET("transactionintent/{id}/")
    Call<TransactionIntentResponse> getTransactionStatus(@retrofit2.http.Path("id") String transactionIntentId);

    /**
     * 3. Void Transaction Request
     */
    @POST("terminal/{id}/txnvoid/")
    Call<VoidTransactionResponse> voidTransaction(
            @retrofit2.http.Path("id") String terminalId,
            @retrofit2.http.Body TxnVoidRequest request
    );
    // --- Get full details of already performed transactions ---

    /**
     * Get transaction details.
     */
    @GET("transaction/{id}/")
    Call<JsonObject> getTransactionDetails(@retrofit2.http.Path("id") String transactionId);
}
