/*
 * Stand-in for Sunmi's com.sunmi.peripheral.printer.SunmiPrinterService (device SDK, not served):
 * the built-in printer. It keeps every command it is sent, in order, in COMMANDS (text as sent,
 * images by size), so a test can read back what was printed, and reports printerState (1 =
 * ready, 4 = out of paper, ...), which a test may set. Each command answers its callback with
 * onRunResult(true).
 */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SunmiPrinterService {
    public static final List<String> COMMANDS = new CopyOnWriteArrayList<>();
    public static volatile int printerState = 1;

    private static final SunmiPrinterService INSTANCE = new SunmiPrinterService();

    static SunmiPrinterService getInstance() {
        return INSTANCE;
    }

    private SunmiPrinterService() {
    }

    public int updatePrinterState() throws RemoteException {
        return printerState;
    }

    public void printerInit(InnerResultCallback callback) throws RemoteException {
        run("init", callback);
    }

    public void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException {
        run("align " + alignment, callback);
    }

    public void printText(String text, InnerResultCallback callback) throws RemoteException {
        run("text " + text, callback);
    }

    public void printTextWithFont(String text, String typeface, float fontSize, InnerResultCallback callback) throws RemoteException {
        run("text@" + fontSize + " " + text, callback);
    }

    public void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException {
        run("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight(), callback);
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) throws RemoteException {
        run("qr " + data, callback);
    }

    public void lineWrap(int lines, InnerResultCallback callback) throws RemoteException {
        run("wrap " + lines, callback);
    }

    public void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException {
        run("raw " + data.length, callback);
    }

    private void run(String command, InnerResultCallback callback) throws RemoteException {
        COMMANDS.add(command);
        if (callback != null) callback.onRunResult(true);
    }
}
