/*
 * Turns a cart into a fiscal e-invoice, stores it locally as a pending sale and submits it to the
 * configured e-invoicing provider, then records the outcome. issueInvoice captures all inputs in
 * an InvoiceContext and hands them to a single background thread. That thread validates the
 * document type and customer, calls buildInvoice, and saves the sale, its items and the
 * incremented series number in one transaction. It then passes the result to sendToProvider and
 * handleProviderResponse, which end in success, pending, rejection rollback or duplicate recovery.
 * The public R2/R3 methods and onPreloadCompleted later act on sales that this flow left behind.
 */
package com.lanmerix.easycash.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.EInvoicingProviderFactory;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.models.Address;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.models.Issuer;
import com.lanmerix.easycash.fiscal.models.LineItem;
import com.lanmerix.easycash.fiscal.models.Payment;
import com.lanmerix.easycash.fiscal.models.Summary;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.models.SaleItem;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All database and network work for issuance, renumbering, manual marks and preload payment
 * submission runs on one single-thread executor. Those tasks therefore run one at a time in
 * submission order, and every listener callback they trigger is invoked on that background thread,
 * not the caller's thread.
 */
public class InvoiceManager {

    private static final int MAX_RETRIES = 3;

    private final Context context;
    private final AppDatabase db;
    private final SharedPreferences sharedPreferences;
    private final InvoiceManagerListener listener;
    /**
     * Because there is one worker, two issueInvoice calls on this instance can never read and
     * increment the same DocumentType.nextNumber at the same time.
     */
    private final ExecutorService executor;
    private final com.google.gson.Gson gson;

    /**
     * The executor is created per instance and nothing here shuts it down, so its thread lives as
     * long as the executor is reachable.
     */
    public InvoiceManager(Context context, AppDatabase db, SharedPreferences sharedPreferences, InvoiceManagerListener listener) {
        this.executor = Executors.newSingleThreadExecutor();
        this.gson = new com.google.gson.Gson();
        this.context = context;
        this.db = db;
        this.sharedPreferences = sharedPreferences;
        this.listener = listener;
    }

    public void issueInvoice(List<CartItem> cart, PaymentMethod paymentMethod, String comments, Double tipAmount,
                             int docTypeId, @Nullable Customer selectedCustomer, @Nullable CustomerBranch selectedBranch,
                             @Nullable String movePurpose, @Nullable String vehicleNumber,
                             @Nullable String transactionId, @Nullable String terminalId,
                             @Nullable String signature, int signatureAuthor,
                             @Nullable com.lanmerix.easycash.models.POSTransactionDetails posDetails,
                             String overrideMyDataPaymentCode) {
        // Delegates with no caller-supplied externalSystemId, receiving-note purpose 0 and no
        // "other" title, which the next overload treats as "not a receiving note".
        issueInvoice(cart, paymentMethod, comments, tipAmount, docTypeId, selectedCustomer, selectedBranch,
                movePurpose, vehicleNumber, transactionId, terminalId, signature, signatureAuthor, posDetails,
                overrideMyDataPaymentCode, null, 0, null);
    }

    /**
     * Variant that lets the caller provide a pre-generated externalSystemId.
     */
    public void issueInvoice(List<CartItem> cart, PaymentMethod paymentMethod, String comments, Double tipAmount,
                             int docTypeId, @Nullable Customer selectedCustomer, @Nullable CustomerBranch selectedBranch,
                             @Nullable String movePurpose, @Nullable String vehicleNumber,
                             @Nullable String transactionId, @Nullable String terminalId,
                             @Nullable String signature, int signatureAuthor,
                             @Nullable com.lanmerix.easycash.models.POSTransactionDetails posDetails,
                             String overrideMyDataPaymentCode,
                             @Nullable String externalSystemId) {
        // Passes 0 and null for the receiving-note fields so that buildInvoice skips
        // receivingNotePurpose for this call.
        issueInvoice(cart, paymentMethod, comments, tipAmount, docTypeId, selectedCustomer, selectedBranch,
                movePurpose, vehicleNumber, transactionId, terminalId, signature, signatureAuthor, posDetails,
                overrideMyDataPaymentCode, externalSystemId, 0, null);
    }

    /**
     * Receiving Notes variant — the receiving note purpose and the free-text
     * title for "other", emitted as MyDATA receivingNotePurpose. Other types
     * pass 0/null.
     */
    public void issueInvoice(List<CartItem> cart, PaymentMethod paymentMethod, String comments, Double tipAmount,
                             int docTypeId, @Nullable Customer selectedCustomer, @Nullable CustomerBranch selectedBranch,
                             @Nullable String movePurpose, @Nullable String vehicleNumber,
                             @Nullable String transactionId, @Nullable String terminalId,
                             @Nullable String signature, int signatureAuthor,
                             @Nullable com.lanmerix.easycash.models.POSTransactionDetails posDetails,
                             String overrideMyDataPaymentCode,
                             @Nullable String externalSystemId,
                             int receivingNotePurpose,
                             @Nullable String otherReceivingNotePurposeTitle) {
        // Passes null withholding category and percent, so neither buildInvoice nor
        // createPendingSale computes any withheld amount.
        issueInvoice(cart, paymentMethod, comments, tipAmount, docTypeId, selectedCustomer, selectedBranch,
                movePurpose, vehicleNumber, transactionId, terminalId, signature, signatureAuthor, posDetails,
                overrideMyDataPaymentCode, externalSystemId, receivingNotePurpose, otherReceivingNotePurposeTitle,
                null, null);
    }

    /**
     * Variant that applies a withholding tax (Κατηγορία Παρακράτησης): tax
     * type 1 on the pre-VAT net. The payable total is reduced by the withheld
     * amount.
     */
    public void issueInvoice(List<CartItem> cart, PaymentMethod paymentMethod, String comments, Double tipAmount,
                             int docTypeId, @Nullable Customer selectedCustomer, @Nullable CustomerBranch selectedBranch,
                             @Nullable String movePurpose, @Nullable String vehicleNumber,
                             @Nullable String transactionId, @Nullable String terminalId,
                             @Nullable String signature, int signatureAuthor,
                             @Nullable com.lanmerix.easycash.models.POSTransactionDetails posDetails,
                             String overrideMyDataPaymentCode,
                             @Nullable String externalSystemId,
                             int receivingNotePurpose,
                             @Nullable String otherReceivingNotePurposeTitle,
                             @Nullable String withholdingTaxCategory,
                             @Nullable Double withholdingTaxPercent) {
        // Snapshot of everything the background thread needs.
        final InvoiceContext ctx = new InvoiceContext(cart, paymentMethod, comments,
                tipAmount, docTypeId, selectedCustomer, selectedBranch, movePurpose, vehicleNumber,
                transactionId, terminalId, signature, signatureAuthor, posDetails,
                overrideMyDataPaymentCode, externalSystemId, receivingNotePurpose,
                otherReceivingNotePurposeTitle, withholdingTaxCategory, withholdingTaxPercent);

        // Everything below runs later on the executor thread, and issueInvoice itself returns at
        // once. Results arrive only through listener callbacks, and any exception thrown inside
        // ends in the catch at the bottom.
        executor.execute(() -> {
            try {
                // The document type supplies the code, series and nextNumber. The same instance is
                // incremented and saved inside the transaction below.
                DocumentType documentType = db.documentTypeDao().getById(ctx.docTypeId);
                if (documentType == null) {
                    listener.onInvoiceFailure(context.getString(R.string.msg_document_type_config_missing, ctx.docTypeId));
                    return;
                }

                // Stops before anything is built or saved, so no number is used up when a customer
                // is missing.
                if (!documentType.isRetailInvoice && ctx.selectedCustomer == null) {
                    // Non-retail documents require a customer.
                    listener.onCustomerSelectionRequired();
                    return;
                }

                // Prevent B2B self-invoices, excluding Delivery Notes (9.x) and Receiving Notes (10.x)
                String dtCode = documentType.code;
                // Uses the series prefix: "9.1" and "10.2" are exempt, "1.1" is checked, and
                // "90.1" is checked because it does not start with "9.".
                boolean isDeliveryOrReceiptNote = dtCode != null && (dtCode.startsWith("9.") || dtCode.startsWith("10."));
                // The non-empty afm condition means an unset company VAT number (stored default)
                // can only match an empty afm, and that case has already been excluded.
                if (!documentType.isRetailInvoice && !isDeliveryOrReceiptNote && ctx.selectedCustomer != null && ctx.selectedCustomer.afm != null && !ctx.selectedCustomer.afm.isEmpty()) {
                    String companyAfm = sharedPreferences.getString("company_vat_number", "");
                    if (ctx.selectedCustomer.afm.equals(companyAfm)) {
                        listener.onInvoiceFailure(context.getString(R.string.msg_self_invoice_not_allowed));
                        return;
                    }
                }

                // Build the invoice
                Invoice invoice = buildInvoice(ctx.cart, ctx.paymentMethod, ctx.comments, ctx.tips, documentType, ctx.selectedCustomer,
                                               ctx.selectedBranch, ctx.movePurpose, ctx.vehicleNumber,
                                               ctx.transactionId, ctx.terminalId, ctx.signature, ctx.signatureAuthor,
                                               ctx.posDetails, ctx.overrideMyDataPaymentCode, ctx.receivingNotePurpose,
                                               ctx.otherReceivingNotePurposeTitle,
                                               ctx.withholdingTaxCategory, ctx.withholdingTaxPercent);

                // Must run before the transaction: it fills invoice.externalSystemId, computes the
                // hash and JSON over the finished invoice, and copies invoice.InvoiceTypeNumber,
                // which buildInvoice took from the not-yet-incremented nextNumber.
                Sale pendingSale = createPendingSale(invoice, documentType, ctx);
                // The sale row, its item rows and the number increment are committed together. If
                // any step throws, none of them persists, and the exception reaches the catch
                // below with no number used up.
                db.runInTransaction(() -> {
                    long saleId = db.saleDao().insert(pendingSale);
                    // The generated row id is written back so that every later update, rollback
                    // and listener callback targets this row.
                    pendingSale.id = saleId;
                    saveSaleItems(saleId, documentType, ctx);
                    // The invoice already carries the old nextNumber, so the increment reserves
                    // it. For example, nextNumber 57 gives invoice number "57" and leaves 58 for
                    // the next document.
                    documentType.nextNumber++;
                    db.documentTypeDao().update(documentType);
                });

                // The new counter is pushed only after the commit, so a failed transaction never
                // pushes a number that was not stored.
                SyncRepository.pushDocumentTypeNumber(context, documentType);

                // attempt to send Live
                try {
                    sendToProvider(invoice, documentType, ctx, pendingSale, 0);
                } catch (Exception e) {
                    // The sale and its number are already stored, so it is reported as stored
                    // and left for a later provider sync instead of as an issuance failure.
                    Log.e("InvoiceManager", "Provider submission error after the sale was stored", e);
                    Sale stored = reloadSale(pendingSale);
                    if ("PENDING_PROVIDER_SYNC".equals(stored.syncStatusStr)) {
                        completeProviderOffline(pendingSale.id, e.getMessage());
                    } else {
                        listener.onInvoiceSuccess(stored);
                    }
                }

            } catch (Exception e) {
                // Database or build exceptions end here. The user sees the exception message, and
                // no provider call has been made.
                Log.e("InvoiceManager", "Critical error during invoice issuance", e);
                listener.onInvoiceFailure(context.getString(R.string.msg_invoice_issue_critical, e.getMessage()));
            }
        });
    }

