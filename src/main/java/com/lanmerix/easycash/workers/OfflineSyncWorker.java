/*
 * Retries delivery of sales that are still waiting for the e-invoicing provider, running as a
 * WorkManager job. doWork loads every pending sale and passes each one to syncSaleWithProvider.
 * That method reads the configured provider and its credentials from shared preferences, then
 * rebuilds the invoice through buildInvoiceContext, using stored JSON first and sale_items rows as
 * a fallback. It maps the invoice to the provider's payload and sends it, and the provider's
 * failure status then chooses one of the status writers, which update the Sale row through the DAO
 * and, on success, push it on through SyncRepository. On the stored-JSON path the sale's
 * externalSystemId is fixed and saved before sending, so every retry and every duplicate lookup
 * refers to the same invoice, and any sale that is not confirmed makes the whole run return retry.
 */
package com.lanmerix.easycash.workers;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.EInvoicingProvider;
import com.lanmerix.easycash.fiscal.EInvoicingProviderFactory;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.fiscalsign.FiscalSignInvoiceMapper;
import com.lanmerix.easycash.fiscal.models.Invoice;
import com.lanmerix.easycash.fiscal.parochos.ParochosInvoiceMapper;
import com.lanmerix.easycash.fiscal.simply.invoice.SimplyInvoiceMapper;
import com.lanmerix.easycash.logic.ProviderRejectionClassifier;
import com.lanmerix.easycash.logic.SaleRejectionMarker;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.Customer;
import com.lanmerix.easycash.models.CustomerBranch;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Background worker that processes sales in PENDING_PROVIDER_SYNC status.
 *
 * For each such sale:
 * - Rebuilds the Invoice object from stored JSON
 * - Attempts to send it to the e-invoicing provider
 * - On success: updates sale with AADE UIDs and marks as ONLINE_SUCCESS
 * - On failure: updates the sale status and asks for a retry
 */
public class OfflineSyncWorker extends Worker {

    private static final String TAG = "OfflineSyncWorker";

