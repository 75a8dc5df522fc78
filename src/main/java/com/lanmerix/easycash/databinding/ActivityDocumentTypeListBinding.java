/*
 * Maps the activity_document_type_list layout onto typed fields: an app bar with a toolbar, a
 * list, and an add button. inflate creates the tree and always delegates to bind. bind resolves
 * each child by ID and returns a complete instance or throws for the first missing one, so the
 * public fields are never null.
 */
package com.lanmerix.easycash.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmerix.easycash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ActivityDocumentTypeListBinding implements ViewBinding {
    /**
     * Root of the tree; bind assumes it is a ConstraintLayout, and any other root type causes a
     * ClassCastException in the cast.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarContainer;
    @NonNull
    public final ExtendedFloatingActionButton fabAddDocumentType;
    @NonNull
    public final RecyclerView recyclerViewDocumentTypes;
    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityDocumentTypeListBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appBarContainer,
            @NonNull ExtendedFloatingActionButton fabAddDocumentType,
            @NonNull RecyclerView recyclerViewDocumentTypes,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBarContainer = appBarContainer;
        this.fabAddDocumentType = fabAddDocumentType;
        this.recyclerViewDocumentTypes = recyclerViewDocumentTypes;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDocumentTypeListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, leaving the root detached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDocumentTypeListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // attachToRoot stays false, so the parent is used only to build the layout params. The
        // explicit addView does the attaching, which makes a null parent with attachToParent true
        // fail there.
        View root = inflater.inflate(R.layout.activity_document_type_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDocumentTypeListBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this block skips the return and jumps to the throw. id always holds the
        // ID of the lookup that just failed, and lookups stop at the first missing view.
        missingId: {
            id = R.id.app_bar_container;
            AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (appBarContainer == null) {
                break missingId;
            }
            id = R.id.fab_add_document_type;
            ExtendedFloatingActionButton fabAddDocumentType = ViewBindings.findChildViewById(rootView, id);
            if (fabAddDocumentType == null) {
                break missingId;
            }
            id = R.id.recycler_view_document_types;
            RecyclerView recyclerViewDocumentTypes = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewDocumentTypes == null) {
                break missingId;
            }
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Only reached when all four lookups found a view, so every argument here is non-null.
            return new ActivityDocumentTypeListBinding((ConstraintLayout) rootView, appBarContainer,
                    fabAddDocumentType, recyclerViewDocumentTypes, toolbar);
        }
        // getResourceName converts the numeric ID into a readable resource name, for example one
        // ending in id/recycler_view_document_types when the list is absent from the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
