/*
 * Dagger factory held as a single enum instance; each get call creates a new EmergencyEventsLoader
 * with no view set.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import dagger.internal.Factory;

public enum EmergencyEventsLoaderFactory implements Factory<EmergencyEventsLoader> {
    INSTANCE;

    public static Factory<EmergencyEventsLoader> create() {
        return INSTANCE;
    }

    @Override
    public EmergencyEventsLoader get() {
        return new EmergencyEventsLoader();
    }
}
