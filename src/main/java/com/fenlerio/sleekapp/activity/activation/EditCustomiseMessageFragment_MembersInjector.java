/*
 * Dagger members injector for EditCustomiseMessageFragment, built through create from a base
 * injector and a presenter provider. It writes the presenter straight into the fragment's
 * contactEditorPresenter field from this class, so that field cannot be private to the fragment.
 */
package com.fenlerio.sleekapp.activity.activation;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenter;
import javax.inject.Provider;

/**
 * Injects EditCustomiseMessageFragment: the BaseFragment members first, then its single editor
 * presenter.
 */
public final class EditCustomiseMessageFragment_MembersInjector implements MembersInjector<EditCustomiseMessageFragment> {  private final MembersInjector<BaseFragment> baseInjector;

  private final Provider<EmergencyContactPresenter> presenterProvider;

  public EditCustomiseMessageFragment_MembersInjector(
      MembersInjector<BaseFragment> baseInjector,
      Provider<EmergencyContactPresenter> presenterProvider) {
    // These asserts check only when assertions are enabled. Otherwise a null argument shows up on
    // first injection.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(EditCustomiseMessageFragment instance) {
    // A null instance fails here with a clear message, before the base injector or the provider is
    // called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members go in before the presenter, the same order the other injectors here use.
    baseInjector.injectMembers(instance);
    // The provider is asked on every injection, so whether two fragments share one presenter
    // depends on how that provider is scoped.
    instance.contactEditorPresenter = presenterProvider.get();
  }

  public static MembersInjector<EditCustomiseMessageFragment> create(
      MembersInjector<BaseFragment> baseInjector,
      Provider<EmergencyContactPresenter> presenterProvider) {
    // A plain factory over the constructor, with the same assert checks.
    return new EditCustomiseMessageFragment_MembersInjector(baseInjector, presenterProvider);
  }
}
