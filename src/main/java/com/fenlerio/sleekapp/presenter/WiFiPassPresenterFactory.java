package com.fenlerio.sleekapp.presenter;

/**
 * Stateless singleton in the same package because the presenter constructor is package-private.
 */
public enum WiFiPassPresenterFactory implements a.a.a_2<WiFiSubscriptionPresenter> {

    INSTANCE;

    public static a.a.a_2<WiFiSubscriptionPresenter> create() {
        return INSTANCE;
    }

    @Override
    public WiFiSubscriptionPresenter get() {
        return new WiFiSubscriptionPresenter();
    }
}
