/*
 * Wraps the inflated payment method edit layout in one object whose final fields point at its
 * controls, so the owning screen can reach each one without its own lookups. A caller gets an
 * instance from one of the inflate methods, which build the view tree from the layout resource and
 * hand its root to bind, or calls bind on a root it already has. bind looks up every required id
 * in a fixed order and either passes all the views to the private constructor or throws an
 * exception naming the first id it could not find. The fields are set once in the constructor and
 * never reassigned, so an instance keeps pointing at the same view objects for its whole life.
 * Nothing here attaches listeners, fills dropdowns or changes visibility; all behaviour belongs to
 * the caller.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implementing ViewBinding lets code that only knows that interface still reach the root through
 * getRoot. Each instance belongs to exactly one inflated tree, so a screen that rebuilds its
 * layout needs a new instance rather than reusing an old one.
 */
public final class ActivityPaymentMethodEditBinding implements ViewBinding {
  /**
   * The root is kept private and returned only through getRoot, whose return type is narrowed to
   * LinearLayout. bind casts the root to that type, which is why the layout root must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is final and annotated non-null; bind will not build an instance until all
   * of them were found, so callers may use them without null checks.
   */
  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final TextInputLayout appPosPrintLayout;

  @NonNull
  public final TextView appPosSettingsTitle;

  /**
   * The MaterialButton fields from here down to the terminal loading button are plain references;
   * no click handling is set up in this class, so each handler must be attached by the owner after
   * binding.
   */
  @NonNull
  public final MaterialButton btnCopySettings;

  @NonNull
  public final MaterialButton btnEdpsApp2appDiscover;

  @NonNull
  public final MaterialButton btnEpaySoftposDiscover;

  @NonNull
  public final MaterialButton btnInssDiscover;

  @NonNull
  public final MaterialButton btnLoadTerminals;

  @NonNull
  public final MaterialButton btnMypayAppDiscover;

  @NonNull
  public final MaterialButton btnRedeemApiKey;

  @NonNull
  public final MaterialButton btnTapxSetupDevice;

  @NonNull
  public final MaterialButton btnVivaCloudCheckConnection;

  @NonNull
  public final MaterialButton btnVivaCloudFindTerminal;

  @NonNull
  public final MaterialButton btnVivaLoadTerminal;

  /**
   * Text fields expose their current Editable through getText; this class does no parsing,
   * trimming or validation, so numeric or identifier input must be checked where it is read.
   */
  @NonNull
  public final TextInputEditText editTextName;

  /**
   * The MaterialCardView fields hold whole settings groups. Their visibility is exactly what the
   * layout declares until the caller changes it, because the binding never touches it.
   */
  @NonNull
  public final MaterialCardView edpsApp2appSettingsLayout;

  @NonNull
  public final MaterialCardView epaySoftposSettingsLayout;

  /**
   * The TextInputEditText fields from here on each sit inside their own input container in the
   * layout; text is read from these inner fields, not from the containers.
   */
  @NonNull
  public final TextInputEditText etApiKey;

  @NonNull
  public final TextInputEditText etApiKeyCode;

  @NonNull
  public final TextInputEditText etEdpsApp2appTerminalTid;

  @NonNull
  public final TextInputEditText etEpaySoftposMerchantId;

  @NonNull
  public final TextInputEditText etEpaySoftposTerminalTid;

  @NonNull
  public final TextInputEditText etInssTerminalTid;

  @NonNull
  public final TextInputEditText etInssVat;

  @NonNull
  public final TextInputEditText etMypayAppMerchantId;

  @NonNull
  public final TextInputEditText etMypayAppTerminalTid;

  /**
   * The preload expiration text field here and its wrapper further down are separate references,
   * so error or hint changes go to the wrapper while the value is read from this field.
   */
  @NonNull
  public final TextInputEditText etPreloadExpiration;

  @NonNull
  public final TextInputEditText etTapxBankId;

  @NonNull
  public final TextInputEditText etTapxBridgeAppToken;

  @NonNull
  public final TextInputEditText etTapxBridgeUrl;

  @NonNull
  public final TextInputEditText etTapxMerchantLogin;

  @NonNull
  public final TextInputEditText etTapxPartnerUid;

  @NonNull
  public final TextInputEditText etTapxTerminalId;

  @NonNull
  public final TextInputEditText etTapxTerminalName;

