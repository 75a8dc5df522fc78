/*
 * Lists, creates and updates document types on the server. Each method returns a Call that
 * performs nothing until it is executed or enqueued.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.DocumentTypeCreate;
import com.lanmerix.easycash.network.dto.DocumentTypeResponse;
import com.lanmerix.easycash.network.dto.DocumentTypeUpdate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DocumentTypeApiService {
    /**
     * Both ints are always sent as query parameters, so getDocumentTypes(100, 50) requests
     * document-types?skip=100&limit=50.
     */
    @GET("document-types")
    Call<List<DocumentTypeResponse>> getDocumentTypes(
            @Query("skip") int skip,
            @Query("limit") int limit);

    @POST("document-types")
    Call<DocumentTypeResponse> createDocumentType(@Body DocumentTypeCreate body);

    @PUT("document-types/{document_type_id}")
    Call<DocumentTypeResponse> updateDocumentType(
            @Path("document_type_id") String id,
            @Body DocumentTypeUpdate body);
}
