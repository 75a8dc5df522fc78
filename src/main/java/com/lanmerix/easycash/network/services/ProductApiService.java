/*
 * Lists, creates, updates and deletes products on the server. The list call is paged, while update
 * and delete address one product by the id string in the path.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.ProductCreate;
import com.lanmerix.easycash.network.dto.ProductResponse;
import com.lanmerix.easycash.network.dto.ProductUpdate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProductApiService {

    /**
     * getProducts(50, 50) sends products?skip=50&limit=50.
     */
    @GET("products")
    Call<List<ProductResponse>> getProducts(
            @Query("skip") int skip,
            @Query("limit") int limit
    );

    @POST("products")
    Call<ProductResponse> createProduct(
            @Body ProductCreate body
    );

    @PUT("products/{product_id}")
    Call<ProductResponse> updateProduct(
            @Path("product_id") String id,
            @Body ProductUpdate body
    );

    /**
     * The Call<Void> has no body, so the outcome can be read only from the response status.
     */
    @DELETE("products/{product_id}")
    Call<Void> deleteProduct(
            @Path("product_id") String id
    );

}
