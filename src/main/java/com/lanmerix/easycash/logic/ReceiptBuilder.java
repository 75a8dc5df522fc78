/*
 * Assembles the text of a printed sales document as one string of newline-separated lines carrying
 * inline layout tags ([CENTER], [BOLD], [DOUBLE], [R], [QR:...], [LOGO]) that a later rendering
 * step must interpret. A single call to buildReceiptContent appends sections in a fixed
 * top-to-bottom order. The order is: issuer header from default shared preferences, document title
 * and number, dispatch details, customer block, item lines, totals, payment, VAT breakdown,
 * card-terminal details, comments, transmission identifiers and failure notices, provider block,
 * QR, subtitle and bank accounts. The document type's behavior, looked up once from the registry,
 * decides which optional sections appear and whether items use the short or the detailed layout.
 * Private helpers pad, wrap and translate codes against the paper width fixed at construction,
 * while the static replaceRightMarker expands one [R] split into spaces.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.models.BankAccount;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.utils.BankAccountStore;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.GsonHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps no per-receipt state: every section is rebuilt from the arguments on each call, so one
 * instance can serve several documents as long as the paper width stays the same.
 */
public class ReceiptBuilder {

    /**
     * Needed for preferences, resource-backed lookup lists and the stored bank accounts.
     */
    private final Context context;
    /**
     * Obtained once, but values are read on every build, so preference edits show on the next
     * receipt without a new builder.
     */
    private final SharedPreferences sp;
    /**
     * Drives divider length, padding, wrapping and the title style; 32 or less selects the narrow
     * variants.
     */
    private final int width; // Πλάτος χαρτιού σε χαρακτήρες


    /**
     * No check is made on paperWidthChars; a width of zero or less yields empty dividers, and
     * formatLine then falls back to single-space gaps.
     */
    public ReceiptBuilder(Context context, int paperWidthChars) {
        this.context = context;
        this.sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.width = paperWidthChars;
    }

