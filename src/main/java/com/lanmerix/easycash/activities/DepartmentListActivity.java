/*
 * Shows the app's departments in a list that can be reordered by dragging, and opens
 * DepartmentEditActivity to add, edit or copy one. One list, departmentList, is shared with
 * DepartmentAdapter. onResume reloads it on a worker thread and refills it on the UI thread, so
 * the list is fresh after the edit screen closes. Dragging swaps entries in place and stores each
 * position as displayOrder. Copying and toggling active both write to the database and call
 * SyncRepository.pushDepartment before the UI changes.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.DepartmentAdapter;
import com.lanmerix.easycash.databinding.ActivityDepartmentListBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DepartmentListActivity extends ThemeAwareActivity implements DepartmentAdapter.OnDepartmentListener {

    private ActivityDepartmentListBinding binding;
    private DepartmentAdapter adapter;
    /**
     * The adapter gets this same list instance, so it must be changed in place (clear/addAll,
     * swap) and never reassigned. A new list would leave the adapter showing the old contents.
     */
    private List<Department> departmentList = new ArrayList<>();
    private AppDatabase db;
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDepartmentListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setTitle(getString(R.string.title_department_management));
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        setupRecyclerView();

        // Only the sign of dy matters: a positive value scrolls toward later items and shrinks the
        // button, and a negative value extends it. A dy of 0 leaves the button as it is.
        binding.recyclerViewDepartments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // Scrolling down, shrink the FAB
                    binding.fabAddDepartment.shrink();
                } else if (dy < 0) {
                    // Scrolling up, extend the FAB
                    binding.fabAddDepartment.extend();
                }
            }
        });

        // No department_id extra is added here, unlike onEditClick.
        binding.fabAddDepartment.setOnClickListener(v -> {
            Intent intent = new Intent(this, DepartmentEditActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate re-reads the table each time the screen returns to
        // the foreground, including after DepartmentEditActivity finishes.
        loadDepartments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbExecutor.shutdown();
    }

    private void setupRecyclerView() {
        adapter = new DepartmentAdapter(departmentList);
        adapter.setOnDepartmentListener(this);
        binding.recyclerViewDepartments.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewDepartments.setAdapter(adapter);

        // UP|DOWN drag flags allow vertical dragging. Swipe flags of 0 turn swiping off, so
        // onSwiped is never called.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // onMove fires once for each neighbour the dragged item passes. A drag from 0 to 3
                // therefore arrives as swaps 0↔1, 1↔2 and 2↔3, and the list is in its final order
                // after the last one.
                Collections.swap(departmentList, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);

                // Update the display order in the database
                ExecutorService executor = dbExecutor;
                // Every department is rewritten with its current index as displayOrder, not just
                // the two swapped ones, so the orders stay 0..n-1 with no gaps. For example,
                // swapping the first two of three saves orders 0, 1, 2 in the new sequence. This
                // runs once per onMove step.
                for (int i = 0; i < departmentList.size(); i++) {
                    departmentList.get(i).setDisplayOrder(i);
                }
                List<Department> snapshot = new ArrayList<>(departmentList);
                executor.execute(() -> {
                    for (Department department : snapshot) {
                        db.departmentDao().update(department);
                    }
                });

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // We are not implementing swipe-to-delete, so this can be left empty.
            }
        });
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewDepartments);
    }

    private void loadDepartments() {
        ExecutorService executor = dbExecutor;
        executor.execute(() -> {
            // The DAO call blocks, so it runs on the worker. The list and adapter are touched only
            // inside runOnUiThread.
            List<Department> departments = db.departmentDao().getAllDepartmentsOnly();
            runOnUiThread(() -> {
                departmentList.clear();
                departmentList.addAll(departments);
                // The whole list is refreshed because the old and new contents are not compared.
                adapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onEditClick(int position) {
        Intent intent = new Intent(this, DepartmentEditActivity.class);
        intent.putExtra("department_id", departmentList.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onCopyClick(int position) {
        // A negative or out-of-range position returns without copying anything.
        if (position < 0 || position >= departmentList.size()) {
            return;
        }
        Department source = departmentList.get(position);
        // Copies every attribute shown except the id and displayOrder. The new row is a separate
        // department, not a link to the source.
        Department copy = new Department();
        copy.setName(source.getName());
        copy.setLabel(source.getLabel());
        copy.setDefaultPrice(source.getDefaultPrice());
        copy.setVatRate(source.getVatRate());
        copy.setVatExemptionReason(source.getVatExemptionReason());
        copy.setAadeCategory(source.getAadeCategory());
        copy.setVatCategory(source.getVatCategory());
        copy.setMeasurementUnit(source.getMeasurementUnit());
        copy.isTax = source.isTax;
        copy.taxType = source.taxType;
        copy.taxCategory = source.taxCategory;
        copy.taxAmountType = source.taxAmountType;
        copy.taxDefaultAmount = source.taxDefaultAmount;
        copy.setColor(source.getColor());
        copy.setActive(source.isActive());
        // displayOrder assigned inside background task after getting max

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Places the copy after all existing departments: if the highest displayOrder is 4,
            // the copy gets 5. The max is read and the insert is done on the same worker, in that
            // order.
            copy.setDisplayOrder(db.departmentDao().getMaxDisplayOrder() + 1);
            long newId = db.departmentDao().insert(copy);
            copy.setId((int) newId);
            // The push happens only after the local insert has returned.
            SyncRepository.pushDepartment(this, copy);
            runOnUiThread(() -> {
                Intent intent = new Intent(this, DepartmentEditActivity.class);
                // The row id returned by insert is a long. It is narrowed to int before being put
                // as the department_id extra.
                intent.putExtra("department_id", (int) newId);
                startActivity(intent);
            });
        });
    }

    @Override
    public void onToggleActive(int position, boolean isActive) {
        if (position < 0 || position >= departmentList.size()) {
            return;
        }
        Department departmentToUpdate = departmentList.get(position);
        // The list object changes at once, so a rebind already shows the new state; the database
        // write follows on the worker.
        departmentToUpdate.setActive(isActive);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            db.departmentDao().update(departmentToUpdate);
            SyncRepository.pushDepartment(this, departmentToUpdate);
            // Only this row is rebound, and only after both the database update and the sync push
            // have returned.
            runOnUiThread(() -> adapter.notifyItemChanged(position));
        });
    }
}
