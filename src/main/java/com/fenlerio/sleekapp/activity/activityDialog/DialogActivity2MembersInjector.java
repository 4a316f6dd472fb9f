/*
 * Dagger members injector that fills DialogActivity2's presenter field. injectMembers first runs
 * the injector for the Activity supertype and then assigns the presenter from its provider.
 * DialogActivity2 triggers this through its component's inject call before it calls
 * presenter.setView, so the field is set by then.
 */
package com.fenlerio.sleekapp.activity.activityDialog;

import android.app.Activity;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.presenter.EmergencyStatusPresenter;
import javax.inject.Provider;

public final class DialogActivity2MembersInjector implements MembersInjector<DialogActivity2> {
  private final MembersInjector<Activity> activityInjector;
  private final Provider<EmergencyStatusPresenter> presenterProvider;

  public DialogActivity2MembersInjector(
      MembersInjector<Activity> activityInjector,
      Provider<EmergencyStatusPresenter> presenterProvider) {
    assert activityInjector != null;
    this.activityInjector = activityInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<DialogActivity2> create(
      MembersInjector<Activity> activityInjector,
      Provider<EmergencyStatusPresenter> presenterProvider) {
    return new DialogActivity2MembersInjector(activityInjector, presenterProvider);
  }

  @Override
  public void injectMembers(DialogActivity2 instance) {
    // A null instance is rejected with an explicit NullPointerException instead of failing later
    // on the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    activityInjector.injectMembers(instance);
    instance.presenter = presenterProvider.get();
  }
}
