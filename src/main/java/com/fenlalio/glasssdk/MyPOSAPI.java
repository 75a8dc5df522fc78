/*
 * Starts card operations in the external payment app: each call builds the operation's intent
 * with MyPOSIntents and starts it for a result, which comes back to the activity's
 * onActivityResult under the given request code. Payments and refunds show the app's
 * confirmation screen; a void may skip it.
 */
package com.fenlalio.glasssdk;

import android.app.Activity;

public class MyPOSAPI {

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        activity.startActivityForResult(MyPOSIntents.getPaymentIntent(payment, false), requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        activity.startActivityForResult(MyPOSIntents.getRefundIntent(refund, false), requestCode);
    }

    public static void openVoidActivity(Activity activity, MyPOSVoid voidTr, int requestCode, boolean skipConfirmationScreen) {
        activity.startActivityForResult(MyPOSIntents.getVoidIntent(voidTr, skipConfirmationScreen), requestCode);
    }
}
