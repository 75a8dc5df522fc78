/*
 * Stand-in for Sunmi's com.sunmi.peripheral.printer.InnerPrinterManager (device SDK, not served):
 * binding to the built-in printer service. The stand-in printer is always there, so bindService
 * connects at once and hands the callback the one SunmiPrinterService.
 */
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private InnerPrinterManager() {
    }

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("context and callback are required");
        callback.onConnected(SunmiPrinterService.getInstance());
        return true;
    }
}
