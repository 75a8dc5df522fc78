/*
 * Binds the form views of the activity_document_type_edit layout to typed fields so that a screen
 * can read and fill them directly. inflate creates the view tree and hands its root to bind. bind
 * checks twelve required children in a fixed order. If all are present it passes them to the
 * private constructor; otherwise it throws, naming the first missing ID. Because of that check,
 * callers can use every public field without null tests once they hold an instance.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Δέσιμο Προβολής (View Binding) για το layout
 * 'activity_document_type_edit'.
 */
public final class ActivityDocumentTypeEditBinding implements ViewBinding {
    /**
     * The layout root, which bind casts to LinearLayout. A layout whose root has another class
     * fails with a ClassCastException before any instance is built.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBarContainer;
    /**
     * The retail-invoice flag, held as a checkbox; the fields below it hold text inputs, the save
     * button and dropdowns.
     */
    @NonNull
    public final MaterialCheckBox checkboxIsRetailInvoice;
    @NonNull
    public final TextInputEditText editTextDefaultSeries;
    @NonNull
    public final TextInputEditText editTextName;
    @NonNull
    public final TextInputEditText editTextNextNumber;
    @NonNull
    public final MaterialButton saveButton;
    /**
     * Three fields use MaterialAutoCompleteTextView rather than a Spinner widget, despite their
     * spinner prefix, so their selection is read as text from the view.
     */
    @NonNull
    public final MaterialAutoCompleteTextView spinnerCode;
    @NonNull
    public final MaterialAutoCompleteTextView spinnerIncomeCharacterization;
    @NonNull
    public final MaterialAutoCompleteTextView spinnerVatExemptionReason;
    @NonNull
    public final MaterialSwitch switchIsActive;
    /**
     * Its type is MaterialCheckBox although its name carries the switch prefix, and bind looks it
     * up with that type, so code using it must treat it as a checkbox.
     */
    @NonNull
    public final MaterialCheckBox switchIsAlsoDeliveryNote;
    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityDocumentTypeEditBinding(@NonNull LinearLayout rootView,
            @NonNull AppBarLayout appBarContainer,
            @NonNull MaterialCheckBox checkboxIsRetailInvoice,
            @NonNull TextInputEditText editTextDefaultSeries,
            @NonNull TextInputEditText editTextName,
            @NonNull TextInputEditText editTextNextNumber,
            @NonNull MaterialButton saveButton,
            @NonNull MaterialAutoCompleteTextView spinnerCode,
            @NonNull MaterialAutoCompleteTextView spinnerIncomeCharacterization,
            @NonNull MaterialAutoCompleteTextView spinnerVatExemptionReason,
            @NonNull MaterialSwitch switchIsActive,
            @NonNull MaterialCheckBox switchIsAlsoDeliveryNote,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBarContainer = appBarContainer;
        this.checkboxIsRetailInvoice = checkboxIsRetailInvoice;
        this.editTextDefaultSeries = editTextDefaultSeries;
        this.editTextName = editTextName;
        this.editTextNextNumber = editTextNextNumber;
        this.saveButton = saveButton;
        this.spinnerCode = spinnerCode;
        this.spinnerIncomeCharacterization = spinnerIncomeCharacterization;
        this.spinnerVatExemptionReason = spinnerVatExemptionReason;
        this.switchIsActive = switchIsActive;
        this.switchIsAlsoDeliveryNote = switchIsAlsoDeliveryNote;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDocumentTypeEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: the layout is inflated with no parent, so it gets no container layout
        // params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDocumentTypeEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false, and the parent only shapes the layout params. Attaching
        // happens through addView below, so attachToParent set to true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_document_type_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDocumentTypeEditBinding bind(@NonNull View rootView) {
        int id;

        // The labeled block lets any failed lookup break out to a single throw. id is reassigned
        // before each lookup so that it names the view that was missing.
        missingId: {
            // Each result is also cast to its declared local type. A view that exists under the
            // right ID but has a different class fails with a ClassCastException, not the
            // missing-view error.
            id = R.id.app_bar_container;
            AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (appBarContainer == null)
                break missingId;

            id = R.id.checkbox_is_retail_invoice;
            MaterialCheckBox checkboxIsRetailInvoice = ViewBindings.findChildViewById(rootView, id);
            if (checkboxIsRetailInvoice == null)
                break missingId;

            id = R.id.edit_text_default_series;
            TextInputEditText editTextDefaultSeries = ViewBindings.findChildViewById(rootView, id);
            if (editTextDefaultSeries == null)
                break missingId;

            id = R.id.edit_text_name;
            TextInputEditText editTextName = ViewBindings.findChildViewById(rootView, id);
            if (editTextName == null)
                break missingId;

            id = R.id.edit_text_next_number;
            TextInputEditText editTextNextNumber = ViewBindings.findChildViewById(rootView, id);
            if (editTextNextNumber == null)
                break missingId;

            id = R.id.save_button;
            MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null)
                break missingId;

            id = R.id.spinner_code;
            MaterialAutoCompleteTextView spinnerCode = ViewBindings.findChildViewById(rootView, id);
            if (spinnerCode == null)
                break missingId;

            id = R.id.spinner_income_characterization;
            MaterialAutoCompleteTextView spinnerIncomeCharacterization = ViewBindings.findChildViewById(rootView, id);
            if (spinnerIncomeCharacterization == null)
                break missingId;

            id = R.id.spinner_vat_exemption_reason;
            MaterialAutoCompleteTextView spinnerVatExemptionReason = ViewBindings.findChildViewById(rootView, id);
            if (spinnerVatExemptionReason == null)
                break missingId;

            id = R.id.switch_is_active;
            MaterialSwitch switchIsActive = ViewBindings.findChildViewById(rootView, id);
            if (switchIsActive == null)
                break missingId;

            // Looked up as a MaterialCheckBox, matching the field. If the layout declares a switch
            // widget under this ID, the cast here fails.
            id = R.id.switch_is_also_delivery_note;
            MaterialCheckBox switchIsAlsoDeliveryNote = ViewBindings.findChildViewById(rootView, id);
            if (switchIsAlsoDeliveryNote == null)
                break missingId;

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null)
                break missingId;

            // Arguments follow the constructor's parameter order exactly. Several share a type,
            // such as the three TextInputEditText and the three MaterialAutoCompleteTextView
            // fields, so swapping two of them would still compile but bind the wrong views.
            return new ActivityDocumentTypeEditBinding((LinearLayout) rootView, appBarContainer,
                    checkboxIsRetailInvoice, editTextDefaultSeries, editTextName, editTextNextNumber, saveButton,
                    spinnerCode, spinnerIncomeCharacterization, spinnerVatExemptionReason, switchIsActive,
                    switchIsAlsoDeliveryNote, toolbar);
        }

        // Only reached by a break. The message uses the resource name of the missing ID, for
        // example one ending in id/save_button when the button is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
