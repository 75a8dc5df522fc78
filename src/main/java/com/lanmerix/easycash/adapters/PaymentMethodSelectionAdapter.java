/*
 * Single-choice list of payment methods shown as cards, where the selected card gets brand colors,
 * higher elevation, a tinted icon and a check mark. selectedPosition is the only selection state;
 * setSelectedPosition moves it and redraws only the old and new rows. A tap both moves the
 * selection and passes the tapped PaymentMethod to an optional listener. Each row's icon is chosen
 * by matching substrings in the method's name.
 */
package com.lanmerix.easycash.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.PaymentMethod;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class PaymentMethodSelectionAdapter extends RecyclerView.Adapter<PaymentMethodSelectionAdapter.ViewHolder> {

    private final List<PaymentMethod> paymentMethods;
    /**
     * -1 means nothing is selected; no row position equals it, so every row binds as unselected.
     */
    private int selectedPosition = -1;
    private OnPaymentMethodSelectedListener listener;

    public interface OnPaymentMethodSelectedListener {
        void onPaymentMethodSelected(PaymentMethod method);
    }

    public PaymentMethodSelectionAdapter(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setOnPaymentMethodSelectedListener(OnPaymentMethodSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Callers can preselect a row this way, for example to restore an earlier choice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Rebinding the old row removes its highlight and rebinding the new one applies it; only
        // these two rows are redrawn instead of the whole list.
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_method_selection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentMethod method = paymentMethods.get(position);
        holder.methodName.setText(method.getName());

        // Set selection state
        boolean isSelected = (position == selectedPosition);
        // Both branches set stroke, background, elevation, text color, icon tint and check
        // visibility, so a recycled card never keeps the other state's look.
        if (isSelected) {
            holder.cardView.setStrokeColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.brand_red));
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.brand_red_container));
            holder.cardView.setCardElevation(8f);
            holder.methodName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.brand_red_on_container));
            holder.paymentIcon.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.brand_red)));
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.cardView.setStrokeColor(android.graphics.Color.TRANSPARENT);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.neutral_surface));
            holder.cardView.setCardElevation(2f);
            holder.methodName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.neutral_on_surface));
            holder.paymentIcon.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.neutral_outline)));
            holder.checkIcon.setVisibility(View.GONE);
        }

        // Set specific icon based on payment method name
        String nameUpper = method.getName().toUpperCase();
        // The name is upper-cased first, so matching ignores case, and the first group that
        // matches wins, checked in the order cash, IRIS, credit, then a generic icon. For example,
        // "Iris pay" becomes "IRIS PAY" and gets ic_iris, while "Credit card" becomes "CREDIT
        // CARD" and gets ic_credit.
        int iconResId;
        if (nameUpper.contains("\u039c\u0395\u03a4\u03a1\u0397\u03a4\u0391") || nameUpper.contains("\u039c\u0395\u03a4\u03a1\u0397\u03a4\u0386") || nameUpper.contains("CASH")) {
            iconResId = R.drawable.ic_cash;
        } else if (nameUpper.contains("IRIS")) {
            iconResId = R.drawable.ic_iris;
        } else if (nameUpper.contains("\u03a0\u0399\u03a3\u03a4\u03a9\u03a3") || nameUpper.contains("\u03a0\u0399\u03a3\u03a4\u038f\u03a3") || 
                  nameUpper.contains("\u0395\u03a0\u0399 \u03a0\u0399\u03a3\u03a4") || nameUpper.contains("CREDIT")) {
            iconResId = R.drawable.ic_credit;
        } else {
            iconResId = R.drawable.ic_payment;
        }
        // Set on every bind so a recycled holder never shows the icon of the method it held
        // before.
        holder.paymentIcon.setImageResource(iconResId);

        // Set click listener
        holder.itemView.setOnClickListener(v -> {
            // The selection is updated through the adapter before the listener runs, so the
            // highlight is already requested when the listener is told.
            setSelectedPosition(position);
            if (listener != null) {
                listener.onPaymentMethodSelected(method);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView methodName;
        MaterialCardView cardView;
        ImageView paymentIcon;
        ImageView checkIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            methodName = itemView.findViewById(R.id.text_view_payment_method_name);
            cardView = itemView.findViewById(R.id.card_payment_method);
            paymentIcon = itemView.findViewById(R.id.iv_payment_icon);
            checkIcon = itemView.findViewById(R.id.iv_selected_check);
        }
    }
}
