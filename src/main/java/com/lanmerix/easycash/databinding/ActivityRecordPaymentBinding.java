/*
 * Binds the payment recording screen's layout to typed fields for its ten child views: the app
 * bar, the customer and payment-method cards, two text inputs and three labels. Callers either
 * load activity_record_payment through inflate, which hands the new root to bind, or call bind on
 * a root they already have. bind resolves each ID below that root and throws on the first one that
 * is absent, so every field of a returned instance is non-null. References are captured once and
 * the fields are final, so if views are later replaced in the tree, the fields still point to the
 * old ones.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityRecordPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnRecordPayment;

  /**
   * The binding sets no listeners on these cards; any click handling is attached by callers.
   */
  @NonNull
  public final MaterialCardView cardSelectCustomer;

  @NonNull
  public final MaterialCardView cardSelectPaymentMethod;

  @NonNull
  public final TextInputEditText etComments;

  /**
   * Typed as TextInputEditText, so it holds text; turning that text into an amount is left to
   * callers.
   */
  @NonNull
  public final TextInputEditText etPaymentAmount;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCustomerName;

  @NonNull
  public final TextView tvOutstandingBalance;

  @NonNull
  public final TextView tvPaymentMethod;

  /**
   * Arguments arrive in the same order as the fields, and bind supplies them only after every
   * lookup has returned a view.
   */
  private ActivityRecordPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btnRecordPayment,
      @NonNull MaterialCardView cardSelectCustomer,
      @NonNull MaterialCardView cardSelectPaymentMethod, @NonNull TextInputEditText etComments,
      @NonNull TextInputEditText etPaymentAmount, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvCustomerName, @NonNull TextView tvOutstandingBalance,
      @NonNull TextView tvPaymentMethod) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnRecordPayment = btnRecordPayment;
    this.cardSelectCustomer = cardSelectCustomer;
    this.cardSelectPaymentMethod = cardSelectPaymentMethod;
    this.etComments = etComments;
    this.etPaymentAmount = etPaymentAmount;
    this.toolbar = toolbar;
    this.tvCustomerName = tvCustomerName;
    this.tvOutstandingBalance = tvOutstandingBalance;
    this.tvPaymentMethod = tvPaymentMethod;
  }

  /**
   * Returns the same LinearLayout that bind received and cast; this is the view to pass to
   * setContentView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, parent may be null; with true it is required, because addView is
   * called on it directly.
   */
  @NonNull
  public static ActivityRecordPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_record_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Views are matched by ID only; assigning the result to its declared type, for example
   * TextInputEditText for et_payment_amount, throws ClassCastException if the layout uses a
   * different class for that ID.
   */
  @NonNull
  public static ActivityRecordPaymentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its ID to report it.
    int id;
    // For a layout missing only tv_payment_method, nine lookups pass, and the tenth leaves the
    // block with id still equal to R.id.tv_payment_method.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_record_payment;
      MaterialButton btnRecordPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordPayment == null) {
        break missingId;
      }

      id = R.id.card_select_customer;
      MaterialCardView cardSelectCustomer = ViewBindings.findChildViewById(rootView, id);
      if (cardSelectCustomer == null) {
        break missingId;
      }

      id = R.id.card_select_payment_method;
      MaterialCardView cardSelectPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (cardSelectPaymentMethod == null) {
        break missingId;
      }

      id = R.id.et_comments;
      TextInputEditText etComments = ViewBindings.findChildViewById(rootView, id);
      if (etComments == null) {
        break missingId;
      }

      id = R.id.et_payment_amount;
      TextInputEditText etPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (etPaymentAmount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_customer_name;
      TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerName == null) {
        break missingId;
      }

      id = R.id.tv_outstanding_balance;
      TextView tvOutstandingBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvOutstandingBalance == null) {
        break missingId;
      }

      id = R.id.tv_payment_method;
      TextView tvPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentMethod == null) {
        break missingId;
      }

      return new ActivityRecordPaymentBinding((LinearLayout) rootView, appBarContainer,
          btnRecordPayment, cardSelectCustomer, cardSelectPaymentMethod, etComments,
          etPaymentAmount, toolbar, tvCustomerName, tvOutstandingBalance, tvPaymentMethod);
    }
    // Turns the numeric ID into its readable resource name so the message names the view, for
    // example one ending in ":id/et_comments".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
