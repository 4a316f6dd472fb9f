/*
 * Fills the injected dependencies of an AddEmergencyContactFragment. injectMembers first runs the
 * BaseFragment injector for inherited fields, then stores a presenter taken from the provider in
 * the fragment's presenter field. create is a static factory that takes the same arguments as the
 * constructor.
 */
package com.fenlerio.sleekapp.fragments.emergencycontact;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddEmergencyContactFragment_MembersInjector implements MembersInjector<AddEmergencyContactFragment> {
  private final MembersInjector<BaseFragment> parentMembersInjector;
  private final Provider<EmergencyContactsPresenter> presenterProvider;

  public AddEmergencyContactFragment_MembersInjector(MembersInjector<BaseFragment> parentMembersInjector, Provider<EmergencyContactsPresenter> presenterProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise the arguments are stored
    // exactly as given.
    assert parentMembersInjector != null;
    this.parentMembersInjector = parentMembersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddEmergencyContactFragment> create(MembersInjector<BaseFragment> parentMembersInjector, Provider<EmergencyContactsPresenter> presenterProvider) {  
      return new AddEmergencyContactFragment_MembersInjector(parentMembersInjector, presenterProvider);
  }

  @Override
  public void injectMembers(AddEmergencyContactFragment instance) {  
    // A null fragment fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are injected before presenter, and presenterProvider.get() is called again on
    // every injection.
    parentMembersInjector.injectMembers(instance);
    instance.presenter = presenterProvider.get();
  }

}
