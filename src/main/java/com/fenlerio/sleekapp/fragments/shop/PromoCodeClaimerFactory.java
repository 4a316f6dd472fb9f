/*
 * Supplies PromoCodeClaimer instances to the dependency graph through the single enum constant
 * INSTANCE, which create returns.
 */
package com.fenlerio.sleekapp.fragments.shop;

import dagger.internal.Factory;

/**
 * Stateless singleton factory; each get returns a new PromoCodeClaimer.
 */
public enum PromoCodeClaimerFactory implements Factory<PromoCodeClaimer> {
    INSTANCE;

    public static Factory<PromoCodeClaimer> create() {
        return INSTANCE;
    }

    @Override
    public PromoCodeClaimer get() {
        return new PromoCodeClaimer();
    }
}
