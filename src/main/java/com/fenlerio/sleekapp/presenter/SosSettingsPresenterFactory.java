/*
 * Enum singleton Provider whose get builds a fresh SosSettingsPresenter each call, so every caller
 * gets its own.
 */
package com.fenlerio.sleekapp.presenter;

import javax.inject.Provider;

public enum SosSettingsPresenterFactory implements Provider<SosSettingsPresenter> {
    INSTANCE;

    public static javax.inject.Provider<SosSettingsPresenter> create() {
        return INSTANCE;
    }

    @Override
    public SosSettingsPresenter get() {
        return new SosSettingsPresenter();
    }
}
