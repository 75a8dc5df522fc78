/*
 * Presents a full-screen, bottom-anchored dialog from which the user picks a document type. Rows
 * are read on a worker thread, RECEIPT_PAYMENT is dropped, and the rest are sorted by group index
 * and then by compareAadeCode before going to the adapter. A tap forwards the type to the listener
 * and dismisses the dialog. Because onDestroyView nulls the binding, the load callback checks both
 * the activity and the binding before touching views.
 */
package com.lanmerix.easycash.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.adapters.DocumentTypeSelectionAdapter;
import com.lanmerix.easycash.databinding.DialogDocumentTypeSelectionBinding;
import com.lanmerix.easycash.models.DocumentType;
import com.lanmerix.easycash.models.DocumentTypeGroups;
import com.lanmerix.easycash.persistence.AppDatabase;
import com.lanmerix.easycash.viewmodels.SaleViewModel;
import com.lanmerix.easycash.viewmodels.ViewModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DocumentTypeSelectionDialogFragment extends DialogFragment {

    private DialogDocumentTypeSelectionBinding binding;
    private DocumentTypeSelectionAdapter adapter;
    private AppDatabase db;
    private SaleViewModel saleViewModel;
    /**
     * Held only in this field; when it is null a tap still dismisses the dialog without reporting
     * anything.
     */
    private OnDocumentTypeSelectedListener listener;

    public interface OnDocumentTypeSelectedListener {
        void onDocumentTypeSelected(DocumentType documentType);
    }

    public void setOnDocumentTypeSelectedListener(OnDocumentTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set in onCreate, before the dialog is built, for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // false keeps the root unattached, as a fragment view must be; the fragment attaches it
        // itself.
        binding = DialogDocumentTypeSelectionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = AppDatabase.getDatabase(requireContext());

        ViewModelFactory factory = new ViewModelFactory(requireActivity().getApplication());
        // Scoped to the activity, so this is the activity's shared SaleViewModel instance.
        saleViewModel = new ViewModelProvider(requireActivity(), new ViewModelFactory(requireActivity().getApplication())).get(SaleViewModel.class);

        setupToolbar();
        setupRecyclerView();
        loadDocumentTypes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full screen, anchored at the bottom, with a transparent background
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Applied in onStart because the dialog window exists only by then.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            
            // Resize the content when the soft keyboard is shown
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private void setupToolbar() {
        binding.toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    private void setupRecyclerView() {
        // The listener runs before dismiss, so the caller receives the type while the dialog is
        // still attached.
        adapter = new DocumentTypeSelectionAdapter(requireContext(), documentType -> {
            if (listener != null) {
                listener.onDocumentTypeSelected(documentType);
            }
            dismiss();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        binding.rvDocumentTypes.setLayoutManager(layoutManager);
        binding.rvDocumentTypes.setAdapter(adapter);
        // The list does not join nested scrolling with an enclosing scroll parent.
        binding.rvDocumentTypes.setNestedScrollingEnabled(false);
    }

    private void loadDocumentTypes() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<DocumentType> allDocTypes = db.documentTypeDao().getAll();

            // The dialog may have been dismissed while loading
            FragmentActivity activity = getActivity();
            // getActivity returns null once the fragment is detached, so the result is dropped.
            if (activity == null) return;
            
            activity.runOnUiThread(() -> {
                // A null binding means the view was destroyed between the load and this callback.
                if (binding == null) return;
                if (allDocTypes != null && !allDocTypes.isEmpty()) {
                    // Filter out receipt/payment documents
                    List<DocumentType> availableDocTypes = new ArrayList<>();
                    for (DocumentType dt : allDocTypes) {
                        // Constant-first equals also copes with a null code.
                        if (!"RECEIPT_PAYMENT".equals(dt.code)) {
                            availableDocTypes.add(dt);
                        }
                    }
                    
                    if (!availableDocTypes.isEmpty()) {
                        // Sorts by ascending group index and then by code within a group; for
                        // example, groups 2 and 5 give -3, which puts dt1 first.
                        Collections.sort(availableDocTypes, (dt1, dt2) -> {
                            DocumentTypeGroups.GroupInfo g1 = DocumentTypeGroups.get(dt1.code);
                            DocumentTypeGroups.GroupInfo g2 = DocumentTypeGroups.get(dt2.code);
                            if (g1.groupIndex != g2.groupIndex) return g1.groupIndex - g2.groupIndex;
                            return DocumentTypeGroups.compareAadeCode(dt1.code, dt2.code);
                        });
                        adapter.setDocumentTypes(availableDocTypes);
                        binding.rvDocumentTypes.setVisibility(View.VISIBLE);
                        binding.tvEmpty.setVisibility(View.GONE);
                    } else {
                        // The empty message shows both when every row was filtered out and when
                        // the database returned nothing.
                        binding.rvDocumentTypes.setVisibility(View.GONE);
                        binding.tvEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    binding.rvDocumentTypes.setVisibility(View.GONE);
                    binding.tvEmpty.setVisibility(View.VISIBLE);
                }
            });
        });
        executor.shutdown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the destroyed view hierarchy is not retained; the load callback tests for
        // this null.
        binding = null;
    }
}
