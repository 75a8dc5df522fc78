/*
 * Copies a generic Invoice into a new SimplyInvoice field by field, building issuer, customer,
 * payment, line item, summary and VAT analysis objects. It serves both as the catch-all mapper and
 * as the base that the code-specific mappers call. A DocumentTypeBehavior looked up from the type
 * code decides whether line quantities and measurement units are kept; with no registered
 * behavior, both are dropped. Nested sections are created only when their source is non-null, a
 * few strings are parsed to integers with fallbacks, and several fields get fixed defaults. The
 * input must be non-null, since its fields are read at once.
 */
package com.lanmerix.easycash.fiscal.simply.invoice.impl;

import com.lanmerix.easycash.fiscal.models.Address;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Payment;
import com.lanmerix.easycash.fiscal.models.TaxLineItem;
import com.lanmerix.easycash.fiscal.models.VatAnalysis;
import com.lanmerix.easycash.fiscal.simply.invoice.ISimplyInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyAddress;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyCustomer;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyInvoice;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyIssuer;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyLineItem;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyPayment;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplySummary;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyTaxLineItem;
import com.lanmerix.easycash.fiscal.simply.invoice.models.SimplyVatAnalysis;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Default Mapper implementation. Handles basic mapping for any invoice type
 * if no other specific mapper is found.
 */
public class SimplyDefaultMapper implements ISimplyInvoiceMapper {

    @Override
    public boolean supports(String invoiceTypeCode) {
        // Accepts every code, including null, which makes this the match of last resort in the
        // registry.
        return true;
    }

    @Override
    public int getPriority() {
        // A large value, so the ascending sort places this mapper after the priority-10 mappers.
        return 999;
    }

    @Override
    public SimplyInvoice map(Invoice genericInvoice) {
        // Each call returns a new object that is not shared, so mappers that call this can modify
        // the result freely.
        SimplyInvoice simplyInvoice = new SimplyInvoice();

        simplyInvoice.InvoiceDate = genericInvoice.InvoiceDate;
        simplyInvoice.InvoiceTypeCode = genericInvoice.InvoiceTypeCode;
        simplyInvoice.InvoiceTypeName = genericInvoice.InvoiceTypeName;

        // Series and number are crossed: the generic series goes to InvoiceTypeNumber, while the
        // generic number is parsed into InvoiceTypeSeries below.
        simplyInvoice.InvoiceTypeNumber = genericInvoice.InvoiceTypeSeries;

        try {
            // Example: a generic number of "42" gives 42, while "A42", "" or null throw
            // NumberFormatException and give 0. " 42" also gives 0, because parseInt does not
            // trim.
            simplyInvoice.InvoiceTypeSeries = Integer.parseInt(genericInvoice.InvoiceTypeNumber);
        } catch (NumberFormatException e) {
            simplyInvoice.InvoiceTypeSeries = 0;
        }


        simplyInvoice.Currency = genericInvoice.Currency;
        simplyInvoice.CurrencyCode = genericInvoice.CurrencyCode;

        // Get behavior for this document type
        DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(genericInvoice.InvoiceTypeCode);
        // A registered behavior overrides the input flag; with none, the input flag is kept. This
        // value is replaced again near the end of the method.
        simplyInvoice.IsRetailInvoice = behavior != null
                ? behavior.isRetailInvoice()
                : genericInvoice.IsRetailInvoice;

        simplyInvoice.IsDelayedInvoice = genericInvoice.IsDelayedInvoice;
        simplyInvoice.SubmissionToMyDATA = genericInvoice.SubmissionToMyDATA;

        // Handle mandatory dispatch fields with fallbacks
        if (genericInvoice.dispatchDate != null && !genericInvoice.dispatchDate.isEmpty()) {
            // A null or empty dispatch date falls back to the invoice date, so the field is filled
            // whenever InvoiceDate is.
            simplyInvoice.dispatchDate = genericInvoice.dispatchDate;
        } else {
            simplyInvoice.dispatchDate = genericInvoice.InvoiceDate; // Fallback to invoice date
        }
        // This is always the device clock at mapping time, not a value from the invoice. Locale.US
        // keeps the digits ASCII, and HH gives a 24-hour clock, for example 14:05:09.
        simplyInvoice.DispatchTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());

