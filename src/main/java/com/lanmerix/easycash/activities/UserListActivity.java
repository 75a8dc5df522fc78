/*
 * Lists users from the local database, opens UserEditActivity to add or edit, and toggles the
 * active flag. All database and sync work runs on one static single-thread executor, so tasks run
 * in submission order. Each load posts its result to the adapter on the UI thread. Every resume
 * shows local data first, then pulls from the server and reloads.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.UserAdapter;
import com.lanmerix.easycash.databinding.ActivityUserListBinding;
import com.lanmerix.easycash.models.User;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserListActivity extends ThemeAwareActivity implements UserAdapter.OnUserListener {

    private ActivityUserListBinding binding;
    private AppDatabase db;
    private UserAdapter adapter;
    /**
     * Being static, one queue serves every instance. A loadUsers queued before the pull task
     * always runs before it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUserListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        setupRecyclerView();

        binding.fabAddUser.setOnClickListener(v -> {
            Intent intent = new Intent(UserListActivity.this, UserEditActivity.class);
            startActivity(intent);
        });

        binding.recyclerViewUsers.addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down shrinks the button and scrolling up extends it. With dy 0 nothing
                // changes.
                if (dy > 0) binding.fabAddUser.shrink();
                else if (dy < 0) binding.fabAddUser.extend();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows local rows immediately, before the sync finishes.
        loadUsers();
        EXECUTOR.execute(() -> {
            try {
                // A successful pull queues another loadUsers behind this task. Failures are
                // swallowed, so the list keeps its local data.
                com.lanmerix.easycash.repositories.SyncRepository.pullUsers(this);
                loadUsers();
            } catch (Exception ex) {
                // Ignora falhas de sincronização em segundo plano
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new UserAdapter();
        adapter.setOnUserListener(this);
        binding.recyclerViewUsers.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewUsers.setAdapter(adapter);
    }

    private void loadUsers() {
        EXECUTOR.execute(() -> {
            List<User> users = db.userDao().getAll();
            runOnUiThread(() -> adapter.setUserList(users));
        });
    }

    @Override
    public void onEditClick(User user) {
        Intent intent = new Intent(UserListActivity.this, UserEditActivity.class);
        // This extra switches UserEditActivity into edit mode.
        intent.putExtra("user_id", user.id);
        startActivity(intent);
    }

    @Override
    public void onToggleActive(User user) {
        // Não desativar o Manager principal
        if ("Manager".equals(user.name)) {
            // The guard is on the user's name, so only a user literally named "Manager" is
            // protected, whatever its role.
            Toast.makeText(this, getString(R.string.msg_cannot_disable_main_manager), Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag is flipped in memory on the UI thread, and the reload queued after the write
        // redraws the list.
        user.isActive = !user.isActive;
        EXECUTOR.execute(() -> {
            db.userDao().update(user);
            com.lanmerix.easycash.repositories.SyncRepository.pushUser(this, user);
            // Called from the executor thread, this queues a read behind the current task, so it
            // sees the finished update.
            loadUsers();
        });
    }

}
