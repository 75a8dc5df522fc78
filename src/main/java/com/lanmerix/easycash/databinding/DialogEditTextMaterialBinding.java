/*
 * Wraps the dialog_edit_text_material layout, a LinearLayout root with an icon, title, message, a
 * text field and a TextInputLayout, and exposes each as a final field. inflate creates the views
 * and bind resolves the five children by ID, throwing a NullPointerException that names the first
 * one absent.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogEditTextMaterialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * dialogEditText and textInputLayout are separate references found by separate IDs, so code can
   * reach either one directly without going through the other.
   */
  @NonNull
  public final TextInputEditText dialogEditText;

  @NonNull
  public final ImageView dialogIcon;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextInputLayout textInputLayout;

  private DialogEditTextMaterialBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText dialogEditText, @NonNull ImageView dialogIcon,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle,
      @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.dialogEditText = dialogEditText;
    this.dialogIcon = dialogIcon;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTextMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTextMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params and the view is never auto-attached; when
    // attachToParent is true, addView attaches it, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_edit_text_material, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTextMaterialBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so a break out of the labelled block
    // leaves it pointing at the missing view for the message below.
    int id;
    missingId: {
      id = R.id.dialog_edit_text;
      TextInputEditText dialogEditText = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditText == null) {
        break missingId;
      }

      id = R.id.dialog_icon;
      ImageView dialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialogIcon == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // Reached only if all five lookups returned views; the cast to LinearLayout comes last, so a
      // wrong root type surfaces only for a layout that has every child.
      return new DialogEditTextMaterialBinding((LinearLayout) rootView, dialogEditText, dialogIcon,
          dialogMessage, dialogTitle, textInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
