/*
 * Lays out departments as coloured buttons in a grid and sizes each item so the rows fill the
 * height of the view with id rv_departments. A button's tint comes from the department's colour
 * string, with white or black text chosen by ColorUtils.isColorDark; theme defaults are used when
 * the string is missing or cannot be parsed. Heights are set after layout: each bind adds a
 * one-shot global layout listener that reads the parent height and divides it by a row count
 * derived from spanCount and the list size. updateDepartments must pass the span count in use so
 * this calculation matches the grid.
 */
package com.lanmerix.easycash.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.utils.ColorUtils;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class DepartmentGridAdapter extends RecyclerView.Adapter<DepartmentGridAdapter.DepartmentViewHolder> {

    /**
     * Replaced by reference in updateDepartments; the layout listener reads its size when it
     * fires, not when the row is bound.
     */
    private List<Department> departments;
    /**
     * Used only to resolve theme attributes for the default colours.
     */
    private Context context;
    private OnDepartmentClickListener listener;

    public interface OnDepartmentClickListener {
        void onDepartmentClick(Department department);
    }

    public DepartmentGridAdapter(Context context, List<Department> departments, OnDepartmentClickListener listener) {
        this.context = context;
        this.departments = departments;
        this.listener = listener;
    }

    /**
     * Only 1 is treated specially; any other value is handled as two columns in the height
     * calculation.
     */
    private int spanCount = 2;

    public void updateDepartments(List<Department> departments, int spanCount) {
        this.departments = departments;
        this.spanCount = spanCount;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DepartmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_department_button, parent, false);
        return new DepartmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DepartmentViewHolder holder, int position) {
        Department department = departments.get(position);
        holder.btnDepartment.setText(department.getLabel());

        if (department.getColor() != null && !department.getColor().isEmpty()) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for anything else, which sends the button to the theme
                // colours.
                int color = Color.parseColor(department.getColor());
                holder.btnDepartment.setBackgroundTintList(ColorStateList.valueOf(color));
                
                // Set contrasting text color
                if (ColorUtils.isColorDark(color)) {
                    holder.btnDepartment.setTextColor(Color.WHITE);
                } else {
                    holder.btnDepartment.setTextColor(Color.BLACK);
                }
            } catch (IllegalArgumentException e) {
                applyDefaultDepartmentColors(holder);
            }
        } else {
            applyDefaultDepartmentColors(holder);
        }

        // Captures the bound department, so a click reports the item bound to this holder, not one
        // looked up by position.
        holder.btnDepartment.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDepartmentClick(department);
            }
        });

        final View itemView = holder.itemView;
        // Row heights need the RecyclerView's measured height, which is known only after layout,
        // so the work waits for the next global layout pass.
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed straight away so it runs only once per bind; every bind adds a fresh
                // listener.
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Found by id from the root view, not from the adapter's parent, so the resize
                // happens only on screens whose layout contains rv_departments; otherwise items
                // keep their inflated height.
                View parentView = itemView.getRootView().findViewById(R.id.rv_departments);
                if (parentView != null) {
                    int parentHeight = parentView.getHeight();
                    if (parentHeight > 0) {
                        int totalItems = departments.size();
                        int rows = 1;
                        // Example: 5 items with spanCount 1 give 5 rows; with two columns
                        // ceil(5/2) = 3 rows, so a 900 px parent gives each item 300 px. With 10
                        // items ceil(10/2) = 5 is capped to 4, so each item is 225 px and rows
                        // after the fourth lie below the visible height.
                        if (spanCount == 1) {
                            rows = totalItems;
                        } else {
                            // Two columns; the row count is capped at 4.
                            rows = (int) Math.ceil((double) totalItems / 2);
                            if (rows > 4) rows = 4;
                        }

                        // rows is 0 only for an empty list, which skips the resize and avoids
                        // dividing by zero.
                        if (rows > 0) {
                            ViewGroup.LayoutParams params = itemView.getLayoutParams();
                            params.height = parentHeight / rows;
                            itemView.setLayoutParams(params);
                        }
                    }
                }
            }
        });
    }

    /**
     * One TypedValue is reused, and the second resolveAttribute overwrites the data from the
     * first, which is why the background is saved before it. data is read as a colour int, so both
     * attributes are expected to resolve to plain colours.
     */
    private void applyDefaultDepartmentColors(DepartmentViewHolder holder) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.categoryButtonColor1, typedValue, true);
        int defaultBgColor = typedValue.data;
        
        context.getTheme().resolveAttribute(R.attr.categoryButtonTextColor, typedValue, true);
        int defaultTextColor = typedValue.data;

        holder.btnDepartment.setBackgroundTintList(ColorStateList.valueOf(defaultBgColor));
        holder.btnDepartment.setTextColor(defaultTextColor);
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    /**
     * Holds just the one button, which shows the label and takes clicks.
     */
    static class DepartmentViewHolder extends RecyclerView.ViewHolder {
        MaterialButton btnDepartment;

        public DepartmentViewHolder(@NonNull View itemView) {
            super(itemView);
            btnDepartment = itemView.findViewById(R.id.btn_department);
        }
    }
}
