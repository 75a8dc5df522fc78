/*
 * Contract shared by the printer back ends: print a receipt built from sale data, or a ready-made
 * report text, and return the outcome as a PrintResult. Both PAX implementations return failures
 * this way rather than throwing, and neither uses printerAddress.
 */
package com.lanmerix.easycash.services;

import android.content.Context;

import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.models.PrintableItem;
import com.lanmerix.easycash.models.Sale;

import java.util.List;

public interface ReceiptPrinter {
    PrintResult printReceipt(
        Context context,
        String printerAddress,
        Sale sale, 
        List<? extends PrintableItem> items,
        PaymentMethod paymentMethod, 
        Customer customer, 
        CustomerBranch branch, 
        String invoiceComments,
        Double tipAmount,
        Double amountReceived,
        Double changeAmount
    );

    PrintResult printReport(
        Context context,
        String printerAddress,
        String reportContent
    );
}
