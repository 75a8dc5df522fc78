/*
 * Builds a fixed catalogue of document-type templates, keyed by templateKey, in a static
 * initializer that runs when the class is first loaded. It then answers lookups by key, by
 * document code, and by familyKey group. The order of the register calls sets the iteration order
 * that getAll, getAllGroupedByFamily, findByCode and getKeys all follow. Each template registered
 * here lists exactly one supported code, equal to its primaryCode. register is private and is only
 * called from the initializer, so no public method adds or replaces entries.
 */
package com.lanmerix.easycash.logic.document.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Κύριο registry 15+ template τύπων παραστατικών.
 * Κάθε template περιλαμβάνει: displayName, description, primaryCode,
 * supportedCodes, defaultSeriesPrefix, isRetailInvoice, allowsAlsoDeliveryNote, defaultE3Code, familyKey.
 */
public class DocumentTypeTemplateRegistry {

    /**
     * LinkedHashMap keeps registration order, so lists come out in the order templates were
     * registered and findByCode returns the earliest match.
     */
    private static final Map<String, DocumentTypeTemplate> TEMPLATES = new LinkedHashMap<>();

    static {
        // ── RETAIL ───────────────────────────────────────────────────────
        register(new DocumentTypeTemplate("RETAIL_SALE",
            "Απόδειξη Λιανικής Πώλησης",
            "Για πώληση αγαθών σε τελικό καταναλωτή (11.1)",
            "11.1", Collections.singletonList("11.1"),
            "ΑΛΠ", true, true, "E3_561_003", "RETAIL"));

        // Unlike RETAIL_SALE, this entry passes false for allowsAlsoDeliveryNote, even though it
        // is also a retail invoice.
        register(new DocumentTypeTemplate("RETAIL_SERVICE",
            "Απόδειξη Παροχής Υπηρεσιών",
            "Για παροχή υπηρεσιών σε τελικό καταναλωτή (11.2)",
            "11.2", Collections.singletonList("11.2"),
            "ΑΠΥ", true, false, "E3_561_003", "RETAIL"));

        register(new DocumentTypeTemplate("RETAIL_CREDIT",
            "Πιστωτικό Στοιχείο Λιανικής",
            "Επιστροφή/ακύρωση για λιανική (11.4)",
            "11.4", Collections.singletonList("11.4"),
            "ΠΣΛ", true, false, "E3_561_003", "RETAIL"));

        // ── INVOICES ─────────────────────────────────────────────────────
        register(new DocumentTypeTemplate("SALES_INVOICE",
            "Τιμολόγιο Πώλησης",
            "Τιμολόγιο για πώληση αγαθών σε επιχειρήσεις (1.1)",
            "1.1", Collections.singletonList("1.1"),
            "ΤΠ", false, true, "E3_561_001", "SALES_INVOICE"));

        // This entry reuses series prefix "ΤΠ" with SALES_INVOICE and THIRD_COUNTRY_SALES_INVOICE,
        // so defaultSeriesPrefix does not identify a template; templateKey and primaryCode do.
        register(new DocumentTypeTemplate("INTRA_EU_SALES_INVOICE",
            "Τιμολόγιο Ενδοκοινοτικής Πώλησης",
            "Τιμολόγιο για ενδοκοινοτικές πωλήσεις αγαθών (1.2)",
            "1.2", Collections.singletonList("1.2"),
            "ΤΠ", false, true, "E3_561_005", "SALES_INVOICE"));

        register(new DocumentTypeTemplate("THIRD_COUNTRY_SALES_INVOICE",
            "Τιμολόγιο Πώλησης Τρίτων Χωρών",
            "Τιμολόγιο για πώληση αγαθών σε τρίτες χώρες (1.3)",
            "1.3", Collections.singletonList("1.3"),
            "ΤΠ", false, true, "E3_561_006", "SALES_INVOICE"));

        register(new DocumentTypeTemplate("SERVICE_INVOICE",
            "Τιμολόγιο Παροχής Υπηρεσιών",
            "Τιμολόγιο για παροχή υπηρεσιών σε επιχειρήσεις (2.1)",
            "2.1", Collections.singletonList("2.1"),
            "ΤΠΥ", false, false, "E3_561_003", "SERVICE_INVOICE"));

        // Same prefix "ΤΠΥ" as the other two service invoices; they differ only in code,
        // description and defaultE3Code.
        register(new DocumentTypeTemplate("INTRA_EU_SERVICE_INVOICE",
            "Τιμολόγιο Ενδοκοινοτικής Παροχής Υπηρεσιών",
            "Τιμολόγιο για ενδοκοινοτικές παροχές υπηρεσιών (2.2)",
            "2.2", Collections.singletonList("2.2"),
            "ΤΠΥ", false, false, "E3_561_005", "SERVICE_INVOICE"));

        register(new DocumentTypeTemplate("THIRD_COUNTRY_SERVICE_INVOICE",
            "Τιμολόγιο Παροχής Υπηρεσιών Τρίτων Χωρών",
            "Τιμολόγιο για παροχή υπηρεσιών σε τρίτες χώρες (2.3)",
            "2.3", Collections.singletonList("2.3"),
            "ΤΠΥ", false, false, "E3_561_006", "SERVICE_INVOICE"));

        register(new DocumentTypeTemplate("CREDIT_INVOICE",
            "Πιστωτικό Τιμολόγιο",
            "Επιστροφή/ακύρωση για χονδρική (5.2)",
            "5.2", Collections.singletonList("5.2"),
            "ΠΤ", false, false, "E3_561_001", "CREDIT_INVOICE"));

        // ── DELIVERY NOTES ───────────────────────────────────────────────
        register(new DocumentTypeTemplate("DELIVERY_NOTE_93",
            "Δελτίο Αποστολής",
            "Παραστατικό διακίνησης αγαθών χωρίς οικονομικά στοιχεία (9.3)",
            "9.3", Collections.singletonList("9.3"),
            "ΔΑ", false, false, "", "DELIVERY_NOTE"));

        register(new DocumentTypeTemplate("DELIVERY_NOTE_92",
            "Συγκεντρωτικό Δελτίο Αποστολής",
            "Παραστατικό διακίνησης αγαθών χωρίς οικονομικά στοιχεία (9.2)",
            "9.2", Collections.singletonList("9.2"),
            "ΣΔΑ", false, false, "", "DELIVERY_NOTE"));

        register(new DocumentTypeTemplate("DELIVERY_RECEIPT_NOTE_102",
            "Δελτίο Ποσοτικής Παραλαβής",
            "Παραστατικό ποσοτικής παραλαβής αγαθών χωρίς οικονομικά στοιχεία (10.2)",
            "10.2", Collections.singletonList("10.2"),
            "ΔΠΠ", false, false, "", "DELIVERY_RECEIPT_NOTE"));

        register(new DocumentTypeTemplate("DELIVERY_RECEIPT_NOTE_101",
            "Δελτίο Ποσοτικής Παραλαβής Συσχετιζόμενο",
            "Παραστατικό ποσοτικής παραλαβής αγαθών χωρίς οικονομικά στοιχεία (10.1)",
            "10.1", Collections.singletonList("10.1"),
            "ΔΠΠΣ", false, false, "", "DELIVERY_RECEIPT_NOTE"));

        // ── RESILIENCE / SPECIAL ─────────────────────────────────────────
        register(new DocumentTypeTemplate("RESILIENCE_TAX",
            "Τέλος Ανθεκτικότητας",
            "Ειδικό παραστατικό για τέλος ανθεκτικότητας (8.2)",
            "8.2", Collections.singletonList("8.2"),
            "ΤΑ", false, false, "", "RESILIENCE_TAX"));

        // Shares prefix "ΕΙΣΠΡ" with RECEIPT_PAYMENT.
        register(new DocumentTypeTemplate("POS_RECEIPT",
            "Απόδειξη Είσπραξης POS",
            "Απόδειξη είσπραξης μέσω POS τερματικού (8.4)",
            "8.4", Collections.singletonList("8.4"),
            "ΕΙΣΠΡ", false, false, "", "POS_RECEIPT"));

        // primaryCode is the text "RECEIPT_PAYMENT" rather than a dotted number, so getBehavior
        // looks up that string and findByCode("RECEIPT_PAYMENT") returns this entry. Its
        // defaultE3Code is "NONE", where the delivery notes use an empty string.
        register(new DocumentTypeTemplate("RECEIPT_PAYMENT",
            "ΑΠΟΔΕΙΞΗ ΕΙΣΠΡΑΞΗΣ",
            "Μη φορολογικό παραστατικό για είσπραξη υπολοίπου (RECEIPT_PAYMENT)",
            "RECEIPT_PAYMENT", Collections.singletonList("RECEIPT_PAYMENT"),
            "ΕΙΣΠΡ", false, false, "NONE", "RECEIPT_PAYMENT"));
    }

