/*
 * Dagger factory whose single enum instance returns a new ShopPresenter on each get call.
 */
package com.fenlerio.sleekapp.fragments.shop;

import dagger.internal.Factory;

public enum  ShopPresenterFactory implements Factory<ShopPresenter> {
  INSTANCE;

  @Override
  public ShopPresenter get() {
    return new ShopPresenter();
  }

  public static Factory<ShopPresenter> create() {
    return INSTANCE;
  }
}
