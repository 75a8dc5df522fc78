/*
 * Shows the lines of the sale cart: name, notes, quantity, unit price, discount and line total.
 * A tap on a line asks the listener to edit it and the remove button asks it to remove it; both
 * pass the row's adapter position. updateCartItems replaces the shown lines with a copy of the
 * given list.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.databinding.ItemCartBinding;
import com.lanmerix.easycash.models.CartItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    public interface OnCartItemActionListener {
        void onRemoveItem(int position);

        void onEditItem(CartItem cartItem, int position);
    }

    /**
     * This is the adapter's own list. Changes to the caller's list show only after
     * updateCartItems.
     */
    private final List<CartItem> cartItems;
    private OnCartItemActionListener listener;

    public CartAdapter(List<CartItem> cartItems) {
        // The list is copied so the caller's list and this adapter never share storage.
        this.cartItems = new ArrayList<>(cartItems);
    }

    public void setOnCartItemActionListener(OnCartItemActionListener listener) {
        this.listener = listener;
    }

    public void updateCartItems(List<CartItem> items) {
        cartItems.clear();
        // A null list clears the cart view instead of failing.
        if (items != null) cartItems.addAll(items);
        // Every row is rebound, since the new list may differ in any line.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemCartBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartItem item = cartItems.get(position);
        ItemCartBinding b = holder.binding;
        b.tvCartItemName.setText(item.getName());
        b.tvCartItemQty.setText(formatQuantity(item.getQuantity()));
        // Locale.US fixes the dot as the decimal separator whatever the device locale, e.g. 3.5
        // shows as "3.50 €".
        b.tvCartItemUnitPrice.setText(String.format(Locale.US, "%.2f €", item.getDisplayUnitPrice()));
        b.tvCartItemTotalAmount.setText(String.format(Locale.US, "%.2f €", item.getTotalAmount()));

        String notes = item.getNotes();
        // Null or empty notes hide the view so the row takes no space for them. Otherwise the text
        // is shown.
        b.tvCartItemNotes.setVisibility(notes == null || notes.isEmpty() ? View.GONE : View.VISIBLE);
        b.tvCartItemNotes.setText(notes);

        // The discount line appears only for a positive percentage. "%%" prints a literal percent
        // sign, so 10 gives "Έκπτωση 10.00% (-…)".
        if (item.getDiscountPercentage() > 0) {
            b.tvCartItemDiscount.setVisibility(View.VISIBLE);
            b.tvCartItemDiscount.setText(String.format(Locale.US, "Έκπτωση %.2f%% (-%.2f €)",
                    item.getDiscountPercentage(), item.getDiscountAmount()));
        } else {
            b.tvCartItemDiscount.setVisibility(View.GONE);
        }

        b.getRoot().setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // The click does nothing while no listener is set or while the row has no position
            // during a layout change. Otherwise the item at the current position is passed.
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onEditItem(cartItems.get(pos), pos);
        });
        b.btnRemoveItem.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onRemoveItem(pos);
        });
    }

    /** Whole quantities show without decimals, e.g. 2 as "2" and 1.5 as "1.5". */
    private static String formatQuantity(double quantity) {
        // A value equal to its nearest whole number is whole. Casting it to long drops the ".0"
        // that formatting a double would add.
        if (quantity == Math.rint(quantity)) return String.format(Locale.US, "%d", (long) quantity);
        // "%s" on a double gives its shortest decimal text, e.g. 1.25 shows as "1.25" rather than
        // padded to a fixed count of decimals.
        return String.format(Locale.US, "%s", quantity);
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemCartBinding binding;

        ViewHolder(ItemCartBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
