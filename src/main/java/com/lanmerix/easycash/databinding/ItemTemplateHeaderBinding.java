/*
 * Binds an item_template_header LinearLayout with three TextViews: tvHeaderSeriesCount,
 * tvHeaderTemplateCode and tvHeaderTemplateName. Callers either inflate a fresh header through one
 * of the overloads or pass an already inflated view to bind. Both paths end in bind, which checks
 * that all three children exist before building the binding. The held references never change
 * after that.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;

public final class ItemTemplateHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvHeaderSeriesCount;

  @NonNull
  public final TextView tvHeaderTemplateCode;

  @NonNull
  public final TextView tvHeaderTemplateName;

  /**
   * Private, so an instance exists only after bind has found every child. The fields are final and
   * never reassigned.
   */
  private ItemTemplateHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvHeaderSeriesCount, @NonNull TextView tvHeaderTemplateCode,
      @NonNull TextView tvHeaderTemplateName) {
    this.rootView = rootView;
    this.tvHeaderSeriesCount = tvHeaderSeriesCount;
    this.tvHeaderTemplateCode = tvHeaderTemplateCode;
    this.tvHeaderTemplateName = tvHeaderTemplateName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach. The caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attaching gives the root parent-matched layout params. The add
    // happens on the next line only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_template_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // There are three ways out of this block to the throw below, one for each missing id. They
    // share that single throw by breaking out of the labelled block.
    missingId: {
      id = R.id.tv_header_series_count;
      TextView tvHeaderSeriesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderSeriesCount == null) {
        break missingId;
      }

      id = R.id.tv_header_template_code;
      TextView tvHeaderTemplateCode = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTemplateCode == null) {
        break missingId;
      }

      id = R.id.tv_header_template_name;
      TextView tvHeaderTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTemplateName == null) {
        break missingId;
      }

      // Runs only when series count, template code and template name were all found. The cast
      // assumes the layout's root is a LinearLayout.
      return new ItemTemplateHeaderBinding((LinearLayout) rootView, tvHeaderSeriesCount,
          tvHeaderTemplateCode, tvHeaderTemplateName);
    }
    // Because id was set just before the failed lookup, the message names the exact missing child.
    // For example, if only tv_header_template_name is absent, it names tv_header_template_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
