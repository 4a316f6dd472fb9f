package com.fenlerio.sleekapp.di;

import com.fenlerio.sleekapp.activity.ErrorHandlingActivity;
import com.fenlerio.sleekapp.activity.ErrorHandlingActivityMembersInjector;
import com.fenlerio.sleekapp.activity.activation.AddTripFragmentMembersInjector;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment2;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment2_MembersInjector;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment_MembersInjector;
import com.fenlerio.sleekapp.activity.activation.NominateContactFragment;
import com.fenlerio.sleekapp.activity.activation.NominateContactFragmentInjector;
import com.fenlerio.sleekapp.activity.activation.SosActivationPresenterFactory;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment_MembersInjector;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment_MembersInjector;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment_MembersInjector;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity2;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity2MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseInjectableFragment;
import com.fenlerio.sleekapp.fragments.BaseInjectableFragmentMembersInjector;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddEmergencyContactFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddEmergencyContactFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragmentMembersInjector;
import com.fenlerio.sleekapp.fragments.home.wifihome.ViewNearByHotspotFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ViewNearByHotspotFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.alerts.EmergencyEventsLoaderFactory;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.filter.IncidentAlertPresenterFactory;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment_MembersInjector;
import com.fenlerio.sleekapp.fragments.shop.PromoCodeClaimerFactory;
import com.fenlerio.sleekapp.fragments.shop.ShopPresenterFactory;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragmentMembersInjector;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragmentMembersInjector;
import com.fenlerio.sleekapp.fragments.sosAlertHome.SOSAlertListFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsPresenterFactory;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenterFactory;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenterFactory;
import com.fenlerio.sleekapp.presenter.EmergencyStatusPresenterFactory;
import com.fenlerio.sleekapp.presenter.HotspotPresenterFactory;
import com.fenlerio.sleekapp.presenter.LocationPresenterFactory;
import com.fenlerio.sleekapp.presenter.PermissionsPresenterFactory;
import com.fenlerio.sleekapp.presenter.SosSettingsPresenterFactory;
import com.fenlerio.sleekapp.presenter.TripsPresenterFactory;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenterFactory;
import com.fenlerio.sleekapp.presenter.WiFiSubscriptionPresenterFactory;
import com.fenlerio.sleekapp.presenter.TripPresenterFactory;
import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

