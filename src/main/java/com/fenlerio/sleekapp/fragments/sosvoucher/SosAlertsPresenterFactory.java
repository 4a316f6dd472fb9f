/*
 * Dagger factory for SosAlertsPresenter, held as an enum singleton; each get call builds a new
 * presenter.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import dagger.internal.Factory;

public enum SosAlertsPresenterFactory implements Factory<SosAlertsPresenter> {
  INSTANCE;

  @Override
  public SosAlertsPresenter get() {
    return new SosAlertsPresenter();
  }

  public static Factory<SosAlertsPresenter> create() {
    return INSTANCE;
  }
}
