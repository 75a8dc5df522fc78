/*
 * Gives typed access to the views of the activity_department_list layout. inflate builds the view
 * tree and passes its root to bind. bind looks up each required child by ID and either returns an
 * instance holding all of them or throws a NullPointerException that names the first ID it could
 * not find. Every field is final and is set once in the private constructor, which only bind
 * calls, so an instance never exists with a view absent.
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

/**
 * Δέσιμο Προβολής για το activity_department_list.xml.
 */
public final class ActivityDepartmentListBinding implements ViewBinding {
    /**
     * Root of the inflated tree, returned by getRoot. bind casts it to ConstraintLayout, so a
     * layout whose root is another type fails there with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarContainer;
    @NonNull
    public final ExtendedFloatingActionButton fabAddDepartment;
    @NonNull
    public final RecyclerView recyclerViewDepartments;
    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityDepartmentListBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout appBarContainer,
            @NonNull ExtendedFloatingActionButton fabAddDepartment,
            @NonNull RecyclerView recyclerViewDepartments,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appBarContainer = appBarContainer;
        this.fabAddDepartment = fabAddDepartment;
        this.recyclerViewDepartments = recyclerViewDepartments;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDepartmentListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached to
        // anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDepartmentListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is still passed so the root's layout params are generated for that container.
        // Attaching is always false here and is done separately by addView, so a non-null parent
        // is required whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_department_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDepartmentListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // id is set before each lookup so that after a break it still holds the ID that was
            // missing. Lookups run in field order, and only the first absent view is reported.
            id = R.id.app_bar_container;
            AppBarLayout appBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (appBarContainer == null) {
                break missingId;
            }
            id = R.id.fab_add_department;
            ExtendedFloatingActionButton fabAddDepartment = ViewBindings.findChildViewById(rootView, id);
            if (fabAddDepartment == null) {
                break missingId;
            }
            id = R.id.recycler_view_departments;
            RecyclerView recyclerViewDepartments = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewDepartments == null) {
                break missingId;
            }
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            return new ActivityDepartmentListBinding((ConstraintLayout) rootView,
                    appBarContainer, fabAddDepartment, recyclerViewDepartments, toolbar);
        }
        // Reached only through a break. getResourceName turns the integer ID into its resource
        // name, so a layout without the toolbar gives a message ending in id/toolbar.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
