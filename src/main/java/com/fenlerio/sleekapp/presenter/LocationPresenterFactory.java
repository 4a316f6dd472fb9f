/*
 * Enum singleton: create returns INSTANCE, and get builds a new LocationPresenter on every call.
 */
package com.fenlerio.sleekapp.presenter;

import dagger.internal.Factory;

public enum LocationPresenterFactory implements Factory<LocationPresenter> {
    INSTANCE;

    public static Factory<LocationPresenter> create() {
        return INSTANCE;
    }

    @Override
    public LocationPresenter get() {
        return new LocationPresenter();
    }
}
