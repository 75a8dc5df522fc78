/*
 * Shows document types grouped against the registry's templates, with a toolbar toggle that
 * includes inactive ones. The list is reloaded in onResume, so it is filled on first show and
 * again on each return from the wizard. Tapping a series, an add-series button or the FAB opens
 * DocumentTypeWizardActivity with an id, a template key or no extra.
 */
package com.lanmerix.easycash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.GroupedDocumentTypeAdapter;
import com.lanmerix.easycash.databinding.ActivityDocumentTypeListBinding;
import com.lanmerix.easycash.logic.document.template.DocumentTypeTemplateRegistry;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.persistence.AppDatabase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentTypeListActivity extends ThemeAwareActivity {

    private AppDatabase db;
    private ActivityDocumentTypeListBinding binding;
    private GroupedDocumentTypeAdapter adapter;
    /**
     * Chooses which DAO query runs and is passed to the adapter; it changes only through the menu
     * toggle.
     */
    private boolean showInactive = false;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDocumentTypeListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        db = AppDatabase.getDatabase(getApplicationContext());

        binding.toolbar.setNavigationOnClickListener(v -> finish());
        binding.toolbar.setTitle(getString(R.string.title_document_types));

        binding.toolbar.inflateMenu(R.menu.menu_document_type_list);
        
        // Initialize icon
        MenuItem showInactiveItem = binding.toolbar.getMenu().findItem(R.id.action_show_inactive);
        // Brings the icon and title in line with the starting false value before any click.
        updateShowInactiveIcon(showInactiveItem);

        binding.toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_show_inactive) {
                // The new state is the inverse of the item's checked flag; updateShowInactiveIcon
                // sets the flag again, so flag and field stay in step.
                showInactive = !item.isChecked();
                item.setChecked(showInactive);
                updateShowInactiveIcon(item);
                loadDocumentTypes();
                return true;
            }
            return false;
        });

        setupRecyclerView();
        setupFab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also performs the initial load, since onResume follows onCreate.
        loadDocumentTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private void updateShowInactiveIcon(MenuItem item) {
        if (item == null) return;
        item.setIcon(showInactive ? R.drawable.ic_visibility_on : R.drawable.ic_visibility_off);
        item.setChecked(showInactive);
        item.setTitle(getString(showInactive ? R.string.label_show_inactive_on : R.string.label_show_inactive_off));
    }

    private void setupRecyclerView() {
        adapter = new GroupedDocumentTypeAdapter(this);
        binding.recyclerViewDocumentTypes.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerViewDocumentTypes.setAdapter(adapter);
        
        // Handle FAB shrink/extend on scroll
        binding.recyclerViewDocumentTypes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) shrinks the FAB, scrolling up extends it, and dy == 0
                // leaves it as is.
                if (dy > 0) {
                    binding.fabAddDocumentType.shrink();
                } else if (dy < 0) {
                    binding.fabAddDocumentType.extend();
                }
            }
        });

        // Click event for existing series -> open Wizard in edit mode
        adapter.setOnSeriesClickListener(documentType -> {
            Intent intent = new Intent(this, DocumentTypeWizardActivity.class);
            // Uses the same extra key that DocumentTypeEditActivity reads for edit mode.
            intent.putExtra("document_type_id", documentType.id);
            startActivity(intent);
        });
        
        // Click event for add-series buttons -> open Wizard in add mode for the template
        adapter.setOnAddSeriesClickListener(templateKey -> {
            Intent intent = new Intent(this, DocumentTypeWizardActivity.class);
            intent.putExtra("template_key", templateKey);
            startActivity(intent);
        });
    }

    private void setupFab() {
        binding.fabAddDocumentType.setOnClickListener(v -> {
            Intent intent = new Intent(this, DocumentTypeWizardActivity.class);
            startActivity(intent);
        });
    }

    private void loadDocumentTypes() {
        final boolean inactive = showInactive;
        executor.execute(() -> {
            // showInactive is read when the load is requested: true uses getAllList, false uses getAll.
            List<DocumentType> list = inactive ? 
                db.documentTypeDao().getAllList() : 
                db.documentTypeDao().getAll();
                
            runOnUiThread(() -> {
                // The adapter gets every template along with the rows, so it can build groups,
                // including those with no series.
                adapter.setData(DocumentTypeTemplateRegistry.getAll(), list, inactive);
            });
        });
    }
}