    private Sale createPendingSale(Invoice invoice, DocumentType documentType, InvoiceContext ctx) {
        // The three totals come straight from the cart items, not from the invoice Summary that
        // the document behavior computed.
        double totalNetValue = ctx.cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum();
        double totalVatAmount = ctx.cart.stream().mapToDouble(CartItem::getVatAmount).sum();
        double totalGrossAmount = ctx.cart.stream().mapToDouble(CartItem::getTotalAmount).sum();

        // The local sale shows the same withholding-adjusted total as the
        // submission built in buildInvoice.
        double withheld = 0.0;
        if (ctx.withholdingTaxCategory != null && ctx.withholdingTaxPercent != null
                && ctx.withholdingTaxPercent > 0.0) {
            // Rounds to cents with Math.round. For net 100.00 at 20%: 100 × 20 / 100 × 100 = 2000,
            // which rounds to 2000, divided by 100 gives 20.00 withheld.
            withheld = Math.round(totalNetValue * ctx.withholdingTaxPercent / 100.0 * 100.0) / 100.0;
        }
        // Continuing the example, gross 124.00 minus 20.00 gives a payable total of 104.00, which
        // is stored in both totalAmount and totalGrossAmount below.
        double totalPayable = totalGrossAmount - withheld;

        // Make sure the invoice and the local entity carry an externalSystemId.
        if (invoice.externalSystemId == null || invoice.externalSystemId.isEmpty()) {
            invoice.externalSystemId = (ctx.externalSystemId != null && !ctx.externalSystemId.isEmpty())
                    ? ctx.externalSystemId : resolveExternalSystemId();
        }

        Sale sale = new Sale();
        // Mark, uid and QR start as empty strings and are filled only by updateSaleForSuccess,
        // updateSaleForAadePending or a manual R3 mark.
        sale.invoiceMark = "";
        sale.invoiceUid = "";
        sale.qrUrl = "";
        sale.timestamp = System.currentTimeMillis();
        sale.totalAmount = round(totalPayable);
        sale.totalNetValue = round(totalNetValue);
        sale.totalVatAmount = round(totalVatAmount);
        sale.totalGrossAmount = round(totalPayable);
        sale.paymentMethodName = ctx.paymentMethod != null ? ctx.paymentMethod.getName() : "";
        // Persist the payment behavior alongside the sale
        sale.paymentMethodBehavior = ctx.paymentMethod != null ? ctx.paymentMethod.getBehavior() : "";
        // Sale.paymentMethodCode = το ΤΕΛΙΚΟ code που στάλθηκε (override αν υπάρχει)
        String finalPaymentCode;
        // Only null counts as "no override", so an empty override string is stored as the payment
        // code instead of the payment method's own code.
        if (ctx.overrideMyDataPaymentCode != null) {
            finalPaymentCode = ctx.overrideMyDataPaymentCode;
        } else if (ctx.paymentMethod != null) {
            finalPaymentCode = ctx.paymentMethod.getMydataPaymentCode();
        } else {
            finalPaymentCode = "";
        }
        sale.paymentMethodCode = finalPaymentCode;
        sale.documentTypeCode = documentType != null ? documentType.code : "";
        sale.documentTypeName = documentType != null ? documentType.name : "";
        sale.documentTypeSeries = invoice.InvoiceTypeSeries;
        sale.documentNumber = invoice.InvoiceTypeNumber;
        sale.customerId = ctx.selectedCustomer != null ? ctx.selectedCustomer.id : null;
        sale.customerBranchId = ctx.selectedBranch != null ? ctx.selectedBranch.id : null;
        sale.comments = ctx.comments;
        sale.status = "NORMAL";
        // A null tip is stored as 0.0 so the column always has a number.
        sale.tipAmount = ctx.tips != null ? ctx.tips : 0.0;
        sale.movePurpose = ctx.movePurpose;
        sale.vehicleNumber = ctx.vehicleNumber;
        sale.receivingNotePurpose = ctx.receivingNotePurpose;
        sale.withholdingTaxCategory = ctx.withholdingTaxCategory;
        sale.withholdingTaxPercent = ctx.withholdingTaxPercent;
        // Stored as null instead of 0 when there is no withholding, so "no withholding" and "zero
        // withheld" are told apart by null.
        sale.withheldAmount = withheld > 0 ? withheld : null;
        if (ctx.posDetails != null) {
            // The POS details are kept as JSON so that storeParochosPreloadMapping can read them
            // again when no InvoiceContext exists (R2 and live-lookup paths).
            sale.providerDetailsJson = gson.toJson(ctx.posDetails);
        }
        // tag με τον τρέχοντα εργαζόμενο
        if (com.lanmerix.easycash.utils.SessionManager.getInstance().getCurrentUser() != null) {
            sale.userId = com.lanmerix.easycash.utils.SessionManager.getInstance().getCurrentUser().getId();
        }
        // Every new sale starts in PENDING_PROVIDER_SYNC. handleProviderResponse and the duplicate
        // and rollback paths move it on from here.
        sale.syncStatusStr = "PENDING_PROVIDER_SYNC";
        sale.transactionFailureStatus = 0;
        sale.createdAtTimestamp = System.currentTimeMillis();
        sale.externalSystemId = invoice.externalSystemId;
        // The hash covers the serialized invoice as it stands now, after externalSystemId is
        // filled in. handleDuplicateInvoice compares this value with other local sales that share
        // the same series and number.
        sale.localHash = calculateLocalHash(invoice);
        // Keeps the full neutral Invoice so that resolveDuplicateByAdvancingNumber can rebuild and
        // resend it without the cart.
        sale.invoicePayloadJson = gson.toJson(invoice);
        return sale;
    }

    /**
     * Fallback source for externalSystemId. Priority:
     * (1) Parochos preload id — consumed exactly once, (2) fresh UUID for
     * every other case.
     */
    private String resolveExternalSystemId() {
        // Reads the private "parochos_auth" preferences, where a preload id may have been left for
        // the next issued invoice.
        android.content.SharedPreferences parochosPrefs =
                context.getSharedPreferences("parochos_auth", android.content.Context.MODE_PRIVATE);
        String preloadExtId = parochosPrefs.getString("parochos_current_ext_sys_id", null);
        if (preloadExtId != null && !preloadExtId.isEmpty()) {
            // Consume exactly once so it is never reused by a later transaction.
            parochosPrefs.edit().remove("parochos_current_ext_sys_id").apply();
            return preloadExtId;
        }
        // A random UUID when no preload id is waiting, so every such sale gets its own id.
        return UUID.randomUUID().toString();
    }

    private void saveSaleItems(long saleId, DocumentType documentType, InvoiceContext ctx) {
        com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior behavior =
                com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry.get(documentType.code);
        List<SaleItem> saleItems = new ArrayList<>();
        // Runs inside the issueInvoice transaction, so an exception for any item (for example a
        // null department) rolls back the sale and the number increment as well.
        for (CartItem cartItem : ctx.cart) {
            SaleItem saleItem = new SaleItem();
            saleItem.saleId = saleId;
            saleItem.name = behavior != null ? behavior.getInvoiceLineDescription(cartItem) : cartItem.getName();
            saleItem.quantity = cartItem.getQuantity();
            saleItem.price = cartItem.getNetTotalAmount(); // pre-VAT line total
            // Item rows keep both the unit price and the pre-VAT line total, so the line can be
            // shown again without recomputing the discount.
            saleItem.unitPrice = cartItem.getUnitPrice();
            saleItem.discountPercentage = cartItem.getDiscountPercentage();
            saleItem.vatPercentage = cartItem.getVatPercentage();
            saleItem.vatAmount = cartItem.getVatAmount();
            saleItem.mydataVatCategoryId = cartItem.getMydataVatCategoryId();
            saleItem.notes = cartItem.getNotes();
            saleItem.departmentId = cartItem.getDepartment().getId();
            // A null other-taxes amount is stored as 0.0 instead of null.
            saleItem.otherTaxesAmount = cartItem.getOtherTaxesAmount() != null ? cartItem.getOtherTaxesAmount().doubleValue() : 0.0;
            saleItems.add(saleItem);
        }
        // Inserts all items in one call after the loop, so a failure partway through the cart
        // writes no item rows.
        db.saleDao().insertAll(saleItems);
    }

