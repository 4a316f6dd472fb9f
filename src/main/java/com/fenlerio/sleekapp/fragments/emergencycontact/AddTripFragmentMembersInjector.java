/*
 * Fills AddTripFragment's injectable fields. It runs BaseFragment's injector first and then sets
 * both presenters from their providers. Instances come from create, usually called by the
 * dependency graph.
 */
package com.fenlerio.sleekapp.fragments.emergencycontact;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.activity.activation.SosActivationPresenter;
import com.fenlerio.sleekapp.presenter.TripsPresenter;
import javax.inject.Provider;

public final class AddTripFragmentMembersInjector implements MembersInjector<AddTripFragment> {
    private final MembersInjector<BaseFragment> parentMembersInjector;
    private final Provider<SosActivationPresenter> activationPresenterProvider;
    private final Provider<TripsPresenter> tripPresenterProvider;

    public AddTripFragmentMembersInjector(
            MembersInjector<BaseFragment> parentMembersInjector,
            Provider<SosActivationPresenter> activationPresenterProvider,
            Provider<TripsPresenter> tripPresenterProvider) {
        // These asserts run only when the JVM has assertions enabled, so a null argument is
        // otherwise caught only later, on first use.
        assert parentMembersInjector != null;
        this.parentMembersInjector = parentMembersInjector;
        assert activationPresenterProvider != null;
        this.activationPresenterProvider = activationPresenterProvider;
        assert tripPresenterProvider != null;
        this.tripPresenterProvider = tripPresenterProvider;
    }

    @Override
    public void injectMembers(AddTripFragment instance) {
        // A null fragment is rejected before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class fields are injected first, so BaseFragment's members are ready before the
        // presenters are assigned.
        this.parentMembersInjector.injectMembers(instance);
        // get() is called once per injection; whether it returns a shared or a new presenter
        // depends on the provider's scope.
        instance.activationPresenter = activationPresenterProvider.get();
        instance.tripPresenter = tripPresenterProvider.get();
    }

    /**
     * Static factory that wraps the constructor with the same three arguments.
     */
    public static MembersInjector<AddTripFragment> create(
            MembersInjector<BaseFragment> parentMembersInjector,
            Provider<SosActivationPresenter> activationPresenterProvider,
            Provider<TripsPresenter> tripPresenterProvider) {
        return new AddTripFragmentMembersInjector(
                parentMembersInjector, activationPresenterProvider, tripPresenterProvider);
    }
}