    /**
     * Δημιουργεί το περιεχόμενο της απόδειξης.
     * Υποστηρίζει τα Custom Tags [BOLD], [DOUBLE], [CENTER], [R], [QR:...], [LOGO]
     */
    public String buildReceiptContent(Sale sale,
                                      List<? extends PrintableItem> cartItems,
                                      PaymentMethod paymentMethod,
                                      Customer customer,
                                      CustomerBranch customerBranch,
                                      String comments,
                                      Double tipAmount,
                                      Double cashGiven,
                                      Double changeAmount) {
        // Every section appends whole lines ending in a newline to this one builder, so the order
        // of the code below is the printed order.
        StringBuilder sb = new StringBuilder();
        // Always prints two decimals, e.g. 3.5 becomes 3.50; the decimal separator follows the
        // default locale.
        DecimalFormat currencyFormat = new DecimalFormat("0.00");
        // Formats sale.timestamp, which is passed to Date and so is read as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

        // --- Επικεφαλίδα ---
        String line = getDivider();

        // A null behavior is handled: every flag derived from it below treats null as false, so a
        // type with no behavior gets the detailed layout and no dispatch section.
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(sale.documentTypeCode);
        boolean usesSimplifiedReceiptLayout = behavior != null && behavior.usesSimplifiedReceiptLayout();

        // Logo and title lines are always emitted; a missing preference prints as an empty
        // centered line because every lookup defaults to an empty string.
        sb.append("[LOGO]\n");
        sb.append("[CENTER][BOLD]").append(sp.getString("company_title", "")).append("\n");

        // --- Στοιχεία Υποκαταστήματος Εκδότη ---
        if (sp.getBoolean("issuer_branch_active", false)) {
            // Printed only when the branch flag is on; the company details that follow are then
            // labeled as head office.
            sb.append("[CENTER]--- ΥΠΟΚΑΤΑΣΤΗΜΑ ").append(sp.getString("issuer_branch_number", "")).append(" ---\n");
            sb.append("[CENTER]").append(sp.getString("issuer_branch_name", "")).append("\n");
            // Street and number are joined by a single space, so a missing number leaves a
            // trailing space.
            String bAddr = sp.getString("issuer_branch_street", "") + " " + sp.getString("issuer_branch_street_number", "");
            sb.append("[CENTER]").append(bAddr).append("\n");
            sb.append("[CENTER]").append(sp.getString("issuer_branch_city", "")).append(" - ").append(sp.getString("issuer_branch_postal_code", "")).append("\n");
            sb.append("[CENTER]").append(sp.getString("issuer_branch_phone", "")).append("\n");
            sb.append(line).append("\n");

            // "ΚΕΝΤΡΙΚΟ" κάτω από όλα τα στοιχεία του υποκαταστήματος
            sb.append("[CENTER]--- ΚΕΝΤΡΙΚΟ ---\n");
        }

        sb.append("[CENTER]").append(sp.getString("company_name", "")).append("\n");
        sb.append("[CENTER]").append(sp.getString("company_profession", "")).append("\n");
        String companyAddr = sp.getString("company_street", "") + " " + sp.getString("company_street_number", "");
        sb.append("[CENTER]").append(companyAddr).append("\n");
        sb.append("[CENTER]").append(sp.getString("company_city", "")).append(" - ").append(sp.getString("company_postal_code", "")).append("\n");
        sb.append("[CENTER]ΑΦΜ: ").append(sp.getString("company_vat_number", "")).append(" - ΔΟΥ: ").append(sp.getString("company_tax_office", "")).append("\n");
        // The double newline leaves a blank line before the document title.
        sb.append("[CENTER]").append(sp.getString("company_phone", "")).append("\n\n");

        // Τίτλος Παραστατικού (Απόδειξη / Τιμολόγιο...)
        // Αν το πλάτος είναι έως 32, χρησιμοποιούμε BOLD αντί για DOUBLE για να χωρέσει το κείμενο
        if (width <= 32) {
            // sale.documentTypeName must be non-null, since toUpperCase is called on it before
            // anything is returned.
            sb.append("[CENTER][BOLD]").append(sale.documentTypeName.toUpperCase()).append("\n");
        } else {
            sb.append("[CENTER][DOUBLE]").append(sale.documentTypeName.toUpperCase()).append("\n");
        }
        // Series and number are joined by a dash, e.g. series A and number 15 print as Αρ. A-15.
        sb.append("[CENTER][BOLD]Αρ. ").append(sale.documentTypeSeries).append("-").append(sale.documentNumber).append("\n");
        sb.append("[CENTER]Ημ/νία: ").append(sdf.format(new Date(sale.timestamp))).append("\n\n");

        // --- Στοιχεία διακίνησης ---
        // Εμφανίζονται μόνο αν ο τύπος παραστατικού αφορά διακίνηση.
        boolean allowsDispatchDetails = behavior != null && behavior.allowsDispatchDetails();
        boolean isDeliveryNote = behavior != null && behavior.isDeliveryNote();
        // Receiving Note: shows "Αιτία Έκδοσης ΔΠΠ" instead of "Σκοπός".
        boolean requiresPurpose = behavior != null && behavior.requiresReceivingNotePurpose();

        // This first pass only decides whether the heading is needed, and each branch tests
        // conditions that guarantee at least one line in its printing branch below, so the heading
        // never stands alone.
        if (allowsDispatchDetails) {
            boolean hasDispatchData = false;

            // Delivery notes count any non-empty purpose, including one equal to "1".
            if (isDeliveryNote) {
                // Delivery Note: purpose or vehicle.
                if ((sale.movePurpose != null && !sale.movePurpose.isEmpty()) ||
                        (sale.vehicleNumber != null && !sale.vehicleNumber.isEmpty())) {
                    hasDispatchData = true;
                }
            } else if (requiresPurpose) {
                // Receiving note: only the issuance purpose matters here.
                if (sale.receivingNotePurpose > 0) {
                    hasDispatchData = true;
                }
            } else {
                // Other types: purpose "1" on its own is not shown.
                boolean hasVehicle = sale.vehicleNumber != null && !sale.vehicleNumber.isEmpty();
                // A purpose of exactly "1" with no vehicle does not justify the section; e.g.
                // purpose "1" and an empty vehicle leave hasDispatchData false.
                boolean hasMovePurpose = sale.movePurpose != null && !sale.movePurpose.isEmpty() && !"1".equals(sale.movePurpose);
                if (hasVehicle || hasMovePurpose) {
                    hasDispatchData = true;
                }
            }

            if (hasDispatchData) {
                sb.append(line).append("\n");
                sb.append("[CENTER][BOLD]ΣΤΟΙΧΕΙΑ ΔΙΑΚΙΝΗΣΗΣ\n");
                if (isDeliveryNote) {
                    if (sale.movePurpose != null && !sale.movePurpose.isEmpty()) {
                        String purposeDesc = getMovePurposeDescription(sale.movePurpose);
                        sb.append("Σκοπός: ").append(purposeDesc).append("\n");
                    }
                    if (sale.vehicleNumber != null && !sale.vehicleNumber.isEmpty()) {
                        sb.append("Όχημα: ").append(sale.vehicleNumber).append("\n");
                    }
                } else if (requiresPurpose) {
                    // Receiving note: only the issuance purpose.
                    if (sale.receivingNotePurpose > 0) {
                        // Numeric purpose is turned into a label through the configured list,
                        // falling back to the number itself.
                        String purposeDesc = getReceivingNotePurposeDescription(sale.receivingNotePurpose);
                        sb.append("Αιτία Έκδοσης ΔΠΠ: ").append(purposeDesc).append("\n");
                    }
                } else {
                    // Other types — keep showing what was captured.
                    boolean hasVehicle = sale.vehicleNumber != null && !sale.vehicleNumber.isEmpty();
                    // Purpose "1" is printed only beside a vehicle: "1" plus a vehicle prints both
                    // lines, while "3" alone prints just the purpose.
                    boolean hasMovePurpose = sale.movePurpose != null && !sale.movePurpose.isEmpty()
                            && (!"1".equals(sale.movePurpose) || hasVehicle);
                    if (hasMovePurpose) {
                        String purposeDesc = getMovePurposeDescription(sale.movePurpose);
                        sb.append("Σκοπός: ").append(purposeDesc).append("\n");
                    }
                    if (hasVehicle) {
                        sb.append("Όχημα: ").append(sale.vehicleNumber).append("\n");
                    }
                }
            }
        }

        // Dispatch details from the invoice payload (date, time, loading / delivery address)
        if (allowsDispatchDetails && sale.invoicePayloadJson != null && !sale.invoicePayloadJson.isEmpty()) {
            // A second, independent dispatch section with its own heading, read only when the type
            // allows dispatch details. Every lookup that can throw runs before the first append,
            // so a malformed payload or missing field is caught and adds nothing to the receipt.
            try {
                JsonObject json = JsonParser.parseString(sale.invoicePayloadJson).getAsJsonObject();

                // Keys are matched case-sensitively exactly as spelled; a key present with a JSON
                // null value throws on getAsString and lands in the catch.
                String dispatchDate = json.has("dispatchDate") ? json.get("dispatchDate").getAsString() : null;
                String dispatchTime = json.has("DispatchTime") ? json.get("DispatchTime").getAsString() : null;

                // Both addresses live under this header object; without it neither place line can
                // appear.
                JsonObject header = json.has("otherDeliveryNoteHeader") ? json.get("otherDeliveryNoteHeader").getAsJsonObject() : null;
                JsonObject loadingAddr = header != null && header.has("loadingAddress") ? header.get("loadingAddress").getAsJsonObject() : null;
                JsonObject deliveryAddr = header != null && header.has("deliveryAddress") ? header.get("deliveryAddress").getAsJsonObject() : null;

                // Empty strings count as absent for date and time.
                boolean dateOk = dispatchDate != null && !dispatchDate.isEmpty();
                boolean timeOk = dispatchTime != null && !dispatchTime.isEmpty();
                boolean loadOk = loadingAddr != null;
                boolean delOk = deliveryAddr != null;

                // Issuer (My Company) Address
                String coStreet = sp.getString("company_street", "");
                // The loading place is compared with the head-office address from preferences, not
                // with the issuer branch address.
                String coNum = sp.getString("company_street_number", "");
                String coCity = sp.getString("company_city", "");
                String coZip = sp.getString("company_postal_code", "");

                // Customer Address
                String custStreet = (customerBranch != null) ? customerBranch.street : (customer != null ? customer.street : "");
                // Buyer address prefers the branch over the customer and falls back to empty
                // strings when neither exists.
                String custNum = (customerBranch != null) ? customerBranch.streetNumber : (customer != null ? customer.streetNumber : "");
                String custCity = (customerBranch != null) ? customerBranch.city : (customer != null ? customer.city : "");
                String custZip = (customerBranch != null) ? customerBranch.postalCode : (customer != null ? customer.postalCode : "");

                // Check if Loading Address is specifically different from Issuer Address
                boolean showLoading = false;
                // The four fields read here must all exist, or get returns null and the call
                // throws into the outer catch.
                if (loadOk) {
                    String lStreet = loadingAddr.get("street").getAsString();
                    String lNum = loadingAddr.get("number").getAsString();
                    String lCity = loadingAddr.get("city").getAsString();
                    String lZip = loadingAddr.get("postalCode").getAsString();
                    // addressEquals trims and ignores case, so " main st " and "Main St" match;
                    // only a real difference prints the loading place.
                    if (!addressEquals(lStreet, lNum, lCity, lZip, coStreet, coNum, coCity, coZip)) {
                        showLoading = true;
                    }
                }

                // Check if Delivery Address is specifically different (Ship-to) compared to Customer Address (Buyer)
                boolean showDelivery = false;
                // The delivery place is compared only when a customer exists; without one it is
                // never printed, even if the payload has an address.
                if (delOk && customer != null) {
                    String dStreet = deliveryAddr.get("street").getAsString();
                    String dNum = deliveryAddr.get("number").getAsString();
                    String dCity = deliveryAddr.get("city").getAsString();
                    String dZip = deliveryAddr.get("postalCode").getAsString();
                    if (!addressEquals(dStreet, dNum, dCity, dZip, custStreet, custNum, custCity, custZip)) {
                        showDelivery = true;
                    }
                }

                // The heading is added if at least one of the four lines below will print.
                if (dateOk || timeOk || showLoading || showDelivery) {
                     sb.append(line).append("\n");
                    sb.append("[CENTER][BOLD]ΣΤΟΙΧΕΙΑ ΔΙΑΚΙΝΗΣΗΣ\n");
                    if (dateOk) {
                        // Μετατροπή Ημερομηνίας
                        String displayDate = dispatchDate;
                        try {
                            // Expects yyyy-MM-dd and reprints as dd/MM/yyyy; text that fails to
                            // parse is printed as received.
                            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            Date dt = inputSdf.parse(dispatchDate);
                            SimpleDateFormat outputSdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            displayDate = outputSdf.format(dt);
                        } catch (Exception ignore) {}

                        sb.append("Ημ/νία διακίνησης: ").append(displayDate).append("\n");
                    }
                    if (timeOk) {
                        sb.append("Ώρα διακίνησης: ").append(dispatchTime).append("\n");
                    }
                    if (showLoading) {
                         // Printed as street and number, a comma, then city and postal code.
                         sb.append("Τόπος φόρτωσης: ").append(loadingAddr.get("street").getAsString()).append(" ").append(loadingAddr.get("number").getAsString()).append(", ").append(loadingAddr.get("city").getAsString()).append(" ").append(loadingAddr.get("postalCode").getAsString()).append("\n");
                    }
                    if (showDelivery) {
                         sb.append("Τόπος προορισμού: ").append(deliveryAddr.get("street").getAsString()).append(" ").append(deliveryAddr.get("number").getAsString()).append(", ").append(deliveryAddr.get("city").getAsString()).append(" ").append(deliveryAddr.get("postalCode").getAsString()).append("\n");
                    }
                }
            } catch (Exception ignored) {
                // JSON parsing error
            }
        }

        // --- Στοιχεία Πελάτη ---
        if (customer != null) {
            // Printed only with a customer; the branch address overrides the customer's own
            // address, matching the dispatch comparison above.
            sb.append(line).append("\n");
            sb.append("[CENTER][BOLD]ΣΤΟΙΧΕΙΑ ΠΕΛΑΤΗ\n");
            sb.append("Όνομα: ").append(customer.name).append("\n");
            sb.append("ΑΦΜ: ").append(customer.afm).append(" - ΔΟΥ: ").append(customer.getTaxAuthority()).append("\n");
            sb.append("Επάγγελμα: ").append(customer.getProfession()).append("\n");
            String custAddress = (customerBranch != null) ? customerBranch.street + " " + customerBranch.streetNumber : customer.street + " " + customer.streetNumber;
            String custCity = (customerBranch != null) ? customerBranch.city + " - " + customerBranch.postalCode : customer.city + " - " + customer.postalCode;
            sb.append("Διεύθ: ").append(custAddress).append("\n");
            sb.append("Πόλη:  ").append(custCity).append("\n");

            // --- Ανεξόφλητο Υπόλοιπο ---
            if (customer.getOutstandingBalance() != 0.0) {
                // Any non-zero balance is printed, negatives included; the [BOLD] tag is prepended
                // outside formatLine, so it does not count toward the padding.
                sb.append("[BOLD]").append(formatLine("Υπόλοιπο:", currencyFormat.format(customer.getOutstandingBalance()) + " €", width));
            }
            sb.append(line).append("\n");
        }

        // --- Λίστα Ειδών ---
        if (usesSimplifiedReceiptLayout) {
            // Short header for layouts where items show only name and total.
            sb.append("ΠΕΡΙΓΡΑΦΗ").append("[R]").append("ΣΥΝΟΛΟ").append("\n"); // Απλοποιημένη επικεφαλίδα
        } else {
            sb.append("ΠΕΡΙΓΡΑΦΗ / ΠΟΣ x ΤΙΜΗ").append("[R]").append("ΣΥΝΟΛΟ").append("\n"); // Τυπική επικεφαλίδα
        }
        sb.append(line).append("\n");

        // Μεταβλητές για Ανάλυση Εκπτώσεων και ανά ποσοστό ΦΠΑ
        Map<Double, Double> vatSummaryNet = new HashMap<>();
        // Keyed by VAT rate; both maps always receive the same keys together, so a rate taken from
        // one is always found in the other.
        Map<Double, Double> vatSummaryVat = new HashMap<>();

        // These sums feed only the discount summary of the detailed totals; the simplified layout
        // accumulates them but never prints them.
        double summaryOriginalNet = 0.0; // Το αθροιστικό καθαρό ΠΡΙΝ την έκπτωση
        double summaryDiscount = 0.0;    // Το αθροιστικό ποσό έκπτωσης

        for (PrintableItem item : cartItems) {

            // --- ΥΠΟΛΟΓΙΣΜΟΙ ΕΚΠΤΩΣΗΣ ---
            double currentNet = item.getNetTotalAmount();
            double originalNet = item.getOriginalNetTotalAmount();

            // Clamped at zero, so an item whose current net exceeds its original net shows no
            // discount line and adds nothing to the discount total.
            double discountAmount = Math.max(0, originalNet - currentNet);
            double discountPercent = item.getDiscountPercentage();

            summaryOriginalNet += originalNet;
            summaryDiscount += discountAmount;

            // Simplified items print name and gross total on one [R]-split line, skipping
            // quantity, discount, VAT and notes.
            if (usesSimplifiedReceiptLayout) {
                // === ΜΟΡΦΗ ΑΠΛΟΠΟΙΗΜΕΝΗΣ ΑΠΟΔΕΙΞΗΣ ===
                sb.append("[BOLD]").append(item.getName()).append("[R]")
                        .append(currencyFormat.format(item.getTotalAmount())).append(" €\n");

            } else {
                // === ΜΟΡΦΗ ΤΙΜΟΛΟΓΙΟΥ / ΠΟΣ x ΤΙΜΗ ===
                sb.append("[BOLD]").append(item.getName()).append("\n");

                double qty = item.getQuantity();
                String qtyStr;

                // Εμφάνιση ποσότητας χωρίς δεκαδικά μηδενικά (2 -> 2, 2.5 -> 2.5)
                if (qty == (long) qty) {
                    // Whole quantities drop the decimals, e.g. 2.0 prints as 2; others use
                    // String.valueOf, so 2.5 stays 2.5.
                    qtyStr = String.format(Locale.US, "%d", (long) qty);
                } else {
                    qtyStr = String.valueOf(qty);
                }

                // --- Τιμή Μονάδος με βάση την ΚΑΘΑΡΗ ΑΞΙΑ (Net) ---
                double unitPriceDisplay;
                if (qty > 0) {
                    // Half a cent is the discount threshold, the same test that gates the discount
                    // line below. Example: original net 9.00, current 8.10, qty 2 gives "2 x 4.50"
                    // and a 0.90 discount line.
                    if (discountAmount >= DiscountRules.AMOUNT_EPSILON) {
                        // Αν υπάρχει έκπτωση: (Αρχικό Καθαρό / Ποσότητα) -> π.χ. 9.00 / 2 = 4.50
                        unitPriceDisplay = originalNet / qty;
                    } else {
                        // Αν δεν υπάρχει έκπτωση: (Τελικό Καθαρό / Ποσότητα)
                        unitPriceDisplay = currentNet / qty;
                    }
                } else {
                    // A zero or negative quantity cannot be divided by, so the whole current net
                    // is shown as the unit price.
                    unitPriceDisplay = currentNet;
                }

                String qtyTimesPrice = String.format(Locale.US, "%s x %s", qtyStr, currencyFormat.format(unitPriceDisplay));

                // Το Total που εμφανίζεται δεξιά είναι πάντα το τελικό πληρωτέο (με έκπτωση, + ΦΠΑ)
                String totalAmount = currencyFormat.format(item.getTotalAmount()) + " €";

                sb.append("[BOLD]  ").append(qtyTimesPrice).append("[R]").append(totalAmount).append("\n");

                // --- ΕΜΦΑΝΙΣΗ ΕΚΠΤΩΣΗΣ ---
                if (discountAmount >= DiscountRules.AMOUNT_EPSILON) {
                    // The discount percentage is printed as stored with up to two decimals, e.g.
                    // 10 as 10%, whereas VAT rates below are fractions scaled by 100.
                    sb.append("  Έκπτωση ").append(formatPercentage(discountPercent)).append("[R]-")
                            .append(currencyFormat.format(discountAmount)).append(" €\n");
                }

                // ΦΠΑ & Σύνοψη
                if (item.getVatPercentage() > 0) {
                    double vatPercentage = item.getVatPercentage();
                    double vatAmount = item.getVatAmount();

                    // The rate is a fraction scaled by 100, so 0.24 prints as 24%; this format
                    // uses the default locale.
                    sb.append("    ΦΠΑ ").append(String.format("%.0f%%", vatPercentage * 100)).append(": ").append(currencyFormat.format(vatAmount)).append(" €\n");
                    // Καθαρή αξία για το summary που κάτω (αυτή που φαίνεται μετά την έκπτωση)
                    vatSummaryNet.merge(vatPercentage, currentNet, Double::sum);
                    // Per-rate sums use the discounted net, e.g. two 24% items with nets 8.10 and
                    // 5.00 give one row with 13.10.
                    vatSummaryVat.merge(vatPercentage, vatAmount, Double::sum);
                } else {
                    sb.append("    Καθαρή Αξία: ").append(currencyFormat.format(currentNet)).append(" €\n");
                    // Το καθαρό πληρωτέο καταχωρείται στην κατηγορία 0%.
                    vatSummaryNet.merge(0.0, currentNet, Double::sum);
                    // Zero or negative rates fall here and still create a 0.0 key in both maps, so
                    // the breakdown lists a 0% row.
                    vatSummaryVat.merge(0.0, 0.0, Double::sum);
                }

                if (item.getNotes() != null && !item.getNotes().isEmpty()) {
                    sb.append("    Σημ: ").append(item.getNotes()).append("\n");
                }
            }
        }

        // Closes the item list in both layouts.
        sb.append(line).append("\n");

        // --- Σύνολα Απόδειξης ---
        int totalWidth = (width <= 32) ? 16 : 21; // Πλάτος για την τελευταία γραμμή

        // The [DOUBLE] total is padded to totalWidth instead of width: 16 when paper is 32 or
        // narrower, 21 otherwise, e.g. width 48 pads it to 21 columns.
        if (usesSimplifiedReceiptLayout) {
            // Στην απλοποιημένη μορφή εμφανίζουμε ΜΟΝΟ το τελικό σύνολο
            sb.append("[DOUBLE]").append(formatLine("ΣΥΝΟΛΟ:", currencyFormat.format(sale.totalGrossAmount) + " €", totalWidth));
            sb.append("\n");
        } else {
            // --- ΕΜΦΑΝΙΣΗ ΣΥΝΟΨΗΣ ΕΚΠΤΩΣΕΩΝ ---
            if (summaryDiscount >= DiscountRules.AMOUNT_EPSILON) {
                // Net, VAT and gross totals come from the sale fields, not from the item loop;
                // only the pre-discount net and the discount sum are item-derived.
                sb.append(formatLine("Καθαρή πρίν εκπτ.:", currencyFormat.format(summaryOriginalNet) + " €", width));
                sb.append(formatLine("Εκπτώσεις:", "-" + currencyFormat.format(summaryDiscount) + " €", width));
            }

            sb.append(formatLine("Καθαρή Αξία:", currencyFormat.format(sale.totalNetValue) + " €", width));
            sb.append(formatLine("ΦΠΑ:", currencyFormat.format(sale.totalVatAmount) + " €", width));

            // --- Γραμμή Παρακρατηθέντος Φόρου ---
            if (sale.withheldAmount != null && sale.withheldAmount > 0) {
                // Shown only for a positive amount; the label grows with category and percent,
                // e.g. category "1" and 15 give "Παρακράτηση (Τόκοι) 15.0%:". A label too long for
                // the width keeps one space before the value.
                String label = "Παρακράτηση";
                String catDesc = getWithholdingCategoryDescription(sale.withholdingTaxCategory);
                if (catDesc != null) {
                    label += " (" + catDesc + ")";
                }
                if (sale.withholdingTaxPercent != null) {
                    label += " " + String.format(Locale.US, "%.1f%%", sale.withholdingTaxPercent);
                }
                sb.append(formatLine(label + ":", "-" + currencyFormat.format(sale.withheldAmount) + " €", width));
            }

            sb.append("[DOUBLE]").append(formatLine("ΣΥΝΟΛΟ:", currencyFormat.format(sale.totalGrossAmount) + " €", totalWidth));
            sb.append("\n");
        }

        sb.append(line).append("\n");

        // --- Στοιχεία Πληρωμής ---
        String paymentMethodName = paymentMethod.getName();
        // Codes "8" and "7" prefix the method name; other codes print the name alone.
        // paymentMethod must be non-null because getName is called unconditionally.
        if ("8".equals(sale.paymentMethodCode)) paymentMethodName = "IRIS / " + paymentMethodName;
        else if ("7".equals(sale.paymentMethodCode)) paymentMethodName = "ΚΑΡΤΑ / " + paymentMethodName;

        sb.append("Τρόπος Πληρωμής: ").append(paymentMethodName).append("\n");

        if (tipAmount != null && tipAmount > 0) {
            sb.append(formatLine("Tips:", currencyFormat.format(tipAmount) + " €", width));
        }
        // Change is printed only nested under a positive cash amount, never on its own.
        if (cashGiven != null && cashGiven > 0) {
            sb.append(formatLine("Μετρητά:", currencyFormat.format(cashGiven) + " €", width));
            if (changeAmount != null && changeAmount > 0) {
                sb.append(formatLine("Ρέστα:", currencyFormat.format(changeAmount) + " €", width));
            }
        }

        // --- Ανάλυση ΦΠΑ (Ανά Συντελεστή) ---
        // Δεν εμφανίζεται στην απλοποιημένη μορφή.
        if (!usesSimplifiedReceiptLayout && !vatSummaryVat.isEmpty()) {
            // Printed only in the detailed layout and only when at least one item was added; rows
            // follow the HashMap's iteration order, not sorted by rate.
            sb.append("\n[BOLD]ΑΝΑΛΥΣΗ ΦΠΑ").append("\n");
            sb.append("ΣΥΝΤ.   ΚΑΘΑΡΑ[R]ΦΠΑ").append("\n");
            sb.append(line).append("\n");

            // Μία γραμμή για κάθε ποσοστό
            for (Double rate : vatSummaryVat.keySet()) {
                // Rate, a space, then the net right-aligned in 10 characters, e.g. 0.24 and 13.10
                // give "24%      13.10".
                String perc = String.format(Locale.US, "%.0f%% %10s", rate * 100, currencyFormat.format(vatSummaryNet.get(rate)));
                String val  = currencyFormat.format(vatSummaryVat.get(rate));

                sb.append(perc).append("[R]").append(val).append("\n");
            }
            sb.append(line).append("\n");
        }

        // --- Στοιχεία Συναλλαγής POS ---
        if (sale.providerDetailsJson != null && !sale.providerDetailsJson.isEmpty()) {
            try {
                // A parse or access failure anywhere in this block is swallowed, so the rest of
                // the receipt still prints.
                POSTransactionDetails posDetails = GsonHolder.get().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
                sb.append("\n[CENTER]--- ΣΤΟΙΧΕΙΑ POS ---\n");

                if (posDetails.getCardPAN() != null) {
                    sb.append("Card PAN: ").append(posDetails.getCardPAN()).append("\n");
                }
                if (posDetails.getCardType() != null) {
                    sb.append("Card Type: ").append(posDetails.getCardType()).append("\n");
                }
                if (posDetails.getTid() != null) {
                    sb.append("TID: ").append(posDetails.getTid()).append("\n");
                }
                if (posDetails.getRrn() != null) {
                    sb.append("RRN: ").append(posDetails.getRrn()).append("\n");
                }
                if (posDetails.getAuthCode() != null) {
                    sb.append("Auth: ").append(posDetails.getAuthCode()).append("\n");
                }
                if (posDetails.getTransactionId() != null) {
                    sb.append("Transaction ID:").append(posDetails.getTransactionId()).append("\n");
                }

                // Customer Reference
                if (posDetails.getCustomerReference() != null && !posDetails.getCustomerReference().isEmpty()) {
                    sb.append("Reference: ").append(posDetails.getCustomerReference()).append("\n");
                }

                // STAN
                if (posDetails.getStan() != 0) {
                    // A STAN of zero is treated as absent.
                    sb.append("STAN: ").append(posDetails.getStan()).append("\n");
                }

                if (posDetails.getAmount() > 0) {
                    // Terminal amounts are divided by 100 before formatting, e.g. 1250 prints as
                    // 12.50 €.
                    sb.append("Ποσό POS: ").append(currencyFormat.format(posDetails.getAmount() / 100.0)).append(" €\n");
                }
                if (posDetails.getTipAmount() > 0) {
                    sb.append("Tip POS: ").append(currencyFormat.format(posDetails.getTipAmount() / 100.0)).append(" €\n");
                }
                if (posDetails.isIris()) {
                    sb.append("IRIS: ΝΑΙ\n");
                }
                // This closing line has a fixed length and does not follow the paper width.
                sb.append("[CENTER]--------------------------------\n");
            } catch (Exception ignored) {
                // JSON parsing failed
            }
        }

        // --- Σχόλια ---
        if (comments != null && !comments.isEmpty()) {
            sb.append("\nΣχόλια: ").append(comments).append("\n");
        }

        // --- Στοιχεία myDATA ---
        sb.append("\nMARK: ").append(sale.invoiceMark != null ? sale.invoiceMark : "").append("\n");
        // Missing identifiers print as bare labels, so both MARK and UID lines always appear.
        sb.append("UID:  ").append(sale.invoiceUid != null ? sale.invoiceUid : "").append("\n");

        // --- Μήνυμα απώλειας σύνδεσης ---
        if (sale.transactionFailureStatus == 2) {
            // Εμφάνιση για 'Απώλεια Διασύνδεσης Παρόχου - ΑΑΔΕ'
            String dashLine = "";
            // One dash per column (width - 2)
            for(int i = 0; i < width - 2; i++) dashLine += "-";

            // Only statuses 2 and 1 produce a framed notice; any other value prints nothing. The
            // frame uses width minus 2 dashes with no minimum, unlike getDivider.
            sb.append("\n").append(dashLine).append("\n");
            sb.append("[CENTER][BOLD]Απώλεια Διασύνδεσης Παρόχου - ΑΑΔΕ\n");
            sb.append("[CENTER][BOLD]Transmission Failure_2\n");
            sb.append(dashLine).append("\n");
        } else if (sale.transactionFailureStatus == 1) {
            // Εμφάνιση για 'Απώλεια Σύνδεσης με Πάροχο'
            String dashLine = "";
            for(int i = 0; i < width - 2; i++) dashLine += "-";

            sb.append("\n").append(dashLine).append("\n");
            sb.append("[CENTER][BOLD]Απώλεια Σύνδεσης με Πάροχο\n");
            sb.append("[CENTER][BOLD]Transmission Failure_1\n");
            sb.append(dashLine).append("\n");
        }


        // --- Στοιχεία Παρόχου (Μετά την απώλεια σύνδεσης) ---
        try {
            // The provider name is uppercased before the lookup and before the match against the
            // first cached field.
            String providerName = sp.getString("einvoicing_provider", "").toUpperCase();
            String secondaryCache = ConfigProvider.getSecondarySlug(context, "provider_info", providerName);

            if (!secondaryCache.isEmpty()) {
                // Needs at least five pipe-separated fields with the provider name first.
                // String.split drops trailing empty fields, so an entry whose last fields are
                // empty yields fewer than five and the block is skipped.
                String[] parsed = secondaryCache.split("\\|");
                if (parsed.length >= 5 && parsed[0].equalsIgnoreCase(providerName)) {
                    sb.append("\n[CENTER]--- Πάροχος ---\n");
                    if (!parsed[1].isEmpty()) sb.append(parsed[1]).append("\n");
                    if (!parsed[2].isEmpty()) sb.append(parsed[2]).append("\n");
                    if (!parsed[3].isEmpty()) sb.append(parsed[3]).append("\n");
                    // Field 4 is printed after the Άδεια label, fields 1 to 3 as they are, each
                    // only when non-empty.
                    if (!parsed[4].isEmpty()) sb.append("Άδεια: ").append(parsed[4]).append("\n");
                    sb.append("[CENTER]-----------------------\n");
                }
            }
        } catch (Exception ignored) {
            // Fallback silently if parsing fails
        }

        // --- myDATA QR & Footer ---
        if (sale.qrUrl != null && !sale.qrUrl.isEmpty()) {
            // The QR content travels inside the tag up to the closing bracket; nothing here
            // encodes it.
            sb.append("\n[CENTER]--- ΑΑΔΕ QR ---\n");
            sb.append("[QR:").append(sale.qrUrl).append("]\n");
        }

        // --- Footer ---
        String subtitle = sp.getString("receipt_subtitle", "");
        if (!subtitle.isEmpty()) {
            sb.append("\n[CENTER]").append(subtitle).append("\n");
        }

        // --- Τραπεζικοί Λογαριασμοί ---
        List<BankAccount> bankAccounts = BankAccountStore.load(context);
        // Each stored account that is not empty adds its beneficiary line and IBAN, each wrapped
        // to the paper width.
        for (BankAccount acc : bankAccounts) {
            if (acc.isEmpty()) continue;
            appendWrapped(sb, acc.getBankBeneficiaryLine());
            appendWrapped(sb, acc.getIban());
        }

        sb.append("\n\n\n\n\n"); // Space for tear-off

        return sb.toString();
    }

