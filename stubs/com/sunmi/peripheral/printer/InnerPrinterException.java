/*
 * Stand-in for Sunmi's com.sunmi.peripheral.printer.InnerPrinterException (device SDK, not
 * served): a failure to reach the built-in printer service.
 */
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
