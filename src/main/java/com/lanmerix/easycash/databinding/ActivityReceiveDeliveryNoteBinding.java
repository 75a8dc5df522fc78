/*
 * Gives the screen for receiving a delivery note typed access to its seven child views: two
 * buttons, a purpose spinner with a free-text field, a container for items and two labels. Get an
 * instance from inflate, which loads activity_receive_delivery_note and calls bind, or from bind
 * on an existing root; bind rejects any tree that lacks one of these IDs.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;

public final class ActivityReceiveDeliveryNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancelReceive;

  @NonNull
  public final Button btnIssueReceiptNote;

  @NonNull
  public final EditText etOtherPurpose;

  /**
   * A nested LinearLayout, separate from rootView; the binding only finds this container, and
   * anything placed in it is added by callers.
   */
  @NonNull
  public final LinearLayout llReceiveItems;

  @NonNull
  public final Spinner spinnerReceivingPurpose;

  @NonNull
  public final TextView tvReceiveCustomer;

  @NonNull
  public final TextView tvReceiveTitle;

  /**
   * Only bind calls this, after checking that each view is present.
   */
  private ActivityReceiveDeliveryNoteBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancelReceive, @NonNull Button btnIssueReceiptNote,
      @NonNull EditText etOtherPurpose, @NonNull LinearLayout llReceiveItems,
      @NonNull Spinner spinnerReceivingPurpose, @NonNull TextView tvReceiveCustomer,
      @NonNull TextView tvReceiveTitle) {
    this.rootView = rootView;
    this.btnCancelReceive = btnCancelReceive;
    this.btnIssueReceiptNote = btnIssueReceiptNote;
    this.etOtherPurpose = etOtherPurpose;
    this.llReceiveItems = llReceiveItems;
    this.spinnerReceivingPurpose = spinnerReceivingPurpose;
    this.tvReceiveCustomer = tvReceiveCustomer;
    this.tvReceiveTitle = tvReceiveTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiveDeliveryNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the result is detached, and its root gets no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiveDeliveryNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_receive_delivery_note, parent, false);
    // Attaching is done here rather than by the inflater so the view passed to bind is always the
    // layout root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches rootView's descendants, so the IDs may sit at any depth below the
   * root, not only as direct children.
   */
  @NonNull
  public static ActivityReceiveDeliveryNoteBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its ID to report it.
    int id;
    // Checks run in field order, from btn_cancel_receive to tv_receive_title; the first absent
    // view ends the block, and its ID is the one the exception names.
    missingId: {
      id = R.id.btn_cancel_receive;
      Button btnCancelReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReceive == null) {
        break missingId;
      }

      id = R.id.btn_issue_receipt_note;
      Button btnIssueReceiptNote = ViewBindings.findChildViewById(rootView, id);
      if (btnIssueReceiptNote == null) {
        break missingId;
      }

      id = R.id.et_other_purpose;
      EditText etOtherPurpose = ViewBindings.findChildViewById(rootView, id);
      if (etOtherPurpose == null) {
        break missingId;
      }

      id = R.id.ll_receive_items;
      LinearLayout llReceiveItems = ViewBindings.findChildViewById(rootView, id);
      if (llReceiveItems == null) {
        break missingId;
      }

      id = R.id.spinner_receiving_purpose;
      Spinner spinnerReceivingPurpose = ViewBindings.findChildViewById(rootView, id);
      if (spinnerReceivingPurpose == null) {
        break missingId;
      }

      id = R.id.tv_receive_customer;
      TextView tvReceiveCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveCustomer == null) {
        break missingId;
      }

      id = R.id.tv_receive_title;
      TextView tvReceiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout; any other root type fails
      // here with ClassCastException instead of the missing-view error.
      return new ActivityReceiveDeliveryNoteBinding((LinearLayout) rootView, btnCancelReceive,
          btnIssueReceiptNote, etOtherPurpose, llReceiveItems, spinnerReceivingPurpose,
          tvReceiveCustomer, tvReceiveTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null means callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
