/*
 * Assembles the fiscalisationData JSON text for a receipt from merchant identifiers, totals in
 * cents, and optional line items and customer. Every public build overload fills in defaults and
 * delegates to the fourteen-argument form. That form picks the receipt and pay-item case codes,
 * formats the moment as a UTC timestamp to the second, and joins the identifying fields into
 * HashPayload. It then writes charge items, pay items and an optional cbCustomer block into one
 * root object. The class holds no state, so calls are independent.
 */
package com.lanmerix.easycash.fiscal.viva_fiscalisation;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the fiscalisationData JSON for ISV-provided invoices.
 */
public class FiscalisationDataBuilder {

    // ftReceiptCase values
    public static final long FT_RECEIPT_CASE_POS = 5139205309155770369L;   // Receipt
    /**
     * build chooses between POS and INVOICE using isRetailReceipt; REFUND reaches the output only
     * when passed as ftReceiptCaseOverride.
     */
    public static final long FT_RECEIPT_CASE_INVOICE = 5139205309155774466L; // Invoice
    public static final long FT_RECEIPT_CASE_REFUND = 5139205309172551682L;  // Refund

    // ftChargeItemCase values
    public static final long FT_CHARGE_ITEM_CASE_GOODS = 5139205309155246099L;   // Goods
    public static final long FT_CHARGE_ITEM_CASE_SERVICES = 5139205309155246115L; // Services

    // ftPayItemCase values
    public static final long FT_PAY_ITEM_CASE_CASH = 5139205309155246081L;  // Cash
    /**
     * build picks CASH when isCash is true and EFTPOS otherwise. The chosen value lands only in
     * the pay item, so it has no effect when pay items are excluded.
     */
    public static final long FT_PAY_ITEM_CASE_EFTPOS = 5139205309155246082L; // EFTPOS / card

    private FiscalisationDataBuilder() {}

    /** Customer info for the cbCustomer block. */
    public static class CustomerInfo {
        /**
         * build writes vatNumber and name into cbCustomer as given. It replaces a null street, zip
         * or city with an empty string and a null countryCode with GR.
         */
        public final String vatNumber;
        public final String name;
        public final String street;
        public final String zip;
        public final String city;
        /** ISO 3166-1 alpha-2 country code (e.g. GR). */
        public final String countryCode;

        public CustomerInfo(String vatNumber, String name, String street, String zip, String city, String countryCode) {
            this.vatNumber = vatNumber;
            this.name = name;
            this.street = street;
            this.zip = zip;
            this.city = city;
            this.countryCode = countryCode;
        }
    }

    /** One line item for cbChargeItems (optional). */
    public static class ChargeItem {
        public final int amountInCents;
        public final int vatInCents;
        /**
         * Rate as a share of net scaled by 10000, so 2400 means 24 percent, matching how
         * fromTotals derives it.
         */
        public final int vatRateBps;
        public final int quantity;
        public final String description;

        public ChargeItem(int amountInCents, int vatInCents, int vatRateBps, int quantity, String description) {
            this.amountInCents = amountInCents;
            this.vatInCents = vatInCents;
            this.vatRateBps = vatRateBps;
            this.quantity = quantity;
            this.description = description;
        }

        /** Create a single charge item from receipt totals. */
        public static ChargeItem fromTotals(int totalAmountCents, int totalVatCents, int totalNetCents) {
            // VAT over net, scaled by 10000 and rounded. For example, 1300 VAT on 5417 net gives
            // 0.23998, times 10000 is 2399.85, which rounds to 2400. A net of zero or less avoids
            // the division and falls back to 2400; totalAmountCents never enters the rate.
            int vatRateBps = totalNetCents > 0 ? (int) Math.round((totalVatCents / (double) totalNetCents) * 10000) : 2400;
            // Quantity 100 and description sale match the single item that buildChargeItems writes
            // when no list is given.
            return new ChargeItem(totalAmountCents, totalVatCents, vatRateBps, 100, "sale");
        }
    }

