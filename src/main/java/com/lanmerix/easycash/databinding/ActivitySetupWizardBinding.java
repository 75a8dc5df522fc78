/*
 * Binds the setup wizard layout: a linear root with a pager for the steps, previous and next
 * buttons, a progress bar and a step indicator container. Callers use inflate, which inflates the
 * layout and passes its root to bind, or call bind themselves on an existing view. bind requires
 * five of the six views; the subtitle alone may be absent and is then stored as null.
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
import androidx.viewpager2.widget.ViewPager2;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivitySetupWizardBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top-level element must be of that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnPrev;

  @NonNull
  public final LinearProgressIndicator setupProgress;

  /**
   * Nullable because bind stores it without a check; code that sets the subtitle text must handle
   * null.
   */
  @Nullable
  public final TextView setupSubtitle;

  @NonNull
  public final LinearLayout stepIndicatorContainer;

  /**
   * Required; the binding keeps only the reference, and the pages shown in it are supplied by the
   * caller.
   */
  @NonNull
  public final ViewPager2 viewPagerSetup;

  private ActivitySetupWizardBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNext, @NonNull MaterialButton btnPrev,
      @NonNull LinearProgressIndicator setupProgress, @Nullable TextView setupSubtitle,
      @NonNull LinearLayout stepIndicatorContainer, @NonNull ViewPager2 viewPagerSetup) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnPrev = btnPrev;
    this.setupProgress = setupProgress;
    this.setupSubtitle = setupSubtitle;
    this.stepIndicatorContainer = stepIndicatorContainer;
    this.viewPagerSetup = viewPagerSetup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the root, not the parent, is returned; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_setup_wizard, parent, false);
    if (attachToParent) {
      // Attaching by hand here throws NullPointerException if parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupWizardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_next;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      // Required views are checked in declaration order, so the first one missing determines the
      // reported id.
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_prev;
      MaterialButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.setup_progress;
      LinearProgressIndicator setupProgress = ViewBindings.findChildViewById(rootView, id);
      if (setupProgress == null) {
        break missingId;
      }

      id = R.id.setup_subtitle;
      // No break follows this lookup: a missing subtitle leaves it null instead of failing the
      // bind.
      TextView setupSubtitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.step_indicator_container;
      LinearLayout stepIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.view_pager_setup;
      ViewPager2 viewPagerSetup = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerSetup == null) {
        break missingId;
      }

      // Reached only when all five required views exist; the cast to LinearLayout can still throw
      // ClassCastException.
      return new ActivitySetupWizardBinding((LinearLayout) rootView, btnNext, btnPrev,
          setupProgress, setupSubtitle, stepIndicatorContainer, viewPagerSetup);
    }
    // id holds the last lookup attempted, which is the required view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
