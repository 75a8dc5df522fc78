/*
 * Retrofit endpoints for customers and their branches. Customers are listed page by page with skip
 * and limit, and are created or updated by id. Branches are created under a customer id, but they
 * are updated and deleted through a flat branches path that needs only the branch id. Every method
 * returns a Call that does nothing until it is executed.
 */
package com.lanmerix.easycash.network.services;

import com.lanmerix.easycash.network.dto.CustomerBranchCreate;
import com.lanmerix.easycash.network.dto.CustomerBranchResponse;
import com.lanmerix.easycash.network.dto.CustomerBranchUpdate;
import com.lanmerix.easycash.network.dto.CustomerCreate;
import com.lanmerix.easycash.network.dto.CustomerResponse;
import com.lanmerix.easycash.network.dto.CustomerUpdate;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API service για την σύνδεση με τον server για Customers και Branches.
 */
public interface CustomerApiService {

    // ============== CUSTOMERS ==============

    @GET("customers")
    Call<List<CustomerResponse>> getCustomers(
            @Query("skip") int skip,
            @Query("limit") int limit);

    @POST("customers")
    Call<CustomerResponse> createCustomer(@Body CustomerCreate body);

    /**
     * customerId is placed into the URL path, so it must be non-null or Retrofit cannot build the
     * request.
     */
    @PUT("customers/{customer_id}")
    Call<CustomerResponse> updateCustomer(
            @Path("customer_id") String customerId,
            @Body CustomerUpdate body);

    // ============== BRANCHES ==============

    @POST("customers/{customer_id}/branches")
    Call<CustomerBranchResponse> createCustomerBranch(
            @Path("customer_id") String customerId,
            @Body CustomerBranchCreate body);

    @PUT("customers/branches/{branch_id}")
    Call<CustomerBranchResponse> updateCustomerBranch(
            @Path("branch_id") String branchId,
            @Body CustomerBranchUpdate body);

    /**
     * The Call<Void> carries no body, so success or failure shows only in the response status.
     */
    @DELETE("customers/branches/{branch_id}")
    Call<Void> deleteCustomerBranch(
            @Path("branch_id") String branchId);
}
