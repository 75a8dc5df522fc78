/*
 * Lists sales, one row each with date, document type and number, total, payment method, invoice
 * mark and sync status. The adapter only fetches the Sale for a position and attaches a click that
 * hands it to the optional listener; SaleViewHolder.bind formats every field. Row color comes from
 * the sale status when the sale is refunded, voided or cancelled, and otherwise from its sync
 * status through SyncStatusUi.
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
import com.lanmerix.easycash.models.Sale;
import com.lanmerix.easycash.utils.SyncStatusUi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SalesAdapter extends RecyclerView.Adapter<SalesAdapter.SaleViewHolder> {

    /**
     * Held by reference and not copied; the caller must notify the adapter after changing it.
     */
    private List<Sale> salesList;
    private OnSaleClickListener listener;

    public interface OnSaleClickListener {
        void onSaleClick(Sale sale);
    }

    public SalesAdapter(List<Sale> salesList, OnSaleClickListener listener) {
        this.salesList = salesList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SaleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sale, parent, false);
        return new SaleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SaleViewHolder holder, int position) {
        Sale sale = salesList.get(position);
        holder.bind(sale);
        // Captures the Sale bound to this row, so a tap reports that exact object.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSaleClick(sale);
            }
        });
    }

    @Override
    public int getItemCount() {
        return salesList.size();
    }

    static class SaleViewHolder extends RecyclerView.ViewHolder {
        TextView tvSaleDate;
        TextView tvSaleDocumentType;
        TextView tvSaleDocumentNumber;
        TextView tvSaleTotal;
        TextView tvSalePaymentMethod;
        TextView tvSaleMark;
        TextView tvSaleSyncStatus;
        View statusIndicator;

        public SaleViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSaleDate = itemView.findViewById(R.id.tv_sale_date);
            tvSaleDocumentType = itemView.findViewById(R.id.tv_sale_document_type);
            tvSaleDocumentNumber = itemView.findViewById(R.id.tv_sale_document_number);
            tvSaleTotal = itemView.findViewById(R.id.tv_sale_total);
            tvSalePaymentMethod = itemView.findViewById(R.id.tv_sale_payment_method);
            tvSaleMark = itemView.findViewById(R.id.tv_sale_mark);
            tvSaleSyncStatus = itemView.findViewById(R.id.tv_sale_sync_status);
            statusIndicator = itemView.findViewById(R.id.view_sale_status_indicator);
        }

        public void bind(Sale sale) {
            // A new formatter on each bind, using the device locale; the timestamp is read as
            // epoch milliseconds and shown as zero-padded day/month/year hours:minutes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            tvSaleDate.setText(sdf.format(new Date(sale.timestamp)));
            
            // A missing type name shows "N/A"; any other name is upper-cased using the default
            // locale.
            tvSaleDocumentType.setText(sale.documentTypeName != null ? sale.documentTypeName.toUpperCase() : "N/A");
            // The series is wrapped as " (A)" for series A only when present; null or empty gives
            // an empty suffix, so fmt_doc_number always receives two arguments.
            String series = (sale.documentTypeSeries != null && !sale.documentTypeSeries.isEmpty()) ?
                " (" + sale.documentTypeSeries + ")" : "";
            tvSaleDocumentNumber.setText(tvSaleDocumentNumber.getContext().getString(
                R.string.fmt_doc_number, sale.documentNumber, series));
            
            // Two decimals with the locale's decimal separator, then the euro sign; for example
            // 12.5 shows as "12.50 €" in an English locale.
            tvSaleTotal.setText(String.format(Locale.getDefault(), "%.2f €", sale.totalGrossAmount));
            tvSalePaymentMethod.setText(sale.paymentMethodName);
            // A missing invoice mark shows as "MARK: -".
            tvSaleMark.setText("MARK: " + (sale.invoiceMark != null ? sale.invoiceMark : "-"));
            
            // Set status color and sync label.
            int statusColor;
            // Status checks ignore case and take priority over sync state; calling
            // equalsIgnoreCase on the literal also handles a null status, which falls through to
            // the sync color.
            if ("REFUNDED".equalsIgnoreCase(sale.status)) {
                statusColor = ContextCompat.getColor(itemView.getContext(), R.color.brand_error);
            } else if ("VOIDED".equalsIgnoreCase(sale.status)) {
                statusColor = ContextCompat.getColor(itemView.getContext(), R.color.brand_outline);
            } else if ("CANCELLED".equalsIgnoreCase(sale.status)) {
                statusColor = ContextCompat.getColor(itemView.getContext(), R.color.dispatch_status_cancelled_text);
            } else {
                statusColor = ContextCompat.getColor(itemView.getContext(), SyncStatusUi.colorRes(sale.syncStatusStr));
            }
            
            // One color drives both the side indicator and the total, so they always match.
            statusIndicator.setBackgroundColor(statusColor);
            tvSaleTotal.setTextColor(statusColor);

            // A label resource of 0 means this sync status has no label, and the view is hidden;
            // the visible branch sets both text and color, so recycled rows are fully reset.
            int syncLabelRes = SyncStatusUi.labelRes(sale.syncStatusStr);
            if (syncLabelRes != 0) {
                tvSaleSyncStatus.setVisibility(View.VISIBLE);
                tvSaleSyncStatus.setText(syncLabelRes);
                tvSaleSyncStatus.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    SyncStatusUi.colorRes(sale.syncStatusStr)));
            } else {
                tvSaleSyncStatus.setVisibility(View.GONE);
            }
        }
    }
}
