/*
 * Built by create from two collaborators kept in final fields, it holds no other state, so one
 * instance can inject any number of fragments. Each injection asks the provider for the presenter
 * again.
 */
package com.fenlerio.sleekapp.fragments;

import com.fenlerio.sleekapp.presenter.HotspotPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Injector for HotspotLocatorFragment: sets the BaseInjectableFragment members first, then
 * hotspotPresenter from its provider. HotspotLocatorFragment calls this through
 * getComponent().inject(this) before using hotspotPresenter.
 */
public final class HotspotLocatorFragment_MembersInjector implements MembersInjector<HotspotLocatorFragment> {
    private final MembersInjector<BaseInjectableFragment> baseMembersInjector;
    private final Provider<HotspotPresenter> hotspotPresenterProvider;

    public HotspotLocatorFragment_MembersInjector(MembersInjector<BaseInjectableFragment> baseMembersInjector, Provider<HotspotPresenter> hotspotPresenterProvider) {
        // These asserts run only with assertions enabled. Otherwise a null argument surfaces on
        // the first injectMembers call.
        assert baseMembersInjector != null;
        this.baseMembersInjector = baseMembersInjector;
        assert hotspotPresenterProvider != null;
        this.hotspotPresenterProvider = hotspotPresenterProvider;
    }

    @Override
    public void injectMembers(HotspotLocatorFragment instance) {
        // A null fragment is refused before the base injector or the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        baseMembersInjector.injectMembers(instance);
        instance.hotspotPresenter = hotspotPresenterProvider.get();
    }

    public static MembersInjector<HotspotLocatorFragment> create(MembersInjector<BaseInjectableFragment> baseMembersInjector, Provider<HotspotPresenter> hotspotPresenterProvider) {
        return new HotspotLocatorFragment_MembersInjector(baseMembersInjector, hotspotPresenterProvider);
    }
}
