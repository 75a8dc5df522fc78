/*
 * Builds the app's view models that take the Application (SaleViewModel).
 */
package com.lanmerix.easycash.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Gives each SaleViewModel request a new instance built with the stored Application; the Activity
 * or Fragment that asks keeps it per owner.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // A subtype of SaleViewModel fails this check and throws, because only a supertype is
        // assignable from it.
        if (modelClass.isAssignableFrom(SaleViewModel.class)) {
            return (T) new SaleViewModel(application);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
