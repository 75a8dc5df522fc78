package com.lanmerix.easycash.fiscal.mydatadispatch;

import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryOutcomeRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryOutcomeResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.ConfirmDeliveryReturnRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GenerateGroupQRCodeRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GenerateGroupQRCodeResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.GetDeliveryNoteStatusResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RegisterTransferResponse;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RejectDeliveryNoteRequest;
import com.lanmerix.easycash.fiscal.mydatadispatch.models.RejectDeliveryNoteResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit API interface for AADE myDATA Dispatch (Electronic Delivery Notes) endpoints
 * The user id and subscription key are passed as headers
 */
public interface MyDataDispatchApiService {
    
        //  ΑΚΥΡΩΣΗ ΒΕΒΑΙΩΣΗΣ ΑΠΟΣΤΟΛΗΣ    
    @POST("RejectDeliveryNote")
    Call<RejectDeliveryNoteResponse> rejectDeliveryNote(
        @Header("aade-user-id") String aadeUserId,
        @Header("ocp-apim-subscription-key") String subscriptionKey,
        @Body RejectDeliveryNoteRequest rejectDeliveryNoteRequest
    );
    
       //  ΚΑΤΑΧΩΡΗΣΗ ΔΙΑΚΙΝΗΣΗΣ ΜΕΤΑΦΟΡΕΑ   
    @POST("RegisterTransfer")
    Call<RegisterTransferResponse> registerTransfer(
        @Header("aade-user-id") String aadeUserId,
        @Header("ocp-apim-subscription-key") String subscriptionKey,
        @Body RegisterTransferRequest registerTransferRequest
    );
    
    //  ΒΕΒΑΙΩΣΗ ΑΠΟΤΕΛΕΣΜΑΤΟΣ ΠΑΡΑΔΟΣΗΣ    
    @POST("ConfirmDeliveryOutcome")
    Call<ConfirmDeliveryOutcomeResponse> confirmDeliveryOutcome(
        @Header("aade-user-id") String aadeUserId,
        @Header("ocp-apim-subscription-key") String subscriptionKey,
        @Body ConfirmDeliveryOutcomeRequest confirmDeliveryOutcomeRequest
    );
      
    //  ΕΠΙΒΕΒΑΙΩΣΗ ΕΠΙΣΤΡΟΦΗΣ ΣΤΟ ΕΚΔΟΤΗ   
    @POST("ConfirmDeliveryReturn")
    Call<ConfirmDeliveryOutcomeResponse> confirmDeliveryReturn(
        @Header("aade-user-id") String aadeUserId,
        @Header("ocp-apim-subscription-key") String subscriptionKey,
        @Body ConfirmDeliveryReturnRequest confirmDeliveryReturnRequest
    );
      
      //  ΔΗΜΙΟΥΡΓΙΑ ΟΜΑΔΟΠΟΙΗΜΕΝΟΥ ΚΩΔΙΚΟΥ QR   
    @POST("GenerateGroupQRCode")
    Call<GenerateGroupQRCodeResponse> generateGroupQRCode(
        @Header("aade-user-id") String aadeUserId,
        @Header("ocp-apim-subscription-key") String subscriptionKey,
        @Body GenerateGroupQRCodeRequest generateGroupQRCodeRequest
    );
     
    //  ΛΑΜΒΑΝΕΤΑΙ ΚΑΤΑΣΤΑΣΗ ΔΕΛΤΙΟΥ ΑΠΟΣΤΟΛΗΣ    
    @GET("GetDeliveryNoteStatus")
    Call<GetDeliveryNoteStatusResponse> getDeliveryNoteStatus(
    
        @Header("aade-user-id") String aadeUserId,
        @Header("ocp-apim-subscription-key") String subscriptionKey,
        
        @Header("Accept") String accept,
        
        @Query("mark") Long mark,
        @Query("qrUrl") String qrUrl,
        @Query("issuerVatNumber") String issuerVatNumber
        
    );
    

}
