/*
 * Downloads the system options and parses them straight into the SystemOptionEntity type from
 * persistence, with no separate DTO.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.persistence.SystemOptionEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SystemOptionApiService {
    @GET("system-options")
    Call<List<SystemOptionEntity>> getSystemOptions();
}
