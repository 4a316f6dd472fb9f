/*
 * Fills a WifiVouchersFragment's injected fields in two steps: the BaseFragment injector handles
 * the inherited members, then the presenter field is set from a provider. create is the factory
 * entry point that pairs the two collaborators.
 */
package com.fenlerio.sleekapp.fragments.passes;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

/**
 * Sets the injected presenter field of WifiVouchersFragment.
 */
public final class WifiVouchersFragmentMembersInjector implements MembersInjector<WifiVouchersFragment> {
    private final MembersInjector<BaseFragment> fragmentInjector;
    private final Provider<VoucherClaimPresenter> presenterProvider;

    /**
     * The assert checks run only when Java assertions are enabled; otherwise a null argument is
     * stored and fails later, at injectMembers.
     */
    public WifiVouchersFragmentMembersInjector(MembersInjector<BaseFragment> fragmentInjector, Provider<VoucherClaimPresenter> presenterProvider) {
        assert fragmentInjector != null;
        this.fragmentInjector = fragmentInjector;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(WifiVouchersFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Base-class members are injected first, then the presenter is taken from its
            // provider.
            this.fragmentInjector.injectMembers(instance);
            // Written straight into the field, so presenter must stay non-private and visible from
            // this package.
            instance.presenter = this.presenterProvider.get();
        }
    }

    public static MembersInjector<WifiVouchersFragment> create(MembersInjector<BaseFragment> fragmentInjector, Provider<VoucherClaimPresenter> presenterProvider) {
        return new WifiVouchersFragmentMembersInjector(fragmentInjector, presenterProvider);
    }
}
