/*
 * Turns the keystrokes of a keyboard-emulating scanner into whole barcode strings.
 * handleHardwareScannerKey() buffers printable characters in the shared singleton and, on Enter,
 * passes the buffer to onBarcodeScanned(). onBarcodeScanned() trims it and forwards it to the
 * current ScanListener, and camera flows can call it directly. attachHardwareScannerListener()
 * routes a view's key events into the handler.
 */
package com.lanmerix.easycash.utils;

import android.view.KeyEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Handles external Bluetooth/USB barcode scanners that emulate keyboard input.
 *
 * Hardware barcode scanners send characters sequentially at very high speed
 * and finish with Enter. The helper attaches an OnKeyListener to a view,
 * accumulates rapid printable characters, and fires a {@link ScanListener}
 * when the terminating key is received.
 */
public class BarcodeScannerHelper {

    /**
     * Measured from the previous character of a sequence, not from the first.
     */
    private static final long BARCODE_TIMEOUT_MS = 100;
    private static final int MIN_BARCODE_LENGTH = 4;

    public interface ScanListener {
        void onBarcodeScanned(String barcode);
    }

    private static BarcodeScannerHelper instance;

    /**
     * Held weakly, so a listener with no other strong reference can be collected; later scans then
     * reach no one and are dropped.
     */
    private WeakReference<ScanListener> scanListener;
    private StringBuilder barcodeBuffer = new StringBuilder();
    private long barcodeStartTime = 0;

    private BarcodeScannerHelper() {
    }

    public static synchronized BarcodeScannerHelper getInstance() {
        if (instance == null) {
            instance = new BarcodeScannerHelper();
        }
        return instance;
    }

    public void setScanListener(ScanListener listener) {
        if (listener != null) {
            this.scanListener = new WeakReference<>(listener);
        } else {
            this.scanListener = null;
        }
    }

    /**
     * Called when a complete barcode is scanned. Can also be called directly
     * by camera-based scanning flows.
     */
    public void onBarcodeScanned(String barcode) {
        if (barcode == null || barcode.trim().isEmpty()) {
            return;
        }
        String cleanBarcode = barcode.trim();
        LogHelper.d("BarcodeScannerHelper", "Barcode scanned: " + cleanBarcode);
        if (scanListener != null && scanListener.get() != null) {
            scanListener.get().onBarcodeScanned(cleanBarcode);
        }
    }

    public void clearScanListener() {
        scanListener = null;
    }

    /**
     * Handles a raw KeyEvent. Returns true when the event was consumed as
     * part of a barcode sequence. Call from EditText.setOnKeyListener or
     * dispatchKeyEvent.
     */
    public boolean handleHardwareScannerKey(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Enter with fewer than four buffered characters returns false, so the view handles it
            // normally, and the buffer is left as it is.
            if (barcodeBuffer.length() >= MIN_BARCODE_LENGTH) {
                String barcode = barcodeBuffer.toString();
                barcodeBuffer.setLength(0);
                barcodeStartTime = 0;
                onBarcodeScanned(barcode);
                return true;
            }
            return false;
        }

        // getUnicodeChar() gives 0 for keys without a character, so arrows, shift and similar fall
        // outside 32..126 and are not consumed.
        char c = (char) event.getUnicodeChar();
        if (c >= 32 && c <= 126) {
            long now = System.currentTimeMillis();
            // Example: characters at 0, 40 and 90 ms stay in one buffer. One at 200 ms clears it
            // and starts a new sequence, so a pause longer than 100 ms between two characters
            // splits the input.
            if (barcodeStartTime > 0 && (now - barcodeStartTime) > BARCODE_TIMEOUT_MS) {
                barcodeBuffer.setLength(0);
                // Start a new sequence with this character
                barcodeStartTime = now;
            }
            if (barcodeStartTime == 0) {
                barcodeStartTime = now;
            }
            barcodeBuffer.append(c);
            barcodeStartTime = now;
            // Returning true consumes the key, so through the attached listener the view does not
            // also insert the character.
            return true;
        }
        return false;
    }

    /**
     * Attaches a hardware-scanner keydown listener to the given view.
     * Use this on EditText fields that may receive barcode input.
     */
    public void attachHardwareScannerListener(View view) {
        view.setOnKeyListener((v, keyCode, event) -> handleHardwareScannerKey(event));
        // The view is made focusable and takes focus so it receives the scanner's key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
