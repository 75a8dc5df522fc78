/*
 * Request body for a cloud payment transaction, written to JSON by Gson under the @SerializedName
 * keys. Callers fill it through setters. Primitives are always written, so amount and tipAmount go
 * out as 0 and the display flags as true unless changed. String and JsonObject fields left null
 * are dropped under Gson's default settings, so the optional fiscal and AADE fields appear only
 * when set.
 */
package com.lanmerix.easycash.fiscal.viva_cloud.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class VivaCloudTransactionRequest {
    /**
     * Primitive int, so an unset amount is still sent as 0 rather than being omitted.
     */
    @SerializedName("amount")
    private int amount;

    @SerializedName("tipAmount")
    private int tipAmount = 0;

    /**
     * Sent as the string 978 unless setCurrencyCode replaces it; FiscalisationDataBuilder writes
     * the same code in its own currencyCode fields.
     */
    @SerializedName("currencyCode")
    private String currencyCode = "978";

    @SerializedName("terminalId")
    private String terminalId;

    @SerializedName("action")
    private String action;

    @SerializedName("merchantReference")
    private String merchantReference;

    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("parentSessionId")
    private String parentSessionId;

    /**
     * The three display flags default to true, so a request that never touches them asks for
     * receipt, result and rating to be shown. Their JSON keys use snake_case, unlike the other
     * fields.
     */
    @SerializedName("show_receipt")
    private boolean showReceipt = true;

    @SerializedName("show_transaction_result")
    private boolean showTransactionResult = true;

    @SerializedName("show_rating")
    private boolean showRating = true;

    /**
     * A Gson JsonObject serialises as a nested JSON object, so callers can pass arbitrary
     * structure without a matching model class.
     */
    @SerializedName("isvDetails")
    private JsonObject isvDetails;

    /**
     * The AADE provider fields are plain strings passed through unchanged; nothing in this class
     * signs or checks them.
     */
    @SerializedName("aadeProviderId")
    private String aadeProviderId;

    @SerializedName("aadeProviderSignatureData")
    private String aadeProviderSignatureData;

    @SerializedName("aadeProviderSignature")
    private String aadeProviderSignature;

    @SerializedName("ecrId")
    private String ecrId;

    @SerializedName("cashRegisterId")
    private String cashRegisterId;

    /**
     * Defaults to false and, being primitive, is always present in the JSON.
     */
    @SerializedName("preloaded")
    private boolean preloaded;

    /**
     * Typed as a Gson JsonObject so it is sent as a nested object, not a quoted string. The String
     * that FiscalisationDataBuilder.build returns must be parsed into a JsonObject before it can
     * be set here.
     */
    @SerializedName("fiscalisationData")
    private JsonObject fiscalisationData;

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getTipAmount() { return tipAmount; }
    public void setTipAmount(int tipAmount) { this.tipAmount = tipAmount; }
    public String getTerminalId() { return terminalId; }
    public void setTerminalId(String terminalId) { this.terminalId = terminalId; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getMerchantReference() { return merchantReference; }
    public void setMerchantReference(String merchantReference) { this.merchantReference = merchantReference; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getParentSessionId() { return parentSessionId; }
    public void setParentSessionId(String id) { this.parentSessionId = id; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public boolean isShowReceipt() { return showReceipt; }
    public void setShowReceipt(boolean showReceipt) { this.showReceipt = showReceipt; }
    public boolean isShowTransactionResult() { return showTransactionResult; }
    public void setShowTransactionResult(boolean showTransactionResult) { this.showTransactionResult = showTransactionResult; }
    public boolean isShowRating() { return showRating; }
    public void setShowRating(boolean showRating) { this.showRating = showRating; }
    public JsonObject getIsvDetails() { return isvDetails; }
    public void setIsvDetails(JsonObject isvDetails) { this.isvDetails = isvDetails; }
    public String getAadeProviderId() { return aadeProviderId; }
    public void setAadeProviderId(String aadeProviderId) { this.aadeProviderId = aadeProviderId; }
    public String getAadeProviderSignatureData() { return aadeProviderSignatureData; }
    public void setAadeProviderSignatureData(String aadeProviderSignatureData) { this.aadeProviderSignatureData = aadeProviderSignatureData; }
    public String getAadeProviderSignature() { return aadeProviderSignature; }
    public void setAadeProviderSignature(String aadeProviderSignature) { this.aadeProviderSignature = aadeProviderSignature; }
    public String getEcrId() { return ecrId; }
    public void setEcrId(String ecrId) { this.ecrId = ecrId; }
    public String getCashRegisterId() { return cashRegisterId; }
    public void setCashRegisterId(String cashRegisterId) { this.cashRegisterId = cashRegisterId; }
    public boolean isPreloaded() { return preloaded; }
    public void setPreloaded(boolean preloaded) { this.preloaded = preloaded; }
    public JsonObject getFiscalisationData() { return fiscalisationData; }
    public void setFiscalisationData(JsonObject fiscalisationData) { this.fiscalisationData = fiscalisationData; }
}
