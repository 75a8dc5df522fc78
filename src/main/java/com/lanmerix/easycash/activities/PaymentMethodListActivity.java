/*
 * Shows every payment method stored in the local database, and lets the user reorder them by
 * dragging, switch each one on or off, edit one, or add a new one. paymentMethodList is the
 * adapter's own backing list and is reloaded on each resume. A drag rewrites every row's display
 * order to its list index. A toggle saves the row locally and then pushes it to the server, all on
 * a background thread.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.PaymentMethodAdapter;
import com.lanmerix.easycash.databinding.ActivityPaymentMethodListBinding;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.repositories.SyncRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaymentMethodListActivity extends ThemeAwareActivity implements PaymentMethodAdapter.OnPaymentMethodListener {

    private ActivityPaymentMethodListBinding binding;
    private AppDatabase db;
    private PaymentMethodAdapter adapter;
    /**
     * This is the list the adapter reads from. It is changed in place and never reassigned.
     */
    private List<PaymentMethod> paymentMethodList = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPaymentMethodListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setTitle(getString(R.string.title_payment_method_management));
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        setupRecyclerView();

        // Scrolling down shrinks the add button and scrolling up extends it. A dy of zero changes
        // nothing.
        binding.recyclerViewPaymentMethods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    binding.fabAddPaymentMethod.shrink();
                } else if (dy < 0) {
                    binding.fabAddPaymentMethod.extend();
                }
            }
        });

        binding.fabAddPaymentMethod.setOnClickListener(v -> {
            Intent intent = new Intent(PaymentMethodListActivity.this, PaymentMethodEditActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPaymentMethods();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private void setupRecyclerView() {
        adapter = new PaymentMethodAdapter(paymentMethodList);
        adapter.setOnPaymentMethodListener(this);
        binding.recyclerViewPaymentMethods.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewPaymentMethods.setAdapter(adapter);

        // Only vertical drag directions are enabled. The swipe flags are 0, so ItemTouchHelper
        // never swipes a row and onSwiped stays empty.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // onMove is called once for each neighbour the dragged row passes. A drag from
                // index 0 to 3 therefore arrives as the swaps 0↔1, 1↔2 and 2↔3.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // The list is swapped before notifyItemMoved so that the adapter's view and its
                // data stay in the same order.
                Collections.swap(paymentMethodList, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);

                // Every row is rewritten with its index as displayOrder. For example, with
                // three rows after swapping 0 and 1, the orders become 0, 1, 2 with the two
                // moved items exchanged. Each move step costs one update per row.
                for (int i = 0; i < paymentMethodList.size(); i++) {
                    paymentMethodList.get(i).setDisplayOrder(i);
                }
                List<PaymentMethod> snapshot = new ArrayList<>(paymentMethodList);
                executor.execute(() -> {
                    for (PaymentMethod method : snapshot) {
                        db.paymentMethodDao().update(method);
                    }
                });
                // Returning true tells ItemTouchHelper the move was accepted, so it keeps the row
                // at its new place.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(binding.recyclerViewPaymentMethods);
    }

    private void loadPaymentMethods() {
        executor.execute(() -> {
            // getAll returns inactive methods as well, so the user can switch them back on from
            // this screen.
            List<PaymentMethod> methods = db.paymentMethodDao().getAll();
            runOnUiThread(() -> {
                paymentMethodList.clear();
                paymentMethodList.addAll(methods);
                adapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onEditClick(int position) {
        Intent intent = new Intent(PaymentMethodListActivity.this, PaymentMethodEditActivity.class);
        intent.putExtra("payment_method_id", paymentMethodList.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onToggleActive(int position, boolean isActive) {
        // A stale or NO_POSITION (-1) index is ignored without doing anything.
        if (position < 0 || position >= paymentMethodList.size()) return;
        PaymentMethod methodToUpdate = paymentMethodList.get(position);
        methodToUpdate.setActive(isActive);

        executor.execute(() -> {
            // The local row is written first. The server push follows, and the row is redrawn only
            // after both have returned.
            db.paymentMethodDao().update(methodToUpdate);
            // Push the change to the server after the local write.
            SyncRepository.pushPaymentMethod(
                    PaymentMethodListActivity.this, methodToUpdate);
            runOnUiThread(() -> adapter.notifyItemChanged(position));
        });
    }
}
