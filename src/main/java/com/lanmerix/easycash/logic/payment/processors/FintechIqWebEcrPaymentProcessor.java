/*
 * Runs card sales, voids and refunds against a remote terminal intent API, with one static busy
 * flag and one static worker thread shared by every instance. Each public entry calls begin, which
 * claims the flag, shows a loading dialog and queues the work. The work reads the payment method's
 * config, builds a deterministic operation key, and then either recovers an operation already in
 * the journal or requests a fiscal signature on the UI thread before it submits the intent. The
 * pending record is committed to a per-terminal SharedPreferences journal before the network call,
 * so an interrupted operation can be found again and polled. Every path ends in finish, which
 * releases the flag and reports to the listener on the UI thread.
 */
package com.lanmerix.easycash.logic.payment.processors;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.api.FintechIqWebEcrApi;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.IntentList;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.IntentResult;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.ProviderData;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TransactionIntentRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TxnVoidRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.service.FintechIqCredentialsManager;
import com.lanmerix.easycash.fiscal.ProviderCredentials;
import com.lanmerix.easycash.fiscal.simply.payment.models.AuthorizationSignature;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehavior;
import com.lanmerix.easycash.logic.document.behavior.DocumentTypeBehaviorRegistry;
import com.lanmerix.easycash.logic.payment.AuthorizationCallback;
import com.lanmerix.easycash.logic.payment.AuthorizationRequest;
import com.lanmerix.easycash.logic.payment.AuthorizationServiceFactory;
import com.lanmerix.easycash.logic.payment.IAuthorizationService;
import com.lanmerix.easycash.logic.payment.IPaymentProcessor;
import com.lanmerix.easycash.logic.payment.PaymentConfig;
import com.lanmerix.easycash.logic.payment.PaymentProcessingDetails;
import com.lanmerix.easycash.logic.payment.PaymentResultListener;
import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.POSTransactionDetails;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.utils.LoadingDialog;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public final class FintechIqWebEcrPaymentProcessor implements IPaymentProcessor {

    private static final String TAG = "FintechIqProcessor";
    /**
     * Process-wide busy flag. begin sets it with compareAndSet and only finish resets it, so at
     * most one operation runs across all instances.
     */
    private static final AtomicBoolean ACTIVE = new AtomicBoolean();
    /**
     * Single background thread, so queued work, including the status polling that sleeps, runs in
     * order and never on the UI thread.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    private Activity activity;
    private PaymentResultListener listener;
    private LoadingDialog dialog;
    private AppDatabase db;
    private SharedPreferences prefs;
    /**
     * Per-environment, per-terminal preferences holding at most one "pending" entry; assigned in
     * configure.
     */
    private SharedPreferences journal;
    private FintechIqWebEcrApi api;
    private FintechIqCredentialsManager credentialsManager;
    private String provider;
    /**
     * Terminal id placed in API calls, while tid is compared against the tid reported in
     * transaction details.
     */
    private String terminal;
    private String tid;
    private int paymentType;
    /**
     * Set from the sale's stored provider details by processVoid and processRefund; while
     * non-null, submit and recover take their void branches, as does complete unless refund is set.
     */
    private POSTransactionDetails original;
    private boolean refund;
    /**
     * Charged amount in cents; tip is also in cents.
     */
    private int amount;
    private int tip;
    /**
     * Name-based UUID of the operation inputs, so the same inputs always give the same key.
     */
    private String operationKey;
    private Pending pending;

    /**
     * Converts the total and tip to cents, sums net and VAT over the cart lines, and uses the cart
     * JSON as the source part of the operation key.
     */
    @Override
    public void startPayment(Activity activity, double total, double tip, List<CartItem> cart,
                             int documentTypeId, PaymentMethod paymentMethod, PaymentResultListener listener) {
        begin(activity, listener, () -> {
            configure(paymentMethod);
            DocumentType type = db.documentTypeDao().getById(documentTypeId);
            // A missing document type or an empty cart fails before any network work; execute
            // catches the exception and reports it through finish.
            if (type == null || cart == null || cart.isEmpty()) throw invalid();
            prepare(type, cents(total), cents(tip),
                    cents(cart.stream().mapToDouble(CartItem::getNetTotalAmount).sum()),
                    cents(cart.stream().mapToDouble(CartItem::getVatAmount).sum()), gson.toJson(cart));
        });
    }

    /**
     * Voids must come from the same terminal: the stored transaction needs an id, a transaction id
     * and a tid equal to the configured one. The credit note type comes from the sale's document
     * behavior, the tip is 0, and the original transaction id is the key source.
     */
    @Override
    public void processVoid(Activity activity, Sale sale, PaymentResultListener listener) {
        begin(activity, listener, () -> {
            configure(db.paymentMethodDao().getByName(sale.paymentMethodName));
            original = gson.fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
            if (original == null || empty(original.getId()) || empty(original.getTransactionId())
                    || !tid.equals(original.getTid())) throw invalid();
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(sale.documentTypeCode);
            if (behavior == null || behavior.getCreditNoteCode() == null) throw invalid();
            DocumentType type = db.documentTypeDao().getByCode(behavior.getCreditNoteCode());
            if (type == null) throw invalid();
            prepare(type, cents(sale.totalGrossAmount), 0, cents(sale.totalNetValue),
                    cents(sale.totalVatAmount), original.getTransactionId());
        });
    }

    /**
     * Runs the same checks as processVoid, then goes to prepareRefund, which sends a refund intent
     * rather than a void request.
     */
    @Override
    public void processRefund(Activity activity, Sale sale, PaymentResultListener listener) {
        begin(activity, listener, () -> {
            configure(db.paymentMethodDao().getByName(sale.paymentMethodName));
            original = gson.fromJson(sale.providerDetailsJson, POSTransactionDetails.class);
            if (original == null || empty(original.getId()) || empty(original.getTransactionId())
                    || !tid.equals(original.getTid())) throw invalid();
            DocumentTypeBehavior behavior = DocumentTypeBehaviorRegistry.get(sale.documentTypeCode);
            if (behavior == null || behavior.getCreditNoteCode() == null) throw invalid();
            DocumentType type = db.documentTypeDao().getByCode(behavior.getCreditNoteCode());
            if (type == null) throw invalid();
            refund = true;
            prepareRefund(type, cents(sale.totalGrossAmount), sale);
        });
    }

    /**
     * Follows the same steps as prepare, but the key ends with true and the sale id, and net and
     * VAT come from the sale itself.
     */
    private void prepareRefund(DocumentType type, int total, Sale sale) throws Exception {
        // Zero or negative totals are rejected.
        if (total <= 0) throw invalid();
        amount = total;
        tip = 0;
        String afm = prefs.getString("company_vat_number", "");
        String branch = prefs.getString("company_branch_id", "0");
        // Deterministic key so a journaled pending operation can be matched after a restart.
        String payload = new JSONArray().put(afm).put(branch).put(provider).put(tid).put(type.code)
                .put(type.defaultSeries).put(type.nextNumber).put(amount).put(tip).put(paymentType)
                .put(true).put(sale.id).toString();
        operationKey = UUID.nameUUIDFromBytes(payload.getBytes(StandardCharsets.UTF_8)).toString();
        // With no journal entry the string is null and Gson returns null, so no pending operation
        // exists.
        pending = gson.fromJson(journal.getString("pending", null), Pending.class);
        // If a saved sale already carries the journaled reference, that operation finished, so the
        // entry is dropped and a new one may start.
        if (pending != null && db.saleDao().hasFintechIqReference(pending.reference)) {
            clear();
            pending = null;
        }
        if (pending != null) {
            // A different unresolved operation on this terminal blocks new ones until it is
            // resolved.
            if (!operationKey.equals(pending.operation)) throw invalid();
            resolve(recover());
            return;
        }
        IAuthorizationService service = AuthorizationServiceFactory.getService(provider);
        if (service == null) throw new IOException(activity.getString(R.string.msg_pp_provider_not_supported));
        // Locale.US keeps the digits ASCII in the signed timestamp.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        AuthorizationRequest request = new AuthorizationRequest(afm, branch, tid, type.code,
                type.defaultSeries, String.valueOf(type.nextNumber), timestamp, total,
                cents(sale.totalNetValue), cents(sale.totalVatAmount));
        request.gatewayType = "FINTECHIQ_WEBECR";
        request.fiscalsignNspCode = FintechIqProtocol.nsp(provider);
        ProviderCredentials credentials = new ProviderCredentials(prefs.getString("einvoicing_api_key", ""),
                null, prefs.getString("einvoicing_username", ""), prefs.getString("einvoicing_password", ""));
        // The signature service is called on the UI thread. On success the work moves back onto
        // the worker through execute; on failure it finishes directly.
        activity.runOnUiThread(() -> service.getAuthorizationSignature(activity, credentials, request,
                new AuthorizationCallback() {
                    @Override public void onSuccess(AuthorizationSignature signature) {
                        execute(() -> submitRefund(request, signature));
                    }

                    @Override public void onFailure(String message) { finish(null, message); }
                }));
    }

    /**
     * Sends a refund intent of type 1 with no tip, for the cents stored in amount.
     */
    private void submitRefund(AuthorizationRequest request, AuthorizationSignature signature) throws Exception {
        if (signature == null || empty(signature.getUid())) throw invalid();
        String auth = FintechIqProtocol.base64Signature(signature.getSignature());
        String time = FintechIqProtocol.signatureTimestamp(signature.getInputFormatted(),
                signature.getHash(), request.timestamp);
        // The pending record gets a fresh random reference that the server stores with the intent,
        // so recover can search by it later.
        pending = new Pending();
        pending.operation = operationKey;
        pending.reference = UUID.randomUUID().toString();
        pending.author = AuthorizationServiceFactory.getProviderId(provider);
        // The hex signature is preferred, and the base64 form is used when hex is empty.
        pending.signature = empty(signature.getSignatureHex()) ? auth : signature.getSignatureHex();
        ProviderData data = new ProviderData(signature.getUid(), null, time, request.netAmountCents,
                request.vatAmountCents, amount, pending.author, auth);
        Call<IntentResult> call = api.refund(terminal, new TransactionIntentRequest(1, amount, 0, 978,
                pending.reference, data, paymentType));
        credentialsManager.ensureAccess();
        // The journal holds the reference before the request leaves. If the process dies during
        // the call, the next attempt with the same key recovers by reference rather than sending a
        // second intent.
        persist();
        Response<IntentResult> response = call.execute();
        if (!response.isSuccessful()) {
            if (response.errorBody() != null) response.errorBody().close();
            // These codes clear the journal so the same operation can start again from scratch.
            // Any other failure, 5xx included, keeps it for recovery.
            if (response.code() == 400 || response.code() == 401 || response.code() == 403
                    || response.code() == 404) clear();
            throw new IOException("HTTP " + response.code());
        }
        resolve(response.body());
    }

    /**
     * Empty, since every step here runs through HTTP calls and callbacks rather than a started
     * activity.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * When the flag is already taken, the caller gets a busy failure on the UI thread and none of
     * the fields change.
     */
    private void begin(Activity value, PaymentResultListener callback, Work work) {
        if (!ACTIVE.compareAndSet(false, true)) {
            LogHelper.w(value, TAG, "FintechIQ processor is currently busy with another operation.");
            value.runOnUiThread(() -> callback.onPaymentFailure(value.getString(R.string.fintechiq_busy)));
            return;
        }
        activity = value;
        listener = callback;
        original = null;
        refund = false;
        db = AppDatabase.getDatabase(value);
        prefs = PreferenceManager.getDefaultSharedPreferences(value);
        provider = prefs.getString("einvoicing_provider", "");
        LogHelper.d(value, TAG, "Beginning FintechIQ operation (provider=" + provider + ")");
        // The dialog is created on the UI thread before the work is queued. Any finish posts to
        // that thread after this runnable, so the dialog exists when it is dismissed.
        value.runOnUiThread(() -> {
            dialog = new LoadingDialog(value);
            dialog.show(value.getString(R.string.fintechiq_name), value.getString(R.string.msg_pp_waiting));
            execute(work);
        });
    }

    /**
     * Any exception becomes a failure. When the journal still holds a pending entry, the message
     * carries its reference so the operation can be reconciled.
     */
    private void execute(Work work) {
        WORKER.execute(() -> {
            try {
                work.run();
            } catch (Exception error) {
                LogHelper.e(activity, TAG, "FintechIQ worker execution failed: " + error.getMessage(), error);
                String message = pending != null && journal.contains("pending")
                        ? activity.getString(R.string.fintechiq_unresolved, pending.reference)
                        : error.getMessage();
                finish(null, message);
            }
        });
    }

    /**
     * Reads the method's provider config. A missing key makes getString or getInt throw
     * JSONException, which execute reports.
     */
    private void configure(PaymentMethod method) throws Exception {
        if (method == null || !"fintechiq_webecr".equals(method.getBehavior())) throw invalid();
        JSONObject config = new JSONObject(method.getProviderConfigJson());
        terminal = config.getString("terminal_id");
        tid = config.getString("terminal_tid");
        String key = config.getString("api_key");
        if (empty(key) || empty(terminal) || empty(tid)) throw invalid();
        paymentType = config.getInt("payment_type");
        // Only payment types 0 and 1 are accepted; complete checks the reported transaction
        // against the same two values.
        if (paymentType != 0 && paymentType != 1) throw invalid();
        credentialsManager = new FintechIqCredentialsManager(activity);
        api = credentialsManager.authenticated(key);
        // One pending-operation journal per environment and terminal.
        journal = activity.getSharedPreferences("fintechiq_pending_"
                + prefs.getString("einvoicing_environment", "DEMO") + '_' + terminal, 0);
    }

    /**
     * Takes amounts already in cents. Example: a 12.34 total with 1.00 tip gives amount 1234 and
     * tip 100, and these feed both the key and the intent.
     */
    private void prepare(DocumentType type, int total, int gratuity, int net, int vat, String source) throws Exception {
        if (total <= 0 || gratuity < 0) throw invalid();
        amount = total;
        tip = gratuity;
        String afm = prefs.getString("company_vat_number", "");
        String branch = prefs.getString("company_branch_id", "0");
        // Deterministic key so a journaled pending operation can be matched after a restart.
        String payload = new JSONArray().put(afm).put(branch).put(provider).put(tid).put(type.code)
                .put(type.defaultSeries).put(type.nextNumber).put(amount).put(tip)
                .put(paymentType).put(original != null).put(source).toString();
        operationKey = UUID.nameUUIDFromBytes(payload.getBytes(StandardCharsets.UTF_8)).toString();
        // Same journal handling as prepareRefund: an entry whose sale exists is dropped, a
        // matching key is recovered, and any other key is rejected.
        pending = gson.fromJson(journal.getString("pending", null), Pending.class);
        if (pending != null && db.saleDao().hasFintechIqReference(pending.reference)) {
            clear();
            pending = null;
        }
        if (pending != null) {
            if (!operationKey.equals(pending.operation)) throw invalid();
            resolve(recover());
            return;
        }
        IAuthorizationService service = AuthorizationServiceFactory.getService(provider);
        if (service == null) throw new IOException(activity.getString(R.string.msg_pp_provider_not_supported));
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        AuthorizationRequest request = new AuthorizationRequest(afm, branch, tid, type.code,
                type.defaultSeries, String.valueOf(type.nextNumber), timestamp, total, net, vat);
        request.gatewayType = "FINTECHIQ_WEBECR";
        request.fiscalsignNspCode = FintechIqProtocol.nsp(provider);
        ProviderCredentials credentials = new ProviderCredentials(prefs.getString("einvoicing_api_key", ""),
                null, prefs.getString("einvoicing_username", ""), prefs.getString("einvoicing_password", ""));
        activity.runOnUiThread(() -> service.getAuthorizationSignature(activity, credentials, request,
                new AuthorizationCallback() {
                    @Override public void onSuccess(AuthorizationSignature signature) {
                        execute(() -> submit(request, signature));
                    }

                    @Override public void onFailure(String message) { finish(null, message); }
                }));
    }

    private void submit(AuthorizationRequest request, AuthorizationSignature signature) throws Exception {
        if (signature == null || empty(signature.getUid())) throw invalid();
        String auth = FintechIqProtocol.base64Signature(signature.getSignature());
        String time = FintechIqProtocol.signatureTimestamp(signature.getInputFormatted(),
                signature.getHash(), request.timestamp);
        pending = new Pending();
        pending.operation = operationKey;
        pending.reference = UUID.randomUUID().toString();
        pending.author = AuthorizationServiceFactory.getProviderId(provider);
        pending.signature = empty(signature.getSignatureHex()) ? auth : signature.getSignatureHex();
        Call<IntentResult> call;
        // A sale starts a type 0 intent with amount and tip. A void sends only the original
        // transaction id.
        if (original == null) {
            ProviderData data = new ProviderData(signature.getUid(), null, time, request.netAmountCents,
                    request.vatAmountCents, amount, pending.author, auth);
            call = api.start(terminal, new TransactionIntentRequest(0, amount, tip, 978,
                    pending.reference, data, paymentType));
        } else {
            call = api.voidPayment(terminal, new TxnVoidRequest(original.getTransactionId(), 2));
        }
        credentialsManager.ensureAccess();
        persist();
        Response<IntentResult> response = call.execute();
        if (!response.isSuccessful()) {
            if (response.errorBody() != null) response.errorBody().close();
            if (response.code() == 400 || response.code() == 401 || response.code() == 403
                    || response.code() == 404) clear();
            throw new IOException("HTTP " + response.code());
        }
        resolve(response.body());
    }

    /**
     * Tries three routes: poll a known intent id; for voids, confirm that the original transaction
     * now reports Voided; otherwise search by reference and require exactly one match on this
     * terminal.
     */
    private IntentResult recover() throws Exception {
        if (!empty(pending.intentId)) return body(api.status(pending.intentId));
        if (original != null) {
            JsonObject txn = body(api.transaction(original.getId()));
            if (!txn.has("Voided") || !txn.get("Voided").getAsBoolean()) throw invalid();
            IntentResult result = new IntentResult();
            // Status 3 with result 1 is the final-success pair that resolve hands to complete.
            result.status = 3;
            result.result = 1;
            result.transaction = txn;
            return result;
        }
        IntentList list = body(api.find(pending.reference));
        if (list.results == null || list.results.size() != 1) throw invalid();
        IntentResult intent = list.results.get(0);
        if (!pending.reference.equals(intent.reference) || !terminal.equals(intent.terminal)
                || empty(intent.id)) throw invalid();
        return body(api.status(intent.id));
    }

    /**
     * Stores the intent id in the journal so later recovery can poll it directly. It then polls up
     * to 90 times at 2 s intervals, about three minutes plus request time.
     */
    private void resolve(IntentResult intent) throws Exception {
        if (intent == null) throw invalid();
        if (!empty(intent.id)) {
            pending.intentId = intent.id;
            persist();
        }
        // Poll the intent status until it reaches a final result.
        for (int i = 0; i <= PaymentConfig.MAX_POLLING_ATTEMPTS; i++) {
            // A status of 3 with a result other than 5 counts as final. Result 5 and other
            // statuses keep the loop polling.
            if (Integer.valueOf(3).equals(intent.status) && intent.result != null
                    && intent.result != 5) {
                if (intent.result == 1) {
                    complete(intent);
                    return;
                }
                // Results 2 to 7 (5 never reaches here) clear the journal and fail with the result
                // number. Any other final result fails with the journal kept.
                if (intent.result >= 2 && intent.result <= 7) {
                    clear();
                    throw new IOException(activity.getString(R.string.fintechiq_result, intent.result));
                }
                throw invalid();
            }
            if (i == PaymentConfig.MAX_POLLING_ATTEMPTS) break;
            // Without an intent id there is nothing to poll.
            if (empty(pending.intentId)) throw invalid();
            Thread.sleep(PaymentConfig.POLLING_INTERVAL_MS);
            intent = body(api.status(pending.intentId));
        }
        // Timing out keeps the journal, so execute's message names the pending reference.
        throw invalid();
    }

    /**
     * The transaction arrives either inline as an object or as an id that is fetched. For voids,
     * the initial transaction's details are checked when present.
     */
    private void complete(IntentResult intent) throws Exception {
        if (intent.transaction == null || intent.transaction.isJsonNull()) throw invalid();
        JsonObject transaction;
        if (intent.transaction.isJsonObject()) {
            transaction = intent.transaction.getAsJsonObject();
        } else {
            transaction = body(api.transaction(intent.transaction.getAsString()));
        }
        JsonObject details = original == null || intent.initialTransaction == null
                || !intent.initialTransaction.isJsonObject()
                ? transaction : intent.initialTransaction.getAsJsonObject();
        POSTransactionDetails pos = gson.fromJson(details, POSTransactionDetails.class);
        // Both paths require a matching tid, an id, Approved true, and Voided equal to whether
        // this is a void.
        if (!tid.equals(pos.getTid()) || empty(pos.getId()) || !details.has("Approved")
                || !details.get("Approved").getAsBoolean() || !details.has("Voided")
                || details.get("Voided").getAsBoolean() != (original != null && !refund)) throw invalid();
        // Sales must also match the reference, amount and tip, and must have a fiscal transaction
        // id; voids must refer to the original id.
        if (original == null && (!pending.reference.equals(pos.getCustomerReference())
                || pos.getAmount() != amount || pos.getTipAmount() != tip
                || empty(intent.fiscalTransactionId))) throw invalid();
        if (original != null && !refund && !original.getId().equals(pos.getId())) throw invalid();
        // PaymentType is read from the transaction even when details come from the initial
        // transaction.
        int payment = transaction.get("PaymentType").getAsInt();
        if (payment != 0 && payment != 1) throw invalid();
        // Sales use the fiscal transaction id, while voids keep the original sale's id.
        pos.setTransactionId(original == null ? intent.fiscalTransactionId : original.getTransactionId());
        pos.setCustomerReference(pending.reference);
        pos.setIris(payment == 1);
        PaymentProcessingDetails result = new PaymentProcessingDetails(pos.getTransactionId(),
                tid, pending.signature, pending.author);
        // Payment type 1 maps to "8" and sets the Iris flag; type 0 maps to "7".
        result.setOverrideMyDataPaymentCode(payment == 1 ? "8" : "7");
        result.setPosTransactionDetails(pos);
        // The journal is not cleared here. A later prepare drops it once a saved sale records this
        // reference.
        finish(result, null);
    }

    private interface Work {
        void run() throws Exception;
    }

    /**
     * Uses commit rather than apply, so the write is on disk before the network call, and a failed
     * write aborts the operation.
     */
    private void persist() throws IOException {
        if (!journal.edit().putString("pending", gson.toJson(pending)).commit()) throw invalid();
    }

    private void clear() throws IOException {
        if (!journal.edit().remove("pending").commit()) throw invalid();
    }

    /**
     * A successful response with a null body also fails. The error body is closed to release the
     * connection.
     */
    private <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (response.isSuccessful() && response.body() != null) return response.body();
        if (response.errorBody() != null) response.errorBody().close();
        throw new IOException("HTTP " + response.code());
    }

    /**
     * The flag is released first, even when the activity is destroyed, so the processor never
     * stays busy. In that case the dialog and listener are skipped.
     */
    private void finish(PaymentProcessingDetails details, String message) {
        activity.runOnUiThread(() -> {
            ACTIVE.set(false);
            if (activity.isDestroyed()) return;
            dialog.dismiss();
            if (details == null) {
                LogHelper.e(activity, TAG, "FintechIQ operation finished with error: " + message);
                listener.onPaymentFailure(message);
            } else {
                LogHelper.d(activity, TAG, "FintechIQ operation finished with success: " + details.getTransactionId());
                listener.onPaymentSuccess(details);
            }
        });
    }

    /**
     * Builds, but does not throw, the generic invalid-result exception; it needs activity to be
     * set.
     */
    private IOException invalid() { return new IOException(activity.getString(R.string.fintechiq_invalid_result)); }
    private static boolean empty(String value) { return value == null || value.isEmpty(); }
    /**
     * Rounds to the nearest cent, so 12.34 gives 1234. toIntExact throws ArithmeticException past
     * int range, and execute reports it.
     */
    private static int cents(double value) { return Math.toIntExact(Math.round(100.0 * value)); }

    /**
     * Journal record serialized with Gson under "pending". intentId stays null until the first
     * intent response carries an id.
     */
    private static final class Pending {
        String operation;
        String reference;
        String intentId;
        String signature;
        int author;
    }
}
