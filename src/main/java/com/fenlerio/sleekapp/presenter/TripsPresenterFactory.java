/*
 * Enum singleton: create hands out INSTANCE, whose get makes a new TripsPresenter each time.
 */
package com.fenlerio.sleekapp.presenter;

import dagger.internal.Factory;

public enum TripsPresenterFactory implements Factory<TripsPresenter> {
    INSTANCE;

    public static Factory<TripsPresenter> create() {
        return INSTANCE;
    }

    @Override
    public TripsPresenter get() {
        return new TripsPresenter();
    }
}