    private void sendToProvider(Invoice invoice, DocumentType documentType, InvoiceContext ctx, Sale pendingSale, int retryCount) {
        long startTime = System.currentTimeMillis();
        LogHelper.d("InvoiceManager", "sendToProvider start at " + startTime);

        // Provider and environment are read again on every send, so a settings change affects
        // retries and R2 resends made after it.
        String provider = sharedPreferences.getString("einvoicing_provider", "");
        String environment = sharedPreferences.getString("einvoicing_environment", "DEMO");

        // Εξασφάλιση συμβατότητας με προηγούμενα ονόματα αποθήκευσης
        if ("SIMPLYPOS".equalsIgnoreCase(provider)) {
            // Maps the stored SIMPLYPOS value onto SIMPLY, so settings saved under that name still
            // select the same URL, mapper and provider.
            provider = "SIMPLY";
        }

        // Stays empty for any provider name not listed below, and the check further down turns
        // that into an unconfigured-provider failure unless the provider is VIVA.
        String baseUrl = "";
        if ("SIMPLY".equalsIgnoreCase(provider)) {
            baseUrl = "PRODUCTION".equalsIgnoreCase(environment)
                    ? ConfigProvider.getBySlug(context, "provider_url", "simply_base_url", R.string.simply_base_url)
                    : ConfigProvider.getBySlug(context, "provider_url", "simply_base_url_demo", R.string.simply_base_url_demo);
        } else if ("FISCALSIGN".equalsIgnoreCase(provider)) {
            baseUrl = "PRODUCTION".equalsIgnoreCase(environment)
                    ? ConfigProvider.getBySlug(context, "provider_url", "fiscalsign_base_url", R.string.fiscalsign_base_url)
                    : ConfigProvider.getBySlug(context, "provider_url", "fiscalsign_base_url_demo", R.string.fiscalsign_base_url_demo);
        } else if ("PAROCHOS".equalsIgnoreCase(provider)) {
            baseUrl = "PRODUCTION".equalsIgnoreCase(environment)
                    ? ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url", R.string.parochos_account_url)
                    : ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
        }

        ProviderCredentials credentials;
        // VIVA is the only provider sent with all-empty credentials, and it skips the base-URL
        // check completely.
        if ("VIVA".equalsIgnoreCase(provider)) {
            credentials = new ProviderCredentials("", "", "", "");
        } else {
            if (baseUrl.isEmpty()) {
                // The sale stays PENDING_PROVIDER_SYNC with failure status 1 and a "Provider:"
                // note, but the listener gets a failure and not the offline-success callback.
                updateSaleStatus(pendingSale.id, "PENDING_PROVIDER_SYNC", 1, "Provider not configured");
                listener.onInvoiceFailure("Could not determine provider URL for provider: " + provider + " and environment: " + environment);
                return;
            }
            String apiKey = sharedPreferences.getString("einvoicing_api_key", "");
            String username = sharedPreferences.getString("einvoicing_username", "");
            String password = sharedPreferences.getString("einvoicing_password", "");
            credentials = new ProviderCredentials(apiKey, baseUrl, username, password);
        }

        EInvoicingProvider providerInstance = EInvoicingProviderFactory.getProvider(provider);
        if (providerInstance == null) {
            // An unknown provider marks the sale SYNC_ERROR with failure status 0, a combination
            // no other path here produces.
            updateSaleStatus(pendingSale.id, "SYNC_ERROR", 0, "Provider not found");
            listener.onInvoiceFailure(context.getString(R.string.msg_einvoicing_provider_missing));
            return;
        }

        // Map the Neutral Invoice to the Provider-specific Payload before dispatch
        Object sendPayload = invoice;
        if ("SIMPLY".equalsIgnoreCase(provider)) {
            sendPayload = com.lanmerix.easycash.fiscal.simply.invoice.SimplyInvoiceMapper.toSimplyInvoice(invoice);
        } else if ("FISCALSIGN".equalsIgnoreCase(provider)) {
            sendPayload = com.lanmerix.easycash.fiscal.fiscalsign.FiscalSignInvoiceMapper.toFiscalSignInvoice(invoice);
        } else if ("PAROCHOS".equalsIgnoreCase(provider)) {
            sendPayload = com.lanmerix.easycash.fiscal.parochos.ParochosInvoiceMapper.toParochosSource(invoice);
        }

        if (sendPayload != null) {
            com.google.gson.Gson prettyGson = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
            LogHelper.d("InvoiceManager", "Final Provider Invoice Payload: \n" + prettyGson.toJson(sendPayload));
        }

        // An unreachable provider is not sent to at all. The sale stays pending and the listener
        // gets a success callback with the stored sale.
        if (!providerInstance.isProviderReachable(credentials, context)) {
            completeProviderOffline(pendingSale.id, "Provider unreachable");
            return;
        }

        // A blocking network call on the executor thread. The invoice's externalSystemId is passed
        // separately, so the provider can track the same invoice across resends.
        JsonObject response = providerInstance.sendInvoice(sendPayload, credentials, context, invoice.externalSystemId);
        handleProviderResponse(response, documentType, invoice, ctx, pendingSale, retryCount);

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        LogHelper.d("InvoiceManager", "sendToProvider finished at " + endTime + ", duration=" + duration + "ms");
    }

    /**
     * The failure status comes from the provider implementation, while mark, uid, QR and ids are
     * read from fixed JSON paths that all providers are expected to fill.
     */
    private void handleProviderResponse(JsonObject response, DocumentType documentType, Invoice invoice, InvoiceContext ctx, Sale pendingSale, int retryCount) {
        // A null response is treated like an unreachable provider: the sale stays pending and the
        // listener is told about a success, not a failure.
        if (response == null) {
            completeProviderOffline(pendingSale.id, "Provider response null");
            return;
        }

        String provider = sharedPreferences.getString("einvoicing_provider", "");
        if ("SIMPLYPOS".equalsIgnoreCase(provider)) {
            provider = "SIMPLY";
        }
        // The provider is resolved from preferences again, not passed in from sendToProvider. If
        // it is null, the default below treats the response as provider-offline.
        EInvoicingProvider providerInstance = EInvoicingProviderFactory.getProvider(provider);

        // Codes used below: 0 synced, 2 provider accepted but AADE offline, 3 duplicate number.
        // Any other value is classified further from errorCode and message.
        int failStatus = 1; // Default: provider offline
        if (providerInstance != null) {
            failStatus = providerInstance.getTransactionFailureStatus(response);
        }

        // "N/A" is the mark a sale gets when the provider returns none, and hasRealMark and
        // storeParochosPreloadMapping both treat it as "no mark".
        String invoiceMark = "N/A";
        String invoiceUid = null;
        String processId = null;
        String qrUrl = "";
        String providerMessage = "";

        if (response.has("processId")) {
            processId = response.get("processId").getAsString();
        }

        // A provider-assigned externalSystemId replaces the local one at once, before any branch
        // below. Both the rejection rollback and the Parochos live lookup then use the provider's
        // id.
        if (response.has("externalSystemId")) {
            String extSysId = response.get("externalSystemId").getAsString();
            if (pendingSale != null) {
                pendingSale.externalSystemId = extSysId;
                db.saleDao().update(pendingSale);
            }
        }

        // Expected shape: payload.data.invoiceMark / invoiceUid, with an optional
        // payload.mydataResponse XML string. A payload that is not an object leaves every default
        // in place.
        if (response.has("payload")) {
            JsonElement payloadElement = response.get("payload");
            if (payloadElement.isJsonObject()) {
                JsonObject payload = payloadElement.getAsJsonObject();
                if (payload.has("data") && payload.get("data").isJsonObject()) {
                    JsonObject data = payload.get("data").getAsJsonObject();
                    if (data.has("statusCode")) {
                        data.get("statusCode").getAsString();
                    }
                    if (data.has("invoiceMark") && !data.get("invoiceMark").isJsonNull()) invoiceMark = data.get("invoiceMark").getAsString();
                    if (data.has("invoiceUid") && !data.get("invoiceUid").isJsonNull()) invoiceUid = data.get("invoiceUid").getAsString();

                    // The XML is the only source of the QR URL, and it supplies the uid only when
                    // data had none. parseValueFromXml returns null when a tag is missing, so
                    // qrUrl can end up null here.
                    if (payload.has("mydataResponse") && payload.get("mydataResponse").isJsonPrimitive()) {
                        String mydataResponseXml = payload.get("mydataResponse").getAsString();
                        qrUrl = parseValueFromXml(mydataResponseXml, "qrUrl");
                        if (invoiceUid == null) {
                            invoiceUid = parseValueFromXml(mydataResponseXml, "invoiceUid");
                        }
                    }
                }
            }
        }

        if (response.has("message")) {
            providerMessage = response.get("message").getAsString();
        }

        // Checked before failStatus, so an explicit rejected:true always rolls the sale back,
        // whatever status code the provider implementation returned.
        boolean rejected = response.has("rejected")
                && response.get("rejected").isJsonPrimitive()
                && response.get("rejected").getAsBoolean();
        if (rejected) {
            // A rejection is rolled back instead of being left as PENDING_PROVIDER_SYNC.
            String errorCode = response.has("errorCode") ? response.get("errorCode").getAsString() : "";
            String errorCategory = response.has("errorCategory") ? response.get("errorCategory").getAsString() : "";
            rollbackRejectedSale(pendingSale, errorCode, errorCategory, providerMessage);
            return;
        }

        if (failStatus == 0) { // Success / Synced
            updateSaleForSuccess(pendingSale, invoiceMark, invoiceUid, processId, qrUrl, documentType, ctx, failStatus);
            // The sale is read again so the listener sees the row exactly as stored, including
            // fields written by updateSaleForSuccess.
            listener.onInvoiceSuccess(reloadSale(pendingSale));
        } else if (failStatus == 2) { // AADE Offline scenario
            updateSaleForAadePending(pendingSale, invoiceMark, invoiceUid, processId, qrUrl, documentType, ctx, providerMessage);
            LogHelper.i("InvoiceManager", "AADE offline for sale " + pendingSale.id + ", status = PENDING_AADE_MARK");
            // Passes the in-memory sale, which updateSaleForAadePending has already updated,
            // instead of reading it again from the database.
            listener.onInvoiceSuccess(pendingSale);
        } else if (failStatus == 3) { // duplicate / occupied number
            handleDuplicateInvoice(response, documentType, invoice, ctx, pendingSale);
        } else {
            // Classify the failure: duplicate, data rejection or technical error.
            String errorCode = response.has("errorCode") ? response.get("errorCode").getAsString() : null;
            String errorCategory = response.has("errorCategory") ? response.get("errorCategory").getAsString() : null;
            // The duplicate check comes first, so a response that matches both classifiers is
            // recovered as a duplicate and not deleted as a rejection.
            if (DuplicateErrorClassifier.isDuplicate(errorCode, providerMessage)) {
                handleDuplicateInvoice(response, documentType, invoice, ctx, pendingSale);
            } else if (ProviderRejectionClassifier.isDataRejection(errorCode, errorCategory)) {
                rollbackRejectedSale(pendingSale, errorCode, errorCategory, providerMessage);
            } else {
                // Technical / connectivity error (or any other failure):
                // keep the sale pending provider sync.
                completeProviderOffline(pendingSale.id, providerMessage);
            }
        }
    }

