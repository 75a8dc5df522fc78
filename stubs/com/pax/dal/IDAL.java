/*
 * Stand-in for PAX's com.pax.dal.IDAL (device SDK, not served): the device access layer that
 * hands out the device's peripherals.
 */
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter();
}
