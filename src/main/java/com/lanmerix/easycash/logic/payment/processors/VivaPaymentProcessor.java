package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.fiscal.viva_fiscalisation.FiscalisationDataBuilder;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.ConfigProvider;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class VivaPaymentProcessor implements IPaymentProcessor {
    private static final String TAG = "VivaPaymentProcessor";
    /**
     * startVivaSale and startVivaSaleWithFiscalisation parse this value and multiply it by 100 for
     * the isv_amount parameter, so "0.01" becomes 1 cent.
     */
    private static final String FIXED_FEE_AMOUNT = "0.01"; // ISV_AMOUNT in euros

    private Activity activity;
    private PaymentResultListener listener;
    private AppDatabase db;
    private SharedPreferences sharedPreferences;
    private LoadingDialog progressDialog;

    /**
     * Amounts, cart and document id of the sale that startPayment began; refunds and voids take
     * their amounts from the Sale instead.
     */
    private double currentTotalAmount;
    private double currentTipAmount;
    private List<CartItem> currentCartItems;
    private int currentDocId;
    
    /**
     * loadVivaConfig sets these on every load, and every launched URI sends the client id and
     * secret as isv_ query parameters.
     */
    private String isvClientId;
    private String isvClientSecret;
    /**
     * Read from the payment method's provider JSON. A missing or empty terminal_tid makes
     * loadVivaConfig fail, while an empty merchant id is accepted.
     */
    private String vivaTerminalId;
    private String vivaMerchantId;
    private String isvSourceCode;
    private String einvoicingProviderName;
    /**
     * Stored when the remote signature arrives, and later copied into PaymentProcessingDetails by
     * the result handler.
     */
    private String fiscalsignSignature;
    /**
     * Set by each sale launch. The cancel methods only log it and never add it to their URI.
     */
    private String currentClientTransactionId;

    /**
     * init builds this as "0" followed by the factory's provider id, so an id of 5 gives "05". The
     * signature-path sale and cancel URIs send it as aadeProviderId.
     */
    private String providerId;
    /**
     * discoverTerminal sets this, and the result handler reads it to treat the incoming URI as a
     * discovery reply.
     */
    private boolean isDiscoveryMode = false;
    
    /**
     * Static so the result URI can reach the instance that launched the terminal app. init
     * overwrites it with the newest instance's handler, and handleFailure or the first delivered
     * result sets it back to null.
     */
    public static VivaPaymentResultCallback sVivaPaymentResultCallback;

    public interface VivaPaymentResultCallback {
        void onVivaPaymentResult(Uri data);
    }

    public static void setVivaPaymentResultCallback(VivaPaymentResultCallback callback) {
        sVivaPaymentResultCallback = callback;
    }

    /**
     * Must run first in every entry point, because later methods use activity, listener, db,
     * sharedPreferences and progressDialog without null checks. Registering the callback here
     * means the most recently started operation receives the next result.
     */
    private void init(Activity activity, PaymentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.db = AppDatabase.getDatabase(activity.getApplicationContext());
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String providerName = sharedPreferences.getString("einvoicing_provider", null);
        this.providerId = "0" + AuthorizationServiceFactory.getProviderId(providerName);
        this.progressDialog = new LoadingDialog(activity);
        
        setVivaPaymentResultCallback(this::handleVivaAppToAppCallback);
    }

    private void releaseVivaCallback() {
        sVivaPaymentResultCallback = null;
    }

    /**
     * Stores the sale inputs in fields before loading settings, because
     * initiateAuthorizationSignature reads them from there on another thread. If the settings are
     * incomplete, the listener is told directly and no URI is launched.
     */
    @Override
    public void startPayment(Activity activity, double totalAmount, double tipAmount, List<CartItem> cart, int docId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        init(activity, listener);
        this.currentTotalAmount = totalAmount;
        this.currentTipAmount = tipAmount;
        this.currentCartItems = cart;
        this.currentDocId = docId;

        if (!loadVivaConfig(paymentMethod)) {
            listener.onPaymentFailure(activity.getString(R.string.msg_vivawallet_settings_incomplete));
            return;
        }

        progressDialog.show(activity.getString(R.string.msg_vivawallet_fetching_sig));
        // A null original sale selects the sale path: the document type comes from currentDocId
        // and the amounts come from the stored totals and cart.
        initiateAuthorizationSignature("SALE", null);
    }

    /**
     * Posts to the UI thread and looks up the sale's payment method by name on a one-off
     * background thread. It then returns to the UI thread to load the settings and request a
     * CANCEL for the original sale.
     */
    @Override
    public void processRefund(Activity activity, Sale saleToRefund, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                PaymentMethod paymentMethod = db.paymentMethodDao().getByName(saleToRefund.paymentMethodName);
                activity.runOnUiThread(() -> {
                    // The lookup has finished, so the one-off executor is shut down to release its
                    // thread.
                    executor.shutdown();
                    // A payment method that can no longer be found by name fails the same way as
                    // incomplete settings.
                    if (paymentMethod == null || !loadVivaConfig(paymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_vivawallet_settings_not_found));
                        return;
                    }
                    progressDialog.show(activity.getString(R.string.msg_vivawallet_refund_fetching_sig));
                    initiateAuthorizationSignature("CANCEL", saleToRefund);
                });
            });
        });
    }

    /**
     * Takes the same steps as processRefund. Both send a CANCEL built from the given sale, so a
     * void and a refund produce the same request.
     */
    @Override
    public void processVoid(Activity activity, Sale saleToVoid, PaymentResultListener listener) {
        activity.runOnUiThread(() -> {
            init(activity, listener);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                PaymentMethod paymentMethod = db.paymentMethodDao().getByName(saleToVoid.paymentMethodName);
                activity.runOnUiThread(() -> {
                    executor.shutdown();
                    if (paymentMethod == null || !loadVivaConfig(paymentMethod)) {
                        handleFailure(activity.getString(R.string.msg_vivawallet_settings_not_found));
                        return;
                    }
                    progressDialog.show(activity.getString(R.string.msg_vivawallet_refund_fetching_sig));
                    initiateAuthorizationSignature("CANCEL", saleToVoid);
                });
            });
        });
    }

    /**
     * Launches a zero-amount sale without loading settings or fetching a signature. The result
     * handler sees isDiscoveryMode and reports only the terminal and merchant ids.
     */
    @Override
    public void discoverTerminal(Activity activity, PaymentResultListener listener) {
        init(activity, listener);
        this.isDiscoveryMode = true;
        
        if (!isInstalled(activity)) {
            listener.onPaymentFailure(activity.getString(R.string.msg_vivawallet_app_not_installed));
            return;
        }

        // Uses the current time in milliseconds as the transaction id. Unlike a sale's id, it is
        // not stored in currentClientTransactionId.
        String clientTransactionId = String.valueOf(System.currentTimeMillis());
        
        // A 0€ sale is used to obtain the terminal details in the callback
        Uri uri = new Uri.Builder()
                .scheme("vivapayclient")
                .authority("pay")
                .appendPath("v1")
                .appendQueryParameter("appId", activity.getPackageName())
                .appendQueryParameter("action", "sale")
                .appendQueryParameter("amount", "0")
                .appendQueryParameter("clientTransactionId", clientTransactionId)
                .appendQueryParameter("callback", "easycashvivacallback://result")
                .build();

        LogHelper.d(TAG, "Launching Viva Discovery (0€ Sale): " + uri.toString());
        launchVivaIntent(uri);
    }

    /**
     * getPackageInfo throws for a package that is not installed, so the loop returns true at the
     * first listed package the package manager knows. Otherwise it asks whether any activity
     * resolves a vivapayclient URI.
     */
    public static boolean isInstalled(Context context) {
        String[] possiblePackages = {
            "com.vivawallet.pos",
            "com.vivawallet",
            "com.viva.terminal"
        };

        for (String pkg : possiblePackages) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (Exception e) {
                // Continue to next package
            }
        }
        
        // Fallback: Check if any app can handle the vivapayclient scheme
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vivapayclient://pay/v1"));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }


    /**
     * Succeeds only when the payment method has provider JSON that parses and holds a non-empty
     * terminal_tid. It also refreshes einvoicingProviderName, which later decides between local
     * fiscalisation and a remote signature.
     */
    private boolean loadVivaConfig(PaymentMethod paymentMethod) {
        // A missing preference falls back to a fixed provider name rather than null, so both the
        // VIVA comparison and the factory lookup get a string.
        einvoicingProviderName = sharedPreferences.getString("einvoicing_provider", "Simply");
        
        this.isvClientId = "YOUR_VIVA_ISV_CLIENT_ID";
        this.isvClientSecret = "YOUR_VIVA_ISV_CLIENT_SECRET";
        this.isvSourceCode = "2101";

        String configJson = paymentMethod.getProviderConfigJson();
        // Null or empty JSON fails before parsing is attempted. The ISV fields above are set even
        // then.
        if (configJson == null || configJson.isEmpty()) return false;

        try {
            JSONObject config = new JSONObject(configJson);
            vivaTerminalId = config.optString("terminal_tid", "");
            vivaMerchantId = config.optString("merchant_id", "");

            return !vivaTerminalId.isEmpty();
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * action is "SALE" or "CANCEL", and originalSale is null only for a sale. Database reads run
     * on a one-off background thread. The document type, cent amounts and issue time are fixed
     * there and captured by the UI-thread lambda that launches the terminal app.
     */
    private void initiateAuthorizationSignature(String action, Sale originalSale) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DocumentType documentType;
            // A cancel is issued as a credit note. The registry's behavior supplies its code;
            // without a behavior, a code starting with "11." maps to "11.4" and any other code
            // maps to "5.2". For example, "11.1" gives "11.4" and "1.1" gives "5.2".
            if (originalSale != null) {
                DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(originalSale.documentTypeCode);
                String creditNoteTypeCode;
                if (behavior != null) {
                    creditNoteTypeCode = behavior.getCreditNoteCode();
                } else {
                    creditNoteTypeCode = originalSale.documentTypeCode.startsWith("11.") ? "11.4" : "5.2";
                }
                documentType = db.documentTypeDao().getByCode(creditNoteTypeCode);
            } else {
                documentType = db.documentTypeDao().getById(currentDocId);
            }

            // When no document type matches, the flow ends here. The executor is shut down at this
            // point because the UI block below, which also shuts it down, is never reached.
            if (documentType == null) {
                executor.shutdown();
                activity.runOnUiThread(() -> handleFailure(activity.getString(R.string.msg_pp_signature_not_found)));
                return;
            }

            // Missing settings give an empty VAT number and branch "0". The timestamp is fourteen
            // digits, from the year down to the seconds, in the device's local time.
            String companyVatNumber = sharedPreferences.getString("company_vat_number", "");
            String branchId = sharedPreferences.getString("company_branch_id", "0");
            String dateTimeIssued = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

            // Rounding to whole cents, rather than truncating, keeps 19.99 at 1999 even though
            // 19.99 * 100 evaluates to 1998.9999... in double arithmetic.
            long totalAmountCentsRaw = Math.round((originalSale != null ? originalSale.totalGrossAmount : currentTotalAmount) * 100);
            long tipAmountCentsRaw = Math.round((originalSale != null ? originalSale.tipAmount : currentTipAmount) * 100);
            // The int casts narrow the long cent values to fit the request and builder parameters.
            int fiscalTotalCentsForAADE = (int) totalAmountCentsRaw;
            
            // A refund or void takes net and VAT from the original sale, never from the cart of an
            // earlier sale on this instance.
            int fiscalNetCentsForAADE = (int) (originalSale != null ? Math.round(originalSale.totalNetValue * 100) : currentCartItems != null ? Math.round(currentCartItems.stream().mapToDouble(CartItem::getNetTotalAmount).sum() * 100) : fiscalTotalCentsForAADE);
            int fiscalVatCentsForAADE = (int) (originalSale != null ? Math.round(originalSale.totalVatAmount * 100) : currentCartItems != null ? Math.round(currentCartItems.stream().mapToDouble(CartItem::getVatAmount).sum() * 100) : 0);
            // The same cent values, under the names used by the fiscalisation builder call.
            int totalNetCents = fiscalNetCentsForAADE;
            int totalVatCents = fiscalVatCentsForAADE;
            int totalGrossCents = fiscalTotalCentsForAADE;

            // Only a provider named VIVA, in any letter case, takes the local fiscalisation path;
            // every other name goes to AuthorizationServiceFactory.
            boolean isVivaFiscalisation = "VIVA".equalsIgnoreCase(einvoicingProviderName);

            activity.runOnUiThread(() -> {
                // The background work is done, so the executor is shut down. On this path the
                // dialog is dismissed at once because no remote call follows.
                executor.shutdown();
                if (isVivaFiscalisation) {
                    dismissProgress();
                    // A fresh time-based uid for the fiscal document, separate from the client
                    // transaction id that is set when the sale URI is launched.
                    String transactionUid = "EC-" + System.currentTimeMillis();
                    
                    // Generate Viva Fiscalisation Data JSON
                    String fiscalisationDataJson = FiscalisationDataBuilder.build(
                        companyVatNumber,
                        documentType.defaultSeries,
                        documentType.nextNumber,
                        transactionUid,
                        System.currentTimeMillis(),
                        totalGrossCents,
                        totalVatCents,
                        totalNetCents,
                        false,
                        documentType.isRetailInvoice,
                        null
                    );

                    // The original sale's stored provider JSON is parsed back into terminal
                    // details, so the cancel can carry its order and reference numbers. The cancel
                    // amount is tip plus gross: a total of 10.00 with a 1.50 tip gives 1150.
                    if ("CANCEL".equals(action)) {
                        POSTransactionDetails pos = new Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
                        startVivaCancelWithFiscalisation(pos, fiscalisationDataJson, (int) tipAmountCentsRaw + totalGrossCents);
                    } else {
                        startVivaSaleWithFiscalisation((int) totalAmountCentsRaw, (int) tipAmountCentsRaw, fiscalisationDataJson);
                    }
                } else {
                    // A provider name the factory does not know ends the flow with a failure, and
                    // no URI is launched.
                    IAuthorizationService authorizationService = AuthorizationServiceFactory.getService(einvoicingProviderName);
                    if (authorizationService == null) {
                        handleFailure(activity.getString(R.string.msg_pp_provider_not_supported));
                        return;
                    }

                    // The request sends the terminal id in the device slot and the document's next
                    // number as a string, along with the same cent totals used on the
                    // fiscalisation path.
                    AuthorizationRequest authRequest = new AuthorizationRequest(companyVatNumber, branchId, vivaTerminalId, documentType.code, documentType.defaultSeries, String.valueOf(documentType.nextNumber), dateTimeIssued, fiscalTotalCentsForAADE, fiscalNetCentsForAADE, fiscalVatCentsForAADE);
                    authRequest.gatewayType = "VIVA";
                    
                    // Any environment value other than PRODUCTION, including the default DEMO,
                    // selects the demo slug and the demo string resource as the fallback URL.
                    String environment = sharedPreferences.getString("einvoicing_environment", "DEMO");
                    boolean isProduction = "PRODUCTION".equalsIgnoreCase(environment);
                    
                    String baseUrl = ConfigProvider.getBySlug(
                            activity,
                            "provider_url",
                            isProduction ? "simply_base_url" : "simply_base_url_demo",
                            isProduction ? R.string.simply_base_url : R.string.simply_base_url_demo
                    );

                    // Credentials are read straight from preferences, and any missing value
                    // becomes an empty string.
                    ProviderCredentials credentials = new ProviderCredentials(
                            sharedPreferences.getString("einvoicing_api_key", ""),
                            baseUrl,
                            sharedPreferences.getString("einvoicing_username", ""),
                            sharedPreferences.getString("einvoicing_password", "")
                    );

                    authorizationService.getAuthorizationSignature(activity, credentials, authRequest,
                        new AuthorizationCallback() {
                            @Override
                            public void onSuccess(AuthorizationSignature authorizationSignature) {
                                // Keeps the signature for the result handler, then launches the
                                // sale or cancel URI carrying the signed input and the signature.
                                dismissProgress();
                                fiscalsignSignature = authorizationSignature.getSignature();
                                if ("CANCEL".equals(action)) {
                                    POSTransactionDetails pos = new com.google.gson.Gson().fromJson(originalSale.providerDetailsJson, POSTransactionDetails.class);
                                    // The cancel amount in cents is total plus tip, the same sum
                                    // the fiscalisation branch sends.
                                    startVivaCancel(pos, authorizationSignature, totalAmountCentsRaw + tipAmountCentsRaw);
                                } else {
                                    startVivaSale(totalAmountCentsRaw, tipAmountCentsRaw, authRequest, authorizationSignature);
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                // The service's error text is placed into the localized failure
                                // message, and handleFailure also clears the static callback.
                                handleFailure(activity.getString(R.string.msg_pp_signature_fetch_failure, error));
                            }
                        });
                }
            });
        });
    }

    /**
     * Builds the signature-path sale URI: amounts in cents, the fixed ISV fee and currency, the
     * provider id, and the signed input and signature. A new time-based id is sent both as
     * clientTransactionId and as isv_client_transaction_id, and is kept in
     * currentClientTransactionId.
     */
    private void startVivaSale(long totalAmountCents, long tipAmountCents, AuthorizationRequest request, AuthorizationSignature signature) {
        String clientTransactionId = String.valueOf(System.currentTimeMillis());
        this.currentClientTransactionId = clientTransactionId;
        int isvAmountCents = 0;
        try {
            // If parsing ever failed, the catch would leave the fee at its default of 0 cents.
            isvAmountCents = (int) Math.round(Double.parseDouble(FIXED_FEE_AMOUNT) * 100);
        } catch (Exception e) {}
        Uri uri = new Uri.Builder()
                .scheme("vivapayclient").authority("pay").appendPath("v1")
                .appendQueryParameter("appId", activity.getPackageName())
                .appendQueryParameter("action", "sale")
                .appendQueryParameter("clientTransactionId", clientTransactionId)
                .appendQueryParameter("amount", String.valueOf(totalAmountCents))
                .appendQueryParameter("tipAmount", String.valueOf(tipAmountCents))
                .appendQueryParameter("show_receipt", "true")
                .appendQueryParameter("show_transaction_result", "true")
                .appendQueryParameter("show_rating", "true")
                .appendQueryParameter("paymentMethod", "CardPresent")
                .appendQueryParameter("callback", "easycashvivacallback://result")
                .appendQueryParameter("isv_client_id", isvClientId)
                .appendQueryParameter("isv_client_secret", isvClientSecret)
                .appendQueryParameter("isv_merchant_id", vivaMerchantId)
                .appendQueryParameter("isv_sourceCode", isvSourceCode)
                .appendQueryParameter("isv_amount", String.valueOf(isvAmountCents))
                .appendQueryParameter("isv_currencyCode", "978")
                .appendQueryParameter("isv_client_transaction_id", clientTransactionId)
                .appendQueryParameter("aadeProviderId", providerId)
                .appendQueryParameter("aadeProviderSignatureData", signature.getInputFormatted())
                .appendQueryParameter("aadeProviderSignature", signature.getSignature())
                .appendQueryParameter("protocol", "int_default")
                .build();
        // Any launch error is reported by launchVivaIntent, and this method returns without
        // waiting; the outcome arrives later through the callback.
        launchVivaIntent(uri);
    }

    /**
     * The same sale launch as startVivaSale, except that encoded fiscal data replaces the provider
     * id, signed input and signature parameters.
     */
    private void startVivaSaleWithFiscalisation(int totalAmountCents, int tipAmountCents, String fiscalisationDataJson) {
        String clientTransactionId = String.valueOf(System.currentTimeMillis());
        this.currentClientTransactionId = clientTransactionId;
        int isvAmountCents = 0;
        try {
            isvAmountCents = (int) Math.round(Double.parseDouble(FIXED_FEE_AMOUNT) * 100);
        } catch (Exception e) {}
        // URL-safe Base64 with no padding and no line breaks keeps the JSON as a single query
        // value made of letters, digits, '-' and '_'.
        String encodedFiscalisation = Base64.encodeToString(fiscalisationDataJson.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        Uri uri = new Uri.Builder()
                .scheme("vivapayclient").authority("pay").appendPath("v1")
                .appendQueryParameter("appId", activity.getPackageName())
                .appendQueryParameter("action", "sale")
                .appendQueryParameter("clientTransactionId", clientTransactionId)
                .appendQueryParameter("amount", String.valueOf(totalAmountCents))
                .appendQueryParameter("tipAmount", String.valueOf(tipAmountCents))
                .appendQueryParameter("show_receipt", "true")
                .appendQueryParameter("show_transaction_result", "true")
                .appendQueryParameter("show_rating", "true")
                .appendQueryParameter("paymentMethod", "CardPresent")
                .appendQueryParameter("callback", "easycashvivacallback://result")
                .appendQueryParameter("isv_client_id", isvClientId)
                .appendQueryParameter("isv_client_secret", isvClientSecret)
                .appendQueryParameter("isv_merchant_id", vivaMerchantId)
                .appendQueryParameter("isv_sourceCode", isvSourceCode)
                .appendQueryParameter("isv_amount", String.valueOf(isvAmountCents))
                .appendQueryParameter("isv_currencyCode", "978")
                .appendQueryParameter("isv_client_transaction_id", clientTransactionId)
                .appendQueryParameter("fiscalisationData", encodedFiscalisation)
                .appendQueryParameter("protocol", "int_default")
                .build();
        launchVivaIntent(uri);
    }

    /**
     * Launches a cancel for an earlier sale. The original client transaction id is only logged.
     * The sale is identified by orderCode and referenceNumber from the stored terminal details,
     * and each is added only when present.
     */
    private void startVivaCancel(POSTransactionDetails pos, AuthorizationSignature signature, long totalAmountCents) {
        String originalClientTransactionId = (this.currentClientTransactionId != null) ? this.currentClientTransactionId : String.valueOf(System.currentTimeMillis());
        
        // Log POS data for debugging
        LogHelper.d(TAG, "=== CANCEL REQUEST PARAMS ===");
        LogHelper.d(TAG, "totalAmountCents: " + totalAmountCents);
        LogHelper.d(TAG, "clientTransactionId (original): " + originalClientTransactionId);
        
        if (pos != null) {
            LogHelper.d(TAG, "POS.sourceCode: " + pos.getSourceCode());
            LogHelper.d(TAG, "POS.referenceNumber: " + pos.getReferenceNumber());
            LogHelper.d(TAG, "POS.orderCode: " + pos.getOrderCode());
            LogHelper.d(TAG, "POS.rrn: " + pos.getRrn());
            LogHelper.d(TAG, "POS.tid: " + pos.getTid());
            LogHelper.d(TAG, "POS.mid: " + pos.getMid());
            LogHelper.d(TAG, "POS.sessionId: " + pos.getSessionId());
            LogHelper.d(TAG, "POS.id/transactionId: " + pos.getId());
        } else {
            LogHelper.w(TAG, "POS is NULL!");
        }
        LogHelper.d(TAG, "original clientTransactionId (not sent): " + originalClientTransactionId);
        LogHelper.d(TAG, "============================");
        
        Uri.Builder builder = new Uri.Builder()
                .scheme("vivapayclient").authority("pay").appendPath("v1")
                .appendQueryParameter("appId", activity.getPackageName())
                .appendQueryParameter("action", "cancel")
                .appendQueryParameter("amount", String.valueOf(totalAmountCents))
                .appendQueryParameter("show_receipt", "true")
                .appendQueryParameter("show_transaction_result", "true")
                .appendQueryParameter("show_rating", "true")
                .appendQueryParameter("callback", "easycashvivacallback://result")
                .appendQueryParameter("isv_client_id", isvClientId)
                .appendQueryParameter("isv_client_secret", isvClientSecret)
                .appendQueryParameter("aadeProviderId", providerId)
                .appendQueryParameter("aadeProviderSignatureData", signature.getInputFormatted())
                .appendQueryParameter("aadeProviderSignature", signature.getSignature())
                .appendQueryParameter("protocol", "int_default");

        if (pos != null) {
            if (pos.getOrderCode() != null) {
                builder.appendQueryParameter("orderCode", pos.getOrderCode());
            }
            
            // A stored reference number takes priority over the RRN. When neither is present, no
            // referenceNumber parameter is sent.
            if (pos.getReferenceNumber() != null) {
                builder.appendQueryParameter("referenceNumber", pos.getReferenceNumber());
            } else if (pos.getRrn() != null) {
                // Fall back to the RRN when no reference number is available
                builder.appendQueryParameter("referenceNumber", pos.getRrn());
            }
        }

        Uri uri = builder.build();
        // The log line replaces the URI-encoded form of the client secret with "***" before
        // printing the URI.
        LogHelper.d(TAG, "Launching Viva DIRECT Cancel URI: " + uri.toString().replace(Uri.encode(isvClientSecret), "***"));
        launchVivaIntent(uri);
    }

    /**
     * Mirrors startVivaCancel, but sends encoded fiscalisationData in place of the provider id,
     * signed input and signature parameters.
     */
    private void startVivaCancelWithFiscalisation(POSTransactionDetails pos, String fiscalisationDataJson, long totalAmountCents) {
        String originalClientTransactionId = (this.currentClientTransactionId != null) ? this.currentClientTransactionId : String.valueOf(System.currentTimeMillis());
        
        // Log POS data for debugging
        LogHelper.d(TAG, "=== CANCEL WITH FISCALISATION PARAMS ===");
        LogHelper.d(TAG, "totalAmountCents: " + totalAmountCents);
        LogHelper.d(TAG, "clientTransactionId (original): " + originalClientTransactionId);
        
        if (pos != null) {
            LogHelper.d(TAG, "POS.sourceCode: " + pos.getSourceCode());
            LogHelper.d(TAG, "POS.referenceNumber: " + pos.getReferenceNumber());
            LogHelper.d(TAG, "POS.orderCode: " + pos.getOrderCode());
            LogHelper.d(TAG, "POS.rrn: " + pos.getRrn());
            LogHelper.d(TAG, "POS.tid: " + pos.getTid());
            LogHelper.d(TAG, "POS.mid: " + pos.getMid());
            LogHelper.d(TAG, "POS.sessionId: " + pos.getSessionId());
            LogHelper.d(TAG, "POS.id/transactionId: " + pos.getId());
        } else {
            LogHelper.w(TAG, "POS is NULL!");
        }
        LogHelper.d(TAG, "original clientTransactionId (not sent): " + originalClientTransactionId);
        LogHelper.d(TAG, "=========================================");
        
        // Uses the same single-line, URL-safe encoding as the fiscalised sale.
        String encodedFiscalisation = Base64.encodeToString(fiscalisationDataJson.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        
        Uri.Builder builder = new Uri.Builder()
                .scheme("vivapayclient").authority("pay").appendPath("v1")
                .appendQueryParameter("appId", activity.getPackageName())
                .appendQueryParameter("action", "cancel")
                .appendQueryParameter("amount", String.valueOf(totalAmountCents))
                .appendQueryParameter("show_receipt", "true")
                .appendQueryParameter("show_transaction_result", "true")
                .appendQueryParameter("show_rating", "true")
                .appendQueryParameter("callback", "easycashvivacallback://result")
                .appendQueryParameter("isv_client_id", isvClientId)
                .appendQueryParameter("isv_client_secret", isvClientSecret)
                .appendQueryParameter("fiscalisationData", encodedFiscalisation)
                .appendQueryParameter("protocol", "int_default");

        if (pos != null) {
            if (pos.getOrderCode() != null) {
                builder.appendQueryParameter("orderCode", pos.getOrderCode());
            }
            
            if (pos.getReferenceNumber() != null) {
                builder.appendQueryParameter("referenceNumber", pos.getReferenceNumber());
            } else if (pos.getRrn() != null) {
                builder.appendQueryParameter("referenceNumber", pos.getRrn());
            }
        }

        Uri uri = builder.build();
        LogHelper.d(TAG, "Launching Viva Cancel with Fiscalisation URI: " + uri.toString().replace(Uri.encode(isvClientSecret), "***"));
        launchVivaIntent(uri);
    }

    /**
     * Opens the terminal app in a new task that is kept out of the recents list. A launch error,
     * for example no app resolving the URI, is reported through handleFailure with the exception
     * message.
     */
    private void launchVivaIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            handleFailure(activity.getString(R.string.msg_vivawallet_app_launch_failure, e.getMessage()));
        }
    }

    /**
     * Clears the static callback first, so this instance handles only this one result. It then
     * takes the terminal and merchant ids from the first non-empty of several parameter names and
     * routes the result to discovery, success or failure.
     */
    private void handleVivaAppToAppCallback(Uri data) {
        releaseVivaCallback();
        LogHelper.d(TAG, "handleVivaAppToAppCallback received URI: " + data.toString());
        
        String status = data.getQueryParameter("status");
        String action = data.getQueryParameter("action");
        String amountStr = data.getQueryParameter("amount");

        // Extract terminal details with fallback for different casing/names
        String tid = data.getQueryParameter("tid");
        // Each fallback runs only while tid is still null or empty, so the earliest listed name
        // that has a value wins.
        if (tid == null || tid.isEmpty()) tid = data.getQueryParameter("sourceTerminalId");
        if (tid == null || tid.isEmpty()) tid = data.getQueryParameter("sourceTerminalid");
        if (tid == null || tid.isEmpty()) tid = data.getQueryParameter("terminalId");
        if (tid == null || tid.isEmpty()) tid = data.getQueryParameter("terminalid");
        if (tid == null || tid.isEmpty()) tid = data.getQueryParameter("virtualId");
        if (tid == null || tid.isEmpty()) tid = data.getQueryParameter("virtualid");

        // The merchant id falls back through several merchant and source spellings, and finally to
        // orderCode.
        String mid = data.getQueryParameter("merchantId");
        if (mid == null || mid.isEmpty()) mid = data.getQueryParameter("merchantID");
        if (mid == null || mid.isEmpty()) mid = data.getQueryParameter("merchantid");
        if (mid == null || mid.isEmpty()) mid = data.getQueryParameter("sourceCode");
        if (mid == null || mid.isEmpty()) mid = data.getQueryParameter("sourceID");
        if (mid == null || mid.isEmpty()) mid = data.getQueryParameter("sourceId");
        if (mid == null || mid.isEmpty()) mid = data.getQueryParameter("orderCode");
        
        // Detect discovery: either via the flag set during the call, a 0€ amount, or the getTerminalInfo action
        boolean isDiscovery = isDiscoveryMode || "0".equals(amountStr) || "0.00".equals(amountStr) || "000".equals(amountStr) || "getTerminalInfo".equalsIgnoreCase(action);

        if (isDiscovery) {
            // Discovery succeeds when either id is found. A missing id is stored as an empty
            // string, while sourceCode copies mid even when mid is null.
            if ((tid != null && !tid.isEmpty()) || (mid != null && !mid.isEmpty())) {
                POSTransactionDetails discoveredPos = new POSTransactionDetails();
                discoveredPos.setTid(tid != null ? tid : "");
                discoveredPos.setMid(mid != null ? mid : "");
                discoveredPos.setSourceCode(mid);

                PaymentProcessingDetails details = new PaymentProcessingDetails(
                    null, // RRN
                    discoveredPos.getTid(), 
                    null, // Signature
                    0     // No fee for discovery
                );
                details.setPosTransactionDetails(discoveredPos);
                listener.onPaymentSuccess(details);
                return;
            } else {
                handleFailure(activity.getString(R.string.msg_vivawallet_terminal_details_missing));
                return;
            }
        }

        // status is compared without regard to case. Any other value, including a missing status,
        // is reported as a failure.
        if ("success".equalsIgnoreCase(status)) {
            String transactionId = data.getQueryParameter("transactionId");
            String rrn = data.getQueryParameter("rrn");

            // Log all received parameters for debugging
            LogHelper.d(TAG, "=== SALE SUCCESS CALLBACK PARAMS ===");
            LogHelper.d(TAG, "status: " + status);
            LogHelper.d(TAG, "transactionId: " + transactionId);
            LogHelper.d(TAG, "rrn: " + rrn);
            LogHelper.d(TAG, "tid: " + tid);
            LogHelper.d(TAG, "mid/sourceCode: " + mid);
            LogHelper.d(TAG, "orderCode: " + data.getQueryParameter("orderCode"));
            LogHelper.d(TAG, "referenceNumber: " + data.getQueryParameter("referenceNumber"));
            LogHelper.d(TAG, "authorisationCode: " + data.getQueryParameter("authorisationCode"));
            LogHelper.d(TAG, "accountNumber: " + data.getQueryParameter("accountNumber"));
            LogHelper.d(TAG, "cardType: " + data.getQueryParameter("cardType"));
            LogHelper.d(TAG, "amount: " + amountStr);
            LogHelper.d(TAG, "action: " + action);
            LogHelper.d(TAG, "clientTransactionId: " + data.getQueryParameter("clientTransactionId"));
            LogHelper.d(TAG, "====================================");

            // The fee is passed as 0, and the signature is the one stored when the remote
            // signature arrived.
            PaymentProcessingDetails details = new PaymentProcessingDetails(rrn, tid, this.fiscalsignSignature, 0);
            POSTransactionDetails posDetails = new POSTransactionDetails();
            
            posDetails.setId(transactionId);
            posDetails.setTid(tid);
            posDetails.setMid(mid);
            posDetails.setRrn(rrn);
            posDetails.setAuthCode(data.getQueryParameter("authorisationCode"));
            posDetails.setCardPAN(data.getQueryParameter("accountNumber"));
            posDetails.setCardType(data.getQueryParameter("cardType"));
            posDetails.setOrderCode(data.getQueryParameter("orderCode"));
            // mid has already tried the sourceCode parameter, so the second lookup only matters
            // when mid is null.
            posDetails.setSourceCode(mid != null ? mid : data.getQueryParameter("sourceCode"));
            posDetails.setReferenceNumber(data.getQueryParameter("referenceNumber"));

            // Check for Viva Fiscalisation results in the callback
            String fiscalisedMark = data.getQueryParameter("fiscalisationInvoiceMark");
            String fiscalisedUid = data.getQueryParameter("fiscalisationInvoiceUid");
            String fiscalisedQrUrl = data.getQueryParameter("fiscalisationQrUrl");
            // Fiscalisation is marked complete only when a non-empty invoice mark is returned. The
            // uid and QR URL are copied as received and may be null.
            if (fiscalisedMark != null && !fiscalisedMark.isEmpty()) {
                details.setFiscalisationCompleted(true);
                details.setFiscalisationInvoiceMark(fiscalisedMark);
                details.setFiscalisationInvoiceUid(fiscalisedUid);
                details.setFiscalisationQrUrl(fiscalisedQrUrl);
            }
            
            details.setPosTransactionDetails(posDetails);
            listener.onPaymentSuccess(details);
        } else {
            // When the terminal app sends no message, the formatted text shows null in its place.
            String message = data.getQueryParameter("message");
            handleFailure(activity.getString(R.string.msg_vivawallet_payment_failed, message));
        }
    }

    /**
     * Results arrive through the callback URI, not through onActivityResult.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Not used
    }

    /**
     * Common failure exit for the signature, launch, refund and callback paths. It clears the
     * static callback, hides the dialog, then tells the listener if one is set.
     */
    private void handleFailure(String message) {
        releaseVivaCallback();
        dismissProgress();
        if (listener != null) {
            listener.onPaymentFailure(message);
        }
    }

    /**
     * The dialog state is checked on the calling thread, while the dismiss itself is posted to the
     * UI thread, so background callbacks can also call this.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            activity.runOnUiThread(() -> progressDialog.dismiss());
        }
    }
}
