/*
 * Dagger members injector for CustomiseMessageFragment. create builds it from the base-class
 * injector and a presenter provider. injectMembers rejects null, fills the FeatureLockedFragment
 * members, then sets contactsPresenter from a provider call.
 */
package com.fenlerio.sleekapp.activity.activation;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;
import javax.inject.Provider;

/**
 * Injects a CustomiseMessageFragment: the members declared on FeatureLockedFragment first, then
 * the contacts presenter field.
 */
public final class CustomiseMessageFragment_MembersInjector implements MembersInjector<CustomiseMessageFragment> {  private final MembersInjector<FeatureLockedFragment> baseInjector;

  /**
   * Queried once on every injectMembers call; whether that gives a new presenter or a shared one
   * depends on the provider's scope.
   */
  private final Provider<EmergencyContactsPresenter> presenterProvider;

  public CustomiseMessageFragment_MembersInjector(
      MembersInjector<FeatureLockedFragment> baseInjector,
      Provider<EmergencyContactsPresenter> presenterProvider) {
    // These asserts check only when assertions are enabled. Otherwise a null provider fails on the
    // first injectMembers call.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(CustomiseMessageFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members go in before the subclass field.
    baseInjector.injectMembers(instance);
    // Writes the field directly, so contactsPresenter must stay visible to this package.
    instance.contactsPresenter = presenterProvider.get();
  }

  public static MembersInjector<CustomiseMessageFragment> create(
      MembersInjector<FeatureLockedFragment> baseInjector,
      Provider<EmergencyContactsPresenter> presenterProvider) {
    // Static factory that only calls the constructor and adds nothing to it.
    return new CustomiseMessageFragment_MembersInjector(baseInjector, presenterProvider);
  }
}