/**
 * Holds one members injector per inject overload, all built once in initialize, and forwards each
 * inject call to the matching injector.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * These fields are written only in initialize and never reassigned, so every inject call on one
   * component uses the same injector for its lifetime.
   */
  private MembersInjector<HelpAndSupportFragment> fragmentHInjector;

  private MembersInjector<ErrorHandlingActivity> errorHandlingInjector;

  /**
   * mapFragmentInjector, mapFragmentInjector1 and mapFragmentInjector2 serve three different
   * fragment types; tell them apart by the type argument, not the name.
   */
  private MembersInjector<WifiHomeFragment> mapFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment>
      wifiListInjector;

  private MembersInjector<WifiShopFragment> loginActivityInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment>
      mapFragmentInjector1;

  private MembersInjector<com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment>
      sosDetailActivityInjector;

  private MembersInjector<ShoppingCartFragment> wifiDetailActivityInjector;

  private MembersInjector<NominateContactFragment> mainActivityInjector;

  private MembersInjector<EmergencyContactsFragment> searchActivityInjector;

  private MembersInjector<TripsListFragment> sosActivityInjector;

  private MembersInjector<com.fenlerio.sleekapp.activity.activation.AddTripFragment>
      reminderActivityInjector;

  private MembersInjector<SosSettingsFragment> loginFragmentInjector;

  private MembersInjector<CustomiseMessageFragment> settingsActivityInjector;

  private MembersInjector<CustomiseMessageFragment2> hotspotActivityInjector;

  private MembersInjector<BaseInjectableFragment> reportFragmentInjector;

  private MembersInjector<SosAlertBoardFragment> profileEditFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.passes.SosVouchersFragment>
      notificationFragmentInjector;

  private MembersInjector<SOSAlertListFragment> sosAlertlistInjector;

  private MembersInjector<SosAlertInboxFragment> reportFragmentInjector1;

  private MembersInjector<DialogActivity2> activityDialogActivityInjector;

  private MembersInjector<HotspotLocatorFragment> profileFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment>
      settingFragmentInjector;

  private MembersInjector<AddEmergencyContactFragment> settingsFragmentInjector;

  private MembersInjector<ViewNearByHotspotFragment> nearbyHotspotFragmentInjector;

  private MembersInjector<SosHomeFragment> mapFragmentInjector2;

  /**
   * Private, so instances come only from Builder.build(), which always passes itself; the argument
   * is never null on that path.
   */
  private DaggerAppComponent(Builder builder) {
    // With assertions off a null builder passes silently, and initialize reads nothing from it.
    assert builder != null;
    // Every injector field is set before the constructor returns, so inject methods never see a
    // null field on a built component.
    initialize(builder);
  }

  /**
   * The Builder takes no modules or arguments, so every component is configured the same way.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters only where an injector reuses another field. SosAlertBoardFragment and
   * HotspotLocatorFragment take reportFragmentInjector, so they must stay below its assignment or
   * they would capture null.
   */
  private void initialize(final Builder builder) {
    // A no-op supertype injector means nothing is injected for superclasses before this type's own
    // fields. If a superclass gains injected members, pass that superclass's injector here
    // instead, as is done for BaseInjectableFragment below.
    this.fragmentHInjector =
        HelpAndSupportFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<HelpAndSupportFragment>noOp(),
            PermissionsPresenterFactory.create());
    this.errorHandlingInjector =
        ErrorHandlingActivityMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<ErrorHandlingActivity>noOp(),
            PermissionsPresenterFactory.create());
    // Factory arguments must follow the parameter order of the create method; swapping two changes
    // which field receives which presenter.
    this.mapFragmentInjector =
        WifiHomeFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<WifiHomeFragment>noOp(),
            VoucherClaimPresenterFactory.create(),
            WiFiSubscriptionPresenterFactory.create());
    this.wifiListInjector =
        com.fenlerio.sleekapp.fragments.shop.SosAlertsFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment>
                    noOp(),
            ShopPresenterFactory.create());
    this.loginActivityInjector =
        WifiShopFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<WifiShopFragment>noOp(), ShopPresenterFactory.create());
    this.mapFragmentInjector1 =
        com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment>
                    noOp(),
            SosAlertsPresenterFactory.create());
    this.sosDetailActivityInjector =
        com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment>
                    noOp(),
            VoucherClaimPresenterFactory.create());
    this.wifiDetailActivityInjector =
        ShoppingCartFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<ShoppingCartFragment>noOp(), PromoCodeClaimerFactory.create());
    this.mainActivityInjector =
        NominateContactFragmentInjector.create(
            (MembersInjector)
                MembersInjectors.<NominateContactFragment>noOp(),
            EmergencyContactPresenterFactory.create(),
            EmergencyContactsPresenterFactory.create());
    // Uses the same two presenter factories as the NominateContactFragment injector but in reverse
    // order. Each create method fixes its own parameter order, so match that signature rather than
    // the neighbouring call.
    this.searchActivityInjector =
        EmergencyContactsFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<EmergencyContactsFragment>noOp(),
            EmergencyContactsPresenterFactory.create(),
            EmergencyContactPresenterFactory.create());
    this.sosActivityInjector =
        TripsListFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<TripsListFragment>noOp(),
            TripsPresenterFactory.create(),
            TripPresenterFactory.create());
    this.reminderActivityInjector =
        AddTripFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.activity.activation.AddTripFragment>
                    noOp(),
            TripPresenterFactory.create(),
            SosActivationPresenterFactory.create());
    this.loginFragmentInjector =
        SosSettingsFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<SosSettingsFragment>noOp(), SosSettingsPresenterFactory.create());
    this.settingsActivityInjector =
        CustomiseMessageFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<CustomiseMessageFragment>noOp(),
            EmergencyContactsPresenterFactory.create());
    this.hotspotActivityInjector =
        CustomiseMessageFragment2_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<CustomiseMessageFragment2>noOp(),
            EmergencyContactPresenterFactory.create());
    // Parent injector for BaseInjectableFragment subclasses and reused below, so it must be
    // assigned before any injector that chains to it.
    this.reportFragmentInjector =
        BaseInjectableFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<BaseInjectableFragment>noOp(),
            LocationPresenterFactory.create(),
            PermissionsPresenterFactory.create());
    // Subclasses of BaseInjectableFragment run the base injector before their own members.
    this.profileEditFragmentInjector =
        SosAlertBoardFragment_MembersInjector.create(
            reportFragmentInjector, IncidentAlertPresenterFactory.create());
    this.notificationFragmentInjector =
        com.fenlerio.sleekapp.fragments.passes.SosVouchersFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio
                        .sleekapp
                        .fragments
                        .passes
                        .SosVouchersFragment>
                    noOp(),
            VoucherClaimPresenterFactory.create());
    this.sosAlertlistInjector =
        com.fenlerio.sleekapp.fragments.sosAlertHome
            .SOSAlertListFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.sosAlertHome
                        .SOSAlertListFragment>
                    noOp(),
            IncidentAlertPresenterFactory.create());
    this.reportFragmentInjector1 =
        SosAlertInboxFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<SosAlertInboxFragment>noOp(),
            EmergencyEventsLoaderFactory.create(),
            IncidentAlertPresenterFactory.create());
    this.activityDialogActivityInjector =
        DialogActivity2MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<DialogActivity2>noOp(),
            EmergencyStatusPresenterFactory.create());
    // Takes reportFragmentInjector as its supertype injector, so the BaseInjectableFragment
    // members are injected before the HotspotPresenterFactory one; keep this below that
    // assignment.
    this.profileFragmentInjector =
        HotspotLocatorFragment_MembersInjector.create(
            reportFragmentInjector, HotspotPresenterFactory.create());
    this.settingFragmentInjector =
        com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors
                    .<com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment>
                        noOp(),
            SosActivationPresenterFactory.create(),
            TripsPresenterFactory.create());
    this.settingsFragmentInjector =
        AddEmergencyContactFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<AddEmergencyContactFragment>noOp(),
            EmergencyContactsPresenterFactory.create());
    this.nearbyHotspotFragmentInjector =
        ViewNearByHotspotFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<ViewNearByHotspotFragment>noOp(),
            LocationPresenterFactory.create(),
            PermissionsPresenterFactory.create());
    this.mapFragmentInjector2 =
        SosHomeFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<SosHomeFragment>noOp(),
            VoucherClaimPresenterFactory.create(),
            SosAlertsPresenterFactory.create());
  }

  /**
   * Each inject method only delegates; a null field would throw NullPointerException here, which
   * the constructor rules out.
   */
  @Override
  public void inject(ErrorHandlingActivity target) {
    errorHandlingInjector.injectMembers(target);
  }

  @Override
  public void inject(TripsListFragment sosActivity) {
    sosActivityInjector.injectMembers(sosActivity);
  }

  @Override
  public void inject(EmergencyContactsFragment searchActivity) {
    searchActivityInjector.injectMembers(searchActivity);
  }

  @Override
  public void inject(SosSettingsFragment loginFragment) {
    loginFragmentInjector.injectMembers(loginFragment);
  }

  @Override
  public void inject(CustomiseMessageFragment settingsActivity) {
    settingsActivityInjector.injectMembers(settingsActivity);
  }

  @Override
  public void inject(CustomiseMessageFragment2 hotspotActivity) {
    hotspotActivityInjector.injectMembers(hotspotActivity);
  }

  @Override
  public void inject(NominateContactFragment mainActivity) {
    mainActivityInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.activity.activation.AddTripFragment reminderActivity) {
    reminderActivityInjector.injectMembers(reminderActivity);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment wifiDetailActivity) {
    sosDetailActivityInjector.injectMembers(wifiDetailActivity);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.passes.SosVouchersFragment sosDetailActivity) {
    notificationFragmentInjector.injectMembers(sosDetailActivity);
  }

  @Override
  public void inject(WifiShopFragment loginActivity) {
    loginActivityInjector.injectMembers(loginActivity);
  }

  @Override
  public void inject(ShoppingCartFragment wifiPassFragment) {
    wifiDetailActivityInjector.injectMembers(wifiPassFragment);
  }

  @Override
  public void inject(DialogActivity2 dialogActivity) {
    activityDialogActivityInjector.injectMembers(dialogActivity);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment addTripFragment) {
    settingFragmentInjector.injectMembers(addTripFragment);
  }

  @Override
  public void inject(AddEmergencyContactFragment settingsFragment) {
    settingsFragmentInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment mapFragment) {
    mapFragmentInjector1.injectMembers(mapFragment);
  }

  @Override
  public void inject(WifiHomeFragment mapFragment) {
    mapFragmentInjector.injectMembers(mapFragment);
  }

  @Override
  public void inject(ViewNearByHotspotFragment nearbyHotspotFragment) {
    nearbyHotspotFragmentInjector.injectMembers(nearbyHotspotFragment);
  }

  /**
   * Fills only the location and permissions presenters of BaseInjectableFragment; a subclass
   * passed here through its base type misses its own fields.
   */
  @Override
  public void inject(BaseInjectableFragment reportFragment) {
    reportFragmentInjector.injectMembers(reportFragment);
  }

  @Override
  public void inject(HelpAndSupportFragment fragment) {
    fragmentHInjector.injectMembers(fragment);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment wifiListFragment) {
    wifiListInjector.injectMembers(wifiListFragment);
  }

  @Override
  public void inject(SosHomeFragment sosHomeFragment) {
    mapFragmentInjector2.injectMembers(sosHomeFragment);
  }

  @Override
  public void inject(SosAlertInboxFragment sosAlertInboxFragment) {
    reportFragmentInjector1.injectMembers(sosAlertInboxFragment);
  }

  /**
   * Runs the chained BaseInjectableFragment injector first, then sets the incident alert
   * presenter.
   */
  @Override
  public void inject(SosAlertBoardFragment sosAlertBoardFragment) {
    profileEditFragmentInjector.injectMembers(sosAlertBoardFragment);
  }

  @Override
  public void inject(HotspotLocatorFragment yourMapFragment) {
    profileFragmentInjector.injectMembers(yourMapFragment);
  }

  @Override
  public void inject(SOSAlertListFragment sosAlertListFragment) {
    sosAlertlistInjector.injectMembers(sosAlertListFragment);
  }

  /**
   * Carries no state; components are made through builder().build().
   */
  public static final class Builder {
    /**
     * Private so a Builder can only be obtained from builder().
     */
    private Builder() {}

    /**
     * Every call returns a new component with its own set of injector fields.
     */
    public AppComponent build() {
      return new DaggerAppComponent(this);
    }
  }
}
