/*
 * Names the two roles, MASTER and SLAVE, a POS can take.
 */
package gr.fentano.paymentconnector.payment.base

enum class PosType {
    MASTER, SLAVE
}
