/*
 * Wraps the fragment_setup_preferences layout and exposes seven of its views as public final
 * fields. These include the etSetupPin TextInputEditText, two MaterialSwitch views, the
 * layoutUserList container, the progressUsers ProgressBar and the tvNoUsers TextView. Creation
 * always ends in bind: inflate produces the tree from the fixed layout id, bind finds each
 * required child by id, and the private constructor runs only after all seven lookups succeed. The
 * class keeps no other state and never changes the visibility or content of the views it holds.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentSetupPreferencesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnAddUser;

  @NonNull
  public final TextInputEditText etSetupPin;

  /**
   * A plain LinearLayout reference; this class never adds or clears its children.
   */
  @NonNull
  public final LinearLayout layoutUserList;

  @NonNull
  public final ProgressBar progressUsers;

  @NonNull
  public final MaterialSwitch switchAutoPrint;

  @NonNull
  public final MaterialSwitch switchDecimalMode;

  @NonNull
  public final TextView tvNoUsers;

  /**
   * Takes eight parameters: the root first, then the children in the same order bind looks them
   * up.
   */
  private FragmentSetupPreferencesBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddUser, @NonNull TextInputEditText etSetupPin,
      @NonNull LinearLayout layoutUserList, @NonNull ProgressBar progressUsers,
      @NonNull MaterialSwitch switchAutoPrint, @NonNull MaterialSwitch switchDecimalMode,
      @NonNull TextView tvNoUsers) {
    this.rootView = rootView;
    this.btnAddUser = btnAddUser;
    this.etSetupPin = etSetupPin;
    this.layoutUserList = layoutUserList;
    this.progressUsers = progressUsers;
    this.switchAutoPrint = switchAutoPrint;
    this.switchDecimalMode = switchDecimalMode;
    this.tvNoUsers = tvNoUsers;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSetupPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSetupPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params; attachment, if requested, is done by
    // addView right after.
    View root = inflater.inflate(R.layout.fragment_setup_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSetupPreferencesBinding bind(@NonNull View rootView) {
    int id;
    // The seven lookups run from btn_add_user to tv_no_users; the first null breaks out with id
    // set to that resource.
    missingId: {
      id = R.id.btn_add_user;
      MaterialButton btnAddUser = ViewBindings.findChildViewById(rootView, id);
      if (btnAddUser == null) {
        break missingId;
      }

      id = R.id.et_setup_pin;
      TextInputEditText etSetupPin = ViewBindings.findChildViewById(rootView, id);
      if (etSetupPin == null) {
        break missingId;
      }

      id = R.id.layout_user_list;
      LinearLayout layoutUserList = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserList == null) {
        break missingId;
      }

      id = R.id.progress_users;
      ProgressBar progressUsers = ViewBindings.findChildViewById(rootView, id);
      if (progressUsers == null) {
        break missingId;
      }

      id = R.id.switch_auto_print;
      MaterialSwitch switchAutoPrint = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoPrint == null) {
        break missingId;
      }

      id = R.id.switch_decimal_mode;
      MaterialSwitch switchDecimalMode = ViewBindings.findChildViewById(rootView, id);
      if (switchDecimalMode == null) {
        break missingId;
      }

      id = R.id.tv_no_users;
      TextView tvNoUsers = ViewBindings.findChildViewById(rootView, id);
      if (tvNoUsers == null) {
        break missingId;
      }

      // The root cast means bind also rejects a tree whose top view is not a NestedScrollView,
      // even if all seven children exist.
      return new FragmentSetupPreferencesBinding((NestedScrollView) rootView, btnAddUser, etSetupPin,
          layoutUserList, progressUsers, switchAutoPrint, switchDecimalMode, tvNoUsers);
    }
    // Example: a tree lacking both progress_users and tv_no_users reports only progress_users,
    // because the lookup for tv_no_users is never reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
