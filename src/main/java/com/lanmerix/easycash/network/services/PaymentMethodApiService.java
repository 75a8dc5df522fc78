/*
 * Lists, creates and updates payment methods on the server. Create posts a new record, and update
 * sends a PaymentMethodUpdate for the id placed in the path.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.PaymentMethodCreate;
import com.lanmerix.easycash.network.dto.PaymentMethodResponse;
import com.lanmerix.easycash.network.dto.PaymentMethodUpdate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentMethodApiService {
    /**
     * Both ints are always sent, so getPaymentMethods(0, 20) requests
     * payment-methods?skip=0&limit=20.
     */
    @GET("payment-methods")
    Call<List<PaymentMethodResponse>> getPaymentMethods(
            @Query("skip") int skip,
            @Query("limit") int limit);

    /**
     * Returns the created record as the server sends it back.
     */
    @POST("payment-methods")
    Call<PaymentMethodResponse> createPaymentMethod(@Body PaymentMethodCreate body);

    @PUT("payment-methods/{payment_method_id}")
    Call<PaymentMethodResponse> updatePaymentMethod(
            @Path("payment_method_id") String id,
            @Body PaymentMethodUpdate body);
}
