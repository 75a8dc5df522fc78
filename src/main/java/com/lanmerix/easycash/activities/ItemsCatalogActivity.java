/*
 * Lets the user pick an active item from a two-column grid, narrowed by group tabs or by a search
 * query. loadItems reads the items on a background thread and builds three views of them on the UI
 * thread: allItems, groupedItems keyed by group tag ("ALL", "" for no group, or the group name),
 * and groupLabels for the tab texts. Tabs turn their label back into a tag to pick a list. The
 * search ignores the tab and filters all items by name or barcode, and a scanned barcode is fed in
 * as the query. Tapping an item returns its id and closes the screen.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.CatalogItemAdapter;
import com.lanmerix.easycash.databinding.ActivityItemsCatalogBinding;
import com.lanmerix.easycash.models.Department;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ItemsCatalogActivity extends ThemeAwareActivity {

    private ActivityItemsCatalogBinding binding;
    private CatalogItemAdapter adapter;
    private AppDatabase db;
    private List<Department> allItems = new ArrayList<>();
    private List<String> groupLabels = new ArrayList<>();
    private Map<String, List<Department>> groupedItems = new HashMap<>();
    /**
     * The tag of the current tab, used to restore that tab's list when the search text is cleared.
     */
    private String selectedGroup = "ALL";

    private ActivityResultLauncher<Intent> barcodeScannerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityItemsCatalogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Keeps the keyboard from opening on entry even though the search view is expanded.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        db = AppDatabase.getDatabase(this);
        setupToolbar();
        setupSearchView();
        setupRecyclerView();
        setupBarcodeScannerLauncher();

        loadItems();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.toolbar.setTitle(R.string.title_item_catalog);
    }

    // Scanned barcode is put into the search view
    private void setupBarcodeScannerLauncher() {
        // Registered in onCreate so the launcher exists before the activity starts. Setting the
        // query also triggers onQueryTextChange, so the scanned value immediately filters the
        // grid.
        barcodeScannerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        String barcodeValue = result.getData().getStringExtra("barcode_value");
                        if (barcodeValue != null && !barcodeValue.isEmpty()) {
                            binding.searchView.setQuery(barcodeValue, true);
                        }
                    }
                });
    }

    private void setupSearchView() {
        SearchView searchView = binding.searchView;
        searchView.setQueryHint(getString(R.string.hint_search_items));
        // Keeps the search field expanded at all times; clearFocus here and again after layout
        // (posted below) stops it from taking focus and raising the keyboard.
        searchView.setIconified(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false on submit leaves the default handling in place, because filtering
            // already happens on every change.
            @Override public boolean onQueryTextSubmit(String query) { return false; }
            @Override public boolean onQueryTextChange(String query) {
                filterItems(query);
                return true;
            }
        });

        // Remove default close button
        ImageView searchCloseBtn = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (searchCloseBtn != null) {
            ViewGroup parent = (ViewGroup) searchCloseBtn.getParent();
            if (parent != null) {
                parent.removeView(searchCloseBtn);
            }
        }

        // Add barcode scanner button
        ImageView barcodeBtn = new ImageView(this);
        barcodeBtn.setImageResource(R.drawable.ic_barcode);
        barcodeBtn.setContentDescription(getString(R.string.barcode_scanner_hint));
        // Padding is given in raw pixels, not dp.
        barcodeBtn.setPadding(16, 16, 16, 16);
        barcodeBtn.setOnClickListener(v -> {
            android.content.Intent intent = new android.content.Intent(this, com.lanmerix.easycash.activities.BarcodeScannerActivity.class);
            barcodeScannerLauncher.launch(intent);
        });

        ViewGroup searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (searchPlate instanceof ViewGroup) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            searchPlate.addView(barcodeBtn, params);
        }

        searchView.post(() -> searchView.clearFocus());
    }


    private void setupRecyclerView() {
        binding.rvItems.setLayoutManager(new GridLayoutManager(this, 2));
        // Choosing an item returns its id under "selected_department_id" and ends the screen.
        adapter = new CatalogItemAdapter(new ArrayList<>(), department -> {
            Intent result = new Intent();
            result.putExtra("selected_department_id", department.getId());
            setResult(RESULT_OK, result);
            finish();
        });
        binding.rvItems.setAdapter(adapter);
    }

    private void loadItems() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<Department> items = db.departmentDao().getAllActiveItems();
            db.departmentDao().getAllGroups();

            runOnUiThread(() -> {
                // allItems is refilled in place rather than replaced, because filterItems and
                // showItemsForGroup read this same list.
                allItems.clear();
                allItems.addAll(items);

                groupedItems.clear();
                groupLabels.clear();
                groupLabels.add(getString(R.string.label_all_items));
                groupedItems.put("ALL", new ArrayList<>(allItems));

                for (Department item : items) {
                    // The tab label and the map key differ for ungrouped items: the label is the
                    // localized "no group" text, while the key is "". getGroupTagFromLabel maps
                    // the label back to that key.
                    String group = item.getGroup() == null || item.getGroup().isEmpty() ? getString(R.string.label_no_group) : item.getGroup();
                    // Items without a group are stored under the empty tag
                    String groupTag = item.getGroup() == null || item.getGroup().isEmpty() ? "" : item.getGroup();
                    groupedItems.computeIfAbsent(groupTag, k -> new ArrayList<>()).add(item);

                    // The contains check keeps one tab per group even when many items share it.
                    if (!groupLabels.contains(group)) {
                        groupLabels.add(group);
                    }
                }

                // Sort group labels alphabetically, keeping "All Items" at the top
                Collections.sort(groupLabels.subList(1, groupLabels.size()));

                setupTabs();
                showItemsForGroup("ALL");
            });
        });
        executor.shutdown();
    }

    private void setupTabs() {
        // Tabs are rebuilt from groupLabels, and the "all items" tab is added first and selected.
        // Its label is skipped inside the loop so it does not appear twice.
        binding.tabLayoutGroups.removeAllTabs();
        binding.tabLayoutGroups.addTab(binding.tabLayoutGroups.newTab().setText(getString(R.string.label_all_items)), true);
        for (String group : groupLabels) {
            if (!group.equals(getString(R.string.label_all_items))) {
                binding.tabLayoutGroups.addTab(binding.tabLayoutGroups.newTab().setText(group));
            }
        }

        binding.tabLayoutGroups.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String groupTag = getGroupTagFromLabel(tab.getText().toString());
                selectedGroup = groupTag;
                showItemsForGroup(groupTag);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * The inverse of the label building in loadItems. A group whose name equals either label
     * string is also mapped to the special tag.
     */
    private String getGroupTagFromLabel(String label) {
        if (label.equals(getString(R.string.label_all_items))) return "ALL";
        if (label.equals(getString(R.string.label_no_group))) return "";
        return label;
    }

    /**
     * Converts a tag back to a tab label: "ALL" and empty tags get the localized strings, and
     * other tags are used as they are.
     */
    private String getLabelFromGroupTag(String tag) {
        if (tag.equals("ALL")) return getString(R.string.label_all_items);
        if (tag == null || tag.isEmpty()) return getString(R.string.label_no_group);
        return tag;
    }

    private void showItemsForGroup(String groupTag) {
        List<Department> itemsToShow;
        if (groupTag.equals("ALL")) {
            itemsToShow = new ArrayList<>(allItems);
        } else {
            // A tag with no entry yields an empty list, which shows the empty-state layout instead
            // of the grid.
            itemsToShow = groupedItems.getOrDefault(groupTag, new ArrayList<>());
        }

        if (adapter != null) adapter.updateItems(itemsToShow);
        if (binding != null) {
            binding.layoutEmpty.setVisibility(itemsToShow.isEmpty() ? View.VISIBLE : View.GONE);
            binding.rvItems.setVisibility(itemsToShow.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void filterItems(String query) {
        // An empty query restores the list of the current tab rather than all items.
        if (TextUtils.isEmpty(query)) {
            showItemsForGroup(selectedGroup);
            return;
        }

        // Filter all items, not just the selected group
        String lowerQuery = query.toLowerCase().trim();
        List<Department> filteredList = allItems.stream()
                .filter(d -> d.getName().toLowerCase().contains(lowerQuery) ||
                        (d.getBarcode() != null && d.getBarcode().toLowerCase().contains(lowerQuery)))
                .collect(Collectors.toList());

        if (adapter != null) adapter.updateItems(filteredList);
        if (binding != null) {
            binding.layoutEmpty.setVisibility(filteredList.isEmpty() ? View.VISIBLE : View.GONE);
            binding.rvItems.setVisibility(filteredList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as Back.
        onBackPressed();
        return true;
    }
}
