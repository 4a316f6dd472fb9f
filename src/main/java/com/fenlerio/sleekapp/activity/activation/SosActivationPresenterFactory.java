/*
 * Dagger factory held as a single enum instance; each get() builds a new SosActivationPresenter,
 * so injected instances are never shared.
 */
package com.fenlerio.sleekapp.activity.activation;

import dagger.internal.Factory;

public enum SosActivationPresenterFactory implements Factory<SosActivationPresenter> {

    INSTANCE;

    public static Factory<SosActivationPresenter> create() {

        return INSTANCE;
    }

    @Override
    public SosActivationPresenter get() {

        return new SosActivationPresenter();
    }
}