    /**
     * Rolls back a locally-issued but rejected invoice by deleting the sale.
     *
     * <p>If the rejected number is still the very tail of its series the
     * number is returned to the sequence; otherwise the gap is kept.
     */
    private void rollbackRejectedSale(Sale sale, String errorCode, String errorCategory, String providerMessage) {
        // Id and number are read before deletion, because the sale row is gone afterwards and the
        // series rewind and listener still need them.
        long saleId = sale.id;
        String number = sale.documentNumber;

        // A failed delete is only logged. The number release below still runs, so a sale row can
        // remain while its number is handed out again.
        try {
            db.saleDao().deleteItemsForSale(saleId);
            db.saleDao().deleteSale(saleId);
        } catch (Exception e) {
            Log.e("InvoiceManager", "Could not delete rejected sale " + saleId, e);
        }

        boolean numberReleased = false;
        // The number goes back only if nothing was issued after it. Sale "42" with live nextNumber
        // 43 rewinds the counter to 42. With nextNumber 45 the counter is left alone, and 42 stays
        // a gap in the series.
        if (number != null) {
            try {
                int issuedNumber = Integer.parseInt(number.trim());
                // Loads the document type again by code, so the check sees increments made by any
                // issuance that committed after this sale.
                DocumentType live = db.documentTypeDao().getByCode(sale.documentTypeCode);
                if (live != null && live.nextNumber == issuedNumber + 1) {
                    live.nextNumber = issuedNumber;
                    db.documentTypeDao().update(live);
                    // The rewound counter is pushed the same way as an increment, so the remote
                    // copy follows the release.
                    com.lanmerix.easycash.repositories.SyncRepository.pushDocumentTypeNumber(context, live);
                    numberReleased = true;
                }
            } catch (NumberFormatException e) {
                // non-numeric number — never rewind a sequence for it
            }
        }

        LogHelper.i("InvoiceManager", "Rejected invoice for sale " + saleId
                + " (number=" + number + ", errorCode=" + errorCode
                + ", category=" + errorCategory + ", numberReleased=" + numberReleased + "): " + providerMessage);
        // The listener learns whether the number was released, so it can tell the user whether the
        // next invoice will reuse it.
        listener.onInvoiceRejected(providerMessage, sale.externalSystemId, numberReleased);
    }

    /**
     * Handles a duplicate-invoice response.
     *
     * A live Parochos lookup of the existing invoice is tried first; the local
     * recovery below is the fallback: R1 reuse an existing mark, R2 offer the
     * next number, R3 manual mark entry.
     */
    private void handleDuplicateInvoice(JsonObject response, DocumentType documentType, Invoice invoice, InvoiceContext ctx, Sale pendingSale) {
        // A response built by resumeLiveLookup has neither field, so both are empty and
        // markDuplicate adds no comment text.
        String errorCode = response.has("errorCode") ? response.get("errorCode").getAsString() : "";
        String message = response.has("message") ? response.get("message").getAsString() : "";
        LogHelper.i("InvoiceManager", "Duplicate invoice for sale " + pendingSale.id
                + ", errorCode=" + errorCode + ", number=" + pendingSale.documentNumber);

        // Live Parochos lookup, if the listener starts one.
        boolean liveLookupConfigured =
                "PAROCHOS".equalsIgnoreCase(sharedPreferences.getString("einvoicing_provider", ""))
                && listener.beginLiveLookup(pendingSale);
        // The status check keeps a resumed lookup from writing the same status again. The sale
        // then carries failure status 3 while the lookup runs.
        if (liveLookupConfigured && !"LIVE_PAROCHOS_LOOKUP".equals(pendingSale.syncStatusStr)) {
            pendingSale.syncStatusStr = "LIVE_PAROCHOS_LOOKUP";
            pendingSale.transactionFailureStatus = 3;
            db.saleDao().update(pendingSale);
        }
        try {
            // The provider fetch is passed as a lambda together with the flag. A non-null result
            // counts as the already issued invoice, and an IOException counts as "offline, cannot
            // decide".
            com.google.gson.JsonObject live =
                    com.lanmerix.easycash.logic.LiveSaleRecovery.lookup(
                            () -> tryFetchExistingInvoice(pendingSale), liveLookupConfigured);
            // Missing mark, uid or QR fields become empty strings. The kept providerProcessId is
            // the sale's own, since the lookup result has no process id.
            if (live != null) {
                String liveMark = live.has("invoiceMark") ? live.get("invoiceMark").getAsString() : "";
                String liveUid = live.has("invoiceUid") ? live.get("invoiceUid").getAsString() : "";
                String liveQr = live.has("qrUrl") ? live.get("qrUrl").getAsString() : "";
                LogHelper.i("InvoiceManager", "R1: recovered existing invoice " + liveMark
                        + " for sale " + pendingSale.id);
                // ctx can be null here when the call came from resumeLiveLookup or an R2 resend.
                // updateSaleForSuccess then falls back to values stored on the sale for the
                // credit-balance step.
                updateSaleForSuccess(pendingSale, liveMark, liveUid, pendingSale.providerProcessId,
                        liveQr, documentType, ctx, 0);
                listener.onInvoiceSuccess(reloadSale(pendingSale));
                return;
            }
        } catch (java.io.IOException offline) {
            // Unable to verify while offline. Keep the draft un-duplicated
            // instead of marking it duplicate from the provider's response alone.
            listener.onLookupPending(pendingSale.id);
            return;
        }

        // Other local sales already using this series+number.
        String series = pendingSale.documentTypeSeries != null ? pendingSale.documentTypeSeries : "";
        // The pending sale's own id is passed in along with series and number, so the search is
        // for other local rows that claim the same document number.
        java.util.List<Sale> occupants =
                db.saleDao().findSalesBySeriesAndNumber(series, pendingSale.documentNumber, pendingSale.id);

        // R1: an occupant with the SAME content means this invoice was already
        // submitted; reuse its MARK.
        Sale sameContent = null;
        Sale differentContent = null;
        // Keeps the first occupant with an identical hash and the first one with any other hash.
        // For example, occupants [A same, B other, C same] give sameContent A and differentContent
        // B.
        for (Sale s : occupants) {
            if (s.localHash != null && s.localHash.equals(pendingSale.localHash)) {
                if (sameContent == null) {
                    sameContent = s;
                }
                continue;
            }
            if (differentContent == null) {
                differentContent = s;
            }
        }

        // A same-content occupant with no usable mark (empty or "N/A") does not count, and the
        // flow goes on to duplicate marking.
        if (sameContent != null && hasRealMark(sameContent)) {
            LogHelper.i("InvoiceManager", "R1 (local): reusing mark " + sameContent.invoiceMark
                    + " from sale " + sameContent.id);
            // The pending sale takes over the mark, uid, process id and QR of the earlier
            // submission, with failure status 0, so the same invoice is not counted as two.
            updateSaleForSuccess(pendingSale, sameContent.invoiceMark, sameContent.invoiceUid,
                    sameContent.providerProcessId, sameContent.qrUrl, documentType, ctx, 0);
            listener.onInvoiceSuccess(reloadSale(pendingSale));
            return;
        }

        // No usable mark locally: keep the duplicate visible outside the
        // normal draft lane.
        markDuplicate(pendingSale, message);

        // R2 (auto-advance) when another local sale owns the number,
        // otherwise R3 (manual MARK fallback).
        boolean numberOwnedByOther = differentContent != null;
        // markDuplicate has already stored DUPLICATE_INVOICE by this point. This flag only tells
        // the listener whether another local sale is known to own the number (R2) or the owner is
        // unknown (R3).
        if (numberOwnedByOther) {
            LogHelper.i("InvoiceManager", "R2: number " + pendingSale.documentNumber
                    + " belongs to sale " + differentContent.id + ", offering next number");
        } else {
            LogHelper.i("InvoiceManager", "R3: ownership of number " + pendingSale.documentNumber
                    + " unknown");
        }
        // The offered number is the series' current nextNumber, the same value
        // resolveDuplicateByAdvancingNumber would assign if the user accepts.
        listener.onDuplicateNumberConflict(reloadSale(pendingSale),
                String.valueOf(documentType.nextNumber), numberOwnedByOther);
    }

    /**
     * Empty, null and "N/A" all mean "no mark". "N/A" is the default handleProviderResponse uses
     * when the provider returns none.
     */
    private boolean hasRealMark(Sale sale) {
        return sale != null && sale.invoiceMark != null
                && !sale.invoiceMark.isEmpty() && !"N/A".equals(sale.invoiceMark);
    }

    /**
     * Starts the live Parochos lookup again for a sale marked duplicate.
     */
    public void resumeLiveLookup(com.lanmerix.easycash.models.Sale sale) {
        // Runs on the calling thread, not the executor, so the live fetch and database work here
        // block the caller until handleDuplicateInvoice returns.
        String provider = sharedPreferences.getString("einvoicing_provider", "");
        if (!"PAROCHOS".equalsIgnoreCase(provider)) {
            listener.onLookupPending(sale.id);
            return;
        }
        com.lanmerix.easycash.models.DocumentType type =
                db.documentTypeDao().getByCode(sale.documentTypeCode);
        if (type == null) {
            listener.onLookupPending(sale.id);
            return;
        }
        // The empty response object lets handleDuplicateInvoice run without a provider reply.
        // Invoice and context are null, and the only non-null input the recovery path needs is the
        // sale.
        com.google.gson.JsonObject synthetic = new com.google.gson.JsonObject();
        handleDuplicateInvoice(synthetic, type, null, null, sale);
    }

    private com.google.gson.JsonObject tryFetchExistingInvoice(Sale pendingSale) throws java.io.IOException {
        // Use externalSystemId if we have it
        if (pendingSale.externalSystemId != null && !pendingSale.externalSystemId.isEmpty()) {
            String provider = sharedPreferences.getString("einvoicing_provider", "");
            if ("SIMPLYPOS".equalsIgnoreCase(provider)) provider = "SIMPLY";

            EInvoicingProvider providerInstance = EInvoicingProviderFactory.getProvider(provider);
            if (providerInstance == null) return null;

            ProviderCredentials credentials = buildCredentials(provider);
            // Missing credentials are thrown as IOException, so the caller treats them like being
            // offline (lookup pending) and does not mark the sale duplicate.
            if (credentials == null) {
                throw new java.io.IOException("Missing lookup credentials");
            }
            
            return providerInstance.fetchInvoiceByExternalId(pendingSale.externalSystemId, credentials, context);
        }
        return null;
    }

    /**
     * Marks the sale as a duplicate invoice, appending the provider message
     * to its comments.
     */
    private void markDuplicate(Sale pendingSale, String message) {
        // Failure status 3 together with DUPLICATE_INVOICE moves the sale out of the
        // PENDING_PROVIDER_SYNC status used for ordinary pending sales.
        pendingSale.syncStatusStr = "DUPLICATE_INVOICE";
        pendingSale.transactionFailureStatus = 3; // FAIL_DUPLICATE
        if (message != null && !message.isEmpty()) {
            // Appends to existing comments. "Table 4" becomes "Table 4 | Duplicate: <message>",
            // and a null comment becomes just "Duplicate: <message>".
            pendingSale.comments = (pendingSale.comments != null ? pendingSale.comments + " | " : "")
                    + "Duplicate: " + message;
        }
        db.saleDao().update(pendingSale);
    }

