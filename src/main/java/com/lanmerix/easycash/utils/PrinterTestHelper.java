/*
 * The test print of the printer setup screens. createPrinter maps a printer_type value to its
 * ReceiptPrinter, printTestReceipt prints a short page with the shared markup ([CENTER], [BOLD])
 * through it, and testUrovo prints the same page on a Urovo terminal while following the print
 * stages, storing the outcome under urovo_last_print_test (PrinterSetupActivity shows it).
 * urovoPermissionState tells whether the Urovo printer permission must still be asked for.
 */
package com.lanmerix.easycash.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.models.PrintResult;
import com.lanmerix.easycash.services.BluetoothReceiptPrinter;
import com.lanmerix.easycash.services.IpReceiptPrinter;
import com.lanmerix.easycash.services.MyPosPrinter;
import com.lanmerix.easycash.services.PaxNeptunePrinter;
import com.lanmerix.easycash.services.PaxReceiptPrinter;
import com.lanmerix.easycash.services.ReceiptPrinter;
import com.lanmerix.easycash.services.SunmiReceiptPrinter;
import com.lanmerix.easycash.services.UrovoReceiptPrinter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PrinterTestHelper {

    private static final String TAG = "PrinterTestHelper";
    public static final String UROVO_PERMISSION = "smartpos.deviceservice.permission.Printer";
    public static final String KEY_UROVO_LAST_TEST = "urovo_last_print_test";

    private PrinterTestHelper() {}

    /** The printer for a printer_type value; null for urovo (see testUrovo) and unknown types. */
    public static ReceiptPrinter createPrinter(Context context, String printerType) {
        if (printerType == null) return null;
        switch (printerType) {
            case "bluetooth":
                return new BluetoothReceiptPrinter();
            case "ip":
                return new IpReceiptPrinter();
            case "mypos":
                return new MyPosPrinter();
            case "sunmi":
                return new SunmiReceiptPrinter();
            case "pax_edps":
                return new PaxReceiptPrinter(context.getApplicationContext());
            case "pax_neptune":
                return new PaxNeptunePrinter(context.getApplicationContext());
            default:
                return null;
        }
    }

    /** Prints the test page; any exception from the printer becomes a failure result. */
    public static PrintResult printTestReceipt(Context context, ReceiptPrinter printer, String address) {
        try {
            return printer.printReport(context, address, testPage());
        } catch (Throwable t) {
            LogHelper.e(context, TAG, "Test print failed", t);
            return PrintResult.failure(String.valueOf(t.getMessage()));
        }
    }

    /**
     * Prints the test page on the Urovo printer and stores "time: OK" or "time: stage: message"
     * under urovo_last_print_test, where stage is the last print step reached.
     */
    public static PrintResult testUrovo(Context context) {
        final String[] lastStage = {"start"};
        PrintResult result;
        try {
            result = new UrovoReceiptPrinter(stage -> lastStage[0] = stage)
                    .printReport(context, null, testPage());
        } catch (Throwable t) {
            result = PrintResult.failure(String.valueOf(t.getMessage()));
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String outcome = result.isSuccess() ? time + ": OK" : time + ": " + lastStage[0] + ": " + result.getMessage();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_UROVO_LAST_TEST, outcome).apply();
        return result;
    }

    /**
     * "granted"; "denied-runtime" when the device defines the permission as a runtime (dangerous)
     * one that is not granted yet, so it can be requested; "denied" when it is defined but cannot
     * be requested at runtime; "undefined" when the device does not define it (not a Urovo
     * terminal, or an older service that needs no permission).
     */
    public static String urovoPermissionState(Context context) {
        if (ContextCompat.checkSelfPermission(context, UROVO_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            return "granted";
        }
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(UROVO_PERMISSION, 0);
            int base = info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
            return base == PermissionInfo.PROTECTION_DANGEROUS ? "denied-runtime" : "denied";
        } catch (PackageManager.NameNotFoundException e) {
            return "undefined";
        }
    }

    private static String testPage() {
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
        return "[CENTER][BOLD]ΔΟΚΙΜΑΣΤΙΚΗ ΕΚΤΥΠΩΣΗ\n"
                + "[CENTER]TEST PRINT\n"
                + "--------------------------------\n"
                + "ΑΒΓΔΕΖΗΘΙΚΛΜΝΞΟΠΡΣΤΥΦΧΨΩ\n"
                + "αβγδεζηθικλμνξοπρστυφχψω άέήίόύώ\n"
                + "0123456789 €\n"
                + "--------------------------------\n"
                + "[CENTER]" + time + "\n\n\n";
    }
}
