/*
 * Enum singleton Provider whose get returns a new EmergencyContactPresenter on every call, so
 * callers never share one.
 */
package com.fenlerio.sleekapp.presenter;

import javax.inject.Provider;

public enum EmergencyContactPresenterFactory implements Provider<EmergencyContactPresenter> {
    INSTANCE;

    public static javax.inject.Provider<EmergencyContactPresenter> create() {
        return INSTANCE;
    }

    @Override
    public EmergencyContactPresenter get() {
        return new EmergencyContactPresenter();
    }
}
