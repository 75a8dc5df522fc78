/*
 * Describes one document type as a set of public final fields set once by the constructor, and
 * adds two helpers that read those fields. getBehavior passes primaryCode to
 * DocumentTypeBehaviorRegistry, and containsCode checks a code against supportedCodes.
 */
package com.lanmerix.easycash.logic.document.template;

import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;

import java.util.List;

/**
 * Template τύπου παραστατικού με readonly σύνοψη και default συμπεριφορά.
 */
public class DocumentTypeTemplate {

    public final String templateKey;
    public final String displayName;
    public final String description;
    /** π.χ. 11.1, 5.2, 9.3 */
    public final String primaryCode;
    /** Όλα τα supported codes */
    public final List<String> supportedCodes;
    /** Default series prefix */
    public final String defaultSeriesPrefix;
    /** Retail invoice (11.1, 11.2, 11.4) */
    public final boolean isRetailInvoice;
    /** Επιτρέπει "εκδίδεται και δελτίο αποστολής" */
    public final boolean allowsAlsoDeliveryNote;
    /** E3 συνδεδεμένο κλειδί (π.χ. "E3_561_003") */
    public final String defaultE3Code;
    /** Ομαδοποίηση (π.χ. "RETAIL", "SALES_INVOICE", "DELIVERY_NOTE") */
    public final String familyKey;

    public DocumentTypeTemplate(String templateKey, String displayName, String description,
                                String primaryCode, List<String> supportedCodes,
                                String defaultSeriesPrefix, boolean isRetailInvoice,
                                boolean allowsAlsoDeliveryNote, String defaultE3Code,
                                String familyKey) {
        this.templateKey = templateKey;
        this.displayName = displayName;
        this.description = description;
        this.primaryCode = primaryCode;
        // The list is stored as the reference passed in, and containsCode reads it on every call,
        // so a template built with a null list throws NullPointerException from containsCode.
        this.supportedCodes = supportedCodes;
        this.defaultSeriesPrefix = defaultSeriesPrefix;
        this.isRetailInvoice = isRetailInvoice;
        this.allowsAlsoDeliveryNote = allowsAlsoDeliveryNote;
        this.defaultE3Code = defaultE3Code;
        this.familyKey = familyKey;
    }

    /** Επιστρέφει το behavior του primary code */
    public DocumentTypeBehavior getBehavior() {
        // Only primaryCode is used, so other entries in supportedCodes never affect which behavior
        // is returned.
        return DocumentTypeBehaviorRegistry.get(primaryCode);
    }

    /** Επιστρέφει αν τα supportedCodes περιέχουν το δοσμένο code */
    public boolean containsCode(String code) {
        // Matching uses String.equals, so it is exact and case-sensitive: "11.1" matches, but "
        // 11.1" or "11.10" does not.
        return supportedCodes.contains(code);
    }
}
