/*
 * Wraps one inflated sale-screen view tree and exposes each of its identified child views as a
 * typed final field, so callers avoid repeated lookups and casts. Control enters through inflate,
 * which builds the tree from R.layout.activity_sale and optionally attaches it, or directly
 * through bind when a tree already exists. bind resolves every child by ID in a fixed order and
 * hands the results to the private constructor. A required view that cannot be found ends binding
 * with an exception naming its ID. Two views, divider and secondaryTotals, may be absent and are
 * then stored as null.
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

/**
 * Instances hold only references taken at bind time; nothing is re-queried later, so if views are
 * replaced in the tree after binding, these fields still point at the old views.
 */
public final class ActivitySaleBinding implements ViewBinding {
  /**
   * Outermost view of the tree; getRoot returns it, and bind fills it by casting the view it was
   * given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarContainer;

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
  public final MaterialButton btnMultiply;

  @NonNull
  public final MaterialButton btnPay;

  @NonNull
  public final MaterialButton btnPercent;

  @NonNull
  public final MaterialButton btnQuickCard;

  @NonNull
  public final MaterialButton btnQuickCash;

  @NonNull
  public final MaterialButton btnSearchItems;

  @NonNull
  public final MaterialCardView cardCustomerSelect;

  @NonNull
  public final MaterialCardView cardDocTypeSelect;

  @NonNull
  public final MaterialCardView cardStatus;

  /**
   * May be null when the inflated layout has no view with this ID, so callers must check before
   * use.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final FrameLayout frameCartContainer;

  @NonNull
  public final ImageView ivHealthIndicator;

  @NonNull
  public final LinearLayout layoutDiscountRow;

  @NonNull
  public final LinearLayout layoutEmptyCart;

  @NonNull
  public final LinearLayout layoutQuickSaleButtons;

  @NonNull
  public final LinearLayout layoutSystemHealth;

  @NonNull
  public final ConstraintLayout layoutTotals;

  @NonNull
  public final RecyclerView rvCart;

  @NonNull
  public final RecyclerView rvDepartments;

  /**
   * Same rule as divider: null when absent, so every use needs a null check.
   */
  @Nullable
  public final LinearLayout secondaryTotals;

  @NonNull
  public final MaterialToolbar toolbarSale;

  @NonNull
  public final TextView tvCustomer;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvDiscountTotalAmount;