  @NonNull
  public final TextInputEditText etTerminalSystemId;

  @NonNull
  public final TextInputEditText etTerminalTid;

  @NonNull
  public final TextInputEditText etVivaCloudClientId;

  /**
   * Whatever is typed into this field is held only by the view itself; the binding stores the view
   * reference, never the text.
   */
  @NonNull
  public final TextInputEditText etVivaCloudClientSecret;

  @NonNull
  public final TextInputEditText etVivaCloudEcrId;

  @NonNull
  public final TextInputEditText etVivaCloudMerchantId;

  @NonNull
  public final TextInputEditText etVivaCloudPreloadExpiration;

  @NonNull
  public final TextInputEditText etVivaCloudSourceCode;

  @NonNull
  public final TextInputEditText etVivaCloudTerminalId;

  @NonNull
  public final TextInputEditText etVivaMerchantId;

  @NonNull
  public final TextInputEditText etVivaTerminalTid;

  /**
   * The cards bound here and below are independent references; showing one card does not hide
   * another, so a caller switching between groups must hide the others itself.
   */
  @NonNull
  public final MaterialCardView inssSettingsLayout;

  /**
   * TextInputLayout fields are the outer containers of an input, which is where Material
   * components place hints, error text and end icons; the text itself lives in the child edit
   * field.
   */
  @NonNull
  public final TextInputLayout layoutMellonBank;

  @NonNull
  public final TextInputLayout layoutPreloadExpiration;

  @NonNull
  public final TextInputLayout layoutVivaCloudPreloadExpiration;

  @NonNull
  public final MaterialCardView mellonSettingsLayout;

  @NonNull
  public final MaterialCardView mypayAppSettingsLayout;

  /**
   * The progress bar is only referenced here; it starts in whatever visibility the layout gives
   * it, and the caller must show and hide it around any search it runs.
   */
  @NonNull
  public final ProgressBar progressVivaCloudSearch;

  /**
   * The save button is an ordinary reference like the others; whatever it saves is read by the
   * caller from the other fields at click time.
   */
  @NonNull
  public final MaterialButton saveButton;

  /**
   * The AutoCompleteTextView fields are used as dropdown pickers. The binding sets no adapter, so
   * they have no entries until the caller sets one, and the selected item is available only as the
   * view's text.
   */
  @NonNull
  public final AutoCompleteTextView spinnerBehavior;

  @NonNull
  public final AutoCompleteTextView spinnerEdpsPrintMode;

  @NonNull
  public final AutoCompleteTextView spinnerEpaySoftposPaymentType;

  @NonNull
  public final AutoCompleteTextView spinnerMellonBank;

  @NonNull
  public final AutoCompleteTextView spinnerMydataPaymentCode;

  @NonNull
  public final AutoCompleteTextView spinnerTapxLoginType;

  /**
   * The MaterialSwitch fields report their state through isChecked; their initial state comes from
   * the layout until the caller sets it.
   */
  @NonNull
  public final MaterialSwitch switchEpaySoftposShowResult;

  @NonNull
  public final MaterialSwitch switchIsActive;

  @NonNull
  public final MaterialSwitch switchMypayAppPrint;

  @NonNull
  public final MaterialSwitch switchPreloadMode;

  @NonNull
  public final MaterialSwitch switchVivaCloudPreloadMode;

  @NonNull
  public final MaterialCardView tapxphoneSettingsLayout;

