/*
 * Gives typed access to the views of the dialog_loading layout: a card root holding an animation
 * view, a cancel button and two text views for title and message. Callers either inflate the
 * layout with one of the inflate methods or pass an already inflated view to bind. Both paths end
 * in bind, which looks up each child by id and builds the holder only when all four are found.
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

import com.airbnb.lottie.LottieAnimationView;
import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * The constructor is private, so instances come only from bind, and every public field is non-null
 * once an instance is returned.
 */
public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final MaterialButton loadingCancelBtn;

  @NonNull
  public final TextView loadingMessage;

  @NonNull
  public final TextView loadingTitle;

  private DialogLoadingBinding(@NonNull MaterialCardView rootView,
      @NonNull LottieAnimationView loadingAnimation,
      @NonNull MaterialButton loadingCancelBtn, @NonNull TextView loadingMessage,
      @NonNull TextView loadingTitle) {
    this.rootView = rootView;
    this.loadingAnimation = loadingAnimation;
    this.loadingCancelBtn = loadingCancelBtn;
    this.loadingMessage = loadingMessage;
    this.loadingTitle = loadingTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller must place getRoot into a dialog
    // or window itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the root gets layout parameters from it, but false makes
    // inflate return the layout's own root rather than the parent, which the cast in bind relies
    // on.
    View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      id = R.id.loading_animation;
      LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnimation == null) {
        break missingId;
      }

      id = R.id.loading_cancel_btn;
      MaterialButton loadingCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (loadingCancelBtn == null) {
        break missingId;
      }

      id = R.id.loading_message;
      TextView loadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (loadingMessage == null) {
        break missingId;
      }

      id = R.id.loading_title;
      TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      // rootView must be the MaterialCardView at the top of the layout; any other root type fails
      // here with a ClassCastException.
      return new DialogLoadingBinding((MaterialCardView) rootView, loadingAnimation,
          loadingCancelBtn, loadingMessage, loadingTitle);
    }
    // When only loading_title is absent, id still holds R.id.loading_title at the break, so the
    // message names that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
