/*
 * Lists document types in a RecyclerView with three lines per row: name and code, default series
 * and next number, and the VAT exemption reason and income characterization. setDocumentTypeList
 * swaps in the caller's list and redraws all rows. The holder's click handler reads that same list
 * at the tapped position and hands the DocumentType to an optional listener.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.DocumentType;

import java.util.ArrayList;
import java.util.List;

public class DocumentTypeAdapter extends RecyclerView.Adapter<DocumentTypeAdapter.ViewHolder> {

    /**
     * Empty until a list is set, so the view shows no rows before then.
     */
    private List<DocumentType> documentTypeList = new ArrayList<>();
    private OnItemClickListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_type, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentType currentDocumentType = documentTypeList.get(position);
        // Each line fills a format resource in field order; String.format without a Locale uses
        // the device default, which affects how numbers such as nextNumber are written.
        holder.textViewDocumentTypeNameCode.setText(String.format(holder.itemView.getContext().getString(R.string.fmt_name_code), currentDocumentType.name, currentDocumentType.code));
        holder.textViewNumberingDetails.setText(String.format(holder.itemView.getContext().getString(R.string.fmt_series_next_number), currentDocumentType.defaultSeries, currentDocumentType.nextNumber));
        holder.textViewAadeDetails.setText(String.format(holder.itemView.getContext().getString(R.string.fmt_vat_exemption_aade), currentDocumentType.vatExemptionReason, currentDocumentType.incomeCharacterization));
    }

    @Override
    public int getItemCount() {
        return documentTypeList.size();
    }

    public void setDocumentTypeList(List<DocumentType> documentTypeList) {
        // Keeps the caller's list by reference and rebinds every row.
        this.documentTypeList = documentTypeList;
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    public DocumentType getDocumentTypeAt(int position) {
        return documentTypeList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(DocumentType documentType);
    }

    /**
     * Non-static so the click handler can read the adapter's listener and documentTypeList.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewDocumentTypeNameCode;
        private final TextView textViewNumberingDetails;
        private final TextView textViewAadeDetails;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewDocumentTypeNameCode = itemView.findViewById(R.id.text_view_document_type_name_code);
            textViewNumberingDetails = itemView.findViewById(R.id.text_view_numbering_details);
            textViewAadeDetails = itemView.findViewById(R.id.text_view_aade_details);

            itemView.setOnClickListener(v -> {
                // The position is read at tap time; NO_POSITION, seen while a row is being removed
                // or before layout settles, is skipped.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(documentTypeList.get(position));
                }
            });
        }
    }
}
