/*
 * Declares the Retrofit sign-in endpoints: a license login and a user PIN login. Each posts a JSON
 * request body and returns a Call that the caller must execute or enqueue.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.LicenseLoginRequest;
import com.lanmerix.easycash.network.dto.LicenseLoginResponse;
import com.lanmerix.easycash.network.dto.Token;
import com.lanmerix.easycash.network.dto.UserPinLoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * API Authentication service
 */
public interface ApiAuthService {
    @POST("auth/license/login")
    Call<LicenseLoginResponse> loginLicense(@Body LicenseLoginRequest body);

    @POST("auth/user/login/pin")
    Call<Token> loginUserPin(@Body UserPinLoginRequest body);
}
