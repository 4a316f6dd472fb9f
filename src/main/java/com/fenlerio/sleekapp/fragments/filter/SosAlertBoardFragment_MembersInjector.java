/*
 * Dagger-generated injector for SosAlertBoardFragment; create wraps the base-class injector and a
 * presenter provider, and injectMembers applies both to one fragment.
 */
package com.fenlerio.sleekapp.fragments.filter;

import com.fenlerio.sleekapp.fragments.BaseInjectableFragment;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Sets the base class's members first, then incidentAlertPresenter from its provider.
 * SosAlertBoardFragment calls this through getComponent().inject(this) before using
 * incidentAlertPresenter.
 */
public final class SosAlertBoardFragment_MembersInjector implements MembersInjector<SosAlertBoardFragment> {
    private final MembersInjector<BaseInjectableFragment> baseMembersInjector;
    private final Provider<IncidentAlertPresenter> presenterProvider;

    public SosAlertBoardFragment_MembersInjector(MembersInjector<BaseInjectableFragment> baseMembersInjector, Provider<IncidentAlertPresenter> presenterProvider) {
        // These checks run only when assertions are enabled; otherwise null arguments are stored
        // as given.
        assert baseMembersInjector != null;
        this.baseMembersInjector = baseMembersInjector;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(SosAlertBoardFragment instance) {
        // A null fragment fails at once with a clear message, instead of deep inside the base
        // injector.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        baseMembersInjector.injectMembers(instance);
        // The provider is asked on every injection, so each initialize call, including those from
        // the retry receiver, reassigns the presenter; whether it gets the same instance depends
        // on the provider's scope.
        instance.incidentAlertPresenter = presenterProvider.get();
    }

    public static MembersInjector<SosAlertBoardFragment> create(MembersInjector<BaseInjectableFragment> baseMembersInjector, Provider<IncidentAlertPresenter> presenterProvider) {
        return new SosAlertBoardFragment_MembersInjector(baseMembersInjector, presenterProvider);
    }
}
