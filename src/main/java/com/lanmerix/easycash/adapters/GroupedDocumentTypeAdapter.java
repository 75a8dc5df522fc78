/*
 * Flattens document-type templates, and the document types (series) whose codes each template
 * accepts, into one list of header and series rows for a RecyclerView. setData rebuilds the
 * private items list on each call, and getItemViewType, onCreateViewHolder and onBindViewHolder
 * all read that same list. The isHeader flag of a row picks both its layout and its bind branch.
 * Taps go to two optional listeners: a header tap reports the template key, and a series tap
 * reports the DocumentType.
 */
package com.lanmerix.easycash.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplate;
import com.lanmerix.easycash.models.DocumentType;

import java.util.ArrayList;
import java.util.List;

public class GroupedDocumentTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SERIES = 1;

    // ── Internal list item ──────────────────────────────────────────────────────
    static class ListItem {
        /**
         * A header row fills the template fields and leaves documentType null, while a series row
         * does the reverse, so readers must check isHeader before using either group of fields.
         */
        final boolean isHeader;
        final String templateKey;
        final String templateName;
        final String templateCode;
        final String seriesCountText;   // e.g. "3 series"
        final DocumentType documentType;

        // Header constructor
        ListItem(String templateKey, String templateName, String templateCode, String seriesCountText,
                DocumentType documentType) {
            this.isHeader = true;
            this.templateKey = templateKey;
            this.templateName = templateName;
            this.templateCode = templateCode;
            this.seriesCountText = seriesCountText;
            // Header rows carry no DocumentType, and the header bind branch never reads one.
            this.documentType = null;
        }

        // Series constructor
        ListItem(DocumentType dt) {
            this.isHeader = false;
            this.templateKey = null;
            this.templateName = null;
            this.templateCode = null;
            this.seriesCountText = null;
            this.documentType = dt;
        }
    }

    /**
     * Rows in display order, with each header directly followed by its own series rows; setData
     * replaces them all.
     */
    private final List<ListItem> items = new ArrayList<>();
    private final Context context;
    /**
     * Both listeners are optional; click handlers check for null at tap time, so a listener can be
     * set before or after rows are bound.
     */
    private OnSeriesClickListener seriesClickListener;
    private OnAddSeriesClickListener addSeriesClickListener;

    public interface OnSeriesClickListener {
        void onSeriesClick(DocumentType documentType);
    }

    public interface OnAddSeriesClickListener {
        void onAddSeriesClick(String templateKey);
    }

    public GroupedDocumentTypeAdapter(Context context) {
        this.context = context;
    }

    // ── Data ────────────────────────────────────────────────────────────────────
    public void setData(List<DocumentTypeTemplate> templates,
            List<DocumentType> allDocumentTypes,
            boolean showInactive) {
        // Clearing first makes setData a full replace, so calling it twice with the same input
        // gives the same rows with no duplicates.
        items.clear();

        // Template order sets group order, and inside a group the series keep their order from
        // allDocumentTypes; a DocumentType whose code several templates accept appears under each
        // of them.
        for (DocumentTypeTemplate tpl : templates) {
            // Find series that belong to this template (any of the accepted codes)
            List<DocumentType> matchingSeries = new ArrayList<>();
            // A full scan of allDocumentTypes per template, so the work grows as the number of
            // templates times the number of document types.
            for (DocumentType dt : allDocumentTypes) {
                if (tpl.containsCode(dt.code) && (showInactive || dt.isActive)) {
                    matchingSeries.add(dt);
                }
            }

            // Skip templates with no matching series
            if (matchingSeries.isEmpty())
                continue;

            // Picks the singular or plural format by count: 1 uses series_count_one_fmt, while 3
            // uses series_count_many_fmt, with the count passed as the format argument in both
            // cases.
            int count = matchingSeries.size();
            String countText = (count == 1)
                    ? context.getString(R.string.series_count_one_fmt, count)
                    : context.getString(R.string.series_count_many_fmt, count);

            // The header's code line joins the primary code and the default series prefix with an
            // em dash, giving "code — prefix".
            items.add(new ListItem(
                    tpl.templateKey,
                    tpl.displayName,
                    tpl.primaryCode + " — " + tpl.defaultSeriesPrefix,
                    countText,
                    null));

            for (DocumentType dt : matchingSeries) {
                items.add(new ListItem(dt));
            }
        }
        // Refreshes the whole list, because the number and kinds of rows can change freely between
        // calls.
        notifyDataSetChanged();
    }

    public void setOnSeriesClickListener(OnSeriesClickListener listener) {
        this.seriesClickListener = listener;
    }

    public void setOnAddSeriesClickListener(OnAddSeriesClickListener listener) {
        this.addSeriesClickListener = listener;
    }

    // ── Adapter overrides ───────────────────────────────────────────────────────
    @Override
    public int getItemViewType(int position) {
        // RecyclerView only asks for positions below getItemCount, so get never goes out of range
        // here.
        return items.get(position).isHeader ? TYPE_HEADER : TYPE_SERIES;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_HEADER falls through to the series layout.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_template_header, parent, false);
            return new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_document_type, parent, false);
            return new SeriesViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);

        // The branch is chosen by holder class; this matches the item's isHeader because the
        // holder was created from this position's view type.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder h = (HeaderViewHolder) holder;
            h.tvTemplateName.setText(item.templateName);
            h.tvTemplateCode.setText(item.templateCode);
            h.tvSeriesCount.setText(item.seriesCountText);
            // The lambda captures this row's templateKey but reads the listener field only when
            // tapped, so a listener set later still gets clicks from rows already bound.
            h.itemView.setOnClickListener(v -> {
                if (addSeriesClickListener != null)
                    addSeriesClickListener.onAddSeriesClick(item.templateKey);
            });

        } else if (holder instanceof SeriesViewHolder) {
            SeriesViewHolder s = (SeriesViewHolder) holder;
            // Never null here, because only series rows reach this branch.
            DocumentType dt = item.documentType;

            // Name + code
            s.tvNameCode.setText(context.getString(R.string.fmt_name_code, dt.name, dt.code));

            // Τρέχουσα σειρά · Αρ. πρώτου
            s.tvNumbering.setText(context.getString(R.string.fmt_series_next_bullet, dt.defaultSeries, dt.nextNumber));

            // VAT exemption reason + income characterization
            s.tvAadeDetails.setText(context.getString(R.string.fmt_exemption_e3,
                    dt.vatExemptionReason, dt.incomeCharacterization));

            // State styling for inactive
            if (!dt.isActive) {
                // Inactive rows are dimmed to 45% opacity and show the inactive label, with an
                // icon tinted to the label's current text color.
                s.tvNameCode.setAlpha(0.45f);
                s.tvNumbering.setAlpha(0.45f);
                s.tvAadeDetails.setAlpha(0.45f);

                s.tvStatus.setVisibility(View.VISIBLE);
                s.tvStatus.setText(context.getString(R.string.status_inactive));
                // getDrawable may return null; the label then shows text without an icon.
                Drawable d = ContextCompat.getDrawable(s.itemView.getContext(), R.drawable.ic_visibility_off);
                if (d != null) {
                    d.setTint(s.tvStatus.getCurrentTextColor());
                    s.tvStatus.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                }
            } else {
                // Every property is reset because holders are recycled; without this, an active
                // row could keep the dimming and status label of the inactive row last bound to
                // it.
                s.tvNameCode.setAlpha(1.0f);
                s.tvNumbering.setAlpha(1.0f);
                s.tvAadeDetails.setAlpha(1.0f);
                s.tvStatus.setVisibility(View.GONE);
            }

            // Captures this row's DocumentType, so the tap reports the item bound here.
            s.itemView.setOnClickListener(v -> {
                if (seriesClickListener != null)
                    seriesClickListener.onSeriesClick(dt);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ── ViewHolders ─────────────────────────────────────────────────────────────
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTemplateName;
        final TextView tvTemplateCode;
        final TextView tvSeriesCount;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvTemplateName = itemView.findViewById(R.id.tv_header_template_name);
            tvTemplateCode = itemView.findViewById(R.id.tv_header_template_code);
            tvSeriesCount = itemView.findViewById(R.id.tv_header_series_count);
        }
    }

    static class SeriesViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNameCode;
        final TextView tvNumbering;
        final TextView tvAadeDetails;
        final TextView tvStatus;

        SeriesViewHolder(View itemView) {
            super(itemView);
            tvNameCode = itemView.findViewById(R.id.text_view_document_type_name_code);
            tvNumbering = itemView.findViewById(R.id.text_view_numbering_details);
            tvAadeDetails = itemView.findViewById(R.id.text_view_aade_details);
            tvStatus = itemView.findViewById(R.id.tv_doc_type_status);
        }
    }
}
