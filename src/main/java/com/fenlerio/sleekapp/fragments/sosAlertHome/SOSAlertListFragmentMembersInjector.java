/*
 * A Dagger members injector that fills SOSAlertListFragment's fields. It first runs the
 * BaseFragment injector on the instance, then assigns a presenter taken from the provider. create
 * is a static factory for the constructor, whose asserts check for null arguments only when
 * assertions are enabled.
 */
package com.fenlerio.sleekapp.fragments.sosAlertHome;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.filter.IncidentAlertPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SOSAlertListFragmentMembersInjector implements MembersInjector<SOSAlertListFragment> {
    private final MembersInjector<BaseFragment> baseInjector;
    private final Provider<IncidentAlertPresenter> presenterProvider;

    public SOSAlertListFragmentMembersInjector(MembersInjector<BaseFragment> baseInjector, Provider<IncidentAlertPresenter> presenterProvider) {
        assert baseInjector != null;
        this.baseInjector = baseInjector;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SOSAlertListFragment> create(MembersInjector<BaseFragment> baseInjector, Provider<IncidentAlertPresenter> presenterProvider) {
        return new SOSAlertListFragmentMembersInjector(baseInjector, presenterProvider);
    }

    @Override
    public void injectMembers(SOSAlertListFragment instance) {
        // A null target fails at once with a NullPointerException rather than partway through
        // injection.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Inherited members are injected before the subclass's own field.
        this.baseInjector.injectMembers(instance);
        // A presenter is fetched from the provider on every call, and whether it is a new instance
        // depends on the provider.
        instance.presenter = this.presenterProvider.get();
    }
}