    /**
     * Build fiscalisationData JSON string with pay items and without customer.
     *
     * @param merchantAfm Merchant VAT number
     * @param series Receipt series
     * @param aa Receipt number / AA
     * @param cbReceiptReference Order code or reference
     * @param receiptMomentMillis Epoch millis for timestamp (ISO 8601 UTC)
     * @param totalAmountCents Total amount in cents
     * @param vatInCents VAT amount in cents
     * @param netAmountCents Net amount in cents (total - VAT)
     * @param isCash True for cash payment, false for card/EFTPOS
     * @param isRetailReceipt True for retail receipt (FT_RECEIPT_CASE_POS); false for invoice (FT_RECEIPT_CASE_INVOICE)
     * @param chargeItems Charge items; if null or empty, a single item from totals is used
     * @return JSON string
     */
    public static String build(
            String merchantAfm,
            String series,
            int aa,
            String cbReceiptReference,
            long receiptMomentMillis,
            int totalAmountCents,
            int vatInCents,
            int netAmountCents,
            boolean isCash,
            boolean isRetailReceipt,
            List<ChargeItem> chargeItems) {
        // The case comes from isRetailReceipt, with no customer, one pay item and no case
        // override.
        return build(merchantAfm, series, aa, cbReceiptReference, receiptMomentMillis,
                totalAmountCents, vatInCents, netAmountCents, isCash, isRetailReceipt, chargeItems, null, true, null);
    }

    /**
     * Build fiscalisationData for a non-cash payment without pay items.
     *
     * @param cbCustomer May be null to omit cbCustomer.
     */
    public static String build(
            String merchantAfm,
            String series,
            int aa,
            String cbReceiptReference,
            long receiptMomentMillis,
            int totalAmountCents,
            int vatInCents,
            int netAmountCents,
            boolean isRetailReceipt,
            List<ChargeItem> chargeItems,
            CustomerInfo cbCustomer) {
        // isCash and includePayItems are both fixed to false. cbPayItems is therefore written as
        // an empty array rather than omitted, and the computed pay-item case is never written.
        return build(merchantAfm, series, aa, cbReceiptReference, receiptMomentMillis,
                totalAmountCents, vatInCents, netAmountCents, false, isRetailReceipt, chargeItems, cbCustomer, false, null);
    }

    /**
     * Build fiscalisationData using one or many charge items; one pay item derived from payment type.
     * If chargeItems is null or empty, uses single item from totals. Optional cbCustomer.
     */
    public static String build(
            String merchantAfm,
            String series,
            int aa,
            String cbReceiptReference,
            long receiptMomentMillis,
            int totalAmountCents,
            int vatInCents,
            int netAmountCents,
            boolean isCash,
            boolean isRetailReceipt,
            List<ChargeItem> chargeItems,
            CustomerInfo cbCustomer) {
        return build(merchantAfm, series, aa, cbReceiptReference, receiptMomentMillis,
                totalAmountCents, vatInCents, netAmountCents, isCash, isRetailReceipt, chargeItems, cbCustomer, true, null);
    }

    /**
     * Build fiscalisationData using one or many charge items; pay items are optional.
     * If chargeItems is null or empty, uses single item from totals. Optional cbCustomer.
     */
    public static String build(
            String merchantAfm,
            String series,
            int aa,
            String cbReceiptReference,
            long receiptMomentMillis,
            int totalAmountCents,
            int vatInCents,
            int netAmountCents,
            boolean isCash,
            boolean isRetailReceipt,
            List<ChargeItem> chargeItems,
            CustomerInfo cbCustomer,
            boolean includePayItems) {
        return build(merchantAfm, series, aa, cbReceiptReference, receiptMomentMillis,
                totalAmountCents, vatInCents, netAmountCents, isCash, isRetailReceipt, chargeItems, cbCustomer, includePayItems, null);
    }

