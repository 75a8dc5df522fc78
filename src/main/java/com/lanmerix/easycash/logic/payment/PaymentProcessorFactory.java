/*
 * Chooses a payment processor for a payment method and returns a new instance on every call, with
 * no caching or shared state. A non-empty behavior string decides alone. Otherwise, legacy
 * connector flags are checked in a fixed order. A null result means no processor is available:
 * cash, an unknown behavior, or no matching flag. Callers must therefore handle null before
 * calling startPayment.
 */
package com.lanmerix.easycash.logic.payment;

import com.lanmerix.easycash.logic.payment.processors.EdpsAppToAppPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.EdpsLinkPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.EdpsPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.EpayPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.EpaySoftposPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.FintechIqWebEcrPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.InsseftposPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MellonPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MyPayAppPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MyPosGlassPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.MyPosPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.NexiBridgePaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.NexiPaxPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.TapXPhonePaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.VivaCloudPaymentProcessor;
import com.lanmerix.easycash.logic.payment.processors.VivaPaymentProcessor;
import com.lanmerix.easycash.models.PaymentMethod;

/**
 * Factory for creating payment processors based on payment method behavior
 * AND connector. This follows the Factory pattern to decouple payment method
 * selection from UI.
 */
public class PaymentProcessorFactory {

  /**
   * Get the appropriate payment processor for the given payment method.
   *
   * Routes based on behavior first (explicit routing), then falls back to
   * legacy connector/terminal_type checks.
   *
   * @param paymentMethod The payment method containing behavior/connector info
   * @return The appropriate payment processor, or null if behavior is CASH or
   *         unrecognized
   */
  public static IPaymentProcessor getProcessor(PaymentMethod paymentMethod) {
    // A null method yields null rather than throwing.
    if (paymentMethod == null) {
      return null;
    }

    // --- Behavior-based routing (primary) ---
    String behavior = paymentMethod.getBehavior();
    // Any non-empty behavior bypasses the legacy flags entirely. For example, behavior "cash"
    // returns null even if isMyPos() is true. An unrecognised behavior such as "foo" also returns
    // null without falling back.
    if (behavior != null && !behavior.isEmpty()) {
      return getProcessor(behavior);
    }

    // --- Legacy connector-based routing ---
    if (paymentMethod.isMellonWebEcr()) {
      // The legacy flags are checked in order and the first true one wins. A method reporting both
      // Mellon and myPOS therefore gets the Mellon processor.
      return new MellonPaymentProcessor();
    }

    if (paymentMethod.isMyPos()) {
      return new MyPosPaymentProcessor();
    }

    if (paymentMethod.isVivaApp()) {
      return new VivaPaymentProcessor();
    }

    if (paymentMethod.isMyPay()) {
      // The legacy myPay flag maps to the same Insseftpos processor as the "mypay" behavior, not
      // to the app-to-app one.
      return new InsseftposPaymentProcessor();
    }

    // No flag matched, so the caller receives null just as it would for cash.
    return null;
  }

  /**
   * Get the appropriate payment processor for a given behavior string.
   *
   * @param behavior The payment method behavior (e.g., "nexi_bridge",
   *                 "fintechiq_webecr")
   * @return The appropriate payment processor, or null if CASH/unknown
   */
  public static IPaymentProcessor getProcessor(String behavior) {
    // Null or empty behavior returns null, because this overload is public and can be called
    // directly.
    if (behavior == null || behavior.isEmpty()) {
      return null;
    }

    // Switching on a String uses exact, case-sensitive equality. "Nexi_Bridge" or " mypos"
    // therefore falls to default and returns null.
    switch (behavior) {
      case "fintechiq_webecr":
        return new FintechIqWebEcrPaymentProcessor();
      case "nexi_bridge":
        return new NexiBridgePaymentProcessor();
      case "nexi_pax":
        return new NexiPaxPaymentProcessor();
      case "mellon":
        return new MellonPaymentProcessor();
      case "epay":
        return new EpayPaymentProcessor();
      case "epaysoftpos":
        return new EpaySoftposPaymentProcessor();
      case "edps":
        return new EdpsPaymentProcessor();
      case "edps_app_to_app":
        return new EdpsAppToAppPaymentProcessor();
      case "edps_link":
        return new EdpsLinkPaymentProcessor();
      case "mypos":
        return new MyPosPaymentProcessor();
      case "mypos_glass":
        return new MyPosGlassPaymentProcessor();
      case "mypay":
        // "mypay" and "mypay_app" differ: the first gives Insseftpos and the second gives the
        // app-to-app processor.
        return new InsseftposPaymentProcessor();
      case "mypay_app":
        return new MyPayAppPaymentProcessor();
      case "viva_app_to_app":
        return new VivaPaymentProcessor();
      case "viva_cloud":
        return new VivaCloudPaymentProcessor();
      case "tapxphone":
        return new TapXPhonePaymentProcessor();
      case "cash":
        // Cash deliberately has no processor. The null it returns is identical to the
        // unknown-behavior result.
        return null;
      default:
        return null;
    }
  }
}
