/*
 * Inflates or wraps the dialog_qr_code layout and keeps a typed reference to each of its views,
 * with a MaterialCardView as the root. Both inflate overloads end in bind. bind looks up every
 * required child by id and only then calls the private constructor, so an instance never exists
 * with a view missing. Callers read the public final fields instead of calling findViewById again,
 * and use getRoot for the view to place in a dialog.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class DialogQrCodeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnPrint;

  @NonNull
  public final MaterialButton btnSendEmail;

  @NonNull
  public final MaterialButton btnSendSms;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final MaterialCardView qrContainer;

  @NonNull
  public final TextView tvQrInstruction;

  @NonNull
  public final TextView tvQrTitle;

  private DialogQrCodeBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnClose,
      @NonNull MaterialButton btnPrint, @NonNull MaterialButton btnSendEmail,
      @NonNull MaterialButton btnSendSms, @NonNull ImageView ivQrCode,
      @NonNull MaterialCardView qrContainer, @NonNull TextView tvQrInstruction,
      @NonNull TextView tvQrTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnPrint = btnPrint;
    this.btnSendEmail = btnSendEmail;
    this.btnSendSms = btnSendSms;
    this.ivQrCode = ivQrCode;
    this.qrContainer = qrContainer;
    this.tvQrInstruction = tvQrInstruction;
    this.tvQrTitle = tvQrTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have nothing to be resolved against, and
    // the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it; attaching
    // happens separately below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrCodeBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block and report its id below.
    int id;
    missingId: {
      // Ids are checked in this fixed order; e.g. if btn_print is absent but btn_close exists, id
      // still holds R.id.btn_print when the block is left, so that id is the one reported and the
      // later ones are never looked up.
      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_print;
      MaterialButton btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.btn_send_email;
      MaterialButton btnSendEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnSendEmail == null) {
        break missingId;
      }

      id = R.id.btn_send_sms;
      MaterialButton btnSendSms = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSms == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.qr_container;
      MaterialCardView qrContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrContainer == null) {
        break missingId;
      }

      id = R.id.tv_qr_instruction;
      TextView tvQrInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvQrInstruction == null) {
        break missingId;
      }

      id = R.id.tv_qr_title;
      TextView tvQrTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQrTitle == null) {
        break missingId;
      }

      // The cast runs only after every child was found, and throws ClassCastException if the given
      // view is not a MaterialCardView.
      return new DialogQrCodeBinding((MaterialCardView) rootView, btnClose, btnPrint, btnSendEmail,
          btnSendSms, ivQrCode, qrContainer, tvQrInstruction, tvQrTitle);
    }
    // getResourceName turns the int id into its package:type/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