    /**
     * Build fiscalisationData using one or many charge items; pay items are optional.
     * If chargeItems is null or empty, uses single item from totals. Optional cbCustomer and explicit ftReceiptCase override.
     *
     * @param ftReceiptCaseOverride If non-null, use this value instead of the receipt/invoice default.
     */
    public static String build(
            String merchantAfm,
            String series,
            int aa,
            String cbReceiptReference,
            long receiptMomentMillis,
            int totalAmountCents,
            int vatInCents,
            int netAmountCents,
            boolean isCash,
            boolean isRetailReceipt,
            List<ChargeItem> chargeItems,
            CustomerInfo cbCustomer,
            boolean includePayItems,
            Long ftReceiptCaseOverride) {
        try {
            // A non-null override wins over isRetailReceipt; the Long is unboxed only after the
            // null check.
            long ftReceiptCase = ftReceiptCaseOverride != null
                    ? ftReceiptCaseOverride
                    : (isRetailReceipt ? FT_RECEIPT_CASE_POS : FT_RECEIPT_CASE_INVOICE);
            long ftPayItemCase = isCash ? FT_PAY_ITEM_CASE_CASH : FT_PAY_ITEM_CASE_EFTPOS;
            String momentIso = formatTimestamp(receiptMomentMillis);
            // For a negative total, the sign is carried as an extra dash in the hash payload,
            // while the number itself is formatted from the absolute value.
            boolean isNegative = totalAmountCents < 0;
            // Fields are joined with dashes in a fixed order, and a null string becomes the text
            // null. For example, merchantAfm A, series B, aa 7, reference R and total -27114 give
            // A-B-7-R-<moment>--271.14; the double dash is the separator plus the sign.
            String hashPayload = merchantAfm + "-" + series + "-" + aa + "-" + cbReceiptReference + "-"
                    + momentIso + "-" + (isNegative ? "-" : "") + formatEuroAmount(Math.abs(totalAmountCents));

            // Charge items receive the signed totals and the same moment string as the root.
            JSONArray cbChargeItems = buildChargeItems(chargeItems, totalAmountCents, vatInCents, netAmountCents, momentIso);
            // Excluded pay items still yield an empty array, so the cbPayItems key is always
            // present.
            JSONArray cbPayItems = includePayItems ? buildPayItems(totalAmountCents, isCash, momentIso, ftPayItemCase) : new JSONArray();

            JSONObject grObj = new JSONObject();
            grObj.put("MerchantVATID", merchantAfm);
            grObj.put("Series", series);
            grObj.put("AA", aa);
            // HashAlg is a fixed label; HashPayload is the joined text built above.
            grObj.put("HashAlg", "sha256");
            grObj.put("HashPayload", hashPayload);

            JSONObject ftReceiptCaseData = new JSONObject();
            ftReceiptCaseData.put("GR", grObj);

            JSONObject root = new JSONObject();
            root.put("cbChargeItems", cbChargeItems);
            root.put("cbPayItems", cbPayItems);
            root.put("cbReceiptMoment", momentIso);
            root.put("cbReceiptReference", cbReceiptReference);
            root.put("ftReceiptCase", ftReceiptCase);
            // Always non-negative here; the sign of the total survives only in the charge and pay
            // item amounts and in the hash payload.
            root.put("cbReceiptAmount", Math.abs(totalAmountCents));
            root.put("currencyCode", "978"); // EUR
            root.put("ftReceiptCaseData", ftReceiptCaseData);

            // The customer block is added only for a non-null customer. org.json drops a key whose
            // value is null, so a null vatNumber or name leaves that key out rather than writing
            // null.
            if (cbCustomer != null) {
                JSONObject cbCustomerObj = new JSONObject();
                cbCustomerObj.put("customerVATId", cbCustomer.vatNumber);
                cbCustomerObj.put("customerName", cbCustomer.name);
                cbCustomerObj.put("customerStreet", cbCustomer.street != null ? cbCustomer.street : "");
                cbCustomerObj.put("customerZip", cbCustomer.zip != null ? cbCustomer.zip : "");
                cbCustomerObj.put("customerCity", cbCustomer.city != null ? cbCustomer.city : "");
                cbCustomerObj.put("customerCountry", cbCustomer.countryCode != null ? cbCustomer.countryCode : "GR");
                root.put("cbCustomer", cbCustomerObj);
            }

            // Indented by two spaces per level; the result is text, not a JSONObject.
            return root.toString(2);
        } catch (Exception e) {
            // Any failure, including org.json's checked JSONException, is rethrown unchecked with
            // the original as its cause, so build declares no checked exceptions.
            throw new RuntimeException("Failed to build fiscalisationData", e);
        }
    }