    /**
     * R2 — advances the document number and re-issues the invoice.
     *
     * The stored {@link Invoice} payload is reused with the new number and a NEW
     * {@code externalSystemId}.
     */
    public void resolveDuplicateByAdvancingNumber(long saleId) {
        // Queued on the executor, so it runs only after any issuance already in progress and
        // cannot take the same nextNumber at the same time.
        executor.execute(() -> {
            try {
                Sale sale = db.saleDao().getSaleById(saleId);
                if (sale == null) {
                    listener.onInvoiceFailure(context.getString(R.string.msg_sale_not_found));
                    return;
                }
                DocumentType documentType = db.documentTypeDao().getByCode(sale.documentTypeCode);
                if (documentType == null) {
                    listener.onInvoiceFailure(context.getString(R.string.fmt_not_found, "ο τύπος παραστατικού"));
                    return;
                }

                // Works only for sales whose invoicePayloadJson was stored by createPendingSale.
                // An empty payload or one that cannot be parsed ends in a failure callback before
                // any number is used.
                Invoice invoice = parseStoredInvoice(sale);
                if (invoice == null) {
                    listener.onInvoiceFailure(context.getString(R.string.msg_stored_invoice_not_found));
                    return;
                }

                // The current counter becomes the new number, and the counter is advanced below.
                // With nextNumber 57 the sale becomes "57" and the counter 58.
                String newNumber = String.valueOf(documentType.nextNumber);
                // A new UUID, not the old id, so the provider sees the resend as a new submission
                // and not another copy of the rejected one.
                String newExternalId = java.util.UUID.randomUUID().toString();

                invoice.InvoiceTypeNumber = newNumber;
                invoice.externalSystemId = newExternalId;

                sale.documentNumber = newNumber;
                sale.externalSystemId = newExternalId;
                // Recompute the fingerprint hash after the number changed.
                sale.localHash = calculateLocalHash(invoice);
                sale.invoicePayloadJson = gson.toJson(invoice);
                sale.syncStatusStr = "PENDING_PROVIDER_SYNC";
                // Marked pending with failure status 1 before the send, so a crash during
                // sendToProvider leaves the sale in the ordinary pending state.
                sale.transactionFailureStatus = 1;
                sale.qrUrl = "";
                db.saleDao().update(sale);

                // The sale update and this counter increment are separate writes, not one
                // transaction as in issueInvoice.
                documentType.nextNumber++;
                db.documentTypeDao().update(documentType);
                SyncRepository.pushDocumentTypeNumber(context, documentType);

                LogHelper.i("InvoiceManager", "R2: sale " + sale.id + " renumbered to " + newNumber);
                // ctx is null, so the credit-balance and preload steps in the success handlers use
                // values stored on the sale instead of cart data.
                sendToProvider(invoice, documentType, null, sale, 0);
            } catch (Exception e) {
                Log.e("InvoiceManager", "resolveDuplicateByAdvancingNumber failed", e);
                listener.onInvoiceFailure(context.getString(R.string.msg_reissue_error, e.getMessage()));
            }
        });
    }

    /**
     * R3 — attaches a MANUALLY entered MARK and closes the sale locally.
     *
     * The entered MARK is written to {@code invoiceMark} + {@code qrUrl}
     * and the sale is closed as a success ({@code ONLINE_SUCCESS}) WITHOUT
     * contacting the provider — nothing is re-sent and no new number
     * is consumed. Every manual entry is logged.
     */
    public void resolveDuplicateWithMark(long saleId, String markText) {
        // Closes the sale locally without any provider call, so correctness depends wholly on the
        // mark the user typed.
        executor.execute(() -> {
            try {
                Sale sale = db.saleDao().getSaleById(saleId);
                if (sale == null) {
                    listener.onInvoiceFailure(context.getString(R.string.msg_sale_not_found));
                    return;
                }

                long markValue;
                try {
                    // Null input becomes "" and fails to parse. Surrounding spaces are trimmed,
                    // and "000123" is accepted and stored as "123".
                    markValue = Long.parseLong(markText != null ? markText.trim() : "");
                } catch (NumberFormatException e) {
                    listener.onInvoiceFailure(context.getString(R.string.msg_manual_mark_invalid));
                    return;
                }
                // Zero and negative marks are rejected with the same message as input that is not
                // a number.
                if (markValue <= 0) {
                    listener.onInvoiceFailure(context.getString(R.string.msg_manual_mark_invalid));
                    return;
                }

                sale.invoiceMark = String.valueOf(markValue);
                // The QR URL is built from the normalized numeric mark, so it matches the stored
                // invoiceMark exactly.
                sale.qrUrl = "https://www.aade.gr/MyData/qr?MARK=" + markValue;
                sale.transactionFailureStatus = 0;
                sale.syncStatusStr = "ONLINE_SUCCESS";
                sale.syncStatus = 1;
                sale.syncedAtTimestamp = System.currentTimeMillis();
                db.saleDao().update(sale);
                // Pushed to the remote side at once. Unlike updateSaleForSuccess, no retry is
                // scheduled and the customer balance is not changed.
                SyncRepository.pushSale(context, sale.id);

                LogHelper.i("InvoiceManager", "R3: manual mark " + markValue
                        + " stored for sale " + sale.id);
                listener.onInvoiceSuccess(reloadSale(sale));
            } catch (Exception e) {
                Log.e("InvoiceManager", "resolveDuplicateWithMark failed", e);
                listener.onInvoiceFailure(context.getString(R.string.msg_manual_mark_error, e.getMessage()));
            }
        });
    }

    /** Rebuilds the provider {@link Invoice} from the stored payload; {@code null} on failure. */
    private Invoice parseStoredInvoice(Sale sale) {
        // A missing or empty payload returns null without logging, and only a parse exception is
        // logged.
        if (sale.invoicePayloadJson == null || sale.invoicePayloadJson.isEmpty()) {
            return null;
        }
        try {
            // A new Gson instance is created here instead of using the shared field.
            return new com.google.gson.Gson().fromJson(sale.invoicePayloadJson, Invoice.class);
        } catch (Exception e) {
            Log.e("InvoiceManager", "parseStoredInvoice failed", e);
            return null;
        }
    }

    /**
     * Builds the credentials for a provider from the current SharedPreferences.
     * Returns {@code null} when the provider endpoint is not configured.
     */
    private ProviderCredentials buildCredentials(String provider) {
        // Picks the URL the same way sendToProvider does. Unlike sendToProvider, it has no VIVA
        // branch, so VIVA and unknown providers get null here.
        String environment = sharedPreferences.getString("einvoicing_environment", "DEMO");
        String baseUrl = "";
        if ("SIMPLY".equalsIgnoreCase(provider)) {
            baseUrl = "PRODUCTION".equalsIgnoreCase(environment)
                    ? ConfigProvider.getBySlug(context, "provider_url", "simply_base_url", R.string.simply_base_url)
                    : ConfigProvider.getBySlug(context, "provider_url", "simply_base_url_demo", R.string.simply_base_url_demo);
        } else if ("FISCALSIGN".equalsIgnoreCase(provider)) {
            baseUrl = "PRODUCTION".equalsIgnoreCase(environment)
                    ? ConfigProvider.getBySlug(context, "provider_url", "fiscalsign_base_url", R.string.fiscalsign_base_url)
                    : ConfigProvider.getBySlug(context, "provider_url", "fiscalsign_base_url_demo", R.string.fiscalsign_base_url_demo);
        } else if ("PAROCHOS".equalsIgnoreCase(provider)) {
            baseUrl = "PRODUCTION".equalsIgnoreCase(environment)
                    ? ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url", R.string.parochos_account_url)
                    : ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
        }
        if (baseUrl == null || baseUrl.isEmpty()) {
            return null;
        }
        return new ProviderCredentials(
                sharedPreferences.getString("einvoicing_api_key", ""),
                baseUrl,
                sharedPreferences.getString("einvoicing_username", ""),
                sharedPreferences.getString("einvoicing_password", ""));
    }

    /**
     * Writes the success state first and only then runs the follow-up steps: credit balance, push,
     * retry scheduling and the Parochos preload mapping.
     */
    private void updateSaleForSuccess(Sale sale, String invoiceMark, String invoiceUid, String processId, String qrUrl, DocumentType documentType,
                                      InvoiceContext ctx, int transactionFailure) {
        sale.invoiceMark = invoiceMark;
        sale.invoiceUid = invoiceUid;
        sale.providerProcessId = processId;
        sale.qrUrl = qrUrl;
        sale.transactionFailureStatus = transactionFailure;
        sale.syncStatusStr = "ONLINE_SUCCESS";
        // ONLINE_SUCCESS is always stored as synced.
        sale.syncStatus = 1;
        sale.syncedAtTimestamp = System.currentTimeMillis();
        db.saleDao().update(sale);

        // On-credit payment (code 5): add the total to the customer's outstanding balance
        String code = (ctx != null && ctx.overrideMyDataPaymentCode != null)
                ? ctx.overrideMyDataPaymentCode
                : ((ctx != null && ctx.paymentMethod != null) ? ctx.paymentMethod.getMydataPaymentCode() : sale.paymentMethodCode);

        Long finalCustomerId = sale.customerId;
        if (ctx != null && ctx.selectedCustomer != null) {
            finalCustomerId = ctx.selectedCustomer.id;
        }

        // The payment code comes from the override, then the payment method, then the code stored
        // on the sale when there is no context. Only code "5" with a known customer changes the
        // balance.
        if ("5".equals(code) && finalCustomerId != null) {
            com.lanmerix.easycash.models.Customer customer = db.customerDao().getCustomerById(finalCustomerId);
            if (customer != null) {
                double totalGross = 0.0;
                if (ctx != null && ctx.cart != null) {
                    // With a context the amount is the sum of cart item totals less the withheld
                    // amount. Without one, for example after an R2 resend, it is the stored
                    // totalGrossAmount, which has withholding already taken off.
                    totalGross = ctx.cart.stream().mapToDouble(CartItem::getTotalAmount).sum()
                            - (sale.withheldAmount != null ? sale.withheldAmount : 0.0);
                } else {
                    totalGross = sale.totalGrossAmount;
                }
                // Adds to the stored balance. For example, 30.00 outstanding plus a 124.00 sale
                // becomes 154.00, written to the database and pushed.
                double newBalance = customer.getOutstandingBalance() + totalGross;
                db.customerDao().updateOutstandingBalance(customer.id, newBalance);
                customer.setOutstandingBalance(newBalance);
                com.lanmerix.easycash.repositories.SyncRepository.pushCustomer(context, customer);
            }
        }

        // κάθε success-path προωθεί άμεσα το SYNCED στο admin
        com.lanmerix.easycash.repositories.SyncRepository.pushSale(context, sale.id);

        // Schedule a retry in case the push does not get through.
        com.lanmerix.easycash.workers.SaleSyncScheduler.scheduleRetry(context, sale.id);

        // Store Parochos preload mapping: txnId -> {mark, uid, externalSystemId}
        // so onPreloadCompleted can retrieve it later
        JsonObject dummyResponse = new JsonObject();
        // Builds a response-shaped object from this success's mark and uid under payload.data.
        // storeParochosPreloadMapping then takes the mark and uid from the sale itself.
        JsonObject dummyPayload = new JsonObject();
        JsonObject dummyData = new JsonObject();
        dummyData.addProperty("invoiceMark", invoiceMark);
        dummyData.addProperty("invoiceUid", invoiceUid);
        dummyData.addProperty("externalSystemId", "");
        dummyPayload.add("data", dummyData);
        dummyResponse.add("payload", dummyPayload);
        storeParochosPreloadMapping(dummyResponse, sale, ctx);
    }

