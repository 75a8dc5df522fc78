/*
 * Maps the activity_document_type_wizard layout onto typed fields so callers can reach its
 * twenty-three named views without their own lookups. Either inflate overload builds the view tree
 * from that layout and passes its root to bind, while bind can also wrap a tree that was inflated
 * elsewhere. bind looks up every id in a fixed order and only constructs the binding once all of
 * them are found, so a returned instance never holds a null view. Any missing id ends in a
 * NullPointerException naming that id, and the root itself must be a LinearLayout because bind
 * casts it to one.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Immutable once built: every field is final and set only by the private constructor, which only
 * bind calls.
 */
public final class ActivityDocumentTypeWizardBinding implements ViewBinding {
  /**
   * Top of the inflated tree; it is the view bind received, and getRoot is the only way out for
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

  @NonNull
  public final MaterialButton btnChangeTemplate;

  @NonNull
  public final MaterialCardView cardSelectedTemplate;

  @NonNull
  public final MaterialCheckBox checkboxIsRetailInvoice;

  @NonNull
  public final LinearLayout containerExpertFields;

  /**
   * Held as a plain View, so callers get only View methods here unless they cast it themselves.
   */
  @NonNull
  public final View dividerExpert;

  @NonNull
  public final TextInputEditText editTextDefaultSeries;

  @NonNull
  public final TextInputEditText editTextName;

  @NonNull
  public final TextInputEditText editTextNextNumber;

  @NonNull
  public final ImageView ivTemplateIcon;

  @NonNull
  public final RecyclerView recyclerViewTemplates;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerCode;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerIncomeCharacterization;

  @NonNull
  public final MaterialAutoCompleteTextView spinnerVatExemptionReason;

  @NonNull
  public final LinearLayout stepSeriesForm;

  @NonNull
  public final LinearLayout stepTemplatePicker;

  @NonNull
  public final MaterialSwitch switchExpertMode;

  @NonNull
  public final MaterialSwitch switchIsActive;

  /**
   * Typed as a MaterialCheckBox, not a MaterialSwitch, so callers use the checkbox API for this
   * view despite its name.
   */
  @NonNull
  public final MaterialCheckBox switchIsAlsoDeliveryNote;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTemplateDescription;

  @NonNull
  public final TextView tvTemplateName;

