/*
 * Lists the local users in UserListActivity: name, role and an active switch. The edit button
 * and the switch hand the User to the OnUserListener; after a toggle the row is drawn again from
 * the user's stored state, because the listener decides whether the change happens.
 */
package com.lanmerix.easycash.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.databinding.ItemUserBinding;
import com.lanmerix.easycash.models.User;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    public interface OnUserListener {
        void onEditClick(User user);

        void onToggleActive(User user);
    }

    private final List<User> users = new ArrayList<>();
    private OnUserListener listener;

    public void setOnUserListener(OnUserListener listener) {
        this.listener = listener;
    }

    public void setUserList(List<User> userList) {
        users.clear();
        if (userList != null) users.addAll(userList);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(ItemUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        ItemUserBinding b = holder.binding;
        b.userName.setText(user.name);
        b.userRole.setText(user.role);
        b.activeSwitch.setOnCheckedChangeListener(null);
        b.activeSwitch.setChecked(user.isActive);
        b.activeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) listener.onToggleActive(user);
            // Rebinds from user.isActive, so a refused toggle shows the stored state again.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) notifyItemChanged(pos);
        });
        b.editButton.setOnClickListener(v -> {
            if (listener != null) listener.onEditClick(user);
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ItemUserBinding binding;

        ViewHolder(ItemUserBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