    /**
     * AADE is offline, but the provider accepted the invoice.
     *
     * The sale keeps the provider's data and is stored as PENDING_AADE_MARK
     * instead of going back to the offline-provider retry path.
     */
    private void updateSaleForAadePending(Sale sale, String invoiceMark, String invoiceUid, String processId, String qrUrl,
                                          DocumentType documentType, InvoiceContext ctx, String providerMessage) {
        // Uses the same provider fields as success, but failure status 2 and PENDING_AADE_MARK. No
        // sync timestamp is set and no retry is scheduled here.
        sale.invoiceMark = invoiceMark;
        sale.invoiceUid = invoiceUid;
        sale.providerProcessId = processId;
        sale.qrUrl = qrUrl;
        sale.transactionFailureStatus = 2;
        sale.syncStatusStr = "PENDING_AADE_MARK";
        sale.syncStatus = 1;
        db.saleDao().update(sale);

        String code = (ctx != null && ctx.overrideMyDataPaymentCode != null)
                ? ctx.overrideMyDataPaymentCode
                : ((ctx != null && ctx.paymentMethod != null) ? ctx.paymentMethod.getMydataPaymentCode() : sale.paymentMethodCode);

        Long finalCustomerId = sale.customerId;
        if (ctx != null && ctx.selectedCustomer != null) {
            finalCustomerId = ctx.selectedCustomer.id;
        }

        // Same code and customer choice as updateSaleForSuccess, so a credit sale changes the
        // balance even while AADE has not yet returned a mark.
        if ("5".equals(code) && finalCustomerId != null) {
            com.lanmerix.easycash.models.Customer customer = db.customerDao().getCustomerById(finalCustomerId);
            if (customer != null) {
                double totalGross = 0.0;
                if (ctx != null && ctx.cart != null) {
                    totalGross = ctx.cart.stream().mapToDouble(CartItem::getTotalAmount).sum();
                } else {
                    totalGross = sale.totalGrossAmount;
                }
                double newBalance = customer.getOutstandingBalance() + totalGross;
                db.customerDao().updateOutstandingBalance(customer.id, newBalance);
                customer.setOutstandingBalance(newBalance);
                com.lanmerix.easycash.repositories.SyncRepository.pushCustomer(context, customer);
            }
        }

        // Αναγγελία της κατάστασης στο διαχειριστικό
        com.lanmerix.easycash.repositories.SyncRepository.pushSale(context, sale.id);

        // Store Parochos preload mapping
        JsonObject dummyResponse = new JsonObject();
        JsonObject dummyPayload = new JsonObject();
        JsonObject dummyData = new JsonObject();
        dummyData.addProperty("invoiceMark", invoiceMark);
        dummyData.addProperty("invoiceUid", invoiceUid);
        dummyData.addProperty("externalSystemId", "");
        dummyPayload.add("data", dummyData);
        dummyResponse.add("payload", dummyPayload);
        storeParochosPreloadMapping(dummyResponse, sale, ctx);
    }

    /** Re-reads the sale from the database; falls back to the given instance. */
    private Sale reloadSale(Sale fallback) {
        // A null fallback returns null at once, before the database is queried.
        if (fallback == null) {
            return null;
        }
        // If the row was deleted in the meantime, the in-memory instance is returned instead of
        // null.
        com.lanmerix.easycash.models.Sale fresh = db.saleDao().getSaleById(fallback.id);
        return fresh != null ? fresh : fallback;
    }

    /**
     * A sale left pending for a later provider sync is reported as a success, because it is saved
     * locally and only the submission is waiting.
     */
    private void completeProviderOffline(long saleId, String providerMessage) {
        com.lanmerix.easycash.models.Sale updatedSale = updateSaleStatus(saleId, "PENDING_PROVIDER_SYNC", 1, providerMessage);
        if (updatedSale == null) {
            // Failure is reported only when the sale row cannot be found again.
            listener.onInvoiceFailure(context.getString(R.string.msg_sale_not_found));
        } else {
            listener.onInvoiceSuccess(updatedSale);
        }
    }

    /**
     * Reads the row fresh by id, so changes made to other in-memory copies are not carried into
     * this update.
     */
    private com.lanmerix.easycash.models.Sale updateSaleStatus(long saleId, String status, int transactionFailure, String message) {
        Sale sale = db.saleDao().getSaleById(saleId);
        if (sale != null) {
            sale.syncStatusStr = status;
            sale.transactionFailureStatus = transactionFailure;
            // Provider notes are added to the end of the comments, never written over them. "Table
            // 4" becomes "Table 4 | Provider: timeout".
            if (message != null && !message.isEmpty()) {
                sale.comments = (sale.comments != null ? sale.comments + " | " : "") + "Provider: " + message;
            }
            db.saleDao().update(sale);
        }
        return sale;
    }

    /**
     * SHA-256 over the Gson JSON of the invoice, written as lowercase hex (64 characters). On any
     * failure the marker string "HASH_ERROR" is returned instead.
     */
    private String calculateLocalHash(com.lanmerix.easycash.fiscal.models.Invoice invoice) {
        try {
            String payload = new com.google.gson.Gson().toJson(invoice);
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] encodedhash = digest.digest(payload.getBytes("UTF-8"));
            
            StringBuilder hexString = new StringBuilder();
            for (byte b : encodedhash) {
                String hex = Integer.toHexString(0xff & b);
                // Pads single-digit bytes. 0x0a gives "a", which becomes "0a", so every byte takes
                // exactly two hex characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            android.util.Log.e("InvoiceManager", "calculateLocalHash failed", e);
            return "HASH_ERROR";
        }
    }