  /**
   * Stores the views exactly as given, with no checks of its own; bind has already rejected any
   * null, and its argument order must line up with this parameter list because several parameters
   * share a type and a swap would still compile.
   */
  private ActivityDocumentTypeWizardBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btnChangeTemplate,
      @NonNull MaterialCardView cardSelectedTemplate,
      @NonNull MaterialCheckBox checkboxIsRetailInvoice,
      @NonNull LinearLayout containerExpertFields, @NonNull View dividerExpert,
      @NonNull TextInputEditText editTextDefaultSeries, @NonNull TextInputEditText editTextName,
      @NonNull TextInputEditText editTextNextNumber, @NonNull ImageView ivTemplateIcon,
      @NonNull RecyclerView recyclerViewTemplates, @NonNull MaterialButton saveButton,
      @NonNull MaterialAutoCompleteTextView spinnerCode,
      @NonNull MaterialAutoCompleteTextView spinnerIncomeCharacterization,
      @NonNull MaterialAutoCompleteTextView spinnerVatExemptionReason,
      @NonNull LinearLayout stepSeriesForm, @NonNull LinearLayout stepTemplatePicker,
      @NonNull MaterialSwitch switchExpertMode, @NonNull MaterialSwitch switchIsActive,
      @NonNull MaterialCheckBox switchIsAlsoDeliveryNote, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvTemplateDescription, @NonNull TextView tvTemplateName) {
    this.rootView = rootView;
    this.appBarContainer = appBarContainer;
    this.btnChangeTemplate = btnChangeTemplate;
    this.cardSelectedTemplate = cardSelectedTemplate;
    this.checkboxIsRetailInvoice = checkboxIsRetailInvoice;
    this.containerExpertFields = containerExpertFields;
    this.dividerExpert = dividerExpert;
    this.editTextDefaultSeries = editTextDefaultSeries;
    this.editTextName = editTextName;
    this.editTextNextNumber = editTextNextNumber;
    this.ivTemplateIcon = ivTemplateIcon;
    this.recyclerViewTemplates = recyclerViewTemplates;
    this.saveButton = saveButton;
    this.spinnerCode = spinnerCode;
    this.spinnerIncomeCharacterization = spinnerIncomeCharacterization;
    this.spinnerVatExemptionReason = spinnerVatExemptionReason;
    this.stepSeriesForm = stepSeriesForm;
    this.stepTemplatePicker = stepTemplatePicker;
    this.switchExpertMode = switchExpertMode;
    this.switchIsActive = switchIsActive;
    this.switchIsAlsoDeliveryNote = switchIsAlsoDeliveryNote;
    this.toolbar = toolbar;
    this.tvTemplateDescription = tvTemplateDescription;
    this.tvTemplateName = tvTemplateName;
  }

  /**
   * Returns the same LinearLayout object on every call; it is the view to place on screen, and all
   * the public fields are its descendants.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument overload with no parent and no attaching, so the root is
   * built without layout parameters from any parent.
   */
  @NonNull
  public static ActivityDocumentTypeWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the tree from the layout and binds it; attachToParent true needs a non-null parent,
   * because the view is added to it with addView.
   */
  @NonNull
  public static ActivityDocumentTypeWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the call returns the layout's own root and not parent; a
    // non-null parent still lets the root's layout parameters be generated for that parent type.
    View root = inflater.inflate(R.layout.activity_document_type_wizard, parent, false);
    // Attaching happens here, after inflation, so bind always receives the layout root itself
    // whether or not it was added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a tree whose root is a LinearLayout and that contains every listed id among its
   * descendants; ViewBindings.findChildViewById searches only below rootView, so rootView itself
   * never matches.
   */
  @NonNull
  public static ActivityDocumentTypeWizardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then holds the id that was not found.
    int id;
    // Lookups run in a fixed order and stop at the first miss. For example, if the tree lacks
    // spinner_code, the twelve views before it are found, id is set to R.id.spinner_code, the
    // break skips all later lookups, and the error names spinner_code; a second missing view after
    // it would not be reported.
    missingId: {
      id = R.id.app_bar_container;
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

      id = R.id.btn_change_template;
      MaterialButton btnChangeTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeTemplate == null) {
        break missingId;
      }

      id = R.id.card_selected_template;
      MaterialCardView cardSelectedTemplate = ViewBindings.findChildViewById(rootView, id);
      if (cardSelectedTemplate == null) {
        break missingId;
      }

      id = R.id.checkbox_is_retail_invoice;
      MaterialCheckBox checkboxIsRetailInvoice = ViewBindings.findChildViewById(rootView, id);
      if (checkboxIsRetailInvoice == null) {
        break missingId;
      }

      id = R.id.container_expert_fields;
      LinearLayout containerExpertFields = ViewBindings.findChildViewById(rootView, id);
      if (containerExpertFields == null) {
        break missingId;
      }

      id = R.id.divider_expert;
      View dividerExpert = ViewBindings.findChildViewById(rootView, id);
      if (dividerExpert == null) {
        break missingId;
      }

      id = R.id.edit_text_default_series;
      TextInputEditText editTextDefaultSeries = ViewBindings.findChildViewById(rootView, id);
      if (editTextDefaultSeries == null) {
        break missingId;
      }

      id = R.id.edit_text_name;
      TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
      if (editTextName == null) {
        break missingId;
      }

      id = R.id.edit_text_next_number;
      TextInputEditText editTextNextNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextNextNumber == null) {
        break missingId;
      }

      id = R.id.iv_template_icon;
      ImageView ivTemplateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTemplateIcon == null) {
        break missingId;
      }

      id = R.id.recycler_view_templates;
      RecyclerView recyclerViewTemplates = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTemplates == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinner_code;
      MaterialAutoCompleteTextView spinnerCode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCode == null) {
        break missingId;
      }

      id = R.id.spinner_income_characterization;
      MaterialAutoCompleteTextView spinnerIncomeCharacterization = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIncomeCharacterization == null) {
        break missingId;
      }

      id = R.id.spinner_vat_exemption_reason;
      MaterialAutoCompleteTextView spinnerVatExemptionReason = ViewBindings.findChildViewById(rootView, id);
      if (spinnerVatExemptionReason == null) {
        break missingId;
      }

      id = R.id.step_series_form;
      LinearLayout stepSeriesForm = ViewBindings.findChildViewById(rootView, id);
      if (stepSeriesForm == null) {
        break missingId;
      }

      id = R.id.step_template_picker;
      LinearLayout stepTemplatePicker = ViewBindings.findChildViewById(rootView, id);
      if (stepTemplatePicker == null) {
        break missingId;
      }

      id = R.id.switch_expert_mode;
      MaterialSwitch switchExpertMode = ViewBindings.findChildViewById(rootView, id);
      if (switchExpertMode == null) {
        break missingId;
      }

      id = R.id.switch_is_active;
      MaterialSwitch switchIsActive = ViewBindings.findChildViewById(rootView, id);
      if (switchIsActive == null) {
        break missingId;
      }

      id = R.id.switch_is_also_delivery_note;
      MaterialCheckBox switchIsAlsoDeliveryNote = ViewBindings.findChildViewById(rootView, id);
      if (switchIsAlsoDeliveryNote == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_template_description;
      TextView tvTemplateDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateDescription == null) {
        break missingId;
      }

      id = R.id.tv_template_name;
      TextView tvTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateName == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded; the cast throws ClassCastException
      // if the root is some other ViewGroup, even though every child was found.
      return new ActivityDocumentTypeWizardBinding((LinearLayout) rootView, appBarContainer,
          btnChangeTemplate, cardSelectedTemplate, checkboxIsRetailInvoice, containerExpertFields,
          dividerExpert, editTextDefaultSeries, editTextName, editTextNextNumber, ivTemplateIcon,
          recyclerViewTemplates, saveButton, spinnerCode, spinnerIncomeCharacterization,
          spinnerVatExemptionReason, stepSeriesForm, stepTemplatePicker, switchExpertMode,
          switchIsActive, switchIsAlsoDeliveryNote, toolbar, tvTemplateDescription, tvTemplateName);
    }
    // getResourceName turns the int id into its full package:type/entry name so the message is
    // readable, for instance one ending in :id/spinner_code; it throws Resources.NotFoundException
    // if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers are not forced to catch it and a
    // layout that lacks a view fails at the moment the screen is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
