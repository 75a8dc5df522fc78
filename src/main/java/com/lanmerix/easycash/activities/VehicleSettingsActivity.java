/*
 * Manages the saved vehicle plates that DeliveryActivity and PaymentDialogFragment offer in their
 * vehicle pickers. The plates live as the saved_vehicles string set in the default
 * SharedPreferences (trimmed, non-empty, no repeats, as SyncRepository also stores them). Adding,
 * editing or deleting a plate rewrites the set and pushes the device settings, which carry the
 * plates, to the backend.
 */
package com.lanmerix.easycash.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.databinding.ActivityVehicleSettingsBinding;
import com.lanmerix.easycash.databinding.DialogVehicleEditBinding;
import com.lanmerix.easycash.databinding.ItemVehicleBinding;
import com.lanmerix.easycash.repositories.SyncRepository;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class VehicleSettingsActivity extends ThemeAwareActivity {

    /**
     * Preference key of the saved plate set. It is package-private so other classes in this
     * package can read the same key.
     */
    static final String PREF_SAVED_VEHICLES = "saved_vehicles";

    private ActivityVehicleSettingsBinding binding;
    private SharedPreferences prefs;
    /**
     * This in-memory, sorted copy of the saved set is what the adapter shows. Dialog and delete
     * positions index into it, and it is rebuilt from preferences after every save, so it never
     * keeps its own order for long.
     */
    private final List<String> plates = new ArrayList<>();
    private final VehicleAdapter adapter = new VehicleAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVehicleSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        binding.toolbar.setTitle("Οχήματα");
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // Position -1 means the dialog adds a new plate rather than editing one.
        binding.btnAddVehicle.setOnClickListener(v -> showEditDialog(-1));

        loadPlates();
    }

    private void loadPlates() {
        plates.clear();
        // Null means nothing has been saved yet, which leaves the list empty. Because the source
        // is a set, the list never starts with duplicates.
        Set<String> saved = prefs.getStringSet(PREF_SAVED_VEHICLES, null);
        if (saved != null) plates.addAll(saved);
        // Sorting makes the list alphabetical, not insertion order: adding "ZZZ" to ["AAA", "MMM"]
        // shows it last, and adding "BBB" shows it second.
        Collections.sort(plates);
        adapter.notifyDataSetChanged();
        binding.tvEmpty.setVisibility(plates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Writes the list as the saved set (a new set object, as SharedPreferences requires) and pushes it. */
    private void savePlates() {
        // The set drops duplicates made by an edit. For example, [ABC, XYZ] with XYZ edited to ABC
        // becomes the list [ABC, ABC], which saves as {ABC], and the reload then shows a single
        // row.
        Set<String> set = new LinkedHashSet<>(plates);
        prefs.edit().putStringSet(PREF_SAVED_VEHICLES, set).apply();
        // The push happens after the local write is queued. The reload re-sorts the list, rebinds
        // the rows and updates the empty-state view.
        SyncRepository.pushDeviceSettings(this);
        loadPlates();
    }

    /** Position -1 adds a plate; any other position edits that plate. */
    private void showEditDialog(int position) {
        DialogVehicleEditBinding dialogBinding = DialogVehicleEditBinding.inflate(getLayoutInflater());
        // When editing, the field starts with the current plate so the user changes it rather than
        // retyping it.
        if (position >= 0) dialogBinding.editVehiclePlate.setText(plates.get(position));

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(position >= 0 ? "Επεξεργασία οχήματος" : "Νέο όχημα")
                .setView(dialogBinding.getRoot())
                .setPositiveButton("Αποθήκευση", null)
                .setNegativeButton("Άκυρο", null)
                .create();
        // The positive button gets its own listener once the dialog is shown. The default handling
        // would close the dialog on any click, but this way an empty entry keeps it open with an
        // error.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            CharSequence text = dialogBinding.editVehiclePlate.getText();
            // A null text counts as empty. Trimming means an entry of only spaces is rejected, and
            // stored plates have no surrounding blanks.
            String plate = text != null ? text.toString().trim() : "";
            if (plate.isEmpty()) {
                dialogBinding.layoutVehiclePlate.setError("Συμπληρώστε την πινακίδα");
                return;
            }
            if (position >= 0) {
                // The plate is replaced at its position in the sorted list. savePlates then
                // re-sorts, so the edited plate may move.
                plates.set(position, plate);
            } else {
                plates.add(plate);
            }
            savePlates();
            dialog.dismiss();
        }));
        dialog.show();
    }

    private void confirmDelete(int position) {
        // The plate is captured now so the confirmation removes the plate that was named, even if
        // positions shift while the dialog is open.
        String plate = plates.get(position);
        new MaterialAlertDialogBuilder(this)
                .setTitle("Διαγραφή οχήματος")
                .setMessage("Να διαγραφεί το όχημα " + plate + ";")
                .setPositiveButton("Διαγραφή", (d, w) -> {
                    // Removal is by value, not by index, and the loaded list holds each plate
                    // once.
                    plates.remove(plate);
                    savePlates();
                })
                .setNegativeButton("Άκυρο", null)
                .show();
    }

    private class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemVehicleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.binding.tvVehiclePlate.setText(plates.get(position));
            holder.binding.getRoot().setOnClickListener(v -> {
                // The position is read at click time, not at bind time, because rows can shift
                // after binding. NO_POSITION during a layout change is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) showEditDialog(pos);
            });
            holder.binding.btnDelete.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) confirmDelete(pos);
            });
        }

        @Override
        public int getItemCount() {
            return plates.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ItemVehicleBinding binding;

            ViewHolder(ItemVehicleBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
