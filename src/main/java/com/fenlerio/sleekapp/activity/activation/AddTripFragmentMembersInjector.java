/*
 * Dagger members injector for AddTripFragment. It runs the BaseFragment injector first, then fills
 * tripPresenter and sosPresenter with one get() call on each provider per injection.
 */
package com.fenlerio.sleekapp.activity.activation;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.TripPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddTripFragmentMembersInjector implements MembersInjector<AddTripFragment> {

    private final MembersInjector<BaseFragment> baseInjector;
    private final Provider<TripPresenter> tripPresenterProvider;
    private final Provider<SosActivationPresenter> sosPresenterProvider;

    public AddTripFragmentMembersInjector(MembersInjector<BaseFragment> baseInjector, Provider<TripPresenter> tripPresenterProvider, Provider<SosActivationPresenter> sosPresenterProvider) {

        // These asserts run only when assertions are enabled; otherwise the arguments are stored
        // unchecked.
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert tripPresenterProvider != null;
        this.tripPresenterProvider = tripPresenterProvider;
        assert sosPresenterProvider != null;
        this.sosPresenterProvider = sosPresenterProvider;
    }

    public static MembersInjector<AddTripFragment> create(MembersInjector<BaseFragment> baseInjector, Provider<TripPresenter> tripPresenterProvider, Provider<SosActivationPresenter> sosPresenterProvider) {

        return new AddTripFragmentMembersInjector(baseInjector, tripPresenterProvider, sosPresenterProvider);
    }

    @Override
    public void injectMembers(AddTripFragment instance) {

        // A null instance throws before anything is injected. The two presenter fields are
        // package-private, which lets this class in the same package assign them directly.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            this.baseInjector.injectMembers(instance);
            instance.tripPresenter = this.tripPresenterProvider.get();
            instance.sosPresenter = this.sosPresenterProvider.get();
        }
    }
}
