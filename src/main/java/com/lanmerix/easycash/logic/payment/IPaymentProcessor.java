package com.lanmerix.easycash.logic.payment;

import android.app.Activity;
import android.content.Intent;

import com.lanmerix.easycash.models.CartItem;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.models.Sale;

import java.util.List;

/**
 * Interface for all payment processing implementations
 * Defines the contract for starting payments and handling results
 */
public interface IPaymentProcessor {

  /**
   * Start a payment transaction
   *
   * @param activity              The current activity
   * @param totalAmount           The total amount including VAT
   * @param netAmount             The net amount excluding VAT
   * @param cartItems             The items in the cart
   * @param totalInstallment      Number of installments
   * @param paymentMethod         The payment method being used
   * @param paymentResultListener Listener for payment results
   */
  void startPayment(
      Activity activity,
      double totalAmount,
      double netAmount,
      List<CartItem> cartItems,
      int totalInstallment,
      PaymentMethod paymentMethod,
      PaymentResultListener paymentResultListener);

  /**
   * Process a manual refund
   * This method initiates a refund process with the payment provider
   *
   * @param activity The current activity
   * @param sale     The sale to refund
   * @param listener Listener for refund results
   */
  void processRefund(Activity activity, Sale sale, PaymentResultListener listener);

  /**
   * Process a void/cancel transaction
   * This method voids a completed transaction
   *
   * @param activity The current activity
   * @param sale     The sale to void
   * @param listener Listener for void/cancel results
   */
  void processVoid(Activity activity, Sale sale, PaymentResultListener listener);

  /**
   * Handle activity result for payments that return via intent
   * This should be called from the activity's onActivityResult when applicable
   *
   * @param requestCode The request code
   * @param resultCode  The result code
   * @param data        The intent data
   */
  void handleActivityResult(int requestCode, int resultCode, Intent data);

  /**
   * Optional: Start device discovery/connection preload.
   * Used to connect to the POS device before startPayment().
   * Default is no-op.
   */
  default void discoverTerminal(Activity activity, PaymentResultListener listener) {
  }
}
