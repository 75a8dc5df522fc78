/*
 * Chooses a mapper for a generic invoice by its type code and returns the SimplyInvoice that
 * mapper builds. A fixed registry of mappers is filled and sorted by ascending priority once, when
 * the class loads. Each call then walks that list and uses the first mapper whose supports accepts
 * the code. SimplyDefaultMapper accepts every code and has priority 999, so it sits after the
 * priority-10 mappers and catches any code they decline.
 */
package com.lanmerix.easycash.fiscal.simply.invoice;

import android.util.Log;

import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.simply.invoice.impl.Simply113Mapper;
import com.lanmerix.easycash.fiscal.simply.invoice.impl.SimplyDefaultMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.impl.SimplyDeliveryNoteMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.impl.SimplyPosReceiptMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.impl.SimplyResilienceTaxMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.impl.SimplyRetailMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;
import com.lanmerix.easycash.utils.LogHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Factory class that selects the appropriate ISimplyInvoiceMapper based on invoice type code.
 */
public class SimplyInvoiceMapper {

    private static final String TAG = "SimplyInvoiceMapper";
    /**
     * Filled only in the static block; calls read it but never add or remove entries.
     */
    private static final List<ISimplyInvoiceMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(new Simply113Mapper());
        MAPPERS.add(new SimplyRetailMapper());
        MAPPERS.add(new SimplyDeliveryNoteMapper());
        MAPPERS.add(new SimplyResilienceTaxMapper());
        MAPPERS.add(new SimplyPosReceiptMapper());
        MAPPERS.add(new SimplyDefaultMapper());
        // List.sort is stable, so mappers with equal priority keep their insertion order. Only the
        // first match is used, so this order decides the winner when two mappers accept the same
        // code.
        MAPPERS.sort(Comparator.comparingInt(ISimplyInvoiceMapper::getPriority));
    }


    /**
     * Maps a generic Invoice object to a SimplyInvoice object using the appropriate mapper.
     *
     * @param genericInvoice The generic Invoice object.
     * @return A populated SimplyInvoice object, or null if input is null. Falls back to the default mapper.
     */
    public static SimplyInvoice toSimplyInvoice(Invoice genericInvoice) {
        if (genericInvoice == null) {
            Log.e(TAG, "Cannot map null generic invoice.");
            return null;
        }

        String typeCode = genericInvoice.InvoiceTypeCode;
        LogHelper.d(TAG, "Mapping invoice type code: " + typeCode);

        // The first accepting mapper wins, and its result is returned as it is.
        for (ISimplyInvoiceMapper mapper : MAPPERS) {
            if (mapper.supports(typeCode)) {
                LogHelper.d(TAG, "Using mapper: " + mapper.getClass().getSimpleName() + " for type: " + typeCode);
                SimplyInvoice result = mapper.map(genericInvoice);
                logMappingResult(result);
                return result;
            }
        }

        LogHelper.w(TAG, "No mapper found for type: " + typeCode + ". Using default.");
        SimplyInvoice result = new SimplyDefaultMapper().map(genericInvoice);
        logMappingResult(result);
        return result;
    }

    private static void logMappingResult(SimplyInvoice simplyInvoice) {
        if (simplyInvoice != null) {
            // The labels follow the generic invoice's naming: the default mapper stores the
            // generic series in InvoiceTypeNumber and the parsed generic number in
            // InvoiceTypeSeries.
            LogHelper.d(TAG, "Mapped invoice type: " + simplyInvoice.InvoiceTypeCode +
                    ", IsRetailInvoice: " + simplyInvoice.IsRetailInvoice +
                    ", Series: " + simplyInvoice.InvoiceTypeNumber +
                    ", Number: " + simplyInvoice.InvoiceTypeSeries);
        }
    }
}