  @NonNull
  public final TextView tvDocNextNumber;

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
   * Private so the only way to obtain an instance is bind, which checks every required view before
   * calling this. Parameters are assigned unchanged to the same-named fields.
   */
  private ActivitySaleBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarContainer, @NonNull MaterialButton btn0,
      @NonNull MaterialButton btn1, @NonNull MaterialButton btn2, @NonNull MaterialButton btn3,
      @NonNull MaterialButton btn4, @NonNull MaterialButton btn5, @NonNull MaterialButton btn6,
      @NonNull MaterialButton btn7, @NonNull MaterialButton btn8, @NonNull MaterialButton btn9,
      @NonNull MaterialButton btnAc, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnClearEntry, @NonNull MaterialButton btnDot,
      @NonNull MaterialButton btnMultiply, @NonNull MaterialButton btnPay,
      @NonNull MaterialButton btnPercent, @NonNull MaterialButton btnQuickCard,
      @NonNull MaterialButton btnQuickCash, @NonNull MaterialButton btnSearchItems,
      @NonNull MaterialCardView cardCustomerSelect, @NonNull MaterialCardView cardDocTypeSelect,
      @NonNull MaterialCardView cardStatus, @Nullable View divider,
      @NonNull FrameLayout frameCartContainer, @NonNull ImageView ivHealthIndicator,
      @NonNull LinearLayout layoutDiscountRow, @NonNull LinearLayout layoutEmptyCart,
      @NonNull LinearLayout layoutQuickSaleButtons, @NonNull LinearLayout layoutSystemHealth,
      @NonNull ConstraintLayout layoutTotals, @NonNull RecyclerView rvCart,
      @NonNull RecyclerView rvDepartments, @Nullable LinearLayout secondaryTotals,
      @NonNull MaterialToolbar toolbarSale, @NonNull TextView tvCustomer,
      @NonNull TextView tvDiscount, @NonNull TextView tvDiscountTotalAmount,
      @NonNull TextView tvDocNextNumber, @NonNull TextView tvDocType,
      @NonNull TextView tvEmptyCart, @NonNull TextView tvEntry, @NonNull TextView tvHealthLabel,
      @NonNull TextView tvNetTotalAmount, @NonNull TextView tvQuantity,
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
    this.btnMultiply = btnMultiply;
    this.btnPay = btnPay;
    this.btnPercent = btnPercent;
    this.btnQuickCard = btnQuickCard;
    this.btnQuickCash = btnQuickCash;
    this.btnSearchItems = btnSearchItems;
    this.cardCustomerSelect = cardCustomerSelect;
    this.cardDocTypeSelect = cardDocTypeSelect;
    this.cardStatus = cardStatus;
    this.divider = divider;
    this.frameCartContainer = frameCartContainer;
    this.ivHealthIndicator = ivHealthIndicator;
    this.layoutDiscountRow = layoutDiscountRow;
    this.layoutEmptyCart = layoutEmptyCart;
    this.layoutQuickSaleButtons = layoutQuickSaleButtons;
    this.layoutSystemHealth = layoutSystemHealth;
    this.layoutTotals = layoutTotals;
    this.rvCart = rvCart;
    this.rvDepartments = rvDepartments;
    this.secondaryTotals = secondaryTotals;
    this.toolbarSale = toolbarSale;
    this.tvCustomer = tvCustomer;
    this.tvDiscount = tvDiscount;
    this.tvDiscountTotalAmount = tvDiscountTotalAmount;
    this.tvDocNextNumber = tvDocNextNumber;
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
   * Satisfies ViewBinding, so generic code can reach the tree's top view without knowing this
   * type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout rather than View because bind has already cast the root to that type.
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout_* attributes are not resolved
   * against any container.
   */
  @NonNull
  public static ActivitySaleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the three-argument form, so both paths end in the same bind checks.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and then binds it; when attachToParent is true, parent must not be null,
   * because addView is called on it.
   */
  @NonNull
  public static ActivitySaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here and attaches by hand below; passing parent still lets the inflater
    // build layout parameters suited to that container.
    View root = inflater.inflate(R.layout.activity_sale, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so a bind failure still leaves the new view added to
      // parent.
      parent.addView(root);
    }
    // Any required view absent from the fresh tree surfaces here as the NullPointerException from
    // bind.
    return bind(root);
  }

  /**
   * Works on any existing tree whose root is a LinearLayout, for example one set by other code,
   * and returns a new binding each call. Lookups run in a fixed order, and the first required view
   * not found stops the process.
   */
  @NonNull
  public static ActivitySaleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block used as a forward jump: each break skips the return at the end and lands on
    // the throw below, with id still holding the ID that failed. For example, if the tree has no
    // btn_5, every check up to btn_4 passes, id is set to R.id.btn_5, the lookup yields null, and
    // the message names that resource.
    missingId: {
      // The ID is stored in id before each lookup precisely so the failure path after the block
      // can report which view was not found.
      id = R.id.app_bar_container;
      // The search covers views below rootView, and the result is assigned to the declared field
      // type without an explicit cast.
      AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (appBarContainer == null) {
        break missingId;
      }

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

      id = R.id.btn_multiply;
      MaterialButton btnMultiply = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiply == null) {
        break missingId;
      }

      // This resource ID is camel case, unlike its snake-case neighbours; the layout must keep
      // exactly this name or this line stops compiling.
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

      id = R.id.btn_search_items;
      MaterialButton btnSearchItems = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchItems == null) {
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

      // Optional: not present in every layout variant
      id = R.id.divider;
      // Not followed by a null check, so a null result flows on to the constructor instead of
      // breaking out.
      View divider = ViewBindings.findChildViewById(rootView, id);

      // Required lookups resume here; the optional divider cannot stop binding even if absent.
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

      id = R.id.layout_discount_row;
      LinearLayout layoutDiscountRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscountRow == null) {
        break missingId;
      }

      id = R.id.layout_empty_cart;
      LinearLayout layoutEmptyCart = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyCart == null) {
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

      // Optional: not present in every layout variant
      id = R.id.secondary_totals;
      // As with divider, no break follows, so null is passed through as a valid field value.
      LinearLayout secondaryTotals = ViewBindings.findChildViewById(rootView, id);

      // Every view from here to the end is required again.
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

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_discount_total_amount;
      TextView tvDiscountTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountTotalAmount == null) {
        break missingId;
      }

      id = R.id.tv_doc_next_number;
      TextView tvDocNextNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDocNextNumber == null) {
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

      // Final required check; only when all required lookups succeed does control reach the
      // construction below.
      id = R.id.tv_vat_total_amount;
      TextView tvVatTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvVatTotalAmount == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter order exactly: many arguments share
      // a type such as MaterialButton or TextView, so a swapped pair would still compile and bind
      // the wrong views. The cast throws ClassCastException if the given root is not a
      // LinearLayout.
      return new ActivitySaleBinding((LinearLayout) rootView, appBarContainer, btn0, btn1, btn2,
          btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnAc, btnBack, btnClearEntry, btnDot,
          btnMultiply, btnPay, btnPercent, btnQuickCard, btnQuickCash, btnSearchItems,
          cardCustomerSelect, cardDocTypeSelect, cardStatus, divider, frameCartContainer,
          ivHealthIndicator, layoutDiscountRow, layoutEmptyCart, layoutQuickSaleButtons,
          layoutSystemHealth, layoutTotals, rvCart, rvDepartments, secondaryTotals, toolbarSale,
          tvCustomer, tvDiscount, tvDiscountTotalAmount, tvDocNextNumber, tvDocType, tvEmptyCart,
          tvEntry, tvHealthLabel, tvNetTotalAmount, tvQuantity, tvTotalAmount, tvVatTotalAmount);
    }
    // Reached only through a break; turns the numeric ID into its full resource name so the
    // message is readable, for example one ending in id/btn_5.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning a partly filled binding, so callers never receive an instance
    // with a required field left null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
