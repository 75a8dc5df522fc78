/*
 * Pairs a loading and a delivery Address for a delivery note. Both are set through the constructor
 * and serialized under camelCase keys.
 */
package com.lanmerix.easycash.fiscal.models;

import com.google.gson.annotations.SerializedName;

public class OtherDeliveryNoteHeader {

    @SerializedName("loadingAddress")
    public Address loadingAddress;
    @SerializedName("deliveryAddress")
    public Address deliveryAddress;

    public OtherDeliveryNoteHeader(Address loadingAddress, Address deliveryAddress) {
        this.loadingAddress = loadingAddress;
        this.deliveryAddress = deliveryAddress;
    }
}
