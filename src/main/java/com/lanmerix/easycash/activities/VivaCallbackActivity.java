/*
 * Receives the Viva payment app's answer: the app opens easycashvivacallback://result, the
 * callback address VivaPaymentProcessor gives it, and this screen hands that address to the
 * waiting processor and closes.
 */
package com.lanmerix.easycash.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanmerix.easycash.logic.payment.processors.VivaPaymentProcessor;

public class VivaCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        VivaPaymentProcessor.VivaPaymentResultCallback callback = VivaPaymentProcessor.sVivaPaymentResultCallback;
        if (data != null && callback != null) callback.onVivaPaymentResult(data);
        finish();
    }
}
