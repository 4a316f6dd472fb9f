/*
 * Supplies TripPresenter instances to the dependency graph; create always hands back the one enum
 * constant.
 */
package com.fenlerio.sleekapp.presenter;

/**
 * Stateless singleton; each get() call builds a new TripPresenter.
 */
public enum TripPresenterFactory implements dagger.internal.Factory<TripPresenter> {

    INSTANCE;

    public static dagger.internal.Factory<TripPresenter> create() {
        return INSTANCE;
    }

    @Override
    public TripPresenter get() {
        return new TripPresenter();
    }
}