  /**
   * The toolbar is bound like any other child; wiring it up as the screen's action bar is left to
   * the owning activity.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialCardView vivaCloudSettingsLayout;

  @NonNull
  public final MaterialCardView vivaSettingsLayout;

  /**
   * Private, so the only way to obtain an instance is bind, which guarantees every argument was
   * found. Arguments are positional and many share a type, so swapping two of the same type in the
   * call inside bind would still compile and silently wire the wrong views.
   */
  private ActivityPaymentMethodEditBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull TextInputLayout appPosPrintLayout,
      @NonNull TextView appPosSettingsTitle, @NonNull MaterialButton btnCopySettings,
      @NonNull MaterialButton btnEdpsApp2appDiscover,
      @NonNull MaterialButton btnEpaySoftposDiscover, @NonNull MaterialButton btnInssDiscover,
      @NonNull MaterialButton btnLoadTerminals, @NonNull MaterialButton btnMypayAppDiscover,
      @NonNull MaterialButton btnRedeemApiKey, @NonNull MaterialButton btnTapxSetupDevice,
      @NonNull MaterialButton btnVivaCloudCheckConnection,
      @NonNull MaterialButton btnVivaCloudFindTerminal, @NonNull MaterialButton btnVivaLoadTerminal,
      @NonNull TextInputEditText editTextName,
      @NonNull MaterialCardView edpsApp2appSettingsLayout,
      @NonNull MaterialCardView epaySoftposSettingsLayout, @NonNull TextInputEditText etApiKey,
      @NonNull TextInputEditText etApiKeyCode, @NonNull TextInputEditText etEdpsApp2appTerminalTid,
      @NonNull TextInputEditText etEpaySoftposMerchantId,
      @NonNull TextInputEditText etEpaySoftposTerminalTid,
      @NonNull TextInputEditText etInssTerminalTid, @NonNull TextInputEditText etInssVat,
      @NonNull TextInputEditText etMypayAppMerchantId,
      @NonNull TextInputEditText etMypayAppTerminalTid,
      @NonNull TextInputEditText etPreloadExpiration, @NonNull TextInputEditText etTapxBankId,
      @NonNull TextInputEditText etTapxBridgeAppToken, @NonNull TextInputEditText etTapxBridgeUrl,
      @NonNull TextInputEditText etTapxMerchantLogin,
      @NonNull TextInputEditText etTapxPartnerUid, @NonNull TextInputEditText etTapxTerminalId,
      @NonNull TextInputEditText etTapxTerminalName,
      @NonNull TextInputEditText etTerminalSystemId, @NonNull TextInputEditText etTerminalTid,
      @NonNull TextInputEditText etVivaCloudClientId,
      @NonNull TextInputEditText etVivaCloudClientSecret,
      @NonNull TextInputEditText etVivaCloudEcrId, @NonNull TextInputEditText etVivaCloudMerchantId,
      @NonNull TextInputEditText etVivaCloudPreloadExpiration,
      @NonNull TextInputEditText etVivaCloudSourceCode,
      @NonNull TextInputEditText etVivaCloudTerminalId,
      @NonNull TextInputEditText etVivaMerchantId, @NonNull TextInputEditText etVivaTerminalTid,
      @NonNull MaterialCardView inssSettingsLayout, @NonNull TextInputLayout layoutMellonBank,
      @NonNull TextInputLayout layoutPreloadExpiration,
      @NonNull TextInputLayout layoutVivaCloudPreloadExpiration,
      @NonNull MaterialCardView mellonSettingsLayout,
      @NonNull MaterialCardView mypayAppSettingsLayout,
      @NonNull ProgressBar progressVivaCloudSearch, @NonNull MaterialButton saveButton,
      @NonNull AutoCompleteTextView spinnerBehavior,
      @NonNull AutoCompleteTextView spinnerEdpsPrintMode,
      @NonNull AutoCompleteTextView spinnerEpaySoftposPaymentType,
      @NonNull AutoCompleteTextView spinnerMellonBank,
      @NonNull AutoCompleteTextView spinnerMydataPaymentCode,
      @NonNull AutoCompleteTextView spinnerTapxLoginType,
      @NonNull MaterialSwitch switchEpaySoftposShowResult,
      @NonNull MaterialSwitch switchIsActive, @NonNull MaterialSwitch switchMypayAppPrint,
      @NonNull MaterialSwitch switchPreloadMode,
      @NonNull MaterialSwitch switchVivaCloudPreloadMode,
      @NonNull MaterialCardView tapxphoneSettingsLayout, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialCardView vivaCloudSettingsLayout,
      @NonNull MaterialCardView vivaSettingsLayout) {
    // No null checks are made here; the non-null guarantee rests entirely on bind returning early
    // for any missing id.
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.appPosPrintLayout = appPosPrintLayout;
    this.appPosSettingsTitle = appPosSettingsTitle;
    this.btnCopySettings = btnCopySettings;
    this.btnEdpsApp2appDiscover = btnEdpsApp2appDiscover;
    this.btnEpaySoftposDiscover = btnEpaySoftposDiscover;
    this.btnInssDiscover = btnInssDiscover;
    this.btnLoadTerminals = btnLoadTerminals;
    this.btnMypayAppDiscover = btnMypayAppDiscover;
    this.btnRedeemApiKey = btnRedeemApiKey;
    this.btnTapxSetupDevice = btnTapxSetupDevice;
    this.btnVivaCloudCheckConnection = btnVivaCloudCheckConnection;
    this.btnVivaCloudFindTerminal = btnVivaCloudFindTerminal;
    this.btnVivaLoadTerminal = btnVivaLoadTerminal;
    // The name field is stored as typed in the layout; the constructor keeps the reference and
    // does not read or change its text.
    this.editTextName = editTextName;
    this.edpsApp2appSettingsLayout = edpsApp2appSettingsLayout;
    this.epaySoftposSettingsLayout = epaySoftposSettingsLayout;
    this.etApiKey = etApiKey;
    this.etApiKeyCode = etApiKeyCode;
    this.etEdpsApp2appTerminalTid = etEdpsApp2appTerminalTid;
    this.etEpaySoftposMerchantId = etEpaySoftposMerchantId;
    this.etEpaySoftposTerminalTid = etEpaySoftposTerminalTid;
    this.etInssTerminalTid = etInssTerminalTid;
    this.etInssVat = etInssVat;
    this.etMypayAppMerchantId = etMypayAppMerchantId;
    this.etMypayAppTerminalTid = etMypayAppTerminalTid;
    this.etPreloadExpiration = etPreloadExpiration;
    this.etTapxBankId = etTapxBankId;
    this.etTapxBridgeAppToken = etTapxBridgeAppToken;
    this.etTapxBridgeUrl = etTapxBridgeUrl;
    this.etTapxMerchantLogin = etTapxMerchantLogin;
    this.etTapxPartnerUid = etTapxPartnerUid;
    this.etTapxTerminalId = etTapxTerminalId;
    this.etTapxTerminalName = etTapxTerminalName;
    this.etTerminalSystemId = etTerminalSystemId;
    this.etTerminalTid = etTerminalTid;
    this.etVivaCloudClientId = etVivaCloudClientId;
    this.etVivaCloudClientSecret = etVivaCloudClientSecret;
    this.etVivaCloudEcrId = etVivaCloudEcrId;
    this.etVivaCloudMerchantId = etVivaCloudMerchantId;
    this.etVivaCloudPreloadExpiration = etVivaCloudPreloadExpiration;
    this.etVivaCloudSourceCode = etVivaCloudSourceCode;
    this.etVivaCloudTerminalId = etVivaCloudTerminalId;
    this.etVivaMerchantId = etVivaMerchantId;
    this.etVivaTerminalTid = etVivaTerminalTid;
    this.inssSettingsLayout = inssSettingsLayout;
    this.layoutMellonBank = layoutMellonBank;
    this.layoutPreloadExpiration = layoutPreloadExpiration;
    this.layoutVivaCloudPreloadExpiration = layoutVivaCloudPreloadExpiration;
    this.mellonSettingsLayout = mellonSettingsLayout;
    this.mypayAppSettingsLayout = mypayAppSettingsLayout;
    this.progressVivaCloudSearch = progressVivaCloudSearch;
    this.saveButton = saveButton;
    // Assignment order does not matter, since each field is independent and nothing reads a field
    // during construction.
    this.spinnerBehavior = spinnerBehavior;
    this.spinnerEdpsPrintMode = spinnerEdpsPrintMode;
    this.spinnerEpaySoftposPaymentType = spinnerEpaySoftposPaymentType;
    this.spinnerMellonBank = spinnerMellonBank;
    this.spinnerMydataPaymentCode = spinnerMydataPaymentCode;
    this.spinnerTapxLoginType = spinnerTapxLoginType;
    this.switchEpaySoftposShowResult = switchEpaySoftposShowResult;
    this.switchIsActive = switchIsActive;
    this.switchMypayAppPrint = switchMypayAppPrint;
    this.switchPreloadMode = switchPreloadMode;
    this.switchVivaCloudPreloadMode = switchVivaCloudPreloadMode;
    this.tapxphoneSettingsLayout = tapxphoneSettingsLayout;
    this.toolbar = toolbar;
    this.vivaCloudSettingsLayout = vivaCloudSettingsLayout;
    // After this last assignment every field is set, and since all are final the instance can be
    // shared with code that merely reads the references.
    this.vivaSettingsLayout = vivaSettingsLayout;
  }

  /**
   * Covariant override: the interface declares View, but returning LinearLayout spares callers a
   * cast when they need layout-specific methods.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root object on every call; passing it to setContentView or similar places
    // exactly the tree whose children the fields point at.
    return rootView;
  }

  /**
   * Convenience form for screens that set the root as their content view themselves and need no
   * parent.
   */
  @NonNull
  public static ActivityPaymentMethodEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot create layout params for the root, so any layout
    // attributes on the root element are dropped; callers that need them should use the
    // three-argument form with a parent.
    return inflate(inflater, null, false);
  }

  /**
   * The root is created detached and attached by hand if asked, so the inflater always returns the
   * layout's own root and never the parent, which is what bind needs to search.
   */
  @NonNull
  public static ActivityPaymentMethodEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here even when attachToParent is true; the parent is still used to
    // build the root's layout params, and attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_payment_method_edit, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is then called on
    // it directly.
    if (attachToParent) {
      // The root is added to the parent before bind runs, so the lookups below happen on a tree
      // that is already attached.
      parent.addView(root);
    }
    // The same bind path serves both inflate forms and direct callers, so any missing id fails the
    // same way whichever entry point was used.
    return bind(root);
  }

  /**
   * Accepts any View, but the final cast requires a LinearLayout root; a root of another type that
   * does contain every id passes all the lookups and then fails on that cast.
   */
  @NonNull
  public static ActivityPaymentMethodEditBinding bind(@NonNull View rootView) {
    // The first view that cannot be found leaves the block with its id for the error message.
    int id;
    // A labelled block lets any failed lookup jump straight past the return to the error code at
    // the end; the return inside is the only way out when every view is found.
    missingId: {
      // id is assigned before each lookup rather than after, so when a lookup fails the variable
      // already holds the id that was just missing.
      id = R.id.app_bar_container;
      // findChildViewById searches the children of rootView and their descendants but never
      // rootView itself, and the result is cast to the declared type, so an id placed on a view of
      // another type would throw ClassCastException here rather than report a missing view.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.app_pos_print_layout;
      TextInputLayout appPosPrintLayout = ViewBindings.findChildViewById(rootView, id);
      if (appPosPrintLayout == null) {
        break missingId;
      }

      id = R.id.app_pos_settings_title;
      TextView appPosSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (appPosSettingsTitle == null) {
        break missingId;
      }

      // Lookups run in the order of the ids' names, which fixes which id gets reported: with both
      // this button and the toolbar missing, the message names this button, because the block is
      // left before the toolbar is ever checked.
      id = R.id.btn_copy_settings;
      MaterialButton btnCopySettings = ViewBindings.findChildViewById(rootView, id);
      if (btnCopySettings == null) {
        break missingId;
      }

      id = R.id.btn_edps_app2app_discover;
      MaterialButton btnEdpsApp2appDiscover = ViewBindings.findChildViewById(rootView, id);
      if (btnEdpsApp2appDiscover == null) {
        break missingId;
      }

      id = R.id.btn_epay_softpos_discover;
      MaterialButton btnEpaySoftposDiscover = ViewBindings.findChildViewById(rootView, id);
      if (btnEpaySoftposDiscover == null) {
        break missingId;
      }

      id = R.id.btn_inss_discover;
      MaterialButton btnInssDiscover = ViewBindings.findChildViewById(rootView, id);
      if (btnInssDiscover == null) {
        break missingId;
      }

      id = R.id.btn_load_terminals;
      MaterialButton btnLoadTerminals = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadTerminals == null) {
        break missingId;
      }

      id = R.id.btn_mypay_app_discover;
      MaterialButton btnMypayAppDiscover = ViewBindings.findChildViewById(rootView, id);
      if (btnMypayAppDiscover == null) {
        break missingId;
      }

      id = R.id.btn_redeem_api_key;
      MaterialButton btnRedeemApiKey = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeemApiKey == null) {
        break missingId;
      }

      id = R.id.btn_tapx_setup_device;
      MaterialButton btnTapxSetupDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnTapxSetupDevice == null) {
        break missingId;
      }

      id = R.id.btn_viva_cloud_check_connection;
      MaterialButton btnVivaCloudCheckConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnVivaCloudCheckConnection == null) {
        break missingId;
      }

      id = R.id.btn_viva_cloud_find_terminal;
      MaterialButton btnVivaCloudFindTerminal = ViewBindings.findChildViewById(rootView, id);
      if (btnVivaCloudFindTerminal == null) {
        break missingId;
      }

      id = R.id.btn_viva_load_terminal;
      MaterialButton btnVivaLoadTerminal = ViewBindings.findChildViewById(rootView, id);
      if (btnVivaLoadTerminal == null) {
        break missingId;
      }

      // The name field is checked after all the buttons, so a layout missing one button and this
      // field reports the button.
      id = R.id.edit_text_name;
      TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.edps_app2app_settings_layout;
      MaterialCardView edpsApp2appSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (edpsApp2appSettingsLayout == null) {
        break missingId;
      }

      id = R.id.epay_softpos_settings_layout;
      MaterialCardView epaySoftposSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (epaySoftposSettingsLayout == null) {
        break missingId;
      }

      id = R.id.et_api_key;
      TextInputEditText etApiKey = ViewBindings.findChildViewById(rootView, id);
      if (etApiKey == null) {
        break missingId;
      }

      id = R.id.et_api_key_code;
      TextInputEditText etApiKeyCode = ViewBindings.findChildViewById(rootView, id);
      if (etApiKeyCode == null) {
        break missingId;
      }

      id = R.id.et_edps_app2app_terminal_tid;
      TextInputEditText etEdpsApp2appTerminalTid = ViewBindings.findChildViewById(rootView, id);
      if (etEdpsApp2appTerminalTid == null) {
        break missingId;
      }

      id = R.id.et_epay_softpos_merchant_id;
      TextInputEditText etEpaySoftposMerchantId = ViewBindings.findChildViewById(rootView, id);
      if (etEpaySoftposMerchantId == null) {
        break missingId;
      }

      id = R.id.et_epay_softpos_terminal_tid;
      TextInputEditText etEpaySoftposTerminalTid = ViewBindings.findChildViewById(rootView, id);
      if (etEpaySoftposTerminalTid == null) {
        break missingId;
      }

      id = R.id.et_inss_terminal_tid;
      TextInputEditText etInssTerminalTid = ViewBindings.findChildViewById(rootView, id);
      if (etInssTerminalTid == null) {
        break missingId;
      }

      id = R.id.et_inss_vat;
      TextInputEditText etInssVat = ViewBindings.findChildViewById(rootView, id);
      if (etInssVat == null) {
        break missingId;
      }

      id = R.id.et_mypay_app_merchant_id;
      TextInputEditText etMypayAppMerchantId = ViewBindings.findChildViewById(rootView, id);
      if (etMypayAppMerchantId == null) {
        break missingId;
      }

      id = R.id.et_mypay_app_terminal_tid;
      TextInputEditText etMypayAppTerminalTid = ViewBindings.findChildViewById(rootView, id);
      if (etMypayAppTerminalTid == null) {
        break missingId;
      }

      // Every lookup is required; there is no optional view in this binding, so removing any of
      // these ids from the layout makes bind fail for every caller.
      id = R.id.et_preload_expiration;
      TextInputEditText etPreloadExpiration = ViewBindings.findChildViewById(rootView, id);
      if (etPreloadExpiration == null) {
        break missingId;
      }

      id = R.id.et_tapx_bank_id;
      TextInputEditText etTapxBankId = ViewBindings.findChildViewById(rootView, id);
      if (etTapxBankId == null) {
        break missingId;
      }

      id = R.id.et_tapx_bridge_app_token;
      TextInputEditText etTapxBridgeAppToken = ViewBindings.findChildViewById(rootView, id);
      if (etTapxBridgeAppToken == null) {
        break missingId;
      }

      id = R.id.et_tapx_bridge_url;
      TextInputEditText etTapxBridgeUrl = ViewBindings.findChildViewById(rootView, id);
      if (etTapxBridgeUrl == null) {
        break missingId;
      }

      id = R.id.et_tapx_merchant_login;
      TextInputEditText etTapxMerchantLogin = ViewBindings.findChildViewById(rootView, id);
      if (etTapxMerchantLogin == null) {
        break missingId;
      }

      id = R.id.et_tapx_partner_uid;
      TextInputEditText etTapxPartnerUid = ViewBindings.findChildViewById(rootView, id);
      if (etTapxPartnerUid == null) {
        break missingId;
      }

      id = R.id.et_tapx_terminal_id;
      TextInputEditText etTapxTerminalId = ViewBindings.findChildViewById(rootView, id);
      if (etTapxTerminalId == null) {
        break missingId;
      }

      id = R.id.et_tapx_terminal_name;
      TextInputEditText etTapxTerminalName = ViewBindings.findChildViewById(rootView, id);
      if (etTapxTerminalName == null) {
        break missingId;
      }

      id = R.id.et_terminal_system_id;
      TextInputEditText etTerminalSystemId = ViewBindings.findChildViewById(rootView, id);
      if (etTerminalSystemId == null) {
        break missingId;
      }

      id = R.id.et_terminal_tid;
      TextInputEditText etTerminalTid = ViewBindings.findChildViewById(rootView, id);
      if (etTerminalTid == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_client_id;
      TextInputEditText etVivaCloudClientId = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudClientId == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_client_secret;
      TextInputEditText etVivaCloudClientSecret = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudClientSecret == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_ecr_id;
      TextInputEditText etVivaCloudEcrId = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudEcrId == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_merchant_id;
      TextInputEditText etVivaCloudMerchantId = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudMerchantId == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_preload_expiration;
      TextInputEditText etVivaCloudPreloadExpiration = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudPreloadExpiration == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_source_code;
      TextInputEditText etVivaCloudSourceCode = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudSourceCode == null) {
        break missingId;
      }

      id = R.id.et_viva_cloud_terminal_id;
      TextInputEditText etVivaCloudTerminalId = ViewBindings.findChildViewById(rootView, id);
      if (etVivaCloudTerminalId == null) {
        break missingId;
      }

      id = R.id.et_viva_merchant_id;
      TextInputEditText etVivaMerchantId = ViewBindings.findChildViewById(rootView, id);
      if (etVivaMerchantId == null) {
        break missingId;
      }

      id = R.id.et_viva_terminal_tid;
      TextInputEditText etVivaTerminalTid = ViewBindings.findChildViewById(rootView, id);
      if (etVivaTerminalTid == null) {
        break missingId;
      }

      id = R.id.inss_settings_layout;
      MaterialCardView inssSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (inssSettingsLayout == null) {
        break missingId;
      }

      id = R.id.layout_mellon_bank;
      TextInputLayout layoutMellonBank = ViewBindings.findChildViewById(rootView, id);
      if (layoutMellonBank == null) {
        break missingId;
      }

      id = R.id.layout_preload_expiration;
      TextInputLayout layoutPreloadExpiration = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreloadExpiration == null) {
        break missingId;
      }

      id = R.id.layout_viva_cloud_preload_expiration;
      TextInputLayout layoutVivaCloudPreloadExpiration = ViewBindings.findChildViewById(rootView, id);
      if (layoutVivaCloudPreloadExpiration == null) {
        break missingId;
      }

      id = R.id.mellon_settings_layout;
      MaterialCardView mellonSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (mellonSettingsLayout == null) {
        break missingId;
      }

      id = R.id.mypay_app_settings_layout;
      MaterialCardView mypayAppSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (mypayAppSettingsLayout == null) {
        break missingId;
      }

      id = R.id.progress_viva_cloud_search;
      ProgressBar progressVivaCloudSearch = ViewBindings.findChildViewById(rootView, id);
      if (progressVivaCloudSearch == null) {
        break missingId;
      }

      // Like every other check, a missing save button stops binding entirely; there is no partial
      // binding with some fields unset.
      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinner_behavior;
      AutoCompleteTextView spinnerBehavior = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBehavior == null) {
        break missingId;
      }

      id = R.id.spinner_edps_print_mode;
      AutoCompleteTextView spinnerEdpsPrintMode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEdpsPrintMode == null) {
        break missingId;
      }

      id = R.id.spinner_epay_softpos_payment_type;
      AutoCompleteTextView spinnerEpaySoftposPaymentType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEpaySoftposPaymentType == null) {
        break missingId;
      }

      id = R.id.spinner_mellon_bank;
      AutoCompleteTextView spinnerMellonBank = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMellonBank == null) {
        break missingId;
      }

      id = R.id.spinner_mydata_payment_code;
      AutoCompleteTextView spinnerMydataPaymentCode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMydataPaymentCode == null) {
        break missingId;
      }

      id = R.id.spinner_tapx_login_type;
      AutoCompleteTextView spinnerTapxLoginType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTapxLoginType == null) {
        break missingId;
      }

      id = R.id.switch_epay_softpos_show_result;
      MaterialSwitch switchEpaySoftposShowResult = ViewBindings.findChildViewById(rootView, id);
      if (switchEpaySoftposShowResult == null) {
        break missingId;
      }

      id = R.id.switch_is_active;
      MaterialSwitch switchIsActive = ViewBindings.findChildViewById(rootView, id);
      if (switchIsActive == null) {
        break missingId;
      }

      id = R.id.switch_mypay_app_print;
      MaterialSwitch switchMypayAppPrint = ViewBindings.findChildViewById(rootView, id);
      if (switchMypayAppPrint == null) {
        break missingId;
      }

      id = R.id.switch_preload_mode;
      MaterialSwitch switchPreloadMode = ViewBindings.findChildViewById(rootView, id);
      if (switchPreloadMode == null) {
        break missingId;
      }

      id = R.id.switch_viva_cloud_preload_mode;
      MaterialSwitch switchVivaCloudPreloadMode = ViewBindings.findChildViewById(rootView, id);
      if (switchVivaCloudPreloadMode == null) {
        break missingId;
      }

      id = R.id.tapxphone_settings_layout;
      MaterialCardView tapxphoneSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tapxphoneSettingsLayout == null) {
        break missingId;
      }

      // The toolbar id is looked up across the whole tree, so it is found no matter how deeply it
      // sits inside the app bar container.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viva_cloud_settings_layout;
      MaterialCardView vivaCloudSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vivaCloudSettingsLayout == null) {
        break missingId;
      }

      // This is the last required id; reaching the return below means all of them were found under
      // rootView.
      id = R.id.viva_settings_layout;
      MaterialCardView vivaSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vivaSettingsLayout == null) {
        break missingId;
      }

      // The cast happens only after every lookup succeeded, so a missing id is always reported
      // before a wrong root type is noticed.
      return new ActivityPaymentMethodEditBinding((LinearLayout) rootView, appBarContainer,
          appPosPrintLayout, appPosSettingsTitle, btnCopySettings, btnEdpsApp2appDiscover,
          btnEpaySoftposDiscover, btnInssDiscover, btnLoadTerminals, btnMypayAppDiscover,
          btnRedeemApiKey, btnTapxSetupDevice, btnVivaCloudCheckConnection, btnVivaCloudFindTerminal,
          btnVivaLoadTerminal, editTextName, edpsApp2appSettingsLayout, epaySoftposSettingsLayout,
          etApiKey, etApiKeyCode, etEdpsApp2appTerminalTid, etEpaySoftposMerchantId,
          etEpaySoftposTerminalTid, etInssTerminalTid, etInssVat, etMypayAppMerchantId,
          etMypayAppTerminalTid, etPreloadExpiration, etTapxBankId, etTapxBridgeAppToken,
          etTapxBridgeUrl, etTapxMerchantLogin, etTapxPartnerUid, etTapxTerminalId,
          etTapxTerminalName, etTerminalSystemId, etTerminalTid, etVivaCloudClientId,
          etVivaCloudClientSecret, etVivaCloudEcrId, etVivaCloudMerchantId,
          etVivaCloudPreloadExpiration, etVivaCloudSourceCode, etVivaCloudTerminalId,
          etVivaMerchantId, etVivaTerminalTid, inssSettingsLayout, layoutMellonBank,
          layoutPreloadExpiration, layoutVivaCloudPreloadExpiration, mellonSettingsLayout,
          mypayAppSettingsLayout, progressVivaCloudSearch, saveButton, spinnerBehavior,
          spinnerEdpsPrintMode, spinnerEpaySoftposPaymentType, spinnerMellonBank,
          spinnerMydataPaymentCode, spinnerTapxLoginType, switchEpaySoftposShowResult,
          switchIsActive, switchMypayAppPrint, switchPreloadMode, switchVivaCloudPreloadMode,
          tapxphoneSettingsLayout, toolbar, vivaCloudSettingsLayout, vivaSettingsLayout);
    }
    // Reached only through a break, with id holding the first missing id; getResourceName turns
    // the integer into its package, type and entry name for the message, and would itself throw
    // Resources.NotFoundException if the id were unknown to those resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so neither inflate method declares it and
    // callers that do not catch it fail at the point of binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
