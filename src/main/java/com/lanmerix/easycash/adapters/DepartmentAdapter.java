/*
 * Lists departments with a name, a coloured active or inactive status, an active switch and edit
 * and copy buttons. Each user action goes to one OnDepartmentListener as the row's adapter
 * position, not as the Department itself, and the caller turns it back into an item through
 * getItemAt. The adapter keeps the list given at construction for its whole life;
 * updateDepartments clears and refills that same object, so the caller's original list changes
 * too.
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
import com.lanmerix.easycash.models.Department;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.ViewHolder> {

    public interface OnDepartmentListener {
        void onToggleActive(int position, boolean isActive);
        void onEditClick(int position);
        void onCopyClick(int position);
    }

    /**
     * Final: the reference never changes, only its contents through updateDepartments.
     */
    private final List<Department> departments;
    private OnDepartmentListener listener;

    public void setOnDepartmentListener(OnDepartmentListener listener) {
        this.listener = listener;
    }

    public DepartmentAdapter(List<Department> departments) {
        this.departments = departments;
    }

    /**
     * Returns null instead of throwing for out-of-range positions, including NO_POSITION (-1),
     * which the listener callbacks can pass on.
     */
    public Department getItemAt(int position) {
        if (position >= 0 && position < departments.size()) {
            return departments.get(position);
        }
        return null;
    }

    /**
     * The argument must be a different object from the held list: with the same object, clear()
     * empties it before addAll runs, leaving no rows.
     */
    public void updateDepartments(List<Department> departments) {
        this.departments.clear();
        this.departments.addAll(departments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_department, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Department department = departments.get(position);
        holder.departmentName.setText(department.getName());

        // Status text and color
        holder.departmentStatus.setText(holder.departmentStatus.getContext().getString(department.isActive() ? R.string.status_active : R.string.status_inactive));
        // Active rows use the state_success colour resource and inactive rows use state_error,
        // matching the status text chosen just above.
        holder.departmentStatus.setTextColor(department.isActive() ?
                ContextCompat.getColor(holder.itemView.getContext(), R.color.state_success) :
                ContextCompat.getColor(holder.itemView.getContext(), R.color.state_error));

        // Switch state
        holder.activeSwitch.setOnCheckedChangeListener(null); // Remove any existing listener to prevent recycling issues
        // The state is set before the new listener is attached, so rebinding does not report a
        // toggle the user never made.
        holder.activeSwitch.setChecked(department.isActive());
        holder.activeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                // The position is read when the switch changes, so it can be NO_POSITION (-1) if
                // the row is being removed; the listener has to check it, for example through
                // getItemAt.
                listener.onToggleActive(holder.getAdapterPosition(), isChecked);
            }
        });

        // Click listeners are set again on every bind and replace the previous one, so a recycled
        // holder never keeps another row's handler.
        holder.editButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEditClick(holder.getAdapterPosition());
            }
        });

        holder.copyButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCopyClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    /**
     * Static holder with package-visible view fields, all looked up once here so binding does no
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView departmentName;
        TextView departmentStatus;
        MaterialButton editButton;
        MaterialButton copyButton;

        MaterialSwitch activeSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            departmentName = itemView.findViewById(R.id.department_name);
            departmentStatus = itemView.findViewById(R.id.department_status);
            editButton = itemView.findViewById(R.id.edit_button);
            copyButton = itemView.findViewById(R.id.copy_button);
            activeSwitch = itemView.findViewById(R.id.active_switch);
        }
    }
}
