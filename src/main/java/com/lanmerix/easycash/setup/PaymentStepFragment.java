/*
 * Builds the payment step of the setup wizard. It has two switches, for credit and bank transfer,
 * kept in default SharedPreferences, and a list of stored payment methods whose behavior is not
 * cash, ON_ACCOUNT or OTHER. onViewCreated reads the switch state, wires the add button and starts
 * a background database read; that read fills cardMethods and then posts renderCards to the UI
 * thread to rebuild the rows. Adding and editing go through PaymentMethodEditActivity and removing
 * goes through the DAO, and each of these ends in another refresh. Switch state is written back in
 * onPause, not in onStepCompleted.
 */
package com.lanmerix.easycash.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.PaymentMethodEditActivity;
import com.lanmerix.easycash.databinding.FragmentSetupPaymentsBinding;
import com.lanmerix.easycash.models.PaymentMethod;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Setup wizard step for payment options.
 *
 * <p>Shows the credit and bank-transfer toggles and a list of card payment methods
 * that can be added, edited or removed. Toggle state is written to
 * {@link android.content.SharedPreferences} via {@link #saveState()}.
 */
public class PaymentStepFragment extends Fragment implements SetupStepValidator {

    /**
     * Request code for both the add and the edit launch of PaymentMethodEditActivity, so
     * onActivityResult knows to reload the list after either one.
     */
    private static final int REQ_EDIT_PAYMENT = 6001;

    private FragmentSetupPaymentsBinding binding;
    private SharedPreferences sharedPreferences;
    private AppDatabase db;
    /**
     * Holds the filtered methods shown as rows; each refresh replaces it on the UI thread, and
     * renderCards reads it.
     */
    private List<PaymentMethod> cardMethods = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSetupPaymentsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        db = AppDatabase.getDatabase(requireContext());
        loadInitialState();
        setupListeners();
        // The list fills in only after the background read finishes, so the view is first shown
        // without rows.
        refreshCardList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // saveState checks this for null and returns early once the view is gone.
        binding = null;
    }

    private void loadInitialState() {
        binding.switchPayCredit.setChecked(sharedPreferences.getBoolean("setup_pay_credit", false));
        binding.switchPayBank.setChecked(sharedPreferences.getBoolean("setup_pay_bank", false));
    }

    private void setupListeners() {
        binding.btnAddPaymentCard.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), PaymentMethodEditActivity.class);
            startActivityForResult(intent, REQ_EDIT_PAYMENT);
        });
    }

    private void refreshCardList() {
        // Each refresh makes a new single-thread executor for the synchronous DAO read, which
        // keeps the database work off the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<PaymentMethod> all = db.paymentMethodDao().getAllSync();
            List<PaymentMethod> filtered = new ArrayList<>();
            for (PaymentMethod pm : all) {
                // A method is kept when its behavior matches none of the three values; a null
                // behavior is kept too, because equals on a literal returns false for null.
                if (!"cash".equals(pm.getBehavior())
                        && !"ON_ACCOUNT".equals(pm.getBehavior())
                        && !"OTHER".equals(pm.getBehavior())) {
                    filtered.add(pm);
                }
            }
            // A null activity means the fragment is detached, and rendering is then skipped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (binding == null) return;
                    cardMethods = filtered;
                    renderCards();
                });
            }
        });
        executor.shutdown();
    }

    private void renderCards() {
        // Rows are rebuilt from scratch each time, so a deleted method drops out of the list.
        binding.containerPaymentCards.removeAllViews();
        for (PaymentMethod pm : cardMethods) {
            View itemView = getLayoutInflater().inflate(
                    R.layout.item_setup_dept, binding.containerPaymentCards, false);
            TextView tv = itemView.findViewById(R.id.tv_dept_name);
            // Each row shows the name and then the behavior in parentheses; for example, name
            // "Main" with behavior "card" reads "Main (card)".
            tv.setText(pm.getName() + " (" + pm.getBehavior() + ")");
            itemView.findViewById(R.id.btn_remove_dept).setOnClickListener(v -> {
                ExecutorService deleter = Executors.newSingleThreadExecutor();
                deleter.execute(() -> {
                    // The delete runs off the UI thread, then reloads the list, which posts a
                    // fresh render.
                    db.paymentMethodDao().delete(pm);
                    refreshCardList();
                });
                deleter.shutdown();
            });
            // Edit tap
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(requireContext(), PaymentMethodEditActivity.class);
                // Only a row tap passes payment_method_id; the add button starts the same activity
                // without it.
                intent.putExtra("payment_method_id", pm.id);
                startActivityForResult(intent, REQ_EDIT_PAYMENT);
            });
            binding.containerPaymentCards.addView(itemView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the list reloads even when the editor returns without
        // a change.
        if (requestCode == REQ_EDIT_PAYMENT) {
            refreshCardList();
        }
    }

    @Override
    public boolean validateStep() {
        // This step does no checks and always lets the wizard move on.
        return true;
    }

    @Override
    public void onStepCompleted() {
        // Nothing - state is persisted via saveState() on pause
    }

    /** Persist toggle state to SharedPreferences. */
    public void saveState() {
        // The switches can only be read through binding, so nothing is saved once the view is
        // destroyed.
        if (binding == null) return;
        sharedPreferences.edit()
                .putBoolean("setup_pay_credit", binding.switchPayCredit.isChecked())
                .putBoolean("setup_pay_bank",   binding.switchPayBank.isChecked())
                .apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the state is saved on pause, leaving the step or the screen keeps the switch
        // values without any confirm action.
        saveState();
    }
}
