/*
 * Drives the FintechIQ part of a payment method edit form. It redeems a pairing code for an API
 * key, lists the terminals for that key, copies the picked terminal into the form and, on save,
 * writes the values into a JSON object. Every network call goes through run, which disables both
 * action buttons, tags the call with a new generation number and drops any reply whose number is
 * no longer current or whose activity is gone. Redeeming chains into loading, and loading walks
 * pages recursively into one shared list before showing a single selection dialog. save only
 * validates and copies form fields and makes no network call.
 */
package com.lanmerix.easycash.eftpos.fintechiq_webecr;

import android.app.Activity;
import android.widget.Toast;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.databinding.ActivityPaymentMethodEditBinding;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.api.FintechIqWebEcrApi;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.RedeemRequest;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.Terminal;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.models.TerminalListResponse;
import com.lanmerix.easycash.eftpos.fintechiq_webecr.service.FintechIqCredentialsManager;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FintechIqWebEcrSettings {
    public static final String BEHAVIOR = "fintechiq_webecr";

    private static final String TAG = "FintechIqSettings";

    private final Activity activity;
    private final ActivityPaymentMethodEditBinding form;

    /**
     * Bumped by each run and by invalidateRequests; a callback acts only if the number it captured
     * still matches, so only the latest request's reply is ever handled.
     */
    private int generation;

    public FintechIqWebEcrSettings(Activity host, ActivityPaymentMethodEditBinding binding) {
        activity = host;
        form = binding;
    }

    /**
     * Makes every pending reply stale and re-enables the buttons at once, because the ignored
     * callbacks will never call ready themselves.
     */
    public void invalidateRequests() {
        generation++;
        ready();
    }

    /**
     * Returns false without touching extra unless code is "7" or "8" and all three fields are
     * non-blank after trimming; payment_type becomes 1 for "8" and 0 for "7". JSONException
     * propagates from JSONObject.put.
     */
    public boolean save(JSONObject extra, String code) throws JSONException {
        if (!"7".equals(code) && !"8".equals(code)) {
            message(activity.getString(R.string.fintechiq_choose_method));
            return false;
        }
        String apiKey = form.etApiKey.getText().toString().trim();
        String terminalId = form.etTerminalSystemId.getText().toString().trim();
        String tid = form.etTerminalTid.getText().toString().trim();

        if (apiKey.isEmpty() || terminalId.isEmpty() || tid.isEmpty()) {
            message(activity.getString(R.string.fintechiq_select_first));
            return false;
        }
        
        extra.put("api_key", apiKey);
        extra.put("terminal_id", terminalId);
        extra.put("terminal_tid", tid);
        extra.put("payment_type", "8".equals(code) ? 1 : 0);
        return true;
    }

    /**
     * An empty code only flags the field; nothing is sent and the buttons stay as they are.
     */
    public void redeem() {
        String code = form.etApiKeyCode.getText().toString().trim();
        if (code.isEmpty()) {
            form.etApiKeyCode.setError(activity.getString(R.string.fintechiq_pair_code));
            return;
        }

        LogHelper.d(activity, TAG, "Redeeming FinConnect API key for FintechIQ with code: " + code);

        FintechIqWebEcrApi api = new FintechIqCredentialsManager(activity).authenticated(null);
        run(api.redeem(new RedeemRequest("webecr", code)), result -> {
            // A missing or empty id becomes an IOException with no message, which run catches and
            // error reports through the exception's toString.
            if (result.getId() == null || result.getId().isEmpty()) {
                throw new IOException();
            }
            LogHelper.d(activity, TAG, "FintechIQ API key redeemed successfully");
            form.etApiKey.setText(result.getId());
            // The terminal fields are cleared because they belonged to the previous key; load then
            // lists terminals for the id just written to etApiKey.
            form.etTerminalSystemId.setText("");
            form.etTerminalTid.setText("");
            form.etApiKeyCode.setText("");
            load();
        });
    }

    public void load() {
        LogHelper.d(activity, TAG, "Loading terminals for FintechIQ...");
        // Reads the key from the form on each call, so after redeem it uses the freshly set id.
        FintechIqWebEcrApi api = new FintechIqCredentialsManager(activity).authenticated(form.etApiKey.getText().toString().trim());
        loadPage(api, new ArrayList<>());
    }

    /**
     * collected is the only pagination state: its size is the next offset, and the same list grows
     * through every recursive request. Example: with count 45 and 20 per page, the offsets
     * requested are 0, 20 and 40, and the walk stops after the third page because 45 is not below
     * 45.
     */
    private void loadPage(FintechIqWebEcrApi api, List<Terminal> collected) {
        int offset = collected.size();
        Call<TerminalListResponse> call = offset == 0 ? api.terminalsFirstPage() : api.terminals(offset);
        
        LogHelper.d(activity, TAG, "FintechIQ: Requesting terminals with offset=" + offset);
        
        run(call, result -> {
            List<Terminal> page = result.getResults();
            LogHelper.d(activity, TAG, "FintechIQ: Response received - HTTP success, count=" + 
                result.getCount() + ", results size=" + (page != null ? page.size() : "null") + ", next=" + (result.getNext() != null ? result.getNext() : "null"));
            
            // An empty or null page ends the walk and keeps whatever earlier pages supplied.
            if (page != null && !page.isEmpty()) {
                collected.addAll(page);
                LogHelper.d(activity, TAG, "FintechIQ: Added " + page.size() + " terminals, total now=" + collected.size());
                // Stops when the server sends no next link or the collected total reaches count,
                // so an overshooting page cannot trigger another request.
                if (result.getNext() != null && collected.size() < result.getCount()) {
                    LogHelper.d(activity, TAG, "FintechIQ: Pagination needed, loading next page...");
                    // Each page goes through run again and takes a new generation, so
                    // invalidateRequests also stops a walk partway through.
                    loadPage(api, collected);
                    return;
                }
            } else {
                LogHelper.d(activity, TAG, "FintechIQ: Empty results page (page=" + (page != null ? "empty" : "null") + ")");
            }

            LogHelper.d(activity, TAG, "FintechIQ terminals loaded: " + collected.size());
            if (collected.isEmpty()) {
                message(activity.getString(R.string.fintechiq_no_terminal));
                return;
            }
            // Labels show the terminal TID, and the dialog index maps straight back into collected
            // because both keep the same order.
            String[] labels = new String[collected.size()];
            for (int i = 0; i < collected.size(); i++) {
                labels[i] = collected.get(i).getTerminalID();
            }
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.title_select_terminal)
                    .setItems(labels, (d, which) -> {
                        Terminal terminal = collected.get(which);
                        LogHelper.d(activity, TAG, "Selected FintechIQ terminal: " + terminal.getTerminalID() + " (system ID: " + terminal.getId() + ")");
                        // System id and TID are kept separately because save stores them under
                        // terminal_id and terminal_tid.
                        form.etTerminalSystemId.setText(terminal.getId());
                        form.etTerminalTid.setText(terminal.getTerminalID());
                    })
                    .show();
        });
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the form views and
     * generation are only touched from that thread here.
     */
    private <T> void run(Call<T> call, Result<T> result) {
        // Captured per call; the buttons stay disabled until the matching reply arrives or
        // invalidateRequests runs.
        int id = ++generation;
        form.btnRedeemApiKey.setEnabled(false);
        form.btnLoadTerminals.setEnabled(false);
        call.enqueue(new Callback<T>() {
            private boolean current() {
                return generation == id && !activity.isFinishing() && !activity.isDestroyed();
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!current()) {
                    return;
                }
                // Buttons are re-enabled before the result handler runs, so a chained request such
                // as the next page disables them again straight away.
                ready();
                try {
                    // The error body stream can be read only once, so it is read into a string
                    // here for both logging and formatError, then closed.
                    String errorBody = "";
                    if (response.errorBody() != null) {
                        try {
                            errorBody = response.errorBody().string();
                        } catch (Exception e) {
                            // ignore
                        }
                        response.errorBody().close();
                    }

                    LogHelper.d(activity, TAG, "FintechIQ raw response: HTTP " + response.code() + ", errorBody=" + errorBody);

                    // A 2xx reply without a body is also treated as an error and formatted from
                    // its status code.
                    if (!response.isSuccessful() || response.body() == null) {
                        LogHelper.e(activity, TAG, "FintechIQ API Error: HTTP " + response.code() + " " + errorBody);
                        // Thrown so that it shares the catch below with IOExceptions from
                        // result.accept and both end in error; runtime exceptions from the handler
                        // are not caught here.
                        throw formatError(response.code(), errorBody);
                    }
                    LogHelper.d(activity, TAG, "FintechIQ API success: HTTP " + response.code());
                    result.accept(response.body());
                } catch (IOException e) {
                    error(e);
                }
            }

            // Stale failures are dropped silently and do not re-enable the buttons.
            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                if (current()) {
                    LogHelper.e(activity, TAG, "FintechIQ network error: " + throwable.getMessage(), throwable);
                    ready();
                    error(throwable);
                }
            }
        });
    }

    /**
     * Checks run in order: a 404 carrying INVALID_CODE, as a parsed code or anywhere in the body,
     * gives the invalid pairing message, and any 401 gives the auth message. Otherwise the status
     * is shown with any parsed code, e.g. 400 with code X gives "HTTP 400 (X)" and a 500 with none
     * gives "HTTP 500".
     */
    private IOException formatError(int code, String errorBody) {
        String errorCode = FintechIqProtocol.extractErrorCode(errorBody);
        
        if (code == 404 && ("INVALID_CODE".equalsIgnoreCase(errorCode) || (errorBody != null && errorBody.contains("INVALID_CODE")))) {
            return new IOException(activity.getString(R.string.fintechiq_invalid_pair_code));
        }
        
        if (code == 401) {
            return new IOException(activity.getString(R.string.fintechiq_auth_failed));
        }
        
        if (!errorCode.isEmpty()) {
            return new IOException("HTTP " + code + " (" + errorCode + ")");
        }
        
        return new IOException("HTTP " + code);
    }

    private void ready() {
        form.btnRedeemApiKey.setEnabled(true);
        form.btnLoadTerminals.setEnabled(true);
    }

    /**
     * Falls back to toString when the message is blank; for a bare IOException that is just the
     * class name, java.io.IOException.
     */
    private void error(Throwable throwable) {
        String msg = throwable.getMessage();
        if (msg == null || msg.trim().isEmpty()) {
            msg = throwable.toString();
        }
        LogHelper.e(activity, TAG, "FintechIQ UI Error: " + msg, throwable);
        message(activity.getString(R.string.msg_failure_fmt, msg));
    }

    private void message(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Works like a consumer that may throw IOException, so a handler can reject a reply and have
     * run report it through error.
     */
    private interface Result<T> {
        void accept(T result) throws IOException;
    }
}
