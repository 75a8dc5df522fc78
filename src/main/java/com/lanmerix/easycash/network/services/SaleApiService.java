/*
 * Sends locally made sales to the server and reads them back page by page. Create and update take
 * the same SaleCreate body, so an update resends a whole sale for the given sale id.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.SaleCreate;
import com.lanmerix.easycash.network.dto.SaleResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API service για συγχρονισμό πωλήσεων.
 */
public interface SaleApiService {
    @POST("sales")
    Call<SaleResponse> createSale(@Body SaleCreate sale);

    @GET("sales")
    Call<List<SaleResponse>> getSales(@Query("skip") int skip,
                                      @Query("limit") int limit);

    @PUT("sales/{sale_id}")
    Call<SaleResponse> updateSale(@Path("sale_id") String saleId,
                                  @Body SaleCreate sale);
}
