/*
 * Declares the Viva Cloud Retrofit calls: a form-encoded token request, a device search, sale and
 * refund initiation, and a session status lookup. The base URL, headers and converter come from
 * whichever Retrofit instance creates the interface; VivaCloudCredentialsManager builds one
 * against the accounts host for getAccessToken only.
 */
package com.lanmerix.easycash.fiscal.viva_cloud;

import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudDeviceResponse;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudDevicesRequest;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTokenResponse;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionRequest;
import com.lanmerix.easycash.fiscal.viva_cloud.models.VivaCloudTransactionStatusResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VivaCloudApiService {

    // Auth
    @FormUrlEncoded
    @POST("connect/token")
    Call<VivaCloudTokenResponse> getAccessToken(@Field("grant_type") String grantType);

    // Devices
    @POST("ecr/v1/devices:search")
    Call<List<VivaCloudDeviceResponse>> getDevices(@Body VivaCloudDevicesRequest body);

    // Actions
    @POST("ecr/v1/transactions:sale")
    Call<ResponseBody> initiateSale(@Body VivaCloudTransactionRequest request);

    /**
     * Sale and refund return the raw ResponseBody instead of a model, so callers must read and
     * close it themselves.
     */
    @POST("ecr/v1/transactions:refund")
    Call<ResponseBody> initiateRefund(@Body VivaCloudTransactionRequest request);

    /**
     * The session id fills the {id} path segment, and terminalId is appended as a query parameter.
     */
    @GET("ecr/v1/sessions/{id}")
    Call<VivaCloudTransactionStatusResponse> getTransactionStatus(
            @Path("id") String sessionId,
            @Query("terminalId") String terminalId
    );
}
