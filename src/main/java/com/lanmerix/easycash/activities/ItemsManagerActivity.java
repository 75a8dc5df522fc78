/*
 * Lists the active Department records from the local database in a RecyclerView and lets the user
 * add, edit, copy, or switch each one on or off. The list is reloaded on every resume, so it shows
 * what ItemEditorActivity saved after the user returns from it. itemList is the adapter's own
 * backing list. Database work runs on a background executor, and the list and adapter are changed
 * only inside runOnUiThread.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.adapters.DepartmentAdapter;
import com.lanmerix.easycash.databinding.ActivityItemsManagerBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ItemsManagerActivity extends ThemeAwareActivity implements DepartmentAdapter.OnDepartmentListener {

    private ActivityItemsManagerBinding binding;
    private DepartmentAdapter adapter;
    /**
     * This is the same instance passed to the adapter in setupRecyclerView. It is changed in place
     * (clear/addAll) and never reassigned, so the adapter keeps reading current data.
     */
    private List<Department> itemList = new ArrayList<>();
    private AppDatabase db;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityItemsManagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());

        setupRecyclerView();

        binding.fabAddItem.setOnClickListener(v -> {
            Intent intent = new Intent(ItemsManagerActivity.this, ItemEditorActivity.class);
            startActivity(intent);
        });

        // Scrolling down (positive dy) shrinks the extended FAB and scrolling up extends it again.
        // A dy of zero leaves it as it is.
        binding.rvItemsManager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    binding.fabAddItem.shrink();
                } else if (dy < 0) {
                    binding.fabAddItem.extend();
                }
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new DepartmentAdapter(itemList);
        adapter.setOnDepartmentListener(this);
        binding.rvItemsManager.setLayoutManager(new LinearLayoutManager(this));
        binding.rvItemsManager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the list each time the activity comes back
        // to the front, including after adding, editing or copying an item in the editor.
        loadItems();
    }

    private void loadItems() {
        // The query runs off the main thread. Its result is applied on the UI thread because
        // itemList backs the adapter, and notifyDataSetChanged must come after the full clear and
        // refill.
        executor.execute(() -> {
            List<Department> items = db.departmentDao().getAllActiveItems();
            runOnUiThread(() -> {
                itemList.clear();
                itemList.addAll(items);
                adapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onEditClick(int position) {
        // A stale adapter position, such as RecyclerView.NO_POSITION (-1), or one past the end
        // after a reload, is ignored without doing anything.
        if (position < 0 || position >= itemList.size()) return;
        Department item = itemList.get(position);
        Intent intent = new Intent(ItemsManagerActivity.this, ItemEditorActivity.class);
        intent.putExtra("item_id", item.getId());
        startActivity(intent);
    }

    @Override
    public void onCopyClick(int position) {
        if (position < 0 || position >= itemList.size()) return;
        Department source = itemList.get(position);

        // Δημιουργία αντιγράφου (Copy)
        Department copy = new Department();
        // The copy gets a name suffix so it can be told apart from the source. No id is set on it,
        // and the insert below returns the id of the new row.
        copy.setName(source.getName() + " (Αντιγραφή)");
        copy.setLabel(source.getLabel());

        copy.setBarcode(source.getBarcode());
        copy.setGroup(source.getGroup());
        copy.setDefaultPrice(source.getDefaultPrice());
        copy.setVatRate(source.getVatRate());
        copy.setVatExemptionReason(source.getVatExemptionReason());
        copy.setAadeCategory(source.getAadeCategory());
        copy.setMeasurementUnit(source.getMeasurementUnit());
        // Whatever the source's flags are, the copy is always stored as active and with the
        // department flag off.
        copy.setDepartment(false);
        copy.setActive(true);
        copy.setColor(source.getColor());
        copy.setVatCategory(source.getVatCategory());
        copy.setVatExemptionReason(source.getVatExemptionReason());
        copy.setDefaultPrice(source.getDefaultPrice());

        // The insert runs in the background. The editor is opened only after it returns, on the
        // new row's id, so the user edits the copy and not the source.
        executor.execute(() -> {
            long newId = db.departmentDao().insert(copy);
            runOnUiThread(() -> {
                Intent intent = new Intent(ItemsManagerActivity.this, ItemEditorActivity.class);
                intent.putExtra("item_id", (int) newId);
                startActivity(intent);
            });
        });
    }

    @Override
    public void onToggleActive(int position, boolean isActive) {
        if (position < 0 || position >= itemList.size()) return;
        Department itemToUpdate = itemList.get(position);
        // The object in the list is changed before the write, so the row already holds the new
        // state when notifyItemChanged redraws it after the database update.
        itemToUpdate.setActive(isActive);

        executor.execute(() -> {
            db.departmentDao().update(itemToUpdate);
            runOnUiThread(() -> adapter.notifyItemChanged(position));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

}
