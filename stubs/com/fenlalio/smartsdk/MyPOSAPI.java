/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.MyPOSAPI (device SDK, not served).
 * As on the terminal, card operations start the payment app by intent for a result that comes
 * back to the activity's onActivityResult under the given request code (extras as in
 * com.fenlalio.glasssdk.MyPOSIntents). Terminal details are asked for by broadcast: the answer,
 * a POS_INFO broadcast with the TID extra, goes once to the listener. Broadcasts are sent to each
 * receiver that declares the action, and every one handed to sendExplicitBroadcast is kept in
 * SENT_BROADCASTS so a test can read it.
 */
package com.fenlalio.smartsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.fenlalio.smartsdk.data.POSInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyPOSAPI {
    public static final String ACTION_GET_POS_INFO = "com.fenlalio.action.GET_POS_INFO";
    public static final String ACTION_POS_INFO = "com.fenlalio.action.POS_INFO";
    private static final String ACTION_START_TRANSACTION = "com.fenlalio.transaction.START_TRANSACTION";

    public static final List<Intent> SENT_BROADCASTS = new CopyOnWriteArrayList<>();

    public static void registerPOSInfo(Context context, OnPOSInfoListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                context.unregisterReceiver(this);
                listener.onReceive(new POSInfo(intent.getStringExtra("TID")));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_POS_INFO);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        sendExplicitBroadcast(context, new Intent(ACTION_GET_POS_INFO));
    }

    public static void sendExplicitBroadcast(Context context, Intent intent) {
        SENT_BROADCASTS.add(intent);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        Intent intent = new Intent(ACTION_START_TRANSACTION);
        intent.putExtra("request_code", 101);
        intent.putExtra("amount", payment.productAmount);
        intent.putExtra("tip_amount", payment.tipAmount);
        intent.putExtra("tips_enabled", payment.tippingModeEnabled);
        intent.putExtra("currency", payment.currency.toString());
        intent.putExtra("foreign_transaction_id", payment.foreignTransactionId);
        intent.putExtra("operator_code", payment.operatorCode);
        intent.putExtra("reference_number", payment.referenceNumber);
        intent.putExtra("reference_number_type", payment.referenceType);
        intent.putExtra("fixed_pinpad", payment.fixedPinpad);
        intent.putExtra("enable_mastercard_sonic", payment.mastercardSonicBranding);
        intent.putExtra("enable_visa_sensory", payment.visaSensoryBranding);
        intent.putExtra("print_merchant_receipt", payment.printMerchantReceipt);
        intent.putExtra("print_customer_receipt", payment.printCustomerReceipt);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openIrisPaymentActivity(Activity activity, double amount, Currency currency, boolean skipConfirmationScreen, int requestCode) {
        Intent intent = new Intent(ACTION_START_TRANSACTION);
        intent.putExtra("request_code", 101);
        intent.putExtra("iris", true);
        intent.putExtra("amount", amount);
        intent.putExtra("currency", currency.toString());
        intent.putExtra("skip_confirmation_screen", skipConfirmationScreen);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        Intent intent = new Intent(ACTION_START_TRANSACTION);
        intent.putExtra("request_code", 103);
        intent.putExtra("amount", refund.refundAmount);
        intent.putExtra("currency", refund.currency.toString());
        intent.putExtra("foreign_transaction_id", refund.foreignTransactionId);
        intent.putExtra("print_merchant_receipt", refund.printMerchantReceipt);
        intent.putExtra("print_customer_receipt", refund.printCustomerReceipt);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openIrisRefundActivity(Activity activity, double amount, Currency currency, boolean skipConfirmationScreen, int requestCode) {
        Intent intent = new Intent(ACTION_START_TRANSACTION);
        intent.putExtra("request_code", 103);
        intent.putExtra("iris", true);
        intent.putExtra("amount", amount);
        intent.putExtra("currency", currency.toString());
        intent.putExtra("skip_confirmation_screen", skipConfirmationScreen);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openVoidActivity(Activity activity, MyPOSVoid voidTr, int requestCode, boolean skipConfirmationScreen) {
        Intent intent;
        if (voidTr.voidLastTransactionFlag) {
            intent = new Intent("com.fenlalio.transaction.VOID");
        } else {
            intent = new Intent("com.fenlalio.transaction.VOID_EX");
            intent.putExtra("STAN", voidTr.stan);
            intent.putExtra("authorization_code", voidTr.authCode);
            intent.putExtra("date_time", voidTr.dateTime);
        }
        intent.putExtra("request_code", 102);
        intent.putExtra("skip_confirmation_screen", skipConfirmationScreen);
        activity.startActivityForResult(intent, requestCode);
    }
}
