/*
 * Declares the injection entry points for the app's activities and fragments: each overload takes
 * one target object and fills that object's injected members. DaggerAppComponent implements every
 * overload by handing the target to a MembersInjector it built for that type. Callers get an
 * instance through DaggerAppComponent.builder().build(). No overload returns a value, so a target
 * has its members only after its inject call has run.
 */
package com.fenlerio.sleekapp.di;

import com.fenlerio.sleekapp.activity.ErrorHandlingActivity;
import com.fenlerio.sleekapp.activity.activation.CustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EditCustomiseMessageFragment;
import com.fenlerio.sleekapp.activity.activation.EmergencyContactsFragment;
import com.fenlerio.sleekapp.activity.activation.NominateContactFragment;
import com.fenlerio.sleekapp.activity.activation.SosSettingsFragment;
import com.fenlerio.sleekapp.activity.activation.TripsListFragment;
import com.fenlerio.sleekapp.activity.activityDialog.DialogActivity2;
import com.fenlerio.sleekapp.fragments.BaseInjectableFragment;
import com.fenlerio.sleekapp.fragments.HelpAndSupportFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.emergencycontact.AddEmergencyContactFragment;
import com.fenlerio.sleekapp.fragments.home.sos.SosHomeFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.ViewNearByHotspotFragment;
import com.fenlerio.sleekapp.fragments.home.wifihome.WifiHomeFragment;
import com.fenlerio.sleekapp.fragments.alerts.SosAlertInboxFragment;
import com.fenlerio.sleekapp.fragments.filter.SosAlertBoardFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.fragments.sosAlertHome.SOSAlertListFragment;

public interface AppComponent {

    void inject(ErrorHandlingActivity target);

    void inject(TripsListFragment tripsListFragment);
    void inject(EmergencyContactsFragment emergencyContactsFragment);
    void inject(SosSettingsFragment sosSettingsFragment);
    void inject(CustomiseMessageFragment customiseMessageFragment);
    void inject(EditCustomiseMessageFragment editCustomiseMessageFragment);

    void inject(NominateContactFragment nominateContactFragment);

    /**
     * AddTripFragment and SosAlertsFragment each exist in two packages, so these parameters stay
     * fully qualified; importing both types of a pair would clash.
     */
    void inject(com.fenlerio.sleekapp.activity.activation.AddTripFragment addTripFragment);

    void inject(com.fenlerio.sleekapp.fragments.sosvoucher.SosVouchersFragment sosVouchersFragment);

    void inject(com.fenlerio.sleekapp.fragments.passes.WifiVouchersFragment wifiVouchersFragment);

    void inject(WifiShopFragment wifiShopFragment);

    void inject(ShoppingCartFragment shoppingCartFragment);

    void inject(DialogActivity2 dialogActivity);

    /**
     * This AddTripFragment comes from the emergencycontact package and is a distinct type from the
     * activation one above, so each has its own overload and its own injector.
     */
    void inject(com.fenlerio.sleekapp.fragments.emergencycontact.AddTripFragment addTripFragment);

    void inject(AddEmergencyContactFragment addEmergencyContactFragment);

    void inject(com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsFragment sosAlertsFragment);
    void inject(WifiHomeFragment wifiHomeFragment);
    void inject(ViewNearByHotspotFragment nearbyHotspotFragment);

    /**
     * Java picks an overload by the argument's compile-time type. A subclass instance passed
     * through a BaseInjectableFragment reference therefore lands here instead of in its own
     * overload, and only the members this overload's injector knows about are filled.
     */
    void inject(BaseInjectableFragment baseInjectableFragment);

    void inject(HelpAndSupportFragment fragment);

    /**
     * This is the shop-package SosAlertsFragment; the sosvoucher one has the separate overload
     * above, and the two are wired with different factories.
     */
    void inject(com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment sosAlertsFragment);

    void inject(SosHomeFragment sosHomeFragment);
    void inject(SosAlertInboxFragment sosAlertInboxFragment);

    void inject(SosAlertBoardFragment sosAlertBoardFragment);

    void inject(HotspotLocatorFragment hotspotLocatorFragment);

    void inject(SOSAlertListFragment sosAlertListFragment);
}
