/*
 * Fills the members of each screen type listed in AppComponent by building one dagger
 * MembersInjector per type and forwarding each inject overload to it. builder().build() calls the
 * private constructor, which runs initialize once. initialize assigns every injector field,
 * pairing a supertype injector, usually the library's no-op one, with the presenter or loader
 * factories that type needs. After construction the fields are only read, so each inject call is a
 * single forward with no lookup or caching in the component. Two injectors chain to
 * baseInjectableFragmentInjector, which fixes where they sit in initialize.
 */
package com.fenlerio.sleekapp.di;

import com.fenlerio.sleekapp.activity.ErrorHandlingActivity;
import com.fenlerio.sleekapp.activity.ErrorHandlingActivityMembersInjector;
import com.fenlerio.sleekapp.activity.activation.AddTripFragmentMembersInjector;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EditCustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EditCustomiseMessageFragment_MembersInjector;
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

public final class DaggerAppComponent implements AppComponent {
  /**
   * Each injector field is assigned once, in initialize, which the constructor calls. None is
   * final, but nothing else in this class writes them, so once build() returns, every inject call
   * finds its injector set.
   */
  private MembersInjector<HelpAndSupportFragment> helpAndSupportFragmentInjector;

  private MembersInjector<ErrorHandlingActivity> errorHandlingInjector;

  private MembersInjector<WifiHomeFragment> wifiHomeFragmentInjector;

  /**
   * The shop and sosvoucher SosAlertsFragment types each have their own field; the prefix names
   * the package because the two classes share a simple name.
   */
  private MembersInjector<com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment>
      shopSosAlertsFragmentInjector;

  private MembersInjector<WifiShopFragment> wifiShopFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment>
      sosvoucherSosAlertsFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment>
      sosVouchersFragmentInjector;

  private MembersInjector<ShoppingCartFragment> shoppingCartFragmentInjector;

  private MembersInjector<NominateContactFragment> nominateContactFragmentInjector;

  private MembersInjector<EmergencyContactsFragment> emergencyContactsFragmentInjector;

  private MembersInjector<TripsListFragment> tripsListFragmentInjector;

  /**
   * This holds the activation package's AddTripFragment; its emergencycontact namesake is held by
   * emergencycontactAddTripFragmentInjector below.
   */
  private MembersInjector<com.fenlerio.sleekapp.activity.activation.AddTripFragment>
      activationAddTripFragmentInjector;

  private MembersInjector<SosSettingsFragment> sosSettingsFragmentInjector;

  private MembersInjector<CustomiseMessageFragment> customiseMessageFragmentInjector;

  private MembersInjector<EditCustomiseMessageFragment> editCustomiseMessageFragmentInjector;

  /**
   * inject(BaseInjectableFragment) uses this field directly, and initialize also passes it as the
   * supertype injector to the SosAlertBoardFragment and HotspotLocatorFragment injectors, so all
   * three rely on this one instance.
   */
  private MembersInjector<BaseInjectableFragment> baseInjectableFragmentInjector;

  private MembersInjector<SosAlertBoardFragment> sosAlertBoardFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.passes.WifiVouchersFragment>
      wifiVouchersFragmentInjector;

  private MembersInjector<SOSAlertListFragment> sosAlertlistInjector;

  private MembersInjector<SosAlertInboxFragment> sosAlertInboxFragmentInjector;

  private MembersInjector<DialogActivity2> dialogActivity2Injector;

  private MembersInjector<HotspotLocatorFragment> hotspotLocatorFragmentInjector;

  private MembersInjector<com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment>
      emergencycontactAddTripFragmentInjector;

  private MembersInjector<AddEmergencyContactFragment> addEmergencyContactFragmentInjector;

  private MembersInjector<ViewNearByHotspotFragment> nearbyHotspotFragmentInjector;

  private MembersInjector<SosHomeFragment> sosHomeFragmentInjector;

