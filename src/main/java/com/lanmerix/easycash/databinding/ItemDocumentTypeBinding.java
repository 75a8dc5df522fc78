/*
 * Holds typed references to the four text views of a document-type card, all found under a
 * MaterialCardView root. The inflate overloads only create the view tree and hand it to bind. bind
 * is all-or-nothing: it returns a binding with every field set, or throws naming the first child
 * that is absent.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemDocumentTypeBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textViewAadeDetails;

  @NonNull
  public final TextView textViewDocumentTypeNameCode;

  @NonNull
  public final TextView textViewNumberingDetails;

  @NonNull
  public final TextView tvDocTypeStatus;

  private ItemDocumentTypeBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView textViewAadeDetails, @NonNull TextView textViewDocumentTypeNameCode,
      @NonNull TextView textViewNumberingDetails, @NonNull TextView tvDocTypeStatus) {
    this.rootView = rootView;
    this.textViewAadeDetails = textViewAadeDetails;
    this.textViewDocumentTypeNameCode = textViewDocumentTypeNameCode;
    this.textViewNumberingDetails = textViewNumberingDetails;
    this.tvDocTypeStatus = tvDocTypeStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated card has no container layout params until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false, so adding happens only
    // through the addView below. That call needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_document_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentTypeBinding bind(@NonNull View rootView) {
    int id;
    // The checks run in the order shown. When several ids are missing, id holds only the first one
    // tried at the moment of the break, so only that one is reported.
    missingId: {
      id = R.id.text_view_aade_details;
      TextView textViewAadeDetails = ViewBindings.findChildViewById(rootView, id);
      if (textViewAadeDetails == null) {
        break missingId;
      }

      id = R.id.text_view_document_type_name_code;
      TextView textViewDocumentTypeNameCode = ViewBindings.findChildViewById(rootView, id);
      if (textViewDocumentTypeNameCode == null) {
        break missingId;
      }

      id = R.id.text_view_numbering_details;
      TextView textViewNumberingDetails = ViewBindings.findChildViewById(rootView, id);
      if (textViewNumberingDetails == null) {
        break missingId;
      }

      id = R.id.tv_doc_type_status;
      TextView tvDocTypeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDocTypeStatus == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so a layout whose root is not a
      // MaterialCardView fails here with ClassCastException.
      return new ItemDocumentTypeBinding((MaterialCardView) rootView, textViewAadeDetails,
          textViewDocumentTypeNameCode, textViewNumberingDetails, tvDocTypeStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
