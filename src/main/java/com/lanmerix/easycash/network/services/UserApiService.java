/*
 * Lists users page by page, creates users and updates one user by the id in the path. Every call
 * returns a Call that must be executed or enqueued.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.UserCreate;
import com.lanmerix.easycash.network.dto.UserResponse;
import com.lanmerix.easycash.network.dto.UserUpdate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApiService {
    /**
     * getUsers(0, 100) requests users?skip=0&limit=100.
     */
    @GET("users")
    Call<List<UserResponse>> getUsers(@Query("skip") int skip, @Query("limit") int limit);

    @POST("users")
    Call<UserResponse> createUser(@Body UserCreate body);

    @PUT("users/{user_id}")
    Call<UserResponse> updateUser(@Path("user_id") String id, @Body UserUpdate body);
}
