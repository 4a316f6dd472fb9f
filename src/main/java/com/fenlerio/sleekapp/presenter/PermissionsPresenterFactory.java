package com.fenlerio.sleekapp.presenter;

import dagger.internal.Factory;

/**
 * Enum singleton factory. get() builds a new presenter on every call.
 */
public enum PermissionsPresenterFactory implements Factory<PermissionsPresenter> {
    INSTANCE;

    public static Factory<PermissionsPresenter> create() {
        return INSTANCE;
    }

    @Override
    public PermissionsPresenter get() {
        return new PermissionsPresenter();
    }
}
