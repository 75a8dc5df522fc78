/*
 * Lists sales as cards showing the document type, number and date, the gross amount and a status
 * chip. Taps on a card or its action button go to an OnSaleActionListener. setData replaces all
 * rows at once. updateStatus paints status separately: it finds the visible holder through the
 * RecyclerView given to setRecyclerView. It colours and labels the chip from two parallel tables
 * indexed by a status number from 1 to 9, and any other value gets neutral colours and a generic
 * label.
 */
package com.lanmerix.easycash.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.Sale;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public class DispatchSalesAdapter extends RecyclerView.Adapter<DispatchSalesAdapter.ViewHolder> {

    public interface OnSaleActionListener {
        void onViewStatus(Sale sale);
    }

    /**
     * Filled by copying elements in setData, so later changes to the caller's list don't show
     * until setData is called again.
     */
    private final List<Sale> sales = new ArrayList<>();
    private final OnSaleActionListener listener;
    /** Last status given to updateStatus for each sale, painted again on every bind. */
    private final Map<Sale, Integer> statuses = new IdentityHashMap<>();
    /**
     * Stays null until setRecyclerView is called; until then updateStatus paints nothing.
     */
    private RecyclerView recyclerView;

    /**
     * Indexed directly by status number; each row holds a background colour resource and a text
     * colour resource. It must cover indices up to 9, the upper bound checked in getBadgeColors,
     * and stay aligned with STATUS_LABELS.
     */
    private static final int[][] STATUS_COLORS = {
        {R.color.dispatch_status_unknown_bg,       R.color.dispatch_status_unknown_text},
        {R.color.dispatch_status_registered_bg,    R.color.dispatch_status_registered_text},
        {R.color.dispatch_status_cancelled_bg,     R.color.dispatch_status_cancelled_text},
        {R.color.dispatch_status_intransit_bg,     R.color.dispatch_status_intransit_text},
        {R.color.dispatch_status_rejected_bg,      R.color.dispatch_status_rejected_text},
        {R.color.dispatch_status_delivered_bg,     R.color.dispatch_status_delivered_text},
        // status 6 has no label of its own, so it gets the neutral colors
        {R.color.dispatch_status_unknown_bg,       R.color.dispatch_status_unknown_text},
        {R.color.dispatch_status_failed_bg,   R.color.dispatch_status_failed_text},
        {R.color.dispatch_status_completed_bg,           R.color.dispatch_status_completed_text},
        {R.color.dispatch_status_intransit_return_bg,   R.color.dispatch_status_intransit_return_text},
    };

    /**
     * Labels line up with STATUS_COLORS by index. Index 0 is never read through getBadgeLabel,
     * because values below 1 get their own label. Status 6 produces empty chip text.
     */
    private static final String[] STATUS_LABELS = {
        "",
        "Καταχωρημένο",
        "Ακυρωμένο",
        "Σε διακίνηση",
        "Απορριφθέν",
        "Παραδόθεν",
        "",
        "Αποτυχία",
        "Ολοκληρωμένο",
        "Επιστροφή",
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvDocumentType;
        final TextView tvDocumentNumber;
        final TextView tvCustomerAmount;
        final Chip chipStatus;
        final MaterialButton btnAction;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDocumentType   = itemView.findViewById(R.id.tv_document_type);
            tvDocumentNumber = itemView.findViewById(R.id.tv_document_number);
            tvCustomerAmount = itemView.findViewById(R.id.tv_customer_amount);
            chipStatus       = itemView.findViewById(R.id.chip_status);
            btnAction        = itemView.findViewById(R.id.btn_action);
        }
    }

    public DispatchSalesAdapter(OnSaleActionListener listener) {
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dispatch_sale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Sale sale = sales.get(position);
        if (sale == null) return;

        String docLabel = "—";
        // Uses the first space-separated word of the type name. If there is no name, it shows "#"
        // plus the type code, and a dash when both are missing.
        if (sale.documentTypeName != null && !sale.documentTypeName.isEmpty()) {
            // "Τιμολόγιο Πώλησης 1.1" → "Τιμολόγιο"
            String[] parts = sale.documentTypeName.split(" ");
            docLabel = parts[0];
        } else if (sale.documentTypeCode != null) {
            docLabel = "#" + sale.documentTypeCode;
        }
        holder.tvDocumentType.setText(docLabel);

        StringBuilder sb = new StringBuilder();
        // Gives "#" plus the number, then a " • " separator only when both parts exist. The date
        // is the timestamp in epoch milliseconds, formatted day/month/year hour:minute in the
        // Greek locale. A timestamp of 0 or below adds no date.
        if (sale.documentNumber != null) sb.append("#").append(sale.documentNumber);
        if (sale.timestamp > 0) {
            if (sb.length() > 0) sb.append(" • ");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("el", "GR"));
            sb.append(sdf.format(new Date(sale.timestamp)));
        }
        holder.tvDocumentNumber.setText(sb.toString());

        if (sale.totalGrossAmount > 0) {
            // Shows two decimals and a euro sign; 12.5 becomes "12.50 €" where the default locale
            // uses a point. Zero or negative amounts set GONE explicitly, so a recycled holder
            // that showed an amount earlier is hidden.
            holder.tvCustomerAmount.setText(String.format("%.2f €", sale.totalGrossAmount));
            holder.tvCustomerAmount.setVisibility(View.VISIBLE);
        } else {
            holder.tvCustomerAmount.setVisibility(View.GONE);
        }

        Integer status = statuses.get(sale);
        bindStatusToView(holder.itemView, status != null ? status : 0);

        // Listeners are reattached on every bind, so a recycled holder reports the sale bound now,
        // not one it held before.
        holder.btnAction.setOnClickListener(v -> {
            if (listener != null) listener.onViewStatus(sale);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onViewStatus(sale);
        });
    }

    @Override
    public int getItemCount() {
        return sales.size();
    }

    public void setData(List<Sale> newSales) {
        sales.clear();
        statuses.clear();
        // A null list just empties the adapter.
        if (newSales != null) sales.addAll(newSales);
        notifyDataSetChanged();
    }

    /**
     * Updates the status chip of the item at {@code position} in-place without
     * rebinding the whole item.
     */
    public void updateStatus(int position, int myDataStatus) {
        if (position < 0 || position >= sales.size()) return;
        statuses.put(sales.get(position), myDataStatus);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Such rows
        // are skipped here and get painted when they are bound.
        RecyclerView.ViewHolder holder = recyclerView != null
                ? recyclerView.findViewHolderForAdapterPosition(position)
                : null;
        if (holder instanceof ViewHolder) {
            bindStatusToView(holder.itemView, myDataStatus);
        }
    }

    /** Paints the chip directly on a raw itemView. */
    private void bindStatusToView(View itemView, int myDataStatus) {
        Context ctx = itemView.getContext();
        Chip chip = itemView.findViewById(R.id.chip_status);
        if (chip == null) return;
        int[] colors = getBadgeColors(myDataStatus);
        // A colour id of 0 skips that colour, so the chip keeps whatever colour it already had.
        if (colors[0] != 0) {
            chip.setChipBackgroundColor(
                    ColorStateList.valueOf(ctx.getResources().getColor(colors[0], ctx.getTheme())));
        }
        if (colors[1] != 0) {
            chip.setTextColor(ctx.getResources().getColor(colors[1], ctx.getTheme()));
        }
        chip.setText(getBadgeLabel(myDataStatus));
    }

    private int[] getBadgeColors(int myDataStatus) {
        // Values such as 0, -1 or 10 fall back to row 0 (neutral); 3 selects its own row directly.
        if (myDataStatus < 1 || myDataStatus > 9) return STATUS_COLORS[0];
        return STATUS_COLORS[myDataStatus];
    }

    private String getBadgeLabel(int myDataStatus) {
        if (myDataStatus < 1 || myDataStatus > 9) return "Άγνωστο";
        return STATUS_LABELS[myDataStatus];
    }
}
