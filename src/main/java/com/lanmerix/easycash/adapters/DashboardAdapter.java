/*
 * Tiles of the dashboard grid built by MainMenuActivity: icon, title and, when the item has one,
 * a subtitle. A tap hands the DashboardItem to the listener.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.databinding.ItemMenuSecondaryBinding;
import com.lanmerix.easycash.models.DashboardItem;

import java.util.List;

/**
 * Keeps the caller's list itself rather than a copy and offers no update method, so changes to
 * that list show only after the caller notifies this adapter.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DashboardItem item);
    }

    private final List<DashboardItem> items;
    private final OnItemClickListener listener;

    /**
     * The list is stored as given; a null list would make getItemCount throw.
     */
    public DashboardAdapter(List<DashboardItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemMenuSecondaryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DashboardItem item = items.get(position);
        holder.binding.secTitle.setText(item.getTitle());
        holder.binding.secIcon.setImageResource(item.getIconRes());
        String subtitle = item.getSubtitle();
        // Only null hides the subtitle; an empty string keeps the view visible, unlike the group
        // and barcode checks of CatalogItemAdapter. Setting it on every bind clears what a
        // recycled holder showed before.
        holder.binding.secSubtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
        holder.binding.secSubtitle.setText(subtitle);
        // Each bind installs a fresh listener holding this position's item; a null listener makes
        // taps do nothing.
        holder.binding.getRoot().setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the binding so onBindViewHolder reaches the tile's views without looking them up
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemMenuSecondaryBinding binding;

        ViewHolder(ItemMenuSecondaryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
