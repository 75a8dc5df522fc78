/*
 * Holds typed references to the views of the item_bank_account layout: a LinearLayout root, a
 * remove image button, three text input fields and a title text view. inflate creates the view
 * tree and passes its root to bind. bind resolves each child by id in a fixed order and either
 * returns a complete holder or throws. Every public field is final and set once in the private
 * constructor, so a holder never exists with only some of its views found.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.textfield.TextInputEditText;

public final class ItemBankAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnRemoveBankAccount;

  @NonNull
  public final TextInputEditText etBankName;

  @NonNull
  public final TextInputEditText etBeneficiaryName;

  @NonNull
  public final TextInputEditText etIban;

  @NonNull
  public final TextView tvBankAccountTitle;

  /**
   * Only bind calls this, and only after every lookup has returned a non-null view.
   */
  private ItemBankAccountBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnRemoveBankAccount, @NonNull TextInputEditText etBankName,
      @NonNull TextInputEditText etBeneficiaryName, @NonNull TextInputEditText etIban,
      @NonNull TextView tvBankAccountTitle) {
    this.rootView = rootView;
    this.btnRemoveBankAccount = btnRemoveBankAccount;
    this.etBankName = etBankName;
    this.etBeneficiaryName = etBeneficiaryName;
    this.etIban = etIban;
    this.tvBankAccountTitle = tvBankAccountTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that was passed to bind, already cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static ItemBankAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBankAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed to the inflater even when attaching, and the root is added by hand below;
    // parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.item_bank_account, parent, false);
    // Attaching requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBankAccountBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching, so leaving this block early leaves id set to
    // the first view that was not found.
    missingId: {
      id = R.id.btn_remove_bank_account;
      ImageButton btnRemoveBankAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveBankAccount == null) {
        break missingId;
      }

      id = R.id.et_bank_name;
      TextInputEditText etBankName = ViewBindings.findChildViewById(rootView, id);
      if (etBankName == null) {
        break missingId;
      }

      id = R.id.et_beneficiary_name;
      TextInputEditText etBeneficiaryName = ViewBindings.findChildViewById(rootView, id);
      if (etBeneficiaryName == null) {
        break missingId;
      }

      id = R.id.et_iban;
      TextInputEditText etIban = ViewBindings.findChildViewById(rootView, id);
      if (etIban == null) {
        break missingId;
      }

      id = R.id.tv_bank_account_title;
      TextView tvBankAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBankAccountTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new ItemBankAccountBinding((LinearLayout) rootView, btnRemoveBankAccount, etBankName,
          etBeneficiaryName, etIban, tvBankAccountTitle);
    }
    // Example: if et_iban is missing, the three earlier lookups succeed, id equals R.id.et_iban,
    // and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