    /**
     * WorkManager creates the worker through this (Context, WorkerParameters) constructor, so its
     * signature must stay as it is.
     */
    public OfflineSyncWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Runs on WorkManager's background thread, which is why the blocking DAO calls below are
     * allowed. Each sale is handled in its own try block, so one failing sale never stops the
     * rest. The result is success only when every sale returned true; any false or exception turns
     * the whole run into retry, and WorkManager then schedules it again with backoff.
     */
    @Override
    public Result doWork() {
        LogHelper.d(TAG, "Starting offline sync for PENDING_PROVIDER_SYNC sales");

        try {
            AppDatabase db = AppDatabase.getDatabase(getApplicationContext());
            List<Sale> pendingSales = db.saleDao().getPendingProviderSyncSales();

            // An empty list counts as success, not retry, so nothing is rescheduled when there is
            // no work.
            if (pendingSales.isEmpty()) {
                LogHelper.d(TAG, "No pending provider sync sales");
                return Result.success();
            }

            LogHelper.i(TAG, "Found " + pendingSales.size() + " sales to sync with provider");
            boolean allSuccess = true;

            for (Sale sale : pendingSales) {
                try {
                    boolean success = syncSaleWithProvider(db, sale);
                    if (!success) {
                        allSuccess = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error syncing sale " + sale.id, e);
                    allSuccess = false;
                }
            }

            // Example: three sales that return true, false (provider unreachable) and true give
            // allSuccess false, so the run returns retry and the next run queries the pending list
            // again.
            return allSuccess ? Result.success() : Result.retry();

        } catch (Exception e) {
            // Reached only when opening the database or the pending-sales query itself fails; no
            // sale row is changed on this path.
            Log.e(TAG, "Offline sync failed", e);
            return Result.retry();
        }
    }

    /**
     * Returns true only when the sale needs no further attempt in this run: confirmed success,
     * AADE-pending, or a finished duplicate lookup. Returns false either for transient reasons
     * that leave the row untouched (no provider, unreachable, null response) or after the row was
     * moved to an error state such as SYNC_ERROR, DUPLICATE_INVOICE or REJECTED.
     */
    private boolean syncSaleWithProvider(AppDatabase db, Sale sale) {
        try {
            // 1. Get the configured provider
            String providerType = getProviderType();
            // SIMPLYPOS is treated as an alias, matched in any case, and becomes SIMPLY before the
            // factory, credentials, base URL and payload mapping see it, so simplypos also selects
            // the SIMPLY URLs and mapper.
            if ("SIMPLYPOS".equalsIgnoreCase(providerType)) {
                providerType = "SIMPLY";
            }
            EInvoicingProvider provider = EInvoicingProviderFactory.getProvider(providerType);
            if (provider == null) {
                LogHelper.w(TAG, "Provider not found: " + providerType);
                return false;
            }

            // 2. Credentials
            ProviderCredentials credentials = getCredentials(providerType);
            if (credentials == null) {
                LogHelper.w(TAG, "Could not get credentials for " + providerType);
                return false;
            }

            // 2.5. Parochos lookup pending: fetch the stored invoice by externalSystemId
            // instead of sending it again.
            if ("PENDING_PAROCHOS_LOOKUP".equals(sale.syncStatusStr)) {
                // A sale left in the lookup state is never resent. The && short-circuit sends it
                // to recoverDuplicate only when the PAROCHOS type is configured; with any other
                // provider it returns false and the row stays unchanged.
                return "PAROCHOS".equalsIgnoreCase(providerType)
                        && recoverDuplicate(db, sale, provider, credentials);
            }

            // 3. Rebuild Invoice from stored JSON
            InvoiceContext ctx = buildInvoiceContext(db, sale);
            // A null context means neither the stored JSON nor the sale_items rows produced an
            // invoice, or its document type is missing, or reconstruction threw; the sale moves to
            // SYNC_ERROR.
            if (ctx == null) {
                LogHelper.w(TAG, "Could not rebuild invoice context for sale " + sale.id);
                updateSaleSyncError(db, sale.id, "Could not rebuild invoice");
                return false;
            }

            // 4. Check connectivity
            if (!provider.isProviderReachable(credentials, getApplicationContext())) {
                // An unreachable provider is transient: the row is left as it is, and the false
                // result makes the run ask for a retry.
                LogHelper.d(TAG, "Provider not reachable, will retry later");
                return false;
            }

            // 5. Build provider-specific payload and send
            Object payload = buildProviderPayload(ctx.invoice, providerType);
            if (payload == null) {
                LogHelper.w(TAG, "Could not build provider payload for sale " + sale.id);
                updateSaleSyncError(db, sale.id, "Could not build payload");
                return false;
            }

            // The sale's externalSystemId travels with the payload; on the stored-JSON path
            // buildInvoiceContext has already saved it on the row, so a resend after a lost reply
            // carries the same id as the earlier attempt.
            JsonObject response = provider.sendInvoice(payload, credentials, getApplicationContext(),
                    sale.externalSystemId);

            // A null reply is treated like an unreachable provider: no status change, just a retry
            // later.
            if (response == null) {
                LogHelper.w(TAG, "Provider returned null for sale " + sale.id);
                return false;
            }

            // The branches below test 0, 2 and 3; every other value falls through to the error
            // classification at the end of the method.
            int transactionStatus = provider.getTransactionFailureStatus(response);

            if (transactionStatus == 0) {
                // Full success - extract UIDs and mark as synced
                String mark = extractInvoiceMark(response);
                String uid = extractInvoiceUid(response);
                String qrUrl = extractQrUrl(response);
                // When the reply lacks the mark, uid or QR URL, the extractors return empty text
                // and the sale is still saved as ONLINE_SUCCESS.
                updateSaleForSuccess(db, sale, mark, uid, qrUrl);
                return true;
            }

            if (transactionStatus == 2) {
                // AADE failure but provider OK - still mark as synced with failure status
                String mark = extractInvoiceMark(response);
                String uid = extractInvoiceUid(response);
                String qrUrl = extractQrUrl(response);
                updateSaleForAadePending(db, sale, mark, uid, qrUrl);
                // Returning true keeps this sale from forcing a retry, although it is stored as
                // PENDING_AADE_MARK rather than ONLINE_SUCCESS.
                return true; // Consider synced
            }

            if (transactionStatus == 3) {
                // Provider already has this invoice. For Parochos, persist PENDING_PAROCHOS_LOOKUP
                // and try to fetch the stored invoice by externalSystemId; other providers are
                // marked DUPLICATE_INVOICE.
                String message = response.has("message") ? response.get("message").getAsString() : "Duplicate invoice";
                if ("PAROCHOS".equalsIgnoreCase(providerType)) {
                    if (!message.isEmpty()) {
                        // Example: comments Paid cash and message Already exists give Paid cash |
                        // Provider: Already exists; with null comments only Provider: Already
                        // exists is stored.
                        sale.comments = (sale.comments != null ? sale.comments + " | " : "") + "Provider: " + message;
                    }
                    sale.syncStatusStr = "PENDING_PAROCHOS_LOOKUP";
                    sale.transactionFailureStatus = 3;
                    // The lookup state is saved before the fetch, so if recoverDuplicate throws,
                    // the catch below keeps that state and the next run goes straight to step 2.5
                    // instead of resending.
                    db.saleDao().update(sale);
                    return recoverDuplicate(db, sale, provider, credentials);
                }
                // Other providers end as DUPLICATE_INVOICE with failure status 3, and the false
                // result still makes the run ask for a retry.
                updateSaleStatus(db, sale.id, "DUPLICATE_INVOICE", 3, message);
                return false;
            }

            // Any other status: the provider reported an error. A data rejection marks the
            // sale REJECTED; it stays in the database and its comment records the rejection.
            // Other errors keep the sale in PENDING_PROVIDER_SYNC for the next retry.
            String errorCode = response.has("errorCode") ? response.get("errorCode").getAsString() : null;
            String errorCategory = response.has("errorCategory") ? response.get("errorCategory").getAsString() : null;
            String message = response.has("message") ? response.get("message").getAsString() : "Unknown error";
            // errorCode and errorCategory are each null when the reply lacks them.
            // ProviderRejectionClassifier decides from the pair whether the provider refused the
            // data itself, which ends the sale as REJECTED instead of retrying it.
            if (ProviderRejectionClassifier.isDataRejection(errorCode, errorCategory)) {
                markSaleRejected(db, sale, errorCode, errorCategory, message);
                return false;
            }
            // Any other error puts the sale back to PENDING_PROVIDER_SYNC with failure status 1
            // and appends the message, so the comments grow by one Provider: entry per failed
            // attempt.
            updateSaleStatus(db, sale.id, "PENDING_PROVIDER_SYNC", 1, message);
            return false;

        } catch (Exception e) {
            Log.e(TAG, "Error syncing sale " + sale.id, e);
            // A sale in the lookup state keeps it when something throws, for example an
            // IOException from fetchInvoiceByExternalId, so the next run retries the lookup, not
            // the send. Every other state becomes SYNC_ERROR; a null exception message is appended
            // as the text null.
            if (!"PENDING_PAROCHOS_LOOKUP".equals(sale.syncStatusStr)) {
                updateSaleSyncError(db, sale.id, e.getMessage());
            }
            return false;
        }
    }

    // Resolve a duplicate by fetching the provider's stored invoice via the
    // externalSystemId, then persist the real ids on success.
    private boolean recoverDuplicate(AppDatabase db, Sale sale, EInvoicingProvider provider,
            ProviderCredentials credentials) throws IOException {
        // Used only with the PAROCHOS type, both right after a status-3 reply and on later runs
        // from step 2.5. An IOException here propagates to the caller's catch, which keeps the
        // lookup state.
        JsonObject existing = provider.fetchInvoiceByExternalId(sale.externalSystemId, credentials,
                getApplicationContext());
        if (existing == null) {
            // When the provider has nothing stored under this id, the sale ends as
            // DUPLICATE_INVOICE with status 3 and no comment is added.
            updateSaleStatus(db, sale.id, "DUPLICATE_INVOICE", 3, null);
        } else {
            // Here the QR URL is read from a top-level qrUrl key, not from the embedded XML that
            // extractQrUrl parses.
            String qrUrl = existing.has("qrUrl") ? existing.get("qrUrl").getAsString() : "";
            updateSaleForSuccess(db, sale, extractInvoiceMark(existing), extractInvoiceUid(existing), qrUrl);
        }
        // True in both branches, so either outcome ends this sale's turn without forcing a retry
        // of the run.
        return true;
    }

    // === State builder ===

    /**
     * Rebuilds an Invoice object from the sale's stored data.
     * Tries to reconstruct from persisted JSON first, then falls back to
     * rebuilding from sale_items table if JSON is unavailable.
     */
    private InvoiceContext buildInvoiceContext(AppDatabase db, Sale sale) {
        try {
            // A null or empty invoicePayloadJson sends the sale to the fallback below. Any
            // exception on this path, including malformed JSON, makes the method return null.
            if (sale.invoicePayloadJson != null && !sale.invoicePayloadJson.isEmpty()) {
                // Primary path: reconstruct from stored JSON
                Invoice invoice = new Gson().fromJson(sale.invoicePayloadJson, Invoice.class);

                // Backfill externalSystemId when missing
                if (invoice.externalSystemId == null || invoice.externalSystemId.isEmpty()) {
                    invoice.externalSystemId = sale.externalSystemId;
                }
                // The id comes from the invoice first, then from the sale, and a random UUID is
                // drawn only when both are missing or empty. Example: an empty invoice id and a
                // sale id abc give abc.
                if (invoice.externalSystemId == null || invoice.externalSystemId.isEmpty()) {
                    invoice.externalSystemId = UUID.randomUUID().toString();
                }
                // When the chosen id differs from the row, the id and the re-serialized invoice
                // JSON are saved before anything is sent, so a later run rebuilds the same id
                // instead of drawing a new UUID.
                if (sale.externalSystemId == null || !sale.externalSystemId.equals(invoice.externalSystemId)) {
                    sale.externalSystemId = invoice.externalSystemId;
                    sale.invoicePayloadJson = new Gson().toJson(invoice);
                    db.saleDao().update(sale);
                }

                DocumentType documentType = db.documentTypeDao().getByCode(sale.documentTypeCode);
                // A missing document type aborts reconstruction even though the invoice itself
                // parsed.
                if (documentType == null) {
                    LogHelper.w(TAG, "No document type found for code " + sale.documentTypeCode);
                    return null;
                }

                Customer selectedCustomer = null;
                // Customer and branch are looked up only when their ids are set; otherwise they
                // stay null in the context.
                if (sale.customerId != null) {
                    selectedCustomer = db.customerDao().getCustomerById(sale.customerId);
                }

                CustomerBranch selectedBranch = null;
                if (sale.customerBranchId != null) {
                    selectedBranch = db.customerDao().getBranchById(sale.customerBranchId);
                }

                List<PaymentMethod> paymentMethods = db.paymentMethodDao().getAllSync();
                PaymentMethod paymentMethod = null;
                // The payment method is matched by exact, case-sensitive name across all stored
                // methods. The first match wins, and no match leaves it null.
                for (PaymentMethod pm : paymentMethods) {
                    if (pm.getName() != null && pm.getName().equals(sale.paymentMethodName)) {
                        paymentMethod = pm;
                        break;
                    }
                }

                POSTransactionDetails posDetails = null;
                // Broken POS details JSON is logged and ignored rather than failing the whole
                // rebuild.
                if (sale.providerDetailsJson != null && !sale.providerDetailsJson.isEmpty()) {
                    try {
                        posDetails = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
                    } catch (Exception e) {
                        LogHelper.w(TAG, "Could not parse POS details", e);
                    }
                }

                InvoiceContext ctx = new InvoiceContext();
                ctx.invoice = invoice;
                ctx.documentType = documentType;
                ctx.paymentMethod = paymentMethod;
                ctx.comments = sale.comments;
                ctx.tips = sale.tipAmount;
                ctx.selectedCustomer = selectedCustomer;
                ctx.selectedBranch = selectedBranch;
                ctx.movePurpose = sale.movePurpose;
                ctx.vehicleNumber = sale.vehicleNumber;
                ctx.posDetails = posDetails;
                ctx.overrideMyDataPaymentCode = sale.paymentMethodCode;
                return ctx;
            }

            // Fallback: attempt to rebuild from sale_items table
            LogHelper.w(TAG, "No invoicePayloadJson for sale " + sale.id + ", attempting reconstruction");
            return buildInvoiceContextFallback(db, sale);

        } catch (Exception e) {
            Log.e(TAG, "Error building invoice context from sale " + sale.id, e);
            return null;
        }
    }

    /**
     * Fallback: rebuild invoice context from sale_items table when
     * invoicePayloadJson is not available.
     */
    private InvoiceContext buildInvoiceContextFallback(AppDatabase db, Sale sale) {
        try {
            List<com.lanmerix.easycash.models.SaleItem> saleItems =
                db.saleDao().getSaleItemsForSale(sale.id);

            // Without sale_items rows there is nothing to rebuild, so this returns null and the
            // caller marks the sale SYNC_ERROR.
            if (saleItems == null || saleItems.isEmpty()) {
                LogHelper.w(TAG, "No sale items found for sale " + sale.id);
                return null;
            }

            DocumentType documentType = db.documentTypeDao().getByCode(sale.documentTypeCode);
            if (documentType == null) {
                LogHelper.w(TAG, "No document type found for code " + sale.documentTypeCode);
                return null;
            }

            Customer selectedCustomer = sale.customerId != null
                ? db.customerDao().getCustomerById(sale.customerId) : null;
            CustomerBranch selectedBranch = sale.customerBranchId != null
                ? db.customerDao().getBranchById(sale.customerBranchId) : null;

            List<PaymentMethod> paymentMethods = db.paymentMethodDao().getAllSync();
            PaymentMethod paymentMethod = null;
            for (PaymentMethod pm : paymentMethods) {
                if (pm.getName() != null && pm.getName().equals(sale.paymentMethodName)) {
                    paymentMethod = pm;
                    break;
                }
            }

            POSTransactionDetails posDetails = null;
            if (sale.providerDetailsJson != null && !sale.providerDetailsJson.isEmpty()) {
                try {
                    posDetails = new Gson().fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
                } catch (Exception e) {
                    LogHelper.w(TAG, "Could not parse POS details", e);
                }
            }

            // Rebuild cart items from sale_items
            List<CartItem> cart = new ArrayList<>();
            for (com.lanmerix.easycash.models.SaleItem item : saleItems) {
                Department dept = db.departmentDao().getById(item.departmentId);
                // Items whose department no longer exists are dropped without notice, so the line
                // list can be shorter than the sale_items rows.
                if (dept != null) {
                    // Each item goes through CartItem with its stored unit net price before
                    // discount and its discount percentage. The line amounts written below come
                    // from CartItem's getters, not from the stored row.
                    CartItem cartItem = new CartItem(getApplicationContext(), dept, item.quantity,
                        item.getUnitNetPriceBeforeDiscount(), item.getDiscountPercentage(),
                        item.notes, 0.0, null, null, null, item.name, false);
                    cart.add(cartItem);
                }
            }

            // Build a basic Invoice from sale data
            Invoice invoice = new Invoice();
            // The invoice date is the sale's own date, not the retry's, formatted as yyyy-MM-dd
            // with Locale.US so the digits are always ASCII.
            invoice.InvoiceDate = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(sale.timestamp));
            invoice.InvoiceTypeCode = sale.documentTypeCode;
            invoice.InvoiceTypeName = sale.documentTypeName;
            invoice.InvoiceTypeSeries = sale.documentTypeSeries;
            invoice.InvoiceTypeNumber = sale.documentNumber;
            invoice.Currency = "EURO";
            invoice.CurrencyCode = "EUR";
            List<com.lanmerix.easycash.fiscal.models.LineItem> lineItems = new ArrayList<>();
            for (int i = 0; i < cart.size(); i++) {
                CartItem cartItem = cart.get(i);
                com.lanmerix.easycash.fiscal.models.LineItem lineItem = new com.lanmerix.easycash.fiscal.models.LineItem();
                // Line numbers start at 1 and count only kept items. Example: if the second of
                // three items is dropped, the lines are numbered 1 and 2.
                lineItem.LineNumber = String.valueOf(i + 1);
                lineItem.Name = cartItem.getName();
                lineItem.Quantity = cartItem.getQuantity();
                lineItem.UnitPrice = cartItem.getUnitPrice();
                lineItem.Total = cartItem.getNetTotalAmount();
                lineItem.VATAmount = cartItem.getVatAmount();
                // The VAT rate is scaled by 100 and rounded to an int, so a value of 0.24 becomes
                // 24 and 0.13 becomes 13.
                lineItem.VATPerc = (int) Math.round(cartItem.getVatPercentage() * 100);
                lineItem.TotalWithVAT = cartItem.getTotalAmount();
                lineItems.add(lineItem);
            }
            invoice.lstLineItem = lineItems;

            com.lanmerix.easycash.fiscal.models.Summary summary = new com.lanmerix.easycash.fiscal.models.Summary();
            // The totals are copied from the sale row rather than summed from the lines, so they
            // stay as recorded even when items were dropped.
            summary.totalNetValue = sale.totalNetValue;
            summary.totalVatAmount = sale.totalVatAmount;
            summary.totalGrossValue = sale.totalGrossAmount;
            invoice.Summary = summary;

            // Without a matched payment method no Payment list is added. Otherwise a single
            // payment carries the full gross amount, with the stored tip in its own field.
            if (paymentMethod != null) {
                com.lanmerix.easycash.fiscal.models.Payment payment = new com.lanmerix.easycash.fiscal.models.Payment();
                payment.PaymentMethodType = paymentMethod.getName();
                payment.PaymentMethodTypeCode = sale.paymentMethodCode;
                payment.PaymentAmount = sale.totalGrossAmount;
                payment.Tip = sale.tipAmount;
                invoice.Payment = new ArrayList<>();
                invoice.Payment.add(payment);
            }

            InvoiceContext ctx = new InvoiceContext();
            ctx.invoice = invoice;
            ctx.documentType = documentType;
            ctx.paymentMethod = paymentMethod;
            ctx.comments = sale.comments;
            ctx.tips = sale.tipAmount;
            ctx.selectedCustomer = selectedCustomer;
            ctx.selectedBranch = selectedBranch;
            ctx.movePurpose = sale.movePurpose;
            ctx.vehicleNumber = sale.vehicleNumber;
            ctx.posDetails = posDetails;
            ctx.overrideMyDataPaymentCode = sale.paymentMethodCode;
            return ctx;

        } catch (Exception e) {
            Log.e(TAG, "Error in fallback reconstruction for sale " + sale.id, e);
            return null;
        }
    }