    /**
     * Wraps `text` into width-sized lines on word boundaries and appends them
     * to `sb`, so each rendered line is no longer than the receipt width
     * (at least 8 characters).
     */
    private void appendWrapped(StringBuilder sb, String text) {
        if (text == null) return;
        String remaining = text.trim();
        if (remaining.isEmpty()) return;
        // Widths below 8 are raised to 8.
        int max = Math.max(8, width);
        while (remaining.length() > max) {
            // lastIndexOf searches backward from index max, so a space exactly at max still
            // counts; e.g. width 10 and "Alpha Beta Gamma" cut at 10 into "Alpha Beta" and
            // "Gamma".
            int cut = remaining.lastIndexOf(' ', max);
            // With no space found the text is cut mid-word at max characters, so the loop always
            // shortens remaining.
            if (cut <= 0) cut = max;
            sb.append(remaining, 0, cut).append("\n");
            // Trimming drops the space at the cut so the next line does not begin with it.
            remaining = remaining.substring(cut).trim();
        }
        if (!remaining.isEmpty()) {
            sb.append(remaining).append("\n");
        }
    }

    // --- Helpers ---

    private String getDivider() {
        // One dash per column (width - 2), or the full width when that would be under 10.
        StringBuilder sb = new StringBuilder();
        // Examples: width 32 gives 30 dashes; width 11 gives 9, which is below 10, so 11 dashes
        // are used instead.
        int len = width - 2;
        if (len < 10) len = width;
        for (int i = 0; i < len; i++) sb.append("-");
        return sb.toString();
    }

