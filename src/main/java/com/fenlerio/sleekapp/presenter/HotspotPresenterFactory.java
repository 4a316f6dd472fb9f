/*
 * Enum singleton: create returns INSTANCE, and get returns a fresh HotspotPresenter each call.
 */
package com.fenlerio.sleekapp.presenter;

import dagger.internal.Factory;

public enum HotspotPresenterFactory implements Factory<HotspotPresenter> {
    INSTANCE;

    public static Factory<HotspotPresenter> create() {
        return INSTANCE;
    }

    @Override
    public HotspotPresenter get() {
        return new HotspotPresenter();
    }
}
