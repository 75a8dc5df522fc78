/*
 * Binds the views of the activity_update layout to typed fields. inflate builds the view tree and
 * passes its root to bind, which finds the skip and update buttons, the progress indicator, and
 * the version and changelog text views by id. All five are required, so a layout missing any of
 * them fails inside bind instead of leaving a null field for later code.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSkip;

  @NonNull
  public final MaterialButton btnUpdate;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView tvChangelog;

  @NonNull
  public final TextView tvVersion;

  private ActivityUpdateBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnSkip,
      @NonNull MaterialButton btnUpdate, @NonNull LinearProgressIndicator progressBar,
      @NonNull TextView tvChangelog, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnSkip = btnSkip;
    this.btnUpdate = btnUpdate;
    this.progressBar = progressBar;
    this.tvChangelog = tvChangelog;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; parent only supplies layout params. Attaching
    // happens in the next step, which needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step stores the id before searching, so a break leaves id naming the first view not
    // found. For example, if btn_skip is present but btn_update is absent, the block ends with id
    // set to btn_update, and the last three views are never looked up.
    missingId: {
      id = R.id.btn_skip;
      MaterialButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.btn_update;
      MaterialButton btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_changelog;
      TextView tvChangelog = ViewBindings.findChildViewById(rootView, id);
      if (tvChangelog == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast requires the root itself to be a
      // LinearLayout.
      return new ActivityUpdateBinding((LinearLayout) rootView, btnSkip, btnUpdate, progressBar,
          tvChangelog, tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
