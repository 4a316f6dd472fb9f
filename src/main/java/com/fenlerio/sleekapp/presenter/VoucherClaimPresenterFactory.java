/*
 * Enum singleton: create returns INSTANCE, and every get call constructs a separate
 * VoucherClaimPresenter.
 */
package com.fenlerio.sleekapp.presenter;

import dagger.internal.Factory;

public enum VoucherClaimPresenterFactory implements Factory<VoucherClaimPresenter> {
    INSTANCE;

    public static Factory<VoucherClaimPresenter> create() {
        return INSTANCE;
    }

    @Override
    public VoucherClaimPresenter get() {
        return new VoucherClaimPresenter();
    }
}
