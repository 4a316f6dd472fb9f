/*
 * Dagger factory singleton that hands out a new IncidentAlertPresenter on each get(), keeping no
 * shared presenter.
 */
package com.fenlerio.sleekapp.fragments.filter;

import dagger.internal.Factory;

public enum IncidentAlertPresenterFactory implements Factory<IncidentAlertPresenter> {
    INSTANCE;

    public static Factory<IncidentAlertPresenter> create() {
        return INSTANCE;
    }

    @Override
    public IncidentAlertPresenter get() {
        return new IncidentAlertPresenter();
    }
}