        if (genericInvoice.movePurpose != null && !genericInvoice.movePurpose.isEmpty()) {
            simplyInvoice.movePurpose = genericInvoice.movePurpose;
        } else {
            // This default is used when the move purpose is null or empty.
            simplyInvoice.movePurpose = "1";
        }
        simplyInvoice.ShippingMethod = genericInvoice.ShippingMethod;
        simplyInvoice.CustomerComments = genericInvoice.CustomerComments;
        simplyInvoice.vehicleNumber = genericInvoice.vehicleNumber;
        simplyInvoice.CorrelatedInvoices = genericInvoice.CorrelatedInvoices;

        // Fixed for every mapped invoice, whatever the input holds.
        simplyInvoice.ActionTypeId = 1;
        simplyInvoice.IsDeliveryNote = genericInvoice.isAlsoDeliveryNote;
        simplyInvoice.selfPricing = genericInvoice.selfPricing;
        // Always false; the input invoice is not consulted.
        simplyInvoice.vatPaymentSuspension = false;
        // Filled from CustomerComments, so store comments and customer comments carry the same
        // text.
        simplyInvoice.StoreComments = genericInvoice.CustomerComments;

        // Multiple connected marks when several correlated invoices are given
        if (genericInvoice.CorrelatedInvoices != null && genericInvoice.CorrelatedInvoices.contains(",")) {
            // A comma marks several references. For example, "A,B" sets multipleConnectedMarks to
            // "A,B" while CorrelatedInvoices also keeps "A,B"; a single "A" leaves
            // multipleConnectedMarks unassigned.
            simplyInvoice.multipleConnectedMarks = genericInvoice.CorrelatedInvoices;
        }

        simplyInvoice.CustomField1 = genericInvoice.CustomField1;
        simplyInvoice.CustomField2 = genericInvoice.CustomField2;
        simplyInvoice.CustomField3 = genericInvoice.CustomField3;
        simplyInvoice.CustomField4 = genericInvoice.CustomField4;
        simplyInvoice.CustomField5 = genericInvoice.CustomField5;

        // Branch code taken from the issuer
        simplyInvoice.CompanyBranchCode = genericInvoice.Issuer != null ? genericInvoice.Issuer.CompanyBranch : null;


        // With no issuer, the Issuer field is never assigned, and CompanyBranchCode above is null.
        if (genericInvoice.Issuer != null) {
            simplyInvoice.Issuer = new SimplyIssuer();
            simplyInvoice.Issuer.CompanyLegalName = genericInvoice.Issuer.CompanyLegalName;
            simplyInvoice.Issuer.CompanyName = genericInvoice.Issuer.CompanyName;
            simplyInvoice.Issuer.CompanyActivity = genericInvoice.Issuer.CompanyActivity;
            // toSimplyAddress turns a null address into null, so a missing company address does
            // not cause a failure.
            simplyInvoice.Issuer.CompanyAddress = toSimplyAddress(genericInvoice.Issuer.CompanyAddress);
            simplyInvoice.Issuer.CompanyPhones = genericInvoice.Issuer.CompanyPhones;
            simplyInvoice.Issuer.CompanyEmails = genericInvoice.Issuer.CompanyEmails;
            simplyInvoice.Issuer.CompanyCurrency = genericInvoice.Issuer.CompanyCurrency;
            simplyInvoice.Issuer.CompanyVatNumber = genericInvoice.Issuer.CompanyVatNumber;
            simplyInvoice.Issuer.CompanyTaxAuthority = genericInvoice.Issuer.CompanyTaxAuthority;

            simplyInvoice.Issuer.CompanyBranch = genericInvoice.Issuer.CompanyBranch;

            // Loading address mapping
            if (genericInvoice.Issuer.LoadingAddress != null) {
                // Assigned only when present; otherwise LoadingAddress keeps whatever value a new
                // SimplyIssuer has.
                simplyInvoice.Issuer.LoadingAddress = toSimplyAddress(genericInvoice.Issuer.LoadingAddress);
            }
        }

