/*
 * Enum singleton factory: create returns INSTANCE, and get builds a new EmergencyContactsPresenter
 * on every call, so callers never share one.
 */
package com.fenlerio.sleekapp.presenter;

import dagger.internal.Factory;

public enum EmergencyContactsPresenterFactory implements Factory<EmergencyContactsPresenter> {
    INSTANCE;

    public static Factory<EmergencyContactsPresenter> create() {
        return INSTANCE;
    }

    @Override
    public EmergencyContactsPresenter get() {
        return new EmergencyContactsPresenter();
    }
}
