package com.lanmerix.easycash.network;

import com.lanmerix.easycash.models.UpdateInfo;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * An API service for checking for application updates.
 * Uses Retrofit to define the HTTP endpoints.
 */
public interface UpdateApiService {
    /**
     * Checks for the latest update information by fetching a specific JSON file.
     * The @GET annotation specifies the relative URL path.
     * @return A Call for the update information.
     */
    @GET("app/releases/update-info.json")
    Call<UpdateInfo> checkUpdate();
}
