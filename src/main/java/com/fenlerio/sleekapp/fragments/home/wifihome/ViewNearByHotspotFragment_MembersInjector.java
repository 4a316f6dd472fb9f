/*
 * Dagger members injector for ViewNearByHotspotFragment: it first runs the BaseFragment injector
 * and then assigns a LocationPresenter and a PermissionsPresenter to the fragment's fields. The
 * providers are held for reuse across injections.
 */
package com.fenlerio.sleekapp.fragments.home.wifihome;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.LocationPresenter;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;

public final class ViewNearByHotspotFragment_MembersInjector
        implements dagger.MembersInjector<ViewNearByHotspotFragment> {
    private final dagger.MembersInjector<BaseFragment> baseMembersInjector;
    private final javax.inject.Provider<LocationPresenter> apiClientProvider;
    private final javax.inject.Provider<PermissionsPresenter> sharedPrefsProvider;

    public ViewNearByHotspotFragment_MembersInjector(
            dagger.MembersInjector<BaseFragment> baseMembersInjector,
            javax.inject.Provider<LocationPresenter> apiClientProvider,
            javax.inject.Provider<PermissionsPresenter> sharedPrefsProvider) {
        // These asserts are checked only when the JVM runs with assertions enabled; otherwise null
        // arguments are stored as given.
        assert baseMembersInjector != null;
        this.baseMembersInjector = baseMembersInjector;
        assert apiClientProvider != null;
        this.apiClientProvider = apiClientProvider;
        assert sharedPrefsProvider != null;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static dagger.MembersInjector<ViewNearByHotspotFragment> create(
            dagger.MembersInjector<BaseFragment> baseMembersInjector,
            javax.inject.Provider<LocationPresenter> apiClientProvider,
            javax.inject.Provider<PermissionsPresenter> sharedPrefsProvider) {
        return new ViewNearByHotspotFragment_MembersInjector(
                baseMembersInjector, apiClientProvider, sharedPrefsProvider);
    }

    /**
     * Throws on a null instance. Base members are injected first, then apiClientProvider fills
     * locationPresenter and sharedPrefsProvider fills hotspotPresenter; each call asks the
     * providers again.
     */
    @Override
    public void injectMembers(ViewNearByHotspotFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        baseMembersInjector.injectMembers(instance);
        instance.locationPresenter = apiClientProvider.get();
        instance.hotspotPresenter = sharedPrefsProvider.get();
    }
}
