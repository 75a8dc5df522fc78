/*
 * Grid of catalog items (departments) in ItemsCatalogActivity: name, price, group and barcode.
 * A tap hands the item to the listener. updateItems replaces the shown items.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.databinding.ItemCatalogBinding;
import com.lanmerix.easycash.models.Department;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Owns a private copy of the items, so edits to the caller's list stay invisible until they are
 * passed to updateItems.
 */
public class CatalogItemAdapter extends RecyclerView.Adapter<CatalogItemAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Department department);
    }

    private final List<Department> items;
    private final OnItemClickListener listener;

    /**
     * Copying through the ArrayList constructor means a null items argument throws
     * NullPointerException here, whereas updateItems accepts null as an empty list.
     */
    public CatalogItemAdapter(List<Department> items, OnItemClickListener listener) {
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    /**
     * Clears and refills the same list, then redraws every row with notifyDataSetChanged because
     * no per-item difference is worked out; passing null leaves the grid empty.
     */
    public void updateItems(List<Department> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemCatalogBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Department item = items.get(position);
        ItemCatalogBinding b = holder.binding;
        b.tvItemName.setText(item.getName());
        // Locale.US fixes the decimal point whatever the device language, and %.2f always shows
        // two decimals, so a price of 3.5 reads 3.50 €.
        b.tvItemPrice.setText(String.format(Locale.US, "%.2f €", item.getDefaultPrice()));

        String group = item.getGroup();
        // Visibility is set on every bind because holders are recycled: a row hidden for an item
        // without a group must be shown again for the next item that has one.
        b.tvItemGroup.setVisibility(group == null || group.isEmpty() ? View.GONE : View.VISIBLE);
        b.tvItemGroup.setText(group);

        String barcode = item.getBarcode();
        b.tvItemBarcode.setVisibility(barcode == null || barcode.isEmpty() ? View.GONE : View.VISIBLE);
        b.tvItemBarcode.setText(barcode);

        // The listener is replaced on each bind so a recycled row hands over its current item; a
        // null listener makes taps do nothing.
        b.getRoot().setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemCatalogBinding binding;

        ViewHolder(ItemCatalogBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