    private static void register(DocumentTypeTemplate tpl) {
        // put replaces any template already stored under the same key. With LinkedHashMap, the
        // replaced entry keeps the position of the first one.
        TEMPLATES.put(tpl.templateKey, tpl);
    }

    /** Lookup by templateKey */
    public static DocumentTypeTemplate get(String templateKey) {
        // Returns null when the key is unknown, including a null key, since no template is stored
        // under null.
        return TEMPLATES.get(templateKey);
    }

    /** Όλα τα templates */
    public static List<DocumentTypeTemplate> getAll() {
        // Returns a new list on each call, so callers can reorder or trim it without touching the
        // registry. The template objects inside are still the shared instances.
        return new ArrayList<>(TEMPLATES.values());
    }

    /** Grouped ανά familyKey */
    public static Map<String, List<DocumentTypeTemplate>> getAllGroupedByFamily() {
        // A fresh map is built per call, and families are ordered by their first registered
        // member: RETAIL (3), SALES_INVOICE (3), SERVICE_INVOICE (3), CREDIT_INVOICE (1),
        // DELIVERY_NOTE (2), DELIVERY_RECEIPT_NOTE (2), then RESILIENCE_TAX, POS_RECEIPT and
        // RECEIPT_PAYMENT with one each.
        Map<String, List<DocumentTypeTemplate>> grouped = new LinkedHashMap<>();
        for (DocumentTypeTemplate tpl : TEMPLATES.values()) {
            // computeIfAbsent creates the family's list the first time that familyKey is seen,
            // then appends in registration order.
            grouped.computeIfAbsent(tpl.familyKey, k -> new ArrayList<>()).add(tpl);
        }
        return grouped;
    }

    /** Πρώτο template που περιέχει δεδομένο code */
    public static DocumentTypeTemplate findByCode(String code) {
        // This is a linear scan in registration order. For example, findByCode("5.2") checks nine
        // templates and returns CREDIT_INVOICE as the tenth, while an unregistered code scans all
        // entries and falls through to null.
        for (DocumentTypeTemplate tpl : TEMPLATES.values()) {
            if (tpl.containsCode(code)) return tpl;
        }
        return null;
    }

    /** Όλα τα template keys */
    public static Collection<String> getKeys() {
        // Unlike getAll, this returns the map's own key view rather than a copy.
        return TEMPLATES.keySet();
    }
}