    /**
     * Returns the text of the first element whose local name matches, or null when none does. With
     * namespace awareness, <ns:qrUrl> matches "qrUrl" because getName returns the name without its
     * prefix.
     */
    private String parseValueFromXml(String xml, String tagName) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (tagName.equals(xpp.getName())) {
                        // If the element has no text right after it (empty or with child
                        // elements), the scan goes on and a later element with the same name can
                        // still match.
                        eventType = xpp.next();
                        if (eventType == XmlPullParser.TEXT) {
                            return xpp.getText();
                        }
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Bad XML is logged and yields null, which the caller stores as the QR URL.
            Log.e("InvoiceManager", "Error parsing XML for tag: " + tagName, e);
        }
        return null;
    }

    /**
     * The finished invoice depends on both the DocumentType record and the behavior for its code.
     * Summary totals, line pricing and the delivery-note header are set only through the behavior,
     * so a code with no registered behavior gets an empty Summary.
     */
    private Invoice buildInvoice(List<CartItem> cart, PaymentMethod paymentMethod, String comments, Double tipAmount,
                                 DocumentType documentType, Customer customer, CustomerBranch customerBranch,
                                 String movePurpose, String vehicleNumber,
                                 String transactionId, String terminalId, String signature, int signatureAuthor,
                                 com.lanmerix.easycash.models.POSTransactionDetails posDetails, String overrideMyDataPaymentCode,
                                 int receivingNotePurpose, @Nullable String otherReceivingNotePurposeTitle,
                                 @Nullable String withholdingTaxCategory, @Nullable Double withholdingTaxPercent) {
        com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior behavior =
                com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry.get(documentType.code);

        Invoice invoice = new Invoice();

        java.util.Date now = new java.util.Date();
        // Uses Locale.US so the date always uses ASCII digits, whatever the device locale.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = sdfDate.format(now);

        invoice.InvoiceDate = currentDate;
        invoice.InvoiceTypeCode = documentType.code;
        invoice.InvoiceTypeName = documentType.name;
        // Taken from the counter before issueInvoice increments it, so this is the number the
        // transaction reserves.
        invoice.InvoiceTypeNumber = String.valueOf(documentType.nextNumber);
        invoice.InvoiceTypeSeries = documentType.defaultSeries;
        invoice.Currency = "EURO";
        invoice.CurrencyCode = "EUR";
        // A registered behavior decides whether the document is retail, ahead of the stored
        // document-type flag.
        invoice.IsRetailInvoice = behavior != null
                ? behavior.isRetailInvoice()
                : documentType.isRetailInvoice;
        invoice.SubmissionToMyDATA = true;
        invoice.isAlsoDeliveryNote = documentType.isAlsoDeliveryNote;

        // Λόγος Αποστολής + "Άλλο" κείμενο (AADE receivingNotePurpose).
        if (behavior != null && behavior.requiresReceivingNotePurpose() && receivingNotePurpose > 0) {
            invoice.receivingNotePurpose = receivingNotePurpose;
            invoice.otherReceivingNotePurposeTitle = otherReceivingNotePurposeTitle;
        }

        // Dispatch fields apply to delivery-note behaviors, documents flagged also-delivery-note,
        // and codes starting "9." or "15.". The code must be non-null here, or the exception
        // reaches issueInvoice's catch.
        boolean isDispatchActive = (behavior != null && behavior.isDeliveryNote()) || documentType.isAlsoDeliveryNote || documentType.code.startsWith("9.") || documentType.code.startsWith("15.");

        if (isDispatchActive) {
            invoice.dispatchDate = currentDate;
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            invoice.DispatchTime = sdfTime.format(now);
            // A missing move purpose defaults to "1", and SendMethod below reuses it for
            // non-delivery documents.
            invoice.movePurpose = movePurpose != null ? movePurpose : "1";
            invoice.vehicleNumber = vehicleNumber;
        }

        if (behavior != null && behavior.isDeliveryNote()) {
            invoice.ShippingMethod = "";
            invoice.SendMethod = "ΙΔΙΑ ΜΕΣΑ";
            buildDeliveryNoteHeader(invoice, customer, customerBranch);
        } else {
            invoice.ShippingMethod = "ΙΔΙΑ ΜΕΣΑ";
            invoice.SendMethod = invoice.movePurpose != null ? invoice.movePurpose : "1";
            if (documentType.isAlsoDeliveryNote) {
                buildDeliveryNoteHeader(invoice, customer, customerBranch);
            }
        }

        invoice.CustomerComments = comments;
        invoice.Issuer = getIssuerDetails();

        // Self-invoice: a customer carrying the company's own VAT number
        String companyAfm = sharedPreferences.getString("company_vat_number", "");
        // issueInvoice has already refused own-VAT customers for non-retail documents outside
        // 9.x/10.x, so this branch is reached only by retail documents or 9.x/10.x codes.
        boolean isSalesDocWithSelfAfm = customer != null && customer.afm != null && !customer.afm.isEmpty() && customer.afm.equals(companyAfm);

        if (customer != null && !isSalesDocWithSelfAfm) {
            invoice.Customer = new com.lanmerix.easycash.fiscal.models.Customer(customer, customerBranch);
        } else if (customer != null && isSalesDocWithSelfAfm) {
            // Regular invoice (Sales/Purchase) to ourselves -> Generic category 000000000
            com.lanmerix.easycash.fiscal.models.Customer c = new com.lanmerix.easycash.fiscal.models.Customer();
            c.CustomerName = sharedPreferences.getString("company_name", "");
            c.CustomerVatNumber = "000000000";
            c.CustomerTaxAuthority = "";
            c.CustomerBranch = "0";
            c.CustomerAddress = new com.lanmerix.easycash.fiscal.models.Address(
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_city", ""),
                    sharedPreferences.getString("company_street", ""),
                    sharedPreferences.getString("company_street_number", ""),
                    sharedPreferences.getString("company_postal_code", ""));
            invoice.Customer = c;
        } else {
            invoice.Customer = null; // Retail doc
        }

        List<LineItem> items = new ArrayList<>();
        for (int i = 0; i < cart.size(); i++) {
            CartItem cartItem = cart.get(i);
            LineItem li = new LineItem();
            // Line numbers are 1-based strings that follow the cart order: the first item is "1".
            li.LineNumber = String.valueOf(i + 1);
            
            // Correct description via behavior handler
            li.Name = (behavior != null) ? behavior.getInvoiceLineDescription(cartItem) : cartItem.getName();
            
            // Quantity is rounded to two decimals with HALF_UP, so 1.005 becomes 1.01.
            li.Quantity = round(cartItem.getQuantity());
            
            // Polymorphic configuration of inventory/pricing
            if (behavior != null) {
                behavior.configureLineItem(li, cartItem, documentType);
            }

            // Null instead of false when there is no discount. Gson leaves null fields out by
            // default, so the field appears only on discounted lines.
            li.discountOption = cartItem.getDiscountPercentage() > 0 ? true : null;
            // The department must be non-null. A missing measurement unit defaults to "1".
            li.MeasurementUnit = cartItem.getDepartment().getMeasurementUnit() != null
                    ? cartItem.getDepartment().getMeasurementUnit()
                    : "1"; // Default pieces
            items.add(li);
        }
        invoice.lstLineItem = items;

        Summary summary = new Summary();
        
        // Polymorphic summary calculation
        if (behavior != null) {
            // Totals are filled only by the behavior from the finished lines. The payment and
            // withholding steps below read summary.totalGrossValue and totalNetValue.
            behavior.configureSummary(summary, items, invoice);
        }
        invoice.Summary = summary;

        // Delivery-note behaviors get no Payment block. Every other document needs a non-null
        // paymentMethod here.
        if (behavior == null || !behavior.isDeliveryNote()) {
            if (invoice.Payment == null) {
                Payment payment = new Payment();
                payment.PaymentMethodType = paymentMethod.getName();
                String finalPaymentCode = overrideMyDataPaymentCode != null
                        ? overrideMyDataPaymentCode
                        : paymentMethod.getMydataPaymentCode();
                LogHelper.d("InvoiceManager", "Mapping Payment - overrideMyDataPaymentCode: " + overrideMyDataPaymentCode + ", methodDefaultCode: " + paymentMethod.getMydataPaymentCode() + ", finalCode: " + finalPaymentCode);

                // Preload ("transaction then invoice"): the payment code depends on
                // the provider. Parochos uses code 7; the others use code 5 without
                // transaction id and signature.
                if (posDetails != null && posDetails.isPreload()) {
                    String provider = sharedPreferences.getString("einvoicing_provider", "");
                    if ("SIMPLYPOS".equalsIgnoreCase(provider)) provider = "SIMPLY";
                    boolean isParochos = "PAROCHOS".equalsIgnoreCase(provider);

                    LogHelper.d("InvoiceManager", "Detected PRELOAD transaction. Provider=" + provider + ", isParochos=" + isParochos);

                    if (isParochos) {
                        finalPaymentCode = "7";
                    } else {
                        finalPaymentCode = "5";
                        // Clears only the local copies, so the Payment gets no transaction id or
                        // signature while the InvoiceContext keeps the originals.
                        transactionId = null;
                        signature = null;
                        signatureAuthor = 0;
                    }
                }

                payment.PaymentMethodTypeCode = finalPaymentCode;
                // Payment equals the summary gross. If withholding applies, it is set again below
                // to the reduced total.
                payment.PaymentAmount = round(summary.totalGrossValue);
                payment.Tip = tipAmount != null ? round(tipAmount) : 0.0;
                payment.PaymentNotes = comments;
                payment.TransactionId = transactionId;
                payment.TerminalId = terminalId;
                payment.Signature = signature;
                payment.SignatureAuthor = signatureAuthor;
                // Embed the full POS transaction data with the payment.
                if (posDetails != null) {
                    payment.providerTransactionData = gson.toJson(posDetails);
                }
                invoice.Payment = new ArrayList<>(Arrays.asList(payment));
            }
        }
        // A single-entry email list from company settings, with a built-in fallback when none is
        // stored.
        invoice.Email = new ArrayList<>(Arrays.asList(sharedPreferences.getString("company_email", "info@company.com")));

        // Withholding tax (Κατηγορία Παρακράτησης): tax type 1 on the net
        // value before VAT, subtracted from the payable total.
        if (withholdingTaxCategory != null && withholdingTaxPercent != null
                && withholdingTaxPercent > 0 && summary.totalNetValue != null
                && summary.totalNetValue > 0) {
            // Applied only when the summary has a positive net. For example, net 100.00 and VAT
            // 24.00 at 20% withhold 20.00, making the payable total 104.00 and setting every
            // payment to 104.00.
            double withheld = round(summary.totalNetValue * withholdingTaxPercent / 100.0);
            if (withheld > 0) {
                if (invoice.taxes == null) invoice.taxes = new ArrayList<>();
                // Tax type "1" with the caller's category, the net value it is based on and the
                // withheld amount. Any earlier taxes list is added to, not replaced.
                invoice.taxes.add(new com.lanmerix.easycash.fiscal.models.Tax(
                        "1", withholdingTaxCategory, summary.totalNetValue, withheld));

                summary.totalWithheldAmount = withheld;

                // Πληρωτέα = καθαρή αξία + ΦΠΑ − παρακράτηση.
                summary.totalGrossValue = round(summary.totalNetValue + summary.totalVatAmount - withheld);
                if (invoice.Payment != null) {
                    for (com.lanmerix.easycash.fiscal.models.Payment p : invoice.Payment) {
                        p.PaymentAmount = round(summary.totalGrossValue);
                    }
                }
            }
        }
        return invoice;
    }

    /** Delivery note header: loading address from the company, delivery address from the customer or branch. */
    private void buildDeliveryNoteHeader(Invoice invoice, Customer customer, CustomerBranch customerBranch) {
        // The company's country code fills both country fields of the address.
        Address loadingAddress = new Address(
                sharedPreferences.getString("company_country_code", "GR"),
                sharedPreferences.getString("company_country_code", "GR"),
                sharedPreferences.getString("company_city", ""),
                sharedPreferences.getString("company_street", ""),
                sharedPreferences.getString("company_street_number", ""),
                sharedPreferences.getString("company_postal_code", ""));

        Address deliveryAddress = null;
        // The branch supplies city, street, number and postal code when given, but the country
        // always comes from the customer. With no customer, the delivery address stays null.
        if (customer != null) {
            deliveryAddress = new Address(
                    customer.getCountryCode(),
                    customer.getCountryCode(),
                    customerBranch != null ? customerBranch.city : customer.city,
                    customerBranch != null ? customerBranch.street : customer.street,
                    customerBranch != null ? customerBranch.streetNumber : customer.streetNumber,
                    customerBranch != null ? customerBranch.postalCode : customer.postalCode);
        }

        invoice.otherDeliveryNoteHeader = new com.lanmerix.easycash.fiscal.models.OtherDeliveryNoteHeader(
                loadingAddress, deliveryAddress);
    }

    private Issuer getIssuerDetails() {
        Issuer i = new Issuer();
        // The branch flag picks the address source. When it is off, the branch is "0" and the main
        // company address is used.
        boolean isBranchActive = sharedPreferences.getBoolean("issuer_branch_active", false);

        // Legal name and trading name both come from the same company_name setting.
        i.CompanyLegalName = sharedPreferences.getString("company_name", "");
        i.CompanyName = sharedPreferences.getString("company_name", "");
        i.CompanyActivity = sharedPreferences.getString("company_profession", "");
        i.CompanyVatNumber = sharedPreferences.getString("company_vat_number", "");
        i.CompanyTaxAuthority = sharedPreferences.getString("company_tax_office", "");
        i.CompanyEmails = new ArrayList<>(Arrays.asList(sharedPreferences.getString("company_email", "info@company.com")));
        i.CompanyCurrency = "EUR";

        if (isBranchActive) {
            i.CompanyBranch = sharedPreferences.getString("issuer_branch_number", "0");
            i.CompanyAddress = new com.lanmerix.easycash.fiscal.models.Address(
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("issuer_branch_city", ""),
                    sharedPreferences.getString("issuer_branch_street", ""),
                    sharedPreferences.getString("issuer_branch_street_number", ""),
                    sharedPreferences.getString("issuer_branch_postal_code", ""));
        } else {
            i.CompanyBranch = "0";
            i.CompanyAddress = new com.lanmerix.easycash.fiscal.models.Address(
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_country_code", "GR"),
                    sharedPreferences.getString("company_city", ""),
                    sharedPreferences.getString("company_street", ""),
                    sharedPreferences.getString("company_street_number", ""),
                    sharedPreferences.getString("company_postal_code", ""));
        }
        return i;
    }

    /**
     * Stores Parochos preload context in SharedPreferences as a
     * transactionId -> {mark, uid, externalSystemId, signature} JSON mapping,
     * read back by onPreloadCompleted.
     */
    private void storeParochosPreloadMapping(com.google.gson.JsonObject providerResponse, Sale sale, InvoiceContext ctx) {
        // Does nothing unless Parochos is the current provider and the sale came from a preload
        // with a transaction id. Any exception is logged and never reaches the success path.
        try {
            String provider = sharedPreferences.getString("einvoicing_provider", "");
            if ("SIMPLYPOS".equalsIgnoreCase(provider)) provider = "SIMPLY";
            if (!"PAROCHOS".equalsIgnoreCase(provider)) return;

            // The POS details come from the context on first issuance, or from the JSON stored on
            // the sale when there is no context (R2 resend, live lookup).
            com.lanmerix.easycash.models.POSTransactionDetails pd = null;
            if (ctx != null) {
                pd = ctx.posDetails;
            } else if (sale.providerDetailsJson != null) {
                pd = gson.fromJson(sale.providerDetailsJson, com.lanmerix.easycash.models.POSTransactionDetails.class);
            }

            if (pd == null || !pd.isPreload()) return;

            String txnId = pd.getTransactionId();
            if (txnId == null || txnId.isEmpty()) return;

            // mark + uid from the sale, externalSystemId from the response
            String mark = sale.invoiceMark;
            String uid = sale.invoiceUid;
            String extSysId = null;

            if (providerResponse.has("externalSystemId")) {
                extSysId = providerResponse.get("externalSystemId").getAsString();
            }

            // Needs a real mark and a top-level externalSystemId on the given response. If either
            // is missing, nothing is stored.
            if (mark == null || mark.isEmpty() || "N/A".equals(mark) || extSysId == null) return;

            android.content.SharedPreferences authPrefs = context.getSharedPreferences("parochos_auth", android.content.Context.MODE_PRIVATE);
            // The signature is read from the same "parochos_auth" preferences that
            // resolveExternalSystemId reads, and is left out of the mapping when missing or empty.
            String signature = authPrefs.getString("parochos_current_signature", null);

            // Build mapping JSON and store it
            com.google.gson.JsonObject mapping = new com.google.gson.JsonObject();
            mapping.addProperty("mark", mark);
            mapping.addProperty("uid", uid != null ? uid : "");
            mapping.addProperty("externalSystemId", extSysId);
            if (signature != null && !signature.isEmpty()) {
                mapping.addProperty("signature", signature);
            }

            android.content.SharedPreferences prefs = context.getSharedPreferences("parochos_preload", android.content.Context.MODE_PRIVATE);
            // Keyed by transaction id, so a second mapping for the same transaction replaces the
            // first.
            prefs.edit().putString(txnId, mapping.toString()).apply();
            LogHelper.d("InvoiceManager", "Stored Parochos preload mapping: txnId=" + txnId + " -> mark=" + mark);
        } catch (Exception e) {
            Log.e("InvoiceManager", "Error storing Parochos preload mapping", e);
        }
    }

    /**
     * Submits the payment data of a completed preload to Parochos, using the
     * mapping stored by storeParochosPreloadMapping.
     *
     * Runs on the executor thread to avoid blocking the UI with network calls.
     */
    public void onPreloadCompleted(com.lanmerix.easycash.models.POSTransactionDetails posDetails) {
        // A null argument returns at once on the caller's thread, and nothing is queued.
        if (posDetails == null) return;

        executor.execute(() -> {
            try {
                String txnId = posDetails.getTransactionId();
                if (txnId == null || txnId.isEmpty()) {
                    LogHelper.w("InvoiceManager", "onPreloadCompleted: missing transactionId");
                    return;
                }

                // Retrieve mapping from Parochos preload store
                android.content.SharedPreferences prefs = context.getSharedPreferences("parochos_preload", android.content.Context.MODE_PRIVATE);
                String mappingJson = prefs.getString(txnId, null);

                if (mappingJson == null) {
                    LogHelper.w("InvoiceManager", "No Parochos preload mapping found for txnId=" + txnId);
                    return;
                }

                // Consume and parse mapping
                prefs.edit().remove(txnId).apply();
                // The stored entry was removed just before this parse, so a parse failure, an
                // incomplete mapping or a failed submit all lose it for good.
                com.google.gson.JsonObject mapping = null;
                try {
                    mapping = new com.google.gson.Gson().fromJson(mappingJson, com.google.gson.JsonObject.class);
                } catch (Exception e) {
                    Log.e("InvoiceManager", "Failed to parse stored preload data", e);
                    return;
                }
                String mark = mapping.has("mark") ? mapping.get("mark").getAsString() : null;
                String extSysId = mapping.has("externalSystemId") ? mapping.get("externalSystemId").getAsString() : null;
                String signature = mapping.has("signature") ? mapping.get("signature").getAsString() : null;

                if (mark == null || extSysId == null) {
                    LogHelper.w("InvoiceManager", "Incomplete preload mapping data");
                    return;
                }

                // Get provider credentials
                String provider = sharedPreferences.getString("einvoicing_provider", "");
                if ("SIMPLYPOS".equalsIgnoreCase(provider)) provider = "SIMPLY";
                if (!"PAROCHOS".equalsIgnoreCase(provider)) return;

                String env = sharedPreferences.getString("einvoicing_environment", "DEMO");
                // Unlike buildCredentials, an empty base URL is not checked here and goes into the
                // credentials as it is.
                String baseUrl = "PRODUCTION".equalsIgnoreCase(env)
                        ? ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url", R.string.parochos_account_url)
                        : ConfigProvider.getBySlug(context, "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);

                ProviderCredentials credentials = new ProviderCredentials(
                        sharedPreferences.getString("einvoicing_api_key", ""),
                        baseUrl,
                        sharedPreferences.getString("einvoicing_username", ""),
                        sharedPreferences.getString("einvoicing_password", ""));

                if (mark.isEmpty()) {
                    LogHelper.w("InvoiceManager", "Empty mark in preload mapping");
                    return;
                }
                // A mark that is not a number throws here. The outer catch logs it, and the
                // mapping, already removed, is not restored.
                long invoiceMark = Long.parseLong(mark);

                // Call submitPayment to send payment data to Parochos
                com.lanmerix.easycash.fiscal.parochos.ParochosProvider parochos = new com.lanmerix.easycash.fiscal.parochos.ParochosProvider();
                // The submit result is only logged, and false causes no retry or status change.
                boolean success = parochos.submitPayment(invoiceMark, extSysId, signature, posDetails, credentials, context);

                LogHelper.i("InvoiceManager", "SubmitPayment result for mark=" + mark + ": " + success);
            } catch (Exception e) {
                Log.e("InvoiceManager", "Error in onPreloadCompleted", e);
            }
        });
    }

    private double round(double value) {
        // Goes through String.valueOf so the decimal text is rounded, not the binary value. 2.675
        // becomes "2.675" and then 2.68, where new BigDecimal(2.675) would give 2.67.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Όλα τα δεδομένα έκδοσης που χρειάζεται το background thread. */
    private static class InvoiceContext {
        /**
         * The constructor stores the caller's references as they are. A cart list changed after
         * issueInvoice returns is seen in its changed state by the background thread.
         */
        final List<CartItem> cart;
        final PaymentMethod paymentMethod;
        final String comments;
        /**
         * The tip amount, used for the sale's tipAmount and the payment's Tip. Null becomes 0.0 in
         * both places.
         */
        final Double tips;
        final int docTypeId;
        final Customer selectedCustomer;
        final CustomerBranch selectedBranch;
        final String movePurpose;
        final String vehicleNumber;
        final String transactionId;
        final String terminalId;
        final String signature;
        final int signatureAuthor;
        final com.lanmerix.easycash.models.POSTransactionDetails posDetails;
        /**
         * When not null, this code comes before the payment method's own code in the sale, the
         * payment and the credit-balance check.
         */
        final String overrideMyDataPaymentCode;
        /**
         * Used only when the built invoice has no externalSystemId of its own, and an empty string
         * counts as absent.
         */
        final String externalSystemId;
        final int receivingNotePurpose;
        final String otherReceivingNotePurposeTitle;
        final String withholdingTaxCategory;
        final Double withholdingTaxPercent;

        InvoiceContext(List<CartItem> cart, PaymentMethod paymentMethod, String comments, Double tips,
                       int docTypeId, Customer selectedCustomer, CustomerBranch selectedBranch,
                       String movePurpose, String vehicleNumber, String transactionId, String terminalId,
                       String signature, int signatureAuthor,
                       com.lanmerix.easycash.models.POSTransactionDetails posDetails,
                       String overrideMyDataPaymentCode, String externalSystemId,
                       int receivingNotePurpose, String otherReceivingNotePurposeTitle,
                       String withholdingTaxCategory, Double withholdingTaxPercent) {
            // Fields are final, so the snapshot cannot be reassigned after issueInvoice hands it
            // to the executor.
            this.cart = cart;
            this.paymentMethod = paymentMethod;
            this.comments = comments;
            this.tips = tips;
            this.docTypeId = docTypeId;
            this.selectedCustomer = selectedCustomer;
            this.selectedBranch = selectedBranch;
            this.movePurpose = movePurpose;
            this.vehicleNumber = vehicleNumber;
            this.transactionId = transactionId;
            this.terminalId = terminalId;
            this.signature = signature;
            this.signatureAuthor = signatureAuthor;
            this.posDetails = posDetails;
            this.overrideMyDataPaymentCode = overrideMyDataPaymentCode;
            this.externalSystemId = externalSystemId;
            this.receivingNotePurpose = receivingNotePurpose;
            this.otherReceivingNotePurposeTitle = otherReceivingNotePurposeTitle;
            this.withholdingTaxCategory = withholdingTaxCategory;
            this.withholdingTaxPercent = withholdingTaxPercent;
        }
    }
}