  /**
   * The assert runs only when the JVM has assertions enabled. initialize reads no state from the
   * builder, so the builder's only role is to route construction through builder().build().
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Both this class and Builder have private constructors, so builder().build() is the only way to
   * create a component.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters only where an injector reuses another field. SosAlertBoardFragment and
   * HotspotLocatorFragment take baseInjectableFragmentInjector, so they must stay below its
   * assignment or they would capture null.
   */
  private void initialize(final Builder builder) {
    // Each create call takes the supertype injector first, then the factories in the order that
    // injector's create declares. The raw (MembersInjector) cast drops the no-op injector's type
    // argument so it is accepted whatever supertype-injector type create declares; Java allows
    // this as an unchecked conversion.
    this.helpAndSupportFragmentInjector =
        HelpAndSupportFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<HelpAndSupportFragment>noOp(),
            PermissionsPresenterFactory.create());
    // The activity gets the same single PermissionsPresenterFactory dependency as
    // HelpAndSupportFragment above.
    this.errorHandlingInjector =
        ErrorHandlingActivityMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<ErrorHandlingActivity>noOp(),
            PermissionsPresenterFactory.create());
    // Several injectors take the same factory; VoucherClaimPresenterFactory also feeds
    // SosVouchers, WifiVouchers and SosHome. Each site calls create() itself and the component
    // keeps no presenter, so whether two targets share an instance depends only on the factory.
    this.wifiHomeFragmentInjector =
        WifiHomeFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<WifiHomeFragment>noOp(),
            VoucherClaimPresenterFactory.create(),
            WiFiSubscriptionPresenterFactory.create());
    // The shop-package SosAlertsFragment takes ShopPresenterFactory, the same dependency as
    // WifiShopFragment just below. The sosvoucher SosAlertsFragment takes
    // SosAlertsPresenterFactory instead.
    this.shopSosAlertsFragmentInjector =
        com.fenlerio.sleekapp.fragments.shop.SosAlertsFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment>
                    noOp(),
            ShopPresenterFactory.create());
    this.wifiShopFragmentInjector =
        WifiShopFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<WifiShopFragment>noOp(), ShopPresenterFactory.create());
    this.sosvoucherSosAlertsFragmentInjector =
        com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment>
                    noOp(),
            SosAlertsPresenterFactory.create());
    this.sosVouchersFragmentInjector =
        com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment>
                    noOp(),
            VoucherClaimPresenterFactory.create());
    // ShoppingCartFragment's single dependency is PromoCodeClaimerFactory.
    this.shoppingCartFragmentInjector =
        ShoppingCartFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<ShoppingCartFragment>noOp(), PromoCodeClaimerFactory.create());
    // This takes EmergencyContactPresenterFactory, then EmergencyContactsPresenterFactory. The
    // EmergencyContactsFragment injector next takes the same pair in reverse order, each matching
    // its own create signature, so arguments copied between the two calls must be swapped.
    this.nominateContactFragmentInjector =
        NominateContactFragmentInjector.create(
            (MembersInjector)
                MembersInjectors.<NominateContactFragment>noOp(),
            EmergencyContactPresenterFactory.create(),
            EmergencyContactsPresenterFactory.create());
    this.emergencyContactsFragmentInjector =
        EmergencyContactsFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<EmergencyContactsFragment>noOp(),
            EmergencyContactsPresenterFactory.create(),
            EmergencyContactPresenterFactory.create());
    // TripsListFragment gets the plural TripsPresenterFactory first and the singular
    // TripPresenterFactory second.
    this.tripsListFragmentInjector =
        TripsListFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<TripsListFragment>noOp(),
            TripsPresenterFactory.create(),
            TripPresenterFactory.create());
    // The activation AddTripFragment takes TripPresenterFactory, then
    // SosActivationPresenterFactory. The emergencycontact AddTripFragment further down takes
    // SosActivationPresenterFactory first and pairs it with the plural TripsPresenterFactory.
    this.activationAddTripFragmentInjector =
        AddTripFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.activity.activation.AddTripFragment>
                    noOp(),
            TripPresenterFactory.create(),
            SosActivationPresenterFactory.create());
    this.sosSettingsFragmentInjector =
        SosSettingsFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<SosSettingsFragment>noOp(), SosSettingsPresenterFactory.create());
    this.customiseMessageFragmentInjector =
        CustomiseMessageFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<CustomiseMessageFragment>noOp(),
            EmergencyContactsPresenterFactory.create());
    this.editCustomiseMessageFragmentInjector =
        EditCustomiseMessageFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<EditCustomiseMessageFragment>noOp(),
            EmergencyContactPresenterFactory.create());
    // This must be assigned before the two injectors that chain to it. Its Location and
    // Permissions factories are the same pair ViewNearByHotspotFragment gets, though that one
    // starts from a no-op supertype injector instead.
    this.baseInjectableFragmentInjector =
        BaseInjectableFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<BaseInjectableFragment>noOp(),
            LocationPresenterFactory.create(),
            PermissionsPresenterFactory.create());
    // Subclasses of BaseInjectableFragment run the base injector before their own members.
    this.sosAlertBoardFragmentInjector =
        SosAlertBoardFragment_MembersInjector.create(
            baseInjectableFragmentInjector, IncidentAlertPresenterFactory.create());
    // The noOp type argument spans several lines only because the qualified name is long; it is
    // the single type passes.WifiVouchersFragment.
    this.wifiVouchersFragmentInjector =
        com.fenlerio.sleekapp.fragments.passes.WifiVouchersFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio
                        .sleekapp
                        .fragments
                        .passes
                        .WifiVouchersFragment>
                    noOp(),
            VoucherClaimPresenterFactory.create());
    // SOSAlertListFragment shares IncidentAlertPresenterFactory with the board and inbox
    // injectors. It starts from a no-op supertype injector rather than
    // baseInjectableFragmentInjector, so this injector sets no location or permissions members.
    this.sosAlertlistInjector =
        com.fenlerio.sleekapp.fragments.sosAlertHome
            .SOSAlertListFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<com.fenlerio.sleekapp.fragments.sosAlertHome
                        .SOSAlertListFragment>
                    noOp(),
            IncidentAlertPresenterFactory.create());
    // EmergencyEventsLoaderFactory goes first, then IncidentAlertPresenterFactory.
    this.sosAlertInboxFragmentInjector =
        SosAlertInboxFragment_MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<SosAlertInboxFragment>noOp(),
            EmergencyEventsLoaderFactory.create(),
            IncidentAlertPresenterFactory.create());
    // DialogActivity2 is the only target wired with EmergencyStatusPresenterFactory.
    this.dialogActivity2Injector =
        DialogActivity2MembersInjector.create(
            (MembersInjector)
                MembersInjectors.<DialogActivity2>noOp(),
            EmergencyStatusPresenterFactory.create());
    // Takes baseInjectableFragmentInjector as its supertype injector, so the BaseInjectableFragment
    // members are injected before the HotspotPresenterFactory one; keep this below that
    // assignment.
    this.hotspotLocatorFragmentInjector =
        HotspotLocatorFragment_MembersInjector.create(
            baseInjectableFragmentInjector, HotspotPresenterFactory.create());
    // Every name here is fully qualified because the imported AddTripFragmentMembersInjector is
    // the activation package's one.
    this.emergencycontactAddTripFragmentInjector =
        com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors
                    .<com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment>
                        noOp(),
            SosActivationPresenterFactory.create(),
            TripsPresenterFactory.create());
    // AddEmergencyContactFragment takes only the plural EmergencyContactsPresenterFactory.
    this.addEmergencyContactFragmentInjector =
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
    // SosHomeFragment pairs VoucherClaimPresenterFactory with SosAlertsPresenterFactory, the
    // factory the sosvoucher SosAlertsFragment also uses.
    this.sosHomeFragmentInjector =
        SosHomeFragmentMembersInjector.create(
            (MembersInjector)
                MembersInjectors.<SosHomeFragment>noOp(),
            VoucherClaimPresenterFactory.create(),
            SosAlertsPresenterFactory.create());
  }

  /**
   * Every override below only forwards its argument to the matching field. The component adds no
   * null check of its own, so what happens with a null target is up to that injector.
   */
  @Override
  public void inject(ErrorHandlingActivity target) {
    errorHandlingInjector.injectMembers(target);
  }

  @Override
  public void inject(TripsListFragment tripsListFragment) {
    tripsListFragmentInjector.injectMembers(tripsListFragment);
  }

  @Override
  public void inject(EmergencyContactsFragment emergencyContactsFragment) {
    emergencyContactsFragmentInjector.injectMembers(emergencyContactsFragment);
  }

  @Override
  public void inject(SosSettingsFragment sosSettingsFragment) {
    sosSettingsFragmentInjector.injectMembers(sosSettingsFragment);
  }

  @Override
  public void inject(CustomiseMessageFragment customiseMessageFragment) {
    customiseMessageFragmentInjector.injectMembers(customiseMessageFragment);
  }

  @Override
  public void inject(EditCustomiseMessageFragment editCustomiseMessageFragment) {
    editCustomiseMessageFragmentInjector.injectMembers(editCustomiseMessageFragment);
  }

  @Override
  public void inject(NominateContactFragment nominateContactFragment) {
    nominateContactFragmentInjector.injectMembers(nominateContactFragment);
  }

  /**
   * Overload resolution on the exact parameter class sends the activation AddTripFragment here and
   * the emergencycontact one to emergencycontactAddTripFragmentInjector.
   */
  @Override
  public void inject(com.fenlerio.sleekapp.activity.activation.AddTripFragment addTripFragment) {
    activationAddTripFragmentInjector.injectMembers(addTripFragment);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment sosVouchersFragment) {
    sosVouchersFragmentInjector.injectMembers(sosVouchersFragment);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.passes.WifiVouchersFragment wifiVouchersFragment) {
    wifiVouchersFragmentInjector.injectMembers(wifiVouchersFragment);
  }

  @Override
  public void inject(WifiShopFragment wifiShopFragment) {
    wifiShopFragmentInjector.injectMembers(wifiShopFragment);
  }

  @Override
  public void inject(ShoppingCartFragment shoppingCartFragment) {
    shoppingCartFragmentInjector.injectMembers(shoppingCartFragment);
  }

  @Override
  public void inject(DialogActivity2 dialogActivity) {
    dialogActivity2Injector.injectMembers(dialogActivity);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment addTripFragment) {
    emergencycontactAddTripFragmentInjector.injectMembers(addTripFragment);
  }

  @Override
  public void inject(AddEmergencyContactFragment addEmergencyContactFragment) {
    addEmergencyContactFragmentInjector.injectMembers(addEmergencyContactFragment);
  }

  /**
   * The sosvoucher SosAlertsFragment reaches the SosAlertsPresenterFactory injector; the shop
   * variant has its own overload further down.
   */
  @Override
  public void inject(com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment sosAlertsFragment) {
    sosvoucherSosAlertsFragmentInjector.injectMembers(sosAlertsFragment);
  }

  @Override
  public void inject(WifiHomeFragment wifiHomeFragment) {
    wifiHomeFragmentInjector.injectMembers(wifiHomeFragment);
  }

  @Override
  public void inject(ViewNearByHotspotFragment nearbyHotspotFragment) {
    nearbyHotspotFragmentInjector.injectMembers(nearbyHotspotFragment);
  }

  /**
   * This fills only the location and permissions members wired in initialize. A subclass passed
   * through a BaseInjectableFragment reference ends up here by compile-time overload choice and
   * gets nothing beyond those.
   */
  @Override
  public void inject(BaseInjectableFragment baseInjectableFragment) {
    baseInjectableFragmentInjector.injectMembers(baseInjectableFragment);
  }

  @Override
  public void inject(HelpAndSupportFragment fragment) {
    helpAndSupportFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment sosAlertsFragment) {
    shopSosAlertsFragmentInjector.injectMembers(sosAlertsFragment);
  }

  @Override
  public void inject(SosHomeFragment sosHomeFragment) {
    sosHomeFragmentInjector.injectMembers(sosHomeFragment);
  }

  @Override
  public void inject(SosAlertInboxFragment sosAlertInboxFragment) {
    sosAlertInboxFragmentInjector.injectMembers(sosAlertInboxFragment);
  }

  @Override
  public void inject(SosAlertBoardFragment sosAlertBoardFragment) {
    sosAlertBoardFragmentInjector.injectMembers(sosAlertBoardFragment);
  }

  @Override
  public void inject(HotspotLocatorFragment hotspotLocatorFragment) {
    hotspotLocatorFragmentInjector.injectMembers(hotspotLocatorFragment);
  }

  @Override
  public void inject(SOSAlertListFragment sosAlertListFragment) {
    sosAlertlistInjector.injectMembers(sosAlertListFragment);
  }

  /**
   * The builder carries no modules or settings. Each build() constructs a separate component,
   * which runs initialize again and assigns its own injector fields.
   */
  public static final class Builder {
    private Builder() {}

    public AppComponent build() {
      return new DaggerAppComponent(this);
    }
  }
}
