package com.lanmerix.easycash.logic.payment;

import com.lanmerix.easycash.models.POSTransactionDetails;

/**
 * Callback interface for payment results.
 */
public interface PaymentResultListener {

  /**
   * Called when payment processing is successful.
   *
   * @param details Information about the completed payment transaction.
   */
  void onPaymentSuccess(PaymentProcessingDetails details);

  /**
   * Called when payment fails or is cancelled.
   *
   * @param errorMessage A description of the error that occurred.
   */
  void onPaymentFailure(String errorMessage);

  /**
   * Called when payment requires user action (e.g., entering PIN on a separate
   * device).
   *
   * @param message Instructions for the user.
   */
  void onPaymentRequiresUserAction(String message);

  /**
   * Optional: Called when the POS pre-load phase completes successfully.
   * Only called by processors that support pre-loading.
   */
  default void onPreloadCompleted(POSTransactionDetails details) {
  }
}
