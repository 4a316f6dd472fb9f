/*
 * Enum singleton Provider whose get returns a new EmergencyStatusPresenter on every call, so no
 * presenter is shared.
 */
package com.fenlerio.sleekapp.presenter;

import javax.inject.Provider;

public enum EmergencyStatusPresenterFactory implements Provider<EmergencyStatusPresenter> {
    INSTANCE;

    public static javax.inject.Provider<EmergencyStatusPresenter> create() {
        return INSTANCE;
    }

    @Override
    public EmergencyStatusPresenter get() {
        return new EmergencyStatusPresenter();
    }
}
