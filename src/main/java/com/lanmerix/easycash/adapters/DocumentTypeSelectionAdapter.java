/*
 * Presents document types for picking. Each row shows name, code, series and next number, plus a
 * type badge and indicator icon chosen from the type's code through DocumentTypeGroups. A tap
 * passes the bound DocumentType straight to the listener given at construction. setDocumentTypes
 * copies the incoming list, so changes the caller makes later do not reach the adapter until it is
 * called again.
 */
package com.lanmerix.easycash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.DocumentTypeGroups;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DocumentTypeSelectionAdapter extends RecyclerView.Adapter<DocumentTypeSelectionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DocumentType documentType);
    }

    /**
     * Starts empty and is replaced by a fresh copy on each setDocumentTypes call.
     */
    private List<DocumentType> documentTypes = new ArrayList<>();
    /**
     * Must not be null: the click handler calls it with no null check.
     */
    private final OnItemClickListener listener;
    private final Context context;

    public DocumentTypeSelectionAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, so rows take that
        // context's theme.
        View view = LayoutInflater.from(context).inflate(R.layout.item_document_type_selection, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentType dt = documentTypes.get(position);
        holder.bind(dt);
        // The handler captures dt at bind time instead of looking up the position when tapped.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(dt));
    }

    @Override
    public int getItemCount() {
        return documentTypes.size();
    }

    public void setDocumentTypes(List<DocumentType> documentTypes) {
        // The ArrayList copy constructor throws NullPointerException when given null.
        this.documentTypes = new ArrayList<>(documentTypes);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private final TextView tvName;
        private final TextView tvCode;
        private final TextView tvSeries;
        private final TextView tvNextNumber;
        private final TextView tvTypeBadge;
        private final ImageView ivTypeIndicator;

        ViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            tvName = itemView.findViewById(R.id.tv_name);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvSeries = itemView.findViewById(R.id.tv_series);
            tvNextNumber = itemView.findViewById(R.id.tv_next_number);
            tvTypeBadge = itemView.findViewById(R.id.tv_type_badge);
            ivTypeIndicator = itemView.findViewById(R.id.iv_type_indicator);
        }

        void bind(DocumentType dt) {
            // Null name or code shows as empty text rather than the word null.
            tvName.setText(dt.name != null ? dt.name : "");
            tvCode.setText(dt.code != null ? dt.code : "");
            // The series line stays blank when the series is null or empty; otherwise it is filled
            // into the short series format.
            tvSeries.setText(dt.defaultSeries != null && !dt.defaultSeries.isEmpty() ? context.getString(R.string.fmt_series_short, dt.defaultSeries) : "");
            // Formatted with the default locale, so the number is written in the device's locale.
            tvNextNumber.setText(String.format(Locale.getDefault(), context.getString(R.string.label_next_number_fmt), dt.nextNumber));

            // DocumentTypeGroups.get is compared by reference to its shared FALLBACK instance to
            // tell mapped codes from unmapped ones.
            DocumentTypeGroups.GroupInfo groupInfo = DocumentTypeGroups.get(dt.code);
            if (groupInfo != DocumentTypeGroups.FALLBACK) {
                DocumentTypeGroups.bindView(context, groupInfo, tvTypeBadge, ivTypeIndicator);
            } else {
                // Fallback for unmapped types
                tvTypeBadge.setText(R.string.label_wholesale);
                tvTypeBadge.setBackgroundResource(R.drawable.bg_badge_wholesale);
                ivTypeIndicator.setImageResource(R.drawable.ic_wholesale);
                ivTypeIndicator.setColorFilter(context.getColor(R.color.wholesale_indicator));
            }
        }
    }
}
