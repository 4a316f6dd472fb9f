/*
 * Dagger members injector for TripsListFragment. injectMembers runs the BaseFragment injector on
 * the instance, then sets tripsPresenter and tripManager from their two providers, in that order.
 * The static create method builds the injector from the same three arguments.
 */
package com.fenlerio.sleekapp.activity.activation;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.TripPresenter;
import com.fenlerio.sleekapp.presenter.TripsPresenter;
import javax.inject.Provider;

public final class TripsListFragment_MembersInjector implements MembersInjector<TripsListFragment> {
  private final MembersInjector<BaseFragment> parentInjector;

  private final Provider<TripsPresenter> tripsPresenterProvider;

  private final Provider<TripPresenter> tripManagerProvider;

  public TripsListFragment_MembersInjector(
      MembersInjector<BaseFragment> parentInjector,
      Provider<TripsPresenter> tripsPresenterProvider,
      Provider<TripPresenter> tripManagerProvider) {
    // The null checks on the constructor arguments only take effect when Java assertions are
    // enabled.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert tripsPresenterProvider != null;
    this.tripsPresenterProvider = tripsPresenterProvider;
    assert tripManagerProvider != null;
    this.tripManagerProvider = tripManagerProvider;
  }

  @Override
  public void injectMembers(TripsListFragment instance) {
    // A null instance throws before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members are filled before this class's own two fields.
    parentInjector.injectMembers(instance);
    instance.tripsPresenter = tripsPresenterProvider.get();
    instance.tripManager = tripManagerProvider.get();
  }

  public static MembersInjector<TripsListFragment> create(
      MembersInjector<BaseFragment> parentInjector,
      Provider<TripsPresenter> tripsPresenterProvider,
      Provider<TripPresenter> tripManagerProvider) {
    return new TripsListFragment_MembersInjector(
        parentInjector, tripsPresenterProvider, tripManagerProvider);
  }
}
