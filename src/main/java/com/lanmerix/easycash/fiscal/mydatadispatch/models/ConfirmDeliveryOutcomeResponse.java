/*
 * Adds the delivery outcome confirmation mark to the shared status code and error list.
 * confirmDeliveryReturn in the API interface also returns this type.
 */
package com.lanmerix.easycash.fiscal.mydatadispatch.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response from ConfirmDeliveryOutcome endpoint
 * {@code deliveryOutcomeMark} : Unique delivery outcome confirmation mark.
 */
public class ConfirmDeliveryOutcomeResponse extends MyDataDispatchResponse {
    @SerializedName("deliveryOutcomeMark")
    public Long deliveryOutcomeMark;
}
