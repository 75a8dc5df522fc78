/*
 * Stand-in for the smart-terminal SDK's com.fenlalio.smartsdk.print.PrinterCommand: one command
 * of a print job (a line of text with its style, or an image), sent to the payment app's print
 * service as JSON. An image travels as Base64 PNG text.
 */
package com.fenlalio.smartsdk.print;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PrinterCommand {

    public enum CommandType {
        TEXT,
        IMAGE
    }

    private final CommandType type;
    private String text;
    private boolean bold;
    private boolean doubleSize;
    private String image;

    public PrinterCommand(CommandType type, String text, boolean bold, boolean doubleSize) {
        this.type = type;
        this.text = text;
        this.bold = bold;
        this.doubleSize = doubleSize;
    }

    public PrinterCommand(CommandType type, Bitmap bitmap) {
        this.type = type;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        this.image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
