/*
 * Binds the fragment_setup_payments layout, keeping the NestedScrollView root plus typed
 * references to the btnAddPaymentCard MaterialButton, the containerPaymentCards LinearLayout and
 * three MaterialSwitch views. The inflate overloads create the view tree and always finish in
 * bind. bind looks up the five children in a fixed order and builds the instance only when none is
 * missing. Once built, the references never change.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class FragmentSetupPaymentsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnAddPaymentCard;

  /**
   * Exposed as is; this class never adds children to this container.
   */
  @NonNull
  public final LinearLayout containerPaymentCards;

  @NonNull
  public final MaterialSwitch switchPayBank;

  @NonNull
  public final MaterialSwitch switchPayCash;

  @NonNull
  public final MaterialSwitch switchPayCredit;

  private FragmentSetupPaymentsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddPaymentCard, @NonNull LinearLayout containerPaymentCards,
      @NonNull MaterialSwitch switchPayBank, @NonNull MaterialSwitch switchPayCash,
      @NonNull MaterialSwitch switchPayCredit) {
    this.rootView = rootView;
    this.btnAddPaymentCard = btnAddPaymentCard;
    this.containerPaymentCards = containerPaymentCards;
    this.switchPayBank = switchPayBank;
    this.switchPayCash = switchPayCash;
    this.switchPayCredit = switchPayCredit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupPaymentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupPaymentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout id is fixed, so these inflate methods always produce this one tree; bind alone
    // can accept a tree from another source but still demands all five ids.
    View root = inflater.inflate(R.layout.fragment_setup_payments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupPaymentsBinding bind(@NonNull View rootView) {
    int id;
    // id is declared outside the block so the error path after it can read which lookup failed.
    missingId: {
      id = R.id.btn_add_payment_card;
      MaterialButton btnAddPaymentCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPaymentCard == null) {
        break missingId;
      }

      id = R.id.container_payment_cards;
      LinearLayout containerPaymentCards = ViewBindings.findChildViewById(rootView, id);
      if (containerPaymentCards == null) {
        break missingId;
      }

      id = R.id.switch_pay_bank;
      MaterialSwitch switchPayBank = ViewBindings.findChildViewById(rootView, id);
      if (switchPayBank == null) {
        break missingId;
      }

      id = R.id.switch_pay_cash;
      MaterialSwitch switchPayCash = ViewBindings.findChildViewById(rootView, id);
      if (switchPayCash == null) {
        break missingId;
      }

      id = R.id.switch_pay_credit;
      MaterialSwitch switchPayCredit = ViewBindings.findChildViewById(rootView, id);
      if (switchPayCredit == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views; the NestedScrollView cast is the last
      // check that can fail.
      return new FragmentSetupPaymentsBinding((NestedScrollView) rootView, btnAddPaymentCard,
          containerPaymentCards, switchPayBank, switchPayCash, switchPayCredit);
    }
    // getResourceName turns the numeric id into its package:type/entry name, for example the
    // switch_pay_credit entry if that was the only absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
