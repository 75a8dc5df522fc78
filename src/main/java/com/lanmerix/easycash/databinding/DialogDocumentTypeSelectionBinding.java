/*
 * Inflates or wraps the dialog_document_type_selection layout and gives typed access to its list,
 * toolbar and empty-state text, each found once in bind. Both inflate overloads end in bind, which
 * throws a NullPointerException naming the first absent view, so a returned binding always has
 * every field set.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class DialogDocumentTypeSelectionBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to ConstraintLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvDocumentTypes;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  private DialogDocumentTypeSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvDocumentTypes, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.rvDocumentTypes = rvDocumentTypes;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDocumentTypeSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDocumentTypeSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout params from it, while false keeps the view
    // detached; the addView below attaches it only when asked, so a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_document_type_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDocumentTypeSelectionBinding bind(@NonNull View rootView) {
    // id holds the last ID tried, so when a lookup returns null and control leaves the labelled
    // block, the message below names exactly that view.
    int id;
    missingId: {
      id = R.id.rv_document_types;
      RecyclerView rvDocumentTypes = ViewBindings.findChildViewById(rootView, id);
      if (rvDocumentTypes == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new DialogDocumentTypeSelectionBinding((ConstraintLayout) rootView, rvDocumentTypes,
          toolbar, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
