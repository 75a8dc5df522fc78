/*
 * Holds the POS serial number and model name as process-wide mutable strings, empty until
 * something assigns them.
 */
package gr.fentano.paymentconnector.base

object PosInformation {
    var posSerialNumber=""
    var posModelName=""
}
