/*
 * Wraps a secondary menu card that holds an icon, a title and a subtitle, all found under a
 * MaterialCardView root. The inflate overloads produce the view tree and pass it to bind. bind
 * looks up the three children once and returns a fully populated binding, or throws with the
 * resource name of the first child it could not find.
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
import com.google.android.material.card.MaterialCardView;

public final class ItemMenuSecondaryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView secIcon;

  @NonNull
  public final TextView secSubtitle;

  @NonNull
  public final TextView secTitle;

  private ItemMenuSecondaryBinding(@NonNull MaterialCardView rootView, @NonNull ImageView secIcon,
      @NonNull TextView secSubtitle, @NonNull TextView secTitle) {
    this.rootView = rootView;
    this.secIcon = secIcon;
    this.secSubtitle = secSubtitle;
    this.secTitle = secTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuSecondaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no layout params from a container; the caller must add the view and
    // handle its sizing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuSecondaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted for layout params only, and attaching happens in the addView below.
    // That call requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_menu_secondary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuSecondaryBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run icon, subtitle, title. Because id is set before each one, a break leaves id
    // pointing at the first child absent in that order.
    missingId: {
      id = R.id.sec_icon;
      ImageView secIcon = ViewBindings.findChildViewById(rootView, id);
      if (secIcon == null) {
        break missingId;
      }

      id = R.id.sec_subtitle;
      TextView secSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (secSubtitle == null) {
        break missingId;
      }

      id = R.id.sec_title;
      TextView secTitle = ViewBindings.findChildViewById(rootView, id);
      if (secTitle == null) {
        break missingId;
      }

      // Success also depends on the root being a MaterialCardView; otherwise the cast throws
      // ClassCastException, not the missing-view error.
      return new ItemMenuSecondaryBinding((MaterialCardView) rootView, secIcon, secSubtitle,
          secTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