        // mapCustomer is protected, so a subclass can replace customer mapping while reusing the
        // rest of this method.
        mapCustomer(simplyInvoice, genericInvoice);

        if (genericInvoice.Payment != null) {
            // A null payment list leaves Payment unassigned, and an empty one yields an empty
            // list. Elements must be non-null, since each is read directly.
            simplyInvoice.Payment = new ArrayList<>();
            for (Payment payment : genericInvoice.Payment) {
                SimplyPayment simplyPayment = new SimplyPayment();
                simplyPayment.PaymentMethodType = payment.PaymentMethodType;
                simplyPayment.PaymentMethodTypeCode = payment.PaymentMethodTypeCode;
                simplyPayment.PaymentAmount = payment.PaymentAmount;
                simplyPayment.PaymentNotes = payment.PaymentNotes;
                
                // Transaction details only for payment method codes 7 and 8
                if ("7".equals(payment.PaymentMethodTypeCode) || "8".equals(payment.PaymentMethodTypeCode)) {
                    simplyPayment.TransactionId = payment.TransactionId;
                    simplyPayment.TerminalId = payment.TerminalId;
                    simplyPayment.Signature = payment.Signature;
                    simplyPayment.SignatureAuthor = payment.SignatureAuthor;
                }

                simplyInvoice.Payment.add(simplyPayment);
            }
        }

