/*
 * Fills SosAlertInboxFragment's two presenter fields from providers after running the
 * RefreshableFragment injector on the same instance. The fields are assigned directly, so they
 * must remain visible within this package.
 */
package com.fenlerio.sleekapp.fragments.alerts;

import com.fenlerio.sleekapp.fragments.RefreshableFragment;
import com.fenlerio.sleekapp.fragments.filter.IncidentAlertPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SosAlertInboxFragment_MembersInjector implements MembersInjector<SosAlertInboxFragment> {
  private final MembersInjector<RefreshableFragment> baseMembersInjector;
  private final Provider<EmergencyEventsLoader> presenterProvider;
  private final Provider<IncidentAlertPresenter> alertsPresenterProvider;

  public SosAlertInboxFragment_MembersInjector(
      MembersInjector<RefreshableFragment> baseMembersInjector,
      Provider<EmergencyEventsLoader> presenterProvider,
      Provider<IncidentAlertPresenter> alertsPresenterProvider) {
    // These checks use assert, so they run only when assertions are enabled.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert alertsPresenterProvider != null;
    this.alertsPresenterProvider = alertsPresenterProvider;
  }

  /**
   * Static factory that returns the same object the constructor would build.
   */
  public static MembersInjector<SosAlertInboxFragment> create(
      MembersInjector<RefreshableFragment> baseMembersInjector,
      Provider<EmergencyEventsLoader> presenterProvider,
      Provider<IncidentAlertPresenter> alertsPresenterProvider) {
    return new SosAlertInboxFragment_MembersInjector(
        baseMembersInjector, presenterProvider, alertsPresenterProvider);
  }

  @Override
  public void injectMembers(SosAlertInboxFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // RefreshableFragment's members are injected before this class's own fields.
    baseMembersInjector.injectMembers(instance);
    // Each field takes the value of a get() call on its provider; whether that is a new object
    // depends on how the provider is scoped.
    instance.presenter = presenterProvider.get();
    instance.alertsPresenter = alertsPresenterProvider.get();
  }
}
