/*
 * Binds an item_template_picker MaterialCardView containing an ImageView, ivTemplateIcon, and two
 * TextViews, tvTemplateCode and tvTemplateName. Both inflate overloads inflate the tree and
 * delegate to bind. bind resolves the three children in a fixed order and either returns a
 * complete binding or throws naming the first absent id. Callers then work only through the public
 * fields and getRoot().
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

public final class ItemTemplatePickerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView ivTemplateIcon;

  @NonNull
  public final TextView tvTemplateCode;

  @NonNull
  public final TextView tvTemplateName;

  /**
   * Private, so bind is the only way to get an instance. Every field is therefore non-null from
   * the start.
   */
  private ItemTemplatePickerBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivTemplateIcon, @NonNull TextView tvTemplateCode,
      @NonNull TextView tvTemplateName) {
    this.rootView = rootView;
    this.ivTemplateIcon = ivTemplateIcon;
    this.tvTemplateCode = tvTemplateCode;
    this.tvTemplateName = tvTemplateName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the card gets no container layout params and stays unattached until the
    // caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated against parent only for layout params. Attaching is done manually below
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_template_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplatePickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order is icon, code, then name. A missing iv_template_icon stops the search at once, so a
    // missing code or name in the same layout goes unreported until the icon is restored.
    missingId: {
      id = R.id.iv_template_icon;
      ImageView ivTemplateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTemplateIcon == null) {
        break missingId;
      }

      id = R.id.tv_template_code;
      TextView tvTemplateCode = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateCode == null) {
        break missingId;
      }

      id = R.id.tv_template_name;
      TextView tvTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateName == null) {
        break missingId;
      }

      // All three children exist here. The cast requires the layout's root element to be a
      // MaterialCardView.
      return new ItemTemplatePickerBinding((MaterialCardView) rootView, ivTemplateIcon,
          tvTemplateCode, tvTemplateName);
    }
    // getResourceName converts the id left over from the failed lookup into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
