/*
 * Shows customer branches in a RecyclerView, one row per branch with its number and a formatted
 * address, and reports the tapped row's branch to an optional listener. The caller supplies the
 * list through setBranchList, which replaces the held reference and redraws every row. The click
 * handler in each ViewHolder reads that same list by position, so rows and clicks both use the
 * list that was set last.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.CustomerBranch;

import java.util.ArrayList;
import java.util.List;

public class CustomerBranchAdapter extends RecyclerView.Adapter<CustomerBranchAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before any list is set. setBranchList stores the
     * caller's list object itself, so later edits the caller makes to it show only after another
     * notify.
     */
    private List<CustomerBranch> branchList = new ArrayList<>();
    private OnItemClickListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_branch, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomerBranch currentBranch = branchList.get(position);
        // Both texts come from format resources; the address resource is filled with street,
        // street number, city and postal code in that order.
        holder.textViewBranchNumber.setText(holder.itemView.getContext().getString(R.string.fmt_branch_number, currentBranch.branchNumber));
        holder.textViewBranchAddress.setText(holder.itemView.getContext().getString(R.string.fmt_branch_address, currentBranch.street, currentBranch.streetNumber, currentBranch.city, currentBranch.postalCode));
    }

    @Override
    public int getItemCount() {
        return branchList.size();
    }

    public void setBranchList(List<CustomerBranch> branchList) {
        this.branchList = branchList;
        // Rebinds every row, since no diff is computed.
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list instead of returning null.
     */
    public CustomerBranch getBranchAt(int position) {
        return branchList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CustomerBranch branch);
    }

    /**
     * Non-static so the click handler can reach the adapter's listener and branchList.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewBranchNumber;
        private final TextView textViewBranchAddress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewBranchNumber = itemView.findViewById(R.id.text_view_branch_number);
            textViewBranchAddress = itemView.findViewById(R.id.text_view_branch_address);

            itemView.setOnClickListener(v -> {
                // The position is read at tap time, not bind time, so a recycled holder reports
                // the row it shows now; NO_POSITION during a pending layout change is ignored.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(branchList.get(position));
                }
            });
        }
    }
}