        if (genericInvoice.lstLineItem != null) {
            // A null item list leaves lstLineItem unassigned. Within each item, Quantity is kept
            // only when a behavior exists and allows it; otherwise it is null, even when the input
            // holds a value.
            simplyInvoice.lstLineItem = new ArrayList<>();
            for (LineItem item : genericInvoice.lstLineItem) {
                SimplyLineItem simplyItem = new SimplyLineItem();
                simplyItem.LineNumber = item.LineNumber;
                simplyItem.Barcode = item.Barcode;
                simplyItem.Name = item.Name;

                // Only include quantity if behavior allows it
                simplyItem.Quantity = (behavior != null && behavior.allowsQuantityPerLine())
                        ? item.Quantity
                        : null;

                simplyItem.Notes = item.Notes;

                simplyItem.Total = item.Total;
                simplyItem.VATAmount = item.VATAmount;
                simplyItem.VATPerc = item.VATPerc;
                simplyItem.TotalWithVAT = item.TotalWithVAT;

                simplyItem.UnitPrice = item.UnitPrice;
                simplyItem.VATCategory = item.VATCategory;

                // Convert measurement unit from String to Integer, only if behavior allows
                if (behavior != null && behavior.allowsMeasurementUnit()) {
                    // Parsed only when the behavior allows units: "3" becomes 3, while "kg", "" or
                    // null become null rather than failing the mapping.
                    if (item.MeasurementUnit != null && !item.MeasurementUnit.isEmpty()) {
                        try {
                            simplyItem.MeasurementUnit = Integer.parseInt(item.MeasurementUnit);
                        } catch (NumberFormatException e) {
                            simplyItem.MeasurementUnit = null;
                        }
                    } else {
                        simplyItem.MeasurementUnit = null;
                    }
                } else {
                    // No behavior or behavior says don't include it, so set to null
                    simplyItem.MeasurementUnit = null;
                }

                simplyItem.AdditionalNotes = item.AdditionalNotes;
                simplyItem.UnitDesc = item.UnitDesc;
                simplyItem.ReasonForTaxExp = item.ReasonForTaxExp;

                // Income classification
                if (item.IncomeCode != null) {
                    // Precedence works as follows. An explicit IncomeCode wins and clears the
                    // class type; otherwise an incomeClassification supplies both category and
                    // type; otherwise the code is null and the item's own
                    // EInvoiceIncomeClassTypeCode is copied.
                    simplyItem.IncomeCode = item.IncomeCode;
                    simplyItem.EInvoiceIncomeClassTypeCode = null;
                } else if (item.incomeClassification != null) {
                    simplyItem.IncomeCode = item.incomeClassification.classificationCategory;
                    simplyItem.EInvoiceIncomeClassTypeCode = item.incomeClassification.classificationType;
                } else {
                    simplyItem.IncomeCode = null;
                    simplyItem.EInvoiceIncomeClassTypeCode = item.EInvoiceIncomeClassTypeCode;
                }


                // Tax and withheld amounts
                simplyItem.withheldAmount = item.withheldAmount;
                // Withheld, stamp duty, fee and other tax amounts and categories are copied as
                // given, with no recalculation or check against the line totals.
                simplyItem.withheldPercentCategory = item.withheldPercentCategory;
                simplyItem.stampDutyAmount = item.stampDutyAmount;
                simplyItem.stampDutyPercentCategory = item.stampDutyPercentCategory;
                simplyItem.feesAmount = item.feesAmount;
                simplyItem.feesPercentCategory = item.feesPercentCategory;
                simplyItem.otherTaxesAmount = item.otherTaxesAmount;
                simplyItem.otherTaxesPercentCategory = item.otherTaxesPercentCategory;

                // Map Line Type
                if (item.RecType != null && !item.RecType.isEmpty()) {
                    // Uses the same parsing rule as the measurement unit: "2" gives 2, while "x"
                    // or " 2" give null, because parseInt does not trim.
                    try {
                        simplyItem.RecType = Integer.parseInt(item.RecType);
                    } catch (NumberFormatException e) {
                        simplyItem.RecType = null;
                    }
                } else {
                    simplyItem.RecType = null;
                }

                // Map additional tax line items if they exist
                if (item.taxLineItems != null && !item.taxLineItems.isEmpty()) {
                    // Built only for a non-empty source list, so an empty list in the input leaves
                    // taxLineItems unassigned. Only the three wht fields are carried over.
                    simplyItem.taxLineItems = new ArrayList<>();
                    for (TaxLineItem taxItem : item.taxLineItems) {
                        SimplyTaxLineItem simplyTaxItem = new SimplyTaxLineItem();
                        simplyTaxItem.whtAmount = taxItem.whtAmount;
                        simplyTaxItem.whtCat = taxItem.whtCat;
                        simplyTaxItem.whtType = taxItem.whtType;
                        simplyItem.taxLineItems.add(simplyTaxItem);
                    }
                }

                simplyInvoice.lstLineItem.add(simplyItem);
            }
        }

        if (genericInvoice.Summary != null) {
            // Totals are copied as given; nothing here derives them from the line items.
            simplyInvoice.Summary = new SimplySummary();
            simplyInvoice.Summary.totalNetValue = genericInvoice.Summary.totalNetValue;
            simplyInvoice.Summary.totalWithheldAmount = genericInvoice.Summary.totalWithheldAmount;
            simplyInvoice.Summary.totalFeesAmount = genericInvoice.Summary.totalFeesAmount;
            simplyInvoice.Summary.totalStampDutyAmount = genericInvoice.Summary.totalStampDutyAmount;
            simplyInvoice.Summary.totalVatAmount = genericInvoice.Summary.totalVatAmount;
            simplyInvoice.Summary.totalOtherTaxesAmount = genericInvoice.Summary.totalOtherTaxesAmount;
            simplyInvoice.Summary.totalDeductionsAmount = genericInvoice.Summary.totalDeductionsAmount;
            simplyInvoice.Summary.totalGrossValue = genericInvoice.Summary.totalGrossValue;

            simplyInvoice.Summary.totalAllowances = genericInvoice.Summary.totalAllowances;
            simplyInvoice.Summary.totalAllowancesWithoutLines = genericInvoice.Summary.totalAllowancesWithoutLines;
            simplyInvoice.Summary.totalCharges = genericInvoice.Summary.totalCharges;
            simplyInvoice.Summary.totalSpecialCharges = genericInvoice.Summary.totalSpecialCharges;
        }

