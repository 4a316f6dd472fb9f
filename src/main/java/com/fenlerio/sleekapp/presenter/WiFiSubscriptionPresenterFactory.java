/*
 * An enum singleton that Dagger uses to supply presenters; each get call returns a new presenter
 * that has no view yet.
 */
package com.fenlerio.sleekapp.presenter;

public enum WiFiSubscriptionPresenterFactory implements dagger.internal.Factory<WiFiSubscriptionPresenter> {

    INSTANCE;

    public static dagger.internal.Factory<WiFiSubscriptionPresenter> create() {
        return INSTANCE;
    }

    @Override
    public WiFiSubscriptionPresenter get() {
        return new WiFiSubscriptionPresenter();
    }
}
