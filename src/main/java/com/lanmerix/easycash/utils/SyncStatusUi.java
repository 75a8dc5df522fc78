/*
 * Turns a sync-status string into three Android resource ids: a short label string, a text color
 * and a longer explanation string. Each method is an independent static switch over the same set
 * of constants, so a caller passes the same status to each one to build a single status line. The
 * label and explanation methods return 0 when there is nothing to show. The color method always
 * returns a real color resource.
 */
package com.lanmerix.easycash.utils;

import androidx.annotation.Nullable;

import com.lanmerix.easycash.R;

/**
 * Maps {@code syncStatus} values to label, color and explanation resources.
 */
public final class SyncStatusUi {

    /**
     * Both parochos lookup statuses share one label, one color and one explanation in every method
     * below, so the UI shows them the same way.
     */
    public static final String PENDING_PAROCHOS_LOOKUP = "PENDING_PAROCHOS_LOOKUP";
    public static final String LIVE_PAROCHOS_LOOKUP = "LIVE_PAROCHOS_LOOKUP";
    public static final String PENDING_PROVIDER_SYNC = "PENDING_PROVIDER_SYNC";
    public static final String PENDING_AADE_MARK = "PENDING_AADE_MARK";
    public static final String DUPLICATE_INVOICE = "DUPLICATE_INVOICE";
    public static final String SYNC_ERROR = "SYNC_ERROR";
    public static final String REJECTED = "REJECTED";
    public static final String REFUNDED = "REFUNDED";
    public static final String VOIDED = "VOIDED";
    public static final String RECEIVED = "RECEIVED";
    public static final String CANCELLED = "CANCELLED";
    /**
     * ONLINE_SUCCESS is handled only in colorRes. labelRes and explanationRes send it to their
     * default branch and return 0, so such a row gets the success color and no text.
     */
    public static final String ONLINE_SUCCESS = "ONLINE_SUCCESS";

    private SyncStatusUi() {}

    /** Short label resource, or 0 when the status has none. */
    public static int labelRes(@Nullable String syncStatus) {
        // Null is handled before the switch because switching on a null String throws
        // NullPointerException.
        if (syncStatus == null) return 0;
        switch (syncStatus) {
            case PENDING_PAROCHOS_LOOKUP:
            case LIVE_PAROCHOS_LOOKUP:
                return R.string.status_pending_parochos_lookup;
            case PENDING_PROVIDER_SYNC:
                return R.string.status_pending_provider_sync;
            case PENDING_AADE_MARK:
                return R.string.status_pending_aade_mark;
            case DUPLICATE_INVOICE:
                return R.string.status_duplicate_invoice;
            case SYNC_ERROR:
                return R.string.status_sync_error;
            case REJECTED:
                return R.string.status_rejected;
            case REFUNDED:
                return R.string.status_refunded;
            case VOIDED:
                return R.string.status_voided;
            case RECEIVED:
                return R.string.status_dispatch_received;
            case CANCELLED:
                return R.string.status_dispatch_cancelled;
            // Unknown statuses, including ONLINE_SUCCESS, give 0, and callers must read 0 as "no
            // label".
            default:
                return 0;
        }
    }

    /** Semantic color for sub-label text. */
    public static int colorRes(@Nullable String syncStatus) {
        // A null status counts as success, the same as ONLINE_SUCCESS. This check also keeps null
        // out of the switch.
        if (syncStatus == null || ONLINE_SUCCESS.equals(syncStatus)) {
            return R.color.state_success;
        }
        switch (syncStatus) {
            case PENDING_PAROCHOS_LOOKUP:
            case LIVE_PAROCHOS_LOOKUP:
            case PENDING_PROVIDER_SYNC:
            case PENDING_AADE_MARK:
                return R.color.state_warning;
            case REFUNDED:
            case VOIDED:
                return R.color.brand_error;
            case RECEIVED:
                return R.color.dispatch_status_received_text;
            case CANCELLED:
                return R.color.dispatch_status_cancelled_text;
            // Every status not listed here gets the error color: DUPLICATE_INVOICE, SYNC_ERROR,
            // REJECTED and any unknown string. This is why colorRes never returns 0.
            default:
                return R.color.state_error;
        }
    }

    /** Longer hint under the label (optional). */
    public static int explanationRes(@Nullable String syncStatus) {
        if (syncStatus == null) return 0;
        switch (syncStatus) {
            case PENDING_PAROCHOS_LOOKUP:
            case LIVE_PAROCHOS_LOOKUP:
                return R.string.msg_pending_parochos_lookup;
            case PENDING_PROVIDER_SYNC:
                return R.string.msg_pending_provider_sync;
            case PENDING_AADE_MARK:
                return R.string.msg_pending_aade_mark;
            case DUPLICATE_INVOICE:
                return R.string.msg_duplicate_parked_hint;
            case SYNC_ERROR:
                return R.string.msg_sync_error_backend;
            case REJECTED:
                return R.string.msg_sale_rejected_parked;
            // From here down, the explanation is the same string resource that labelRes returns
            // for the status, so the hint repeats the label text.
            case REFUNDED:
                return R.string.status_refunded;
            case VOIDED:
                return R.string.status_voided;
            case RECEIVED:
                return R.string.status_dispatch_received;
            case CANCELLED:
                return R.string.status_dispatch_cancelled;
            default:
                return 0;
        }
    }
}
