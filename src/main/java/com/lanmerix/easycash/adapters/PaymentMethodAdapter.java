/*
 * Shows a list of payment methods held by reference from the caller, one row each with a name, a
 * colored active or inactive label, an active switch and an edit button. Both row controls report
 * the row's adapter position at tap time to one optional listener, and the caller maps that
 * position back to its list. Because the list is not copied, the caller changes it and then
 * notifies the adapter.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.PaymentMethod;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    /**
     * Read live by getItemCount and onBindViewHolder; the adapter never changes it.
     */
    private final List<PaymentMethod> paymentMethods;
    private OnPaymentMethodListener listener;

    public interface OnPaymentMethodListener {
        void onEditClick(int position);
        void onToggleActive(int position, boolean isActive);
    }
    
    public void setOnPaymentMethodListener(OnPaymentMethodListener listener) {
        this.listener = listener;
    }

    public PaymentMethodAdapter(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_method, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentMethod method = paymentMethods.get(position);
        holder.methodName.setText(method.getName());

        // The active label is shown in the success color and the inactive label in the error
        // color, both chosen by the same isActive value.
        holder.methodStatus.setText(holder.methodStatus.getContext().getString(
                method.isActive() ? R.string.status_active_m : R.string.status_inactive));
        holder.methodStatus.setTextColor(method.isActive() ? 
                ContextCompat.getColor(holder.itemView.getContext(), R.color.state_success) : 
                ContextCompat.getColor(holder.itemView.getContext(), R.color.state_error));

        // Removing the listener before setChecked stops the state restore on a recycled row from
        // firing onToggleActive as though the user had toggled it.
        holder.activeSwitch.setOnCheckedChangeListener(null);
        holder.activeSwitch.setChecked(method.isActive());
        holder.activeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                // The position is read when the switch changes rather than captured at bind, so
                // rows that moved after binding still report where they are now.
                listener.onToggleActive(holder.getAdapterPosition(), isChecked);
            }
        });

        holder.editButton.setOnClickListener(v -> {
            if (listener != null) {
                // The edit tap reports only the position; the listener looks up the PaymentMethod
                // itself.
                listener.onEditClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView methodName;
        TextView methodStatus;
        MaterialButton editButton;
        MaterialSwitch activeSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            methodName = itemView.findViewById(R.id.payment_method_name);
            methodStatus = itemView.findViewById(R.id.payment_method_status);
            editButton = itemView.findViewById(R.id.edit_button);
            activeSwitch = itemView.findViewById(R.id.active_switch);
        }
    }
}
