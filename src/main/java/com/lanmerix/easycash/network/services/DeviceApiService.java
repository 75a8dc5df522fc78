/*
 * Fetches and updates a device's license record. Both calls use the same device id in the path,
 * and both answer with DeviceLicenseResponse.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.DeviceLicenseResponse;
import com.lanmerix.easycash.network.dto.DeviceLicenseUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * API service για τη διαδικασία ενεργοποίησης αδειών συσκευών.
 */
public interface DeviceApiService {

    @GET("devices/{id}")
    Call<DeviceLicenseResponse> getDevice(@Path("id") String deviceId);

    /**
     * Unlike the read, this call sends a DeviceLicenseUpdate body as JSON.
     */
    @PUT("devices/{id}")
    Call<DeviceLicenseResponse> updateDevice(@Path("id") String deviceId,
                                             @Body DeviceLicenseUpdate request);
}
