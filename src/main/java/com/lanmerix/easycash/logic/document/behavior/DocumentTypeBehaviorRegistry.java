/*
 * Static lookup from document type code to its behavior object. The static initializer builds one
 * instance per behavior class and registers it under every code it reports, so codes that share a
 * class also share one instance. Because the map is filled in a fixed order with put, a code
 * reported by two classes ends up with whichever class is registered later, and register can
 * overwrite any entry afterwards. All the lookups read the same map.
 */
package com.lanmerix.easycash.logic.document.behavior;

import com.lanmerix.easycash.logic.document.behavior.impl.CreditInvoiceBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.DeliveryNoteBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.DeliveryReceiptBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.PosReceiptBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.ReceiptPaymentBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.ResilienceTaxBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.RetailReceiptBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.SalesInvoiceBehavior;
import com.lanmerix.easycash.logic.document.behavior.impl.ServiceInvoiceBehavior;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry mapping document type codes to their behavior implementations.
 */
public class DocumentTypeBehaviorRegistry {

    /**
     * One entry per code rather than per behavior; DeliveryNoteBehavior, for example, occupies
     * both "9.3" and "9.2".
     */
    private static final Map<String, DocumentTypeBehavior> BEHAVIORS = new HashMap<>();

    static {
        // Registration order matters because a later put replaces an earlier one for the same
        // code.
        DocumentTypeBehavior retailBehavior = new RetailReceiptBehavior();
        for (String code : retailBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, retailBehavior);
        }

        DocumentTypeBehavior salesBehavior = new SalesInvoiceBehavior();
        for (String code : salesBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, salesBehavior);
        }

        DocumentTypeBehavior serviceBehavior = new ServiceInvoiceBehavior();
        for (String code : serviceBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, serviceBehavior);
        }

        DocumentTypeBehavior creditBehavior = new CreditInvoiceBehavior();
        for (String code : creditBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, creditBehavior);
        }

        DocumentTypeBehavior resilienceBehavior = new ResilienceTaxBehavior();
        for (String code : resilienceBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, resilienceBehavior);
        }

        DocumentTypeBehavior posBehavior = new PosReceiptBehavior();
        for (String code : posBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, posBehavior);
        }

        // Registers the same instance under two codes.
        DocumentTypeBehavior deliveryNoteBehavior = new DeliveryNoteBehavior();
        for (String code : deliveryNoteBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, deliveryNoteBehavior);
        }

        DocumentTypeBehavior deliveryReceiptBehavior = new DeliveryReceiptBehavior();
        for (String code : deliveryReceiptBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, deliveryReceiptBehavior);
        }

        DocumentTypeBehavior receiptPaymentBehavior = new ReceiptPaymentBehavior();
        for (String code : receiptPaymentBehavior.getSupportedCodes()) {
            BEHAVIORS.put(code, receiptPaymentBehavior);
        }
    }

    /**
     * Returns null for an unknown code or a null code, and callers such as
     * DocumentTypeCompatibility must handle that case.
     */
    public static DocumentTypeBehavior get(String typeCode) {
        return BEHAVIORS.get(typeCode);
    }

    /**
     * Behaves like get but replaces a missing entry with the caller's fallback, which may itself
     * be null.
     */
    public static DocumentTypeBehavior getOrDefault(String typeCode, DocumentTypeBehavior defaultBehavior) {
        DocumentTypeBehavior behavior = BEHAVIORS.get(typeCode);
        return behavior != null ? behavior : defaultBehavior;
    }

    /**
     * This is the map's live values view, so a behavior registered under several codes appears
     * once for each code.
     */
    public static Collection<DocumentTypeBehavior> getAll() {
        return BEHAVIORS.values();
    }

    /**
     * Overwrites any existing mapping for the code, including one made by the static initializer.
     */
    public static void register(String typeCode, DocumentTypeBehavior behavior) {
        BEHAVIORS.put(typeCode, behavior);
    }
}
