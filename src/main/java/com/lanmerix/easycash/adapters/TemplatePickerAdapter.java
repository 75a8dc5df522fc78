/*
 * Lists document-type templates by display name and "primary code — series prefix", reporting the
 * tapped template to an optional listener. setTemplates swaps in the caller's list by reference
 * and redraws every row. Each holder's click handler reads the adapter's current list and listener
 * at tap time.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplatePickerAdapter extends RecyclerView.Adapter<TemplatePickerAdapter.ViewHolder> {

    public interface OnTemplateClickListener {
        void onTemplateClick(DocumentTypeTemplate template);
    }

    /**
     * Starts empty so the adapter reports zero rows until setTemplates is called.
     */
    private List<DocumentTypeTemplate> templates = new ArrayList<>();
    private OnTemplateClickListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_template_picker, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DocumentTypeTemplate template = templates.get(position);
        holder.tvTemplateName.setText(template.displayName);
        // With two string arguments, the format only joins them around the em dash, the same way
        // the grouped list builds its header.
        holder.tvTemplateCode.setText(String.format("%s — %s", template.primaryCode, template.defaultSeriesPrefix));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public void setTemplates(List<DocumentTypeTemplate> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so the click handler can read the adapter's current listener and
     * templates.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTemplateName;
        final TextView tvTemplateCode;
        final ImageView ivIcon;

        ViewHolder(View itemView) {
            super(itemView);
            tvTemplateName = itemView.findViewById(R.id.tv_template_name);
            tvTemplateCode = itemView.findViewById(R.id.tv_template_code);
            ivIcon = itemView.findViewById(R.id.iv_template_icon);
            // Set once per holder instead of on every bind; the position is read at tap time, and
            // NO_POSITION is skipped so a row without a current position does nothing.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onTemplateClick(templates.get(pos));
                }
            });
        }
    }
}