    /**
     * Format cents as euro string with two decimals (e.g. 27114 -> "271.14").
     */
    private static String formatEuroAmount(int amountInCents) {
        // Locale.US keeps the decimal separator a dot whatever the device locale. Cents divided by
        // 100 has at most two decimals, so %.2f reproduces the cents exactly.
        return String.format(Locale.US, "%.2f", amountInCents / 100.0);
    }

    /**
     * Format epoch millis as ISO 8601 UTC without milliseconds.
     */
    private static String formatTimestamp(long epochMillis) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // Z is a literal character, made accurate by forcing UTC below. Milliseconds are cut, not
        // rounded, so 999 ms past a second prints as that second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(epochMillis));
    }

    /**
     * Compute SHA-256 of the UTF-8 string and return Base64url encoding (no padding).
     */
    private static String sha256Base64Url(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes(StandardCharsets.UTF_8));
            // URL_SAFE swaps + and / for - and _, NO_PADDING drops the trailing =, and NO_WRAP
            // stops Android's Base64 from inserting line breaks. A 32-byte digest comes out as one
            // 43-character string.
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure in digest or encoding is rethrown unchecked, with the original as its
            // cause.
            throw new RuntimeException("Failed to compute SHA-256", e);
        }
    }

    /**
     * Build cbChargeItems array from list or single totals. Positions are 1-based.
     */
    private static JSONArray buildChargeItems(
            List<ChargeItem> chargeItems,
            int totalAmountCents,
            int vatInCents,
            int netAmountCents,
            String momentIso) throws Exception {
        JSONArray arr = new JSONArray();
        if (chargeItems == null || chargeItems.isEmpty()) {
            // Same rate formula and 2400 fallback as ChargeItem.fromTotals, repeated inline rather
            // than calling it.
            int vatRateBps = netAmountCents > 0 ? (int) Math.round((vatInCents / (double) netAmountCents) * 10000) : 2400;
            JSONObject item = new JSONObject();
            item.put("amount", totalAmountCents);
            item.put("description", "sale");
            item.put("position", 1);
            item.put("moment", momentIso);
            item.put("quantity", 100);
            item.put("vatRate", vatRateBps);
            item.put("vatAmount", vatInCents);
            // Every item in both branches is written with the goods case; ChargeItem carries no
            // case of its own.
            item.put("ftChargeItemCase", FT_CHARGE_ITEM_CASE_GOODS);
            // currencyCode is a number in charge items but a string at the root and in the pay
            // item.
            item.put("currencyCode", 978);
            arr.put(item);
        } else {
            for (int i = 0; i < chargeItems.size(); i++) {
                ChargeItem ci = chargeItems.get(i);
                JSONObject item = new JSONObject();
                item.put("amount", ci.amountInCents);
                // A null description becomes item here, whereas the fallback branch uses sale.
                item.put("description", ci.description != null ? ci.description : "item");
                item.put("position", i + 1);
                item.put("moment", momentIso);
                item.put("quantity", ci.quantity);
                item.put("vatRate", ci.vatRateBps);
                item.put("vatAmount", ci.vatInCents);
                item.put("ftChargeItemCase", FT_CHARGE_ITEM_CASE_GOODS);
                item.put("currencyCode", 978);
                arr.put(item);
            }
        }
        return arr;
    }

    /**
     * Build single cbPayItems entry with given ftPayItemCase.
     */
    private static JSONArray buildPayItems(int totalAmountCents, boolean isCash, String momentIso,
                                           long ftPayItemCase) throws Exception {
        JSONArray arr = new JSONArray();
        JSONObject pay = new JSONObject();
        // Signed total, unlike the absolute cbReceiptAmount at the root; the single pay item
        // always covers the whole total.
        pay.put("amount", totalAmountCents);
        pay.put("description", isCash ? "Cash" : "Card");
        pay.put("position", 1);
        pay.put("currencyCode", "978");
        pay.put("moment", momentIso);
        pay.put("ftPayItemCase", ftPayItemCase);
        arr.put(pay);
        return arr;
    }
}