    /**
     * Up to two decimals with no trailing zeros: 12.5 prints as 12.5%, 10 as 10%.
     */
    private String formatPercentage(double percentage) {
        DecimalFormat percentageFormat = new DecimalFormat("0.##");
        return percentageFormat.format(percentage) + "%";
    }

    // --- Helper για την περιγραφή της κατηγορίας παρακράτησης ---
    private String getWithholdingCategoryDescription(String code) {
        // Codes not listed below return null, leaving the withholding label without a category.
        if (code == null) return null;
        switch (code) {
            case "1": return "Τόκοι";
            case "2": return "Δικαιώματα";
            case "3": return "Αμοιβές Συμβούλων";
            case "4": return "Τεχνικά Έργα";
            case "6": return "Λοιπά Αγαθά";
            case "7": return "Παροχή Υπηρεσιών";
            default: return null;
        }
    }

    /**
     * Pads between label and value to fill width, e.g. width 32 with "ΦΠΑ:" (4 chars) and "5.40 €"
     * (6) inserts 22 spaces. At least one space is kept, so long text overflows instead of being
     * cut; the result ends with a newline.
     */
    private String formatLine(String label, String value, int width) {
        int spacesNeeded = width - label.length() - value.length();
        if (spacesNeeded < 1) spacesNeeded = 1;

        StringBuilder spaces = new StringBuilder();
        for(int i=0; i<spacesNeeded; i++) spaces.append(" ");

        return label + spaces.toString() + value + "\n";
    }