        if (genericInvoice.VatAnalysis != null) {
            simplyInvoice.VatAnalysis = new ArrayList<>();
            for (VatAnalysis vatAnalysis : genericInvoice.VatAnalysis) {
                SimplyVatAnalysis simplyVatAnalysis = new SimplyVatAnalysis();
                // The source uses lower-case field names; each entry is copied one to one, in list
                // order.
                simplyVatAnalysis.Name = vatAnalysis.name;
                simplyVatAnalysis.Percentage = vatAnalysis.percentage;
                simplyVatAnalysis.VatAmount = vatAnalysis.vatAmount;
                simplyVatAnalysis.UnderlyingValue = vatAnalysis.underlyingValue;
                simplyInvoice.VatAnalysis.add(simplyVatAnalysis);
            }
        }

        simplyInvoice.SendMethod = genericInvoice.SendMethod;
        simplyInvoice.ShippingMethod = genericInvoice.ShippingMethod;
        simplyInvoice.Email = genericInvoice.Email;
        // Replaces the value chosen from the behavior earlier, so the returned flag always equals
        // the input's IsRetailInvoice. The behavior still governs quantities and measurement
        // units.
        simplyInvoice.IsRetailInvoice = genericInvoice.IsRetailInvoice;

        return simplyInvoice;
    }

    protected void mapCustomer(SimplyInvoice simplyInvoice, Invoice genericInvoice) {
        if (genericInvoice.Customer != null) {
            // A fresh customer object is created on each call, and its addresses go through
            // toSimplyAddress, so null addresses stay null.
            simplyInvoice.Customer = new SimplyCustomer();
            simplyInvoice.Customer.CustomerName = genericInvoice.Customer.CustomerName;
            simplyInvoice.Customer.CustomerActivity = genericInvoice.Customer.CustomerActivity;
            simplyInvoice.Customer.CustomerAddress = toSimplyAddress(genericInvoice.Customer.CustomerAddress);
            simplyInvoice.Customer.DeliveryAddress = toSimplyAddress(genericInvoice.Customer.DeliveryAddress);
            simplyInvoice.Customer.CustomerPhones = genericInvoice.Customer.CustomerPhones;
            simplyInvoice.Customer.CustomerEmails = genericInvoice.Customer.CustomerEmails;
            simplyInvoice.Customer.CustomerCurrency = genericInvoice.Customer.CustomerCurrency;

            // The VAT number is copied unchanged, even when empty; Simply113Mapper fills a
            // placeholder afterwards for retail invoices.
            simplyInvoice.Customer.CustomerVatNumber = genericInvoice.Customer.CustomerVatNumber;

            simplyInvoice.Customer.CustomerTaxAuthority = genericInvoice.Customer.CustomerTaxAuthority;
            simplyInvoice.Customer.CustomerBranch = genericInvoice.Customer.CustomerBranch;
        } else {
            // Set explicitly to null, so a missing customer always yields a null Customer.
            simplyInvoice.Customer = null;
        }
    }

    private SimplyAddress toSimplyAddress(Address address) {
        if (address == null) {
            return null;
        }
        // The arguments are positional, in the order country, country code, city, street, number,
        // postal. Any change in the SimplyAddress constructor's parameter order must be matched
        // here.
        return new SimplyAddress(
                address.Country,
                address.CountryCode,
                address.City,
                address.Street,
                address.Number,
                address.Postal
        );
    }
}
