/*
 * Holds typed references to every view of the activity_sale_mock layout, so a screen can reach its
 * buttons, cards, lists and text fields without looking each one up itself. Either inflate method
 * builds the view tree and hands its root to bind, and bind resolves each required view below that
 * root by its ID. The private constructor only stores references, so every instance comes from
 * bind and has all of its views present. The first missing ID makes bind throw, so a partial
 * binding is never returned.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivitySaleMockBinding implements ViewBinding {
    /**
     * The layout's top-level view, as cast in bind; if the layout root is not a LinearLayout, bind
     * fails with a ClassCastException instead of building a binding.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appBarContainer;

    /**
     * btn0 through btn9 are ten separate fields, one per ID from btn_0 to btn_9, rather than an
     * array. Code that treats them as a group has to list them itself.
     */
    @NonNull
    public final MaterialButton btn0;

    @NonNull
    public final MaterialButton btn1;

    @NonNull
    public final MaterialButton btn2;

    @NonNull
    public final MaterialButton btn3;

    @NonNull
    public final MaterialButton btn4;

    @NonNull
    public final MaterialButton btn5;

    @NonNull
    public final MaterialButton btn6;

    @NonNull
    public final MaterialButton btn7;

    @NonNull
    public final MaterialButton btn8;

    @NonNull
    public final MaterialButton btn9;

    @NonNull
    public final MaterialButton btnAc;

    @NonNull
    public final MaterialButton btnBack;

    @NonNull
    public final MaterialButton btnClearEntry;

    @NonNull
    public final MaterialButton btnDot;

    @NonNull
    public final MaterialButton btnItems;

    @NonNull
    public final MaterialButton btnMultiply;

    /**
     * Bound from R.id.btnPay, the one camel-case ID in this class, so the layout must declare that
     * exact spelling or bind fails on it.
     */
    @NonNull
    public final MaterialButton btnPay;

    @NonNull
    public final MaterialButton btnPercent;

    @NonNull
    public final MaterialButton btnQuickCard;

    @NonNull
    public final MaterialButton btnQuickCash;

    @NonNull
    public final MaterialCardView cardCustomerSelect;

    @NonNull
    public final MaterialCardView cardDocTypeSelect;

    @NonNull
    public final MaterialCardView cardStatus;

    /**
     * Typed as a plain View, so only View methods are reachable without a cast.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final MaterialCardView entryCard;

    @NonNull
    public final FrameLayout frameCartContainer;

    @NonNull
    public final ImageView ivHealthIndicator;

    @NonNull
    public final LinearLayout layoutQuickSaleButtons;

    @NonNull
    public final LinearLayout layoutSystemHealth;

    @NonNull
    public final ConstraintLayout layoutTotals;

    /**
     * bind sets no adapter or layout manager on either RecyclerView. The caller must attach them
     * before the list can show anything.
     */
    @NonNull
    public final RecyclerView rvCart;

    @NonNull
    public final RecyclerView rvDepartments;

    @NonNull
    public final LinearLayout secondaryTotals;

    @NonNull
    public final MaterialToolbar toolbarSale;

    @NonNull
    public final TextView tvCustomer;

    @NonNull
    public final TextView tvDocType;

    @NonNull
    public final TextView tvEmptyCart;

    @NonNull
    public final TextView tvEntry;

    @NonNull
    public final TextView tvHealthLabel;

    @NonNull
    public final TextView tvNetTotalAmount;

    @NonNull
    public final TextView tvQuantity;

    @NonNull
    public final TextView tvTotalAmount;

    @NonNull
    public final TextView tvVatTotalAmount;

    /**
     * Takes the root and then every child in the same order as the fields, and stores them without
     * checks of its own. Being private, it can only be reached through bind, which has already
     * confirmed that each argument is non-null and of the declared type.
     */
    private ActivitySaleMockBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarContainer,
            @NonNull MaterialButton btn0, @NonNull MaterialButton btn1, @NonNull MaterialButton btn2,
            @NonNull MaterialButton btn3, @NonNull MaterialButton btn4, @NonNull MaterialButton btn5,
            @NonNull MaterialButton btn6, @NonNull MaterialButton btn7, @NonNull MaterialButton btn8,
            @NonNull MaterialButton btn9, @NonNull MaterialButton btnAc, @NonNull MaterialButton btnBack,
            @NonNull MaterialButton btnClearEntry, @NonNull MaterialButton btnDot, @NonNull MaterialButton btnItems,
            @NonNull MaterialButton btnMultiply, @NonNull MaterialButton btnPay, @NonNull MaterialButton btnPercent,
            @NonNull MaterialButton btnQuickCard, @NonNull MaterialButton btnQuickCash,
            @NonNull MaterialCardView cardCustomerSelect, @NonNull MaterialCardView cardDocTypeSelect,
            @NonNull MaterialCardView cardStatus, @NonNull View divider, @NonNull MaterialCardView entryCard,
            @NonNull FrameLayout frameCartContainer, @NonNull ImageView ivHealthIndicator,
            @NonNull LinearLayout layoutQuickSaleButtons, @NonNull LinearLayout layoutSystemHealth,
            @NonNull ConstraintLayout layoutTotals, @NonNull RecyclerView rvCart, @NonNull RecyclerView rvDepartments,
            @NonNull LinearLayout secondaryTotals, @NonNull MaterialToolbar toolbarSale, @NonNull TextView tvCustomer,
            @NonNull TextView tvDocType, @NonNull TextView tvEmptyCart, @NonNull TextView tvEntry,
            @NonNull TextView tvHealthLabel, @NonNull TextView tvNetTotalAmount, @NonNull TextView tvQuantity,
            @NonNull TextView tvTotalAmount, @NonNull TextView tvVatTotalAmount) {
        this.rootView = rootView;
        this.appBarContainer = appBarContainer;
        this.btn0 = btn0;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.btn3 = btn3;
        this.btn4 = btn4;
        this.btn5 = btn5;
        this.btn6 = btn6;
        this.btn7 = btn7;
        this.btn8 = btn8;
        this.btn9 = btn9;
        this.btnAc = btnAc;
        this.btnBack = btnBack;
        this.btnClearEntry = btnClearEntry;
        this.btnDot = btnDot;
        this.btnItems = btnItems;
        this.btnMultiply = btnMultiply;
        this.btnPay = btnPay;
        this.btnPercent = btnPercent;
        this.btnQuickCard = btnQuickCard;
        this.btnQuickCash = btnQuickCash;
        this.cardCustomerSelect = cardCustomerSelect;
        this.cardDocTypeSelect = cardDocTypeSelect;
        this.cardStatus = cardStatus;
        this.divider = divider;
        this.entryCard = entryCard;
        this.frameCartContainer = frameCartContainer;
        this.ivHealthIndicator = ivHealthIndicator;
        this.layoutQuickSaleButtons = layoutQuickSaleButtons;
        this.layoutSystemHealth = layoutSystemHealth;
        this.layoutTotals = layoutTotals;
        this.rvCart = rvCart;
        this.rvDepartments = rvDepartments;
        this.secondaryTotals = secondaryTotals;
        this.toolbarSale = toolbarSale;
        this.tvCustomer = tvCustomer;
        this.tvDocType = tvDocType;
        this.tvEmptyCart = tvEmptyCart;
        this.tvEntry = tvEntry;
        this.tvHealthLabel = tvHealthLabel;
        this.tvNetTotalAmount = tvNetTotalAmount;
        this.tvQuantity = tvQuantity;
        this.tvTotalAmount = tvTotalAmount;
        this.tvVatTotalAmount = tvVatTotalAmount;
    }

    /**
     * Returns the same LinearLayout on every call; this is the view a screen passes to
     * setContentView or returns as its content.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching. LayoutInflater then has no parent to build layout
     * params from, so layout attributes on the XML root are not applied to the returned view.
     */
    @NonNull
    public static ActivitySaleMockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: parent must be non-null when attachToParent is true, or parent.addView throws
     * a NullPointerException. With attachToParent false, parent is used only by LayoutInflater to
     * create layout params for the root.
     */
    @NonNull
    public static ActivitySaleMockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always asked not to attach, whatever attachToParent says. When
        // LayoutInflater attaches, it returns the parent rather than the layout root, and bind
        // needs the layout root. Attaching is done by hand on the next lines instead.
        View root = inflater.inflate(R.layout.activity_sale_mock, parent, false);
        if (attachToParent) {
            // The view is added before bind runs. If bind then throws for a missing view, the root
            // has already been added to parent and stays there.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view that holds these IDs below it, not only one produced by inflate. This lets
     * a caller bind a tree that was inflated elsewhere, as long as its root is a LinearLayout.
     */
    @NonNull
    public static ActivitySaleMockBinding bind(@NonNull View rootView) {
        // Each required view is looked up in turn; the first missing one breaks out and is reported by its ID.
        int id;
        // The labelled block is the only way out of the lookups apart from the return. A break
        // skips the constructor call and lands on the error path after the block. At that point id
        // still holds the ID whose lookup just failed, because each step assigns id before
        // searching.
        missingId: {
            // Lookups run in a fixed order, and only the first absent view is reported. If
            // app_bar_container and btn_5 are both missing, the exception names only
            // app_bar_container, and btn_5 turns up on the next run once the first is fixed.
            id = R.id.app_bar_container;
            // findChildViewById searches the views under rootView and returns null when none has
            // the ID. It returns a generic type, so if a view with this ID exists but is not an
            // AppBarLayout, the implicit cast on assignment throws a ClassCastException instead of
            // taking the missing-view path.
            AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (appBarContainer == null) {
                break missingId;
            }

            // Example of a failed lookup: if btn_0 is present but btn_1 is not, id is set to
            // R.id.btn_1, the lookup returns null, the break fires, and the message names btn_1.
            id = R.id.btn_0;
            MaterialButton btn0 = ViewBindings.findChildViewById(rootView, id);
            if (btn0 == null) {
                break missingId;
            }

            id = R.id.btn_1;
            MaterialButton btn1 = ViewBindings.findChildViewById(rootView, id);
            if (btn1 == null) {
                break missingId;
            }

            id = R.id.btn_2;
            MaterialButton btn2 = ViewBindings.findChildViewById(rootView, id);
            if (btn2 == null) {
                break missingId;
            }

            id = R.id.btn_3;
            MaterialButton btn3 = ViewBindings.findChildViewById(rootView, id);
            if (btn3 == null) {
                break missingId;
            }

            id = R.id.btn_4;
            MaterialButton btn4 = ViewBindings.findChildViewById(rootView, id);
            if (btn4 == null) {
                break missingId;
            }

            id = R.id.btn_5;
            MaterialButton btn5 = ViewBindings.findChildViewById(rootView, id);
            if (btn5 == null) {
                break missingId;
            }

            id = R.id.btn_6;
            MaterialButton btn6 = ViewBindings.findChildViewById(rootView, id);
            if (btn6 == null) {
                break missingId;
            }

            id = R.id.btn_7;
            MaterialButton btn7 = ViewBindings.findChildViewById(rootView, id);
            if (btn7 == null) {
                break missingId;
            }

            id = R.id.btn_8;
            MaterialButton btn8 = ViewBindings.findChildViewById(rootView, id);
            if (btn8 == null) {
                break missingId;
            }

            id = R.id.btn_9;
            MaterialButton btn9 = ViewBindings.findChildViewById(rootView, id);
            if (btn9 == null) {
                break missingId;
            }

            id = R.id.btn_ac;
            MaterialButton btnAc = ViewBindings.findChildViewById(rootView, id);
            if (btnAc == null) {
                break missingId;
            }

            id = R.id.btn_back;
            MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btn_clear_entry;
            MaterialButton btnClearEntry = ViewBindings.findChildViewById(rootView, id);
            if (btnClearEntry == null) {
                break missingId;
            }

            id = R.id.btn_dot;
            MaterialButton btnDot = ViewBindings.findChildViewById(rootView, id);
            if (btnDot == null) {
                break missingId;
            }

            id = R.id.btn_items;
            MaterialButton btnItems = ViewBindings.findChildViewById(rootView, id);
            if (btnItems == null) {
                break missingId;
            }

            id = R.id.btn_multiply;
            MaterialButton btnMultiply = ViewBindings.findChildViewById(rootView, id);
            if (btnMultiply == null) {
                break missingId;
            }

            id = R.id.btnPay;
            MaterialButton btnPay = ViewBindings.findChildViewById(rootView, id);
            if (btnPay == null) {
                break missingId;
            }

            id = R.id.btn_percent;
            MaterialButton btnPercent = ViewBindings.findChildViewById(rootView, id);
            if (btnPercent == null) {
                break missingId;
            }

            id = R.id.btn_quick_card;
            MaterialButton btnQuickCard = ViewBindings.findChildViewById(rootView, id);
            if (btnQuickCard == null) {
                break missingId;
            }

            id = R.id.btn_quick_cash;
            MaterialButton btnQuickCash = ViewBindings.findChildViewById(rootView, id);
            if (btnQuickCash == null) {
                break missingId;
            }

            id = R.id.card_customer_select;
            MaterialCardView cardCustomerSelect = ViewBindings.findChildViewById(rootView, id);
            if (cardCustomerSelect == null) {
                break missingId;
            }

            id = R.id.card_doc_type_select;
            MaterialCardView cardDocTypeSelect = ViewBindings.findChildViewById(rootView, id);
            if (cardDocTypeSelect == null) {
                break missingId;
            }

            id = R.id.card_status;
            MaterialCardView cardStatus = ViewBindings.findChildViewById(rootView, id);
            if (cardStatus == null) {
                break missingId;
            }

            // A generic View target accepts any view type, so this lookup can fail only when the
            // ID is absent, never on a type mismatch.
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.entry_card;
            MaterialCardView entryCard = ViewBindings.findChildViewById(rootView, id);
            if (entryCard == null) {
                break missingId;
            }

            // A match is the first view with this ID that the search finds. If the layout reuses
            // an ID in several places, only that one is bound.
            id = R.id.frame_cart_container;
            FrameLayout frameCartContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameCartContainer == null) {
                break missingId;
            }

            id = R.id.iv_health_indicator;
            ImageView ivHealthIndicator = ViewBindings.findChildViewById(rootView, id);
            if (ivHealthIndicator == null) {
                break missingId;
            }

            id = R.id.layout_quick_sale_buttons;
            LinearLayout layoutQuickSaleButtons = ViewBindings.findChildViewById(rootView, id);
            if (layoutQuickSaleButtons == null) {
                break missingId;
            }

            id = R.id.layout_system_health;
            LinearLayout layoutSystemHealth = ViewBindings.findChildViewById(rootView, id);
            if (layoutSystemHealth == null) {
                break missingId;
            }

            id = R.id.layout_totals;
            ConstraintLayout layoutTotals = ViewBindings.findChildViewById(rootView, id);
            if (layoutTotals == null) {
                break missingId;
            }

            // The cart list and the department list are looked up separately. Each ID must exist
            // in the layout even if a screen uses only one of them.
            id = R.id.rv_cart;
            RecyclerView rvCart = ViewBindings.findChildViewById(rootView, id);
            if (rvCart == null) {
                break missingId;
            }

            id = R.id.rv_departments;
            RecyclerView rvDepartments = ViewBindings.findChildViewById(rootView, id);
            if (rvDepartments == null) {
                break missingId;
            }

            id = R.id.secondary_totals;
            LinearLayout secondaryTotals = ViewBindings.findChildViewById(rootView, id);
            if (secondaryTotals == null) {
                break missingId;
            }

            id = R.id.toolbar_sale;
            MaterialToolbar toolbarSale = ViewBindings.findChildViewById(rootView, id);
            if (toolbarSale == null) {
                break missingId;
            }

            id = R.id.tv_customer;
            TextView tvCustomer = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomer == null) {
                break missingId;
            }

            id = R.id.tv_doc_type;
            TextView tvDocType = ViewBindings.findChildViewById(rootView, id);
            if (tvDocType == null) {
                break missingId;
            }

            id = R.id.tv_empty_cart;
            TextView tvEmptyCart = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyCart == null) {
                break missingId;
            }

            id = R.id.tv_entry;
            TextView tvEntry = ViewBindings.findChildViewById(rootView, id);
            if (tvEntry == null) {
                break missingId;
            }

            id = R.id.tv_health_label;
            TextView tvHealthLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvHealthLabel == null) {
                break missingId;
            }

            id = R.id.tv_net_total_amount;
            TextView tvNetTotalAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvNetTotalAmount == null) {
                break missingId;
            }

            id = R.id.tv_quantity;
            TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
            if (tvQuantity == null) {
                break missingId;
            }

            id = R.id.tv_total_amount;
            TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalAmount == null) {
                break missingId;
            }

            // This is the last lookup. Passing it means every local from appBarContainer onward is
            // non-null, which is what lets the constructor call below compile with all locals
            // definitely assigned.
            id = R.id.tv_vat_total_amount;
            TextView tvVatTotalAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvVatTotalAmount == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. The cast of rootView is the
            // only check on the root itself: a root of another type throws a ClassCastException
            // here, after all the child lookups have already succeeded.
            return new ActivitySaleMockBinding((LinearLayout) rootView, appBarContainer, btn0, btn1, btn2, btn3,
                    btn4, btn5, btn6, btn7, btn8, btn9, btnAc, btnBack, btnClearEntry, btnDot, btnItems, btnMultiply,
                    btnPay, btnPercent, btnQuickCard, btnQuickCash, cardCustomerSelect, cardDocTypeSelect, cardStatus,
                    divider, entryCard, frameCartContainer, ivHealthIndicator, layoutQuickSaleButtons, layoutSystemHealth,
                    layoutTotals, rvCart, rvDepartments, secondaryTotals, toolbarSale, tvCustomer, tvDocType,
                    tvEmptyCart, tvEntry, tvHealthLabel, tvNetTotalAmount, tvQuantity, tvTotalAmount,
                    tvVatTotalAmount);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its full name in
        // package:type/entry form, so the message ends in something like id/btn_1 instead of a raw
        // integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so a missing view is reported at bind time by name.
        // Without this, the failure would surface later as an unexplained null when some field was
        // first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