    /**
     * Returns the label at the same index as the matching value, so the label list must be at
     * least as long as the value list; unknown codes come back unchanged and null gives an empty
     * string.
     */
    private String getMovePurposeDescription(String code) {
        if (code == null) return "";
        String[] labels = ConfigProvider.getLabels(context, "aade_move_purpose", R.array.aade_move_purpose_entries);
        String[] values = ConfigProvider.getValues(context, "aade_move_purpose", R.array.aade_move_purpose_values);

        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(code)) return labels[i];
        }
        return code;
    }

    /**
     * Same index-paired lookup for numeric codes, compared as strings; an unmatched code is
     * returned as its decimal text.
     */
    private String getReceivingNotePurposeDescription(int code) {
        String[] labels = ConfigProvider.getLabels(context, "aade_receiving_note_purpose",
                R.array.aade_receiving_note_purpose_entries);
        String[] values = ConfigProvider.getValues(context, "aade_receiving_note_purpose",
                R.array.aade_receiving_note_purpose_values);

        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(code))) return labels[i];
        }
        return String.valueOf(code);
    }

    /**
     * Προσαρμόζει το κείμενο που έχει το tag [R] ώστε να καλύπτει το πλάτος του χαρτιού.
     */
    public static String replaceRightMarker(String content, int charWidth) {
        // Expands only the first [R], and everything in content counts toward length, other tags
        // and any newline included, so padding is computed as if the string were one line.
        if (content == null || !content.contains("[R]")) return content;

        int markerIndex = content.indexOf("[R]");
        String left = content.substring(0, markerIndex);
        String right = content.substring(markerIndex + 3);
        int totalCurrentLen = left.length() + right.length();

        // Example: "ΦΠΑ[R]5.00" at width 32 has 3 + 4 characters, giving 25 spaces; when the parts
        // already exceed the width one space is kept.
        int spaces = charWidth - totalCurrentLen;
        if (spaces < 1) spaces = 1;

        StringBuilder sb = new StringBuilder(left);
        for (int i = 0; i < spaces; i++) sb.append(" ");
        sb.append(right);

        return sb.toString();
    }

    /**
     * All four parts must match after trimming, ignoring case; null counts as empty, so null and
     * "" compare equal.
     */
    private boolean addressEquals(String st1, String num1, String c1, String z1,
                                  String st2, String num2, String c2, String z2) {
        return safeTrim(st1).equalsIgnoreCase(safeTrim(st2)) &&
                safeTrim(num1).equalsIgnoreCase(safeTrim(num2)) &&
                safeTrim(c1).equalsIgnoreCase(safeTrim(c2)) &&
                safeTrim(z1).equalsIgnoreCase(safeTrim(z2));
    }

    /**
     * Maps null to an empty string so comparisons never receive null.
     */
    private String safeTrim(String s) { return s != null ? s.trim() : ""; }

}
