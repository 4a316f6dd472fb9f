package com.fenlerio.sleekapp.presenter;

/**
 * Stateless singleton; each get() call builds a new TripPresenter.
 */
public enum WiFiSubscriptionPresenterFactory implements a.a.a_2<TripPresenter> {

    INSTANCE;

    public static a.a.a_2<TripPresenter> create() {
        return INSTANCE;
    }

    @Override
    public TripPresenter get() {
        return new TripPresenter();
    }
}
