/*
 * Dagger members injector for EmergencyContactsFragment. injectMembers passes the instance to the
 * FeatureLockedFragment injector, then fills contactsPresenter and contactEditorPresenter, in that
 * order, each from its own provider. Both fields are assigned directly from this class, so neither
 * can be private to the fragment. create is the static factory over the constructor, and the
 * instance holds no state beyond its three final fields.
 */
package com.fenlerio.sleekapp.activity.activation;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenter;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;
import javax.inject.Provider;

/**
 * Fills the list and editor presenter fields of EmergencyContactsFragment after the
 * FeatureLockedFragment members.
 */
public final class EmergencyContactsFragment_MembersInjector implements MembersInjector<EmergencyContactsFragment> {  private final MembersInjector<FeatureLockedFragment> baseInjector;

  /**
   * Supplies the contact list presenter, which is written into contactsPresenter.
   */
  private final Provider<EmergencyContactsPresenter> contactsPresenterProvider;

  /**
   * Supplies the single-contact editor presenter, the same type that
   * EditCustomiseMessageFragment's injector provides.
   */
  private final Provider<EmergencyContactPresenter> contactEditorPresenterProvider;

  public EmergencyContactsFragment_MembersInjector(
      MembersInjector<FeatureLockedFragment> baseInjector,
      Provider<EmergencyContactsPresenter> contactsPresenterProvider,
      Provider<EmergencyContactPresenter> contactEditorPresenterProvider) {
    // These asserts run only with assertions enabled. Otherwise a null provider surfaces on the
    // first injectMembers call.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert contactsPresenterProvider != null;
    this.contactsPresenterProvider = contactsPresenterProvider;
    assert contactEditorPresenterProvider != null;
    this.contactEditorPresenterProvider = contactEditorPresenterProvider;
  }

  @Override
  public void injectMembers(EmergencyContactsFragment instance) {
    // A null fragment is refused before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members go in first. Each presenter is then taken from its provider on every
    // call.
    baseInjector.injectMembers(instance);
    instance.contactsPresenter = contactsPresenterProvider.get();
    instance.contactEditorPresenter = contactEditorPresenterProvider.get();
  }

  public static MembersInjector<EmergencyContactsFragment> create(
      MembersInjector<FeatureLockedFragment> baseInjector,
      Provider<EmergencyContactsPresenter> contactsPresenterProvider,
      Provider<EmergencyContactPresenter> contactEditorPresenterProvider) {
    // The arguments go in the constructor's order: base injector, list presenter, editor
    // presenter. The two presenter providers have different types, so swapping them would not
    // compile.
    return new EmergencyContactsFragment_MembersInjector(baseInjector, contactsPresenterProvider, contactEditorPresenterProvider);
  }
}
