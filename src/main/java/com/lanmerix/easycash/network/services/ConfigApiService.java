/*
 * Reads and replaces the single server configuration resource. Both calls use the same path and
 * return the same ConfigurationResponse shape.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.ConfigurationResponse;
import com.lanmerix.easycash.network.dto.ConfigurationUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface ConfigApiService {
    @GET("configuration")
    Call<ConfigurationResponse> getConfiguration();

    @PUT("configuration")
    Call<ConfigurationResponse> updateConfiguration(@Body ConfigurationUpdate update);
}