    // === Provider setup ===

    private String getProviderType() {
        // Returns empty text when the preference is unset, and that value is passed on to the
        // factory as is.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("einvoicing_provider", "");
    }

    private ProviderCredentials getCredentials(String providerType) {
        // The VIVA type skips the preferences entirely and gets credentials built from four empty
        // values.
        if ("VIVA".equalsIgnoreCase(providerType)) {
            return new ProviderCredentials("", "", "", "");
        }
        String apiKey = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("einvoicing_api_key", "");
        // The base URL is derived from the provider type and environment rather than stored with
        // the other credentials.
        String baseUrl = getBaseUrlForProvider(providerType);
        String username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("einvoicing_username", "");
        String password = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("einvoicing_password", "");
        return new ProviderCredentials(apiKey, baseUrl, username, password);
    }

    private String getBaseUrlForProvider(String providerType) {
        // The environment defaults to DEMO, and any value other than PRODUCTION, in any case,
        // selects the demo URL. Example: production picks the live URL, while staging picks the
        // demo one.
        String env = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("einvoicing_environment", "DEMO");
        if ("SIMPLY".equalsIgnoreCase(providerType)) {
            // Each URL is looked up by slug under provider_url, with the matching string resource
            // id passed along.
            return "PRODUCTION".equalsIgnoreCase(env)
                    ? ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "simply_base_url", R.string.simply_base_url)
                    : ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "simply_base_url_demo", R.string.simply_base_url_demo);
        } else if ("FISCALSIGN".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env)
                    ? ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "fiscalsign_base_url", R.string.fiscalsign_base_url)
                    : ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "fiscalsign_base_url_demo", R.string.fiscalsign_base_url_demo);
        } else if ("PAROCHOS".equalsIgnoreCase(providerType)) {
            return "PRODUCTION".equalsIgnoreCase(env)
                    ? ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "parochos_account_url", R.string.parochos_account_url)
                    : ConfigProvider.getBySlug(getApplicationContext(), "provider_url", "parochos_account_url_demo", R.string.parochos_account_url_demo);
        }
        // Types without a known URL, including the empty type, get an empty base URL.
        return "";
    }

    // === Payload builder ===

    private Object buildProviderPayload(Invoice invoice, String providerType) {
        // The three mapped types get their own payload objects; any other type, such as VIVA,
        // receives the Invoice unchanged. A null from a mapper makes the caller mark SYNC_ERROR.
        if ("SIMPLY".equalsIgnoreCase(providerType)) {
            return SimplyInvoiceMapper.toSimplyInvoice(invoice);
        } else if ("FISCALSIGN".equalsIgnoreCase(providerType)) {
            return FiscalSignInvoiceMapper.toFiscalSignInvoice(invoice);
        } else if ("PAROCHOS".equalsIgnoreCase(providerType)) {
            return ParochosInvoiceMapper.toParochosSource(invoice);
        }
        return invoice;
    }

    // === Response extraction ===

    static String extractInvoiceMark(JsonObject response) {
        // Two reply shapes are read: a nested payload.data object, or the key at the top level.
        // When payload.data exists but lacks invoiceMark, the result is empty and the top level is
        // not checked.
        if (response.has("payload") && response.get("payload").isJsonObject()) {
            JsonObject payload = response.get("payload").getAsJsonObject();
            if (payload.has("data") && payload.get("data").isJsonObject()) {
                JsonObject data = payload.get("data").getAsJsonObject();
                return data.get("invoiceMark") instanceof JsonPrimitive ? data.get("invoiceMark").getAsString() : "";
            }
        }
        // get returns null for a missing key, and null instanceof is false, so a missing or
        // JSON-null mark yields empty text instead of an exception.
        return response.get("invoiceMark") instanceof JsonPrimitive ? response.get("invoiceMark").getAsString() : "";
    }

    /**
     * Uses the same lookup order as extractInvoiceMark, applied to invoiceUid.
     */
    static String extractInvoiceUid(JsonObject response) {
        if (response.has("payload") && response.get("payload").isJsonObject()) {
            JsonObject payload = response.get("payload").getAsJsonObject();
            if (payload.has("data") && payload.get("data").isJsonObject()) {
                JsonObject data = payload.get("data").getAsJsonObject();
                return data.get("invoiceUid") instanceof JsonPrimitive ? data.get("invoiceUid").getAsString() : "";
            }
        }
        return response.get("invoiceUid") instanceof JsonPrimitive ? response.get("invoiceUid").getAsString() : "";
    }

    private String extractQrUrl(JsonObject response) {
        // The QR URL is found only inside an XML string at payload.mydataResponse; any other reply
        // shape yields empty text.
        if (response.has("payload") && response.get("payload").isJsonObject()) {
            JsonObject payload = response.get("payload").getAsJsonObject();
            if (payload.has("mydataResponse") && payload.get("mydataResponse").isJsonPrimitive()) {
                String mydataXml = payload.get("mydataResponse").getAsString();
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    // Namespace awareness makes getName return the local name, so a prefixed qrUrl
                    // element still matches.
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(mydataXml));
                    int eventType = xpp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // The first qrUrl start tag that is directly followed by text wins. If
                        // anything else follows it, such as an empty element's end tag, the scan
                        // continues to later elements.
                        if (eventType == XmlPullParser.START_TAG && "qrUrl".equals(xpp.getName())) {
                            eventType = xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                                return xpp.getText();
                            }
                        }
                        eventType = xpp.next();
                    }
                } catch (Exception e) {
                    // Malformed XML is logged and yields empty text, so a success is still saved,
                    // just without a QR URL.
                    Log.e(TAG, "Error parsing qrUrl", e);
                }
            }
        }
        return "";
    }

    // === Status update methods ===

    private void updateSaleForSuccess(AppDatabase db, Sale sale, String mark, String uid, String qrUrl) {
        // Mutates the caller's Sale object, so fields changed earlier in this run, such as the
        // re-serialized invoice JSON or an appended note, are written again along with it.
        sale.invoiceMark = mark;
        sale.invoiceUid = uid;
        sale.qrUrl = qrUrl;
        // Success resets the failure status to 0, sets syncStatus to 1 and records the sync time
        // in epoch milliseconds.
        sale.transactionFailureStatus = 0;
        sale.syncStatusStr = "ONLINE_SUCCESS";
        sale.syncStatus = 1;
        sale.syncedAtTimestamp = System.currentTimeMillis();
        // The row is written before pushSale, which receives only the id.
        db.saleDao().update(sale);

        // Push the updated sale with invoiceUid/mark/qrUrl.
        SyncRepository.pushSale(getApplicationContext(), sale.id);
    }

    private void updateSaleForAadePending(AppDatabase db, Sale sale, String mark, String uid, String qrUrl) {
        sale.invoiceMark = mark;
        sale.invoiceUid = uid;
        sale.qrUrl = qrUrl;
        // Unlike success, no syncedAtTimestamp is set here, and the failure status stays 2 under
        // PENDING_AADE_MARK.
        sale.transactionFailureStatus = 2;
        sale.syncStatusStr = "PENDING_AADE_MARK";
        sale.syncStatus = 1;
        db.saleDao().update(sale);
        SyncRepository.pushSale(getApplicationContext(), sale.id);
    }

    private void updateSaleStatus(AppDatabase db, long saleId, String syncStatusStr, int failureStatus, String message) {
        // Reloads the row by id instead of using the caller's object, so only the status, failure
        // code and comment change here. A missing row is ignored, and a null or empty message
        // leaves the comments untouched.
        Sale sale = db.saleDao().getSaleById(saleId);
        if (sale != null) {
            sale.syncStatusStr = syncStatusStr;
            sale.transactionFailureStatus = failureStatus;
            if (message != null && !message.isEmpty()) {
                sale.comments = (sale.comments != null ? sale.comments + " | " : "") + "Provider: " + message;
            }
            db.saleDao().update(sale);
        }
    }

    private void updateSaleSyncError(AppDatabase db, long saleId, String error) {
        // Also reloads by id and resets the failure status to 0, and the error text is always
        // appended, even when it is null.
        Sale sale = db.saleDao().getSaleById(saleId);
        if (sale != null) {
            sale.syncStatusStr = "SYNC_ERROR";
            sale.transactionFailureStatus = 0;
            sale.comments = (sale.comments != null ? sale.comments + " | " : "") + "Sync Error: " + error;
            db.saleDao().update(sale);
        }
    }

    // === Terminal status: data rejection ===

    /**
     * Marks a sale rejected by the provider as a data error: not pending anymore, but kept in
     * the database with a persisted note.
     */
    private void markSaleRejected(AppDatabase db, Sale sale, String errorCode, String errorCategory, String message) {
        // Sets both syncStatusStr and status to REJECTED and syncStatus to 0. The note is built
        // from the localized prefix plus code, category and message, and appended through
        // SaleRejectionMarker rather than in the Provider: format used elsewhere.
        sale.syncStatusStr = "REJECTED";
        sale.status = "REJECTED";
        sale.transactionFailureStatus = 0;
        sale.syncStatus = 0;
        String prefix = getApplicationContext().getString(R.string.rejection_comment_prefix);
        sale.comments = SaleRejectionMarker.appendToComments(sale.comments,
                SaleRejectionMarker.buildComment(prefix, errorCode, errorCategory, message));
        db.saleDao().update(sale);
        LogHelper.w(TAG, "Sale " + sale.id + " rejected by provider (" + errorCategory + "/" + errorCode
                + "), number " + sale.documentNumber + " stays reserved");
    }

    // === Context holder ===

    private static class InvoiceContext {
        /**
         * Bundles the rebuilt invoice with the sale's related records. syncSaleWithProvider reads
         * only invoice, and both builders fill every field except cart.
         */
        Invoice invoice;
        DocumentType documentType;
        PaymentMethod paymentMethod;
        List<CartItem> cart;
        String comments;
        Double tips;
        Customer selectedCustomer;
        CustomerBranch selectedBranch;
        String movePurpose;
        String vehicleNumber;
        POSTransactionDetails posDetails;
        String overrideMyDataPaymentCode;
    }
}
