/*
 * Shows the outcome of a shop checkout and applies a successful order to local state. onCreate
 * inflates the layout and calls showPaymentResult, which reads a boolean extra to pick the success
 * or failure panel. On success it stores the returned Wi-Fi and SOS subscription data, then starts
 * iPass activation or schedules an alarm for a future start. Next it builds one summary row and
 * one follow-up card per product from the static cart in ShoppingCartFragment, totals the prices
 * and clears the cart. Every follow-up button and the back and home actions return to MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP, each passing its own boolean extra.
 */
package com.fenlerio.sleekapp.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.fragments.shop.SosAlertsFragment;
import com.fenlerio.sleekapp.fragments.shop.ShopPresenter;
import com.fenlerio.sleekapp.fragments.shop.ShoppingCartFragment;
import com.fenlerio.sleekapp.fragments.shop.WifiShopFragment;
import com.fenlerio.sleekapp.model.AddShopOrderResponse;
import com.fenlerio.sleekapp.model.GetWiFiSubscriptionsResponse;
import com.fenlerio.sleekapp.model.SosAlertSubscriptionsInfo;
import com.fenlerio.sleekapp.model.SubscriptionStatus;
import com.fenlerio.sleekapp.model.User;
import com.fenlerio.sleekapp.model.WiFiProductOptions;
import com.fenlerio.sleekapp.receiver.AlarmReceiver;
import com.fenlerio.sleekapp.service.IPassActivationService;
import com.fenlerio.sleekapp.service.WifiService;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.DateUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.ui.CustomFontButton;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the click listener for the retry and view-subscription buttons, which
 * showPaymentResult wires to this instance in both the success and failure cases.
 */
public class NewPaymentResultActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_payment_result);
        showPaymentResult();
    }

    private void showPaymentResult() {
        CoordinatorLayout paymentLayout = (CoordinatorLayout) findViewById(R.id.paymentLayout);
        ScrollView newPaymentCompleteLayout = (ScrollView) findViewById(R.id.newPaymentCompleteLayout);
        RelativeLayout paymentFailedLayout = (RelativeLayout) findViewById(R.id.paymentFailedLayout);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        LinearLayout productsLayout = (LinearLayout) findViewById(R.id.productsLayout);
        CustomFontTextView toolbarTitle = (CustomFontTextView) findViewById(R.id.toolbarTitleTextView);
        CustomFontTextView subTotal = (CustomFontTextView) findViewById(R.id.subTotalValue);
        CustomFontTextView orderAmount = (CustomFontTextView) findViewById(R.id.orderTotalValue);
        CustomFontTextView youHavePurchasedText = (CustomFontTextView) findViewById(R.id.youHavePurchasedText);

        Intent intent = getIntent();
        // A missing extra defaults to false, so an intent without it shows the failure panel.
        boolean isPaymentComplete = intent.getBooleanExtra(getString(R.string.payment_completed), false);

        if (isPaymentComplete) {
            toolbarTitle.setText(getString(R.string.payment_complete_text));
            newPaymentCompleteLayout.setVisibility(View.VISIBLE);
            paymentFailedLayout.setVisibility(View.GONE);
            paymentLayout.setSelected(true);
            youHavePurchasedText.setText(String.format(getString(R.string.you_have_purchased),ShoppingCartFragment.cartProducts.size()));
            AddShopOrderResponse addShopOrderResponse = intent.getParcelableExtra(getString(R.string.payment_success_response));

            // The order response is read only on success and comes as a Parcelable extra;
            // subscription handling runs only when the response carries a list.
            List<GetWiFiSubscriptionsResponse.SubscriptionsInfo> subscriptionsInfoList = addShopOrderResponse.getSubscriptionsInfo();
            if (subscriptionsInfoList != null) {

                // The subscription flag and list are saved even when the list is empty, together
                // with the currency string passed by the launching screen.
                AppPreferences.saveSubscription(this, true);
                AppPreferences.setSubscriptionInfo(this, subscriptionsInfoList,intent.getStringExtra(getString(R.string.currency_value)));

                if (!subscriptionsInfoList.isEmpty()) {
                    // Only the first subscription decides the path: an ACTIVE one starts iPass
                    // activation now and resets the activation and per-user authentication flags
                    // to false, while any other status schedules a reminder alarm.
                    if (subscriptionsInfoList.get(0).getStatus().intValue() == SubscriptionStatus.ACTIVE.getValue()) {
                        activateIPass(subscriptionsInfoList.get(0));
                        AppPreferences.iPassActivationCompleted(NewPaymentResultActivity.this, false);
                        AppPreferences.setIPassAuthenticationFlag(this, getApp().getRegisteredUser().getEmail(), false);
                    } else {
                        // The alarm fires at the start date of the first entry of the first
                        // subscription, for example "2024-05-01T09:00:00" parsed by setAlarm.
                        setAlarm(this,subscriptionsInfoList.get(0).getSubscriptions().get(0).getDateFrom());
                    }
                }
            }

            SosAlertSubscriptionsInfo sosAlertSubscriptionsInfo = addShopOrderResponse.getSosAlertSubscriptionsInfo();
            if (sosAlertSubscriptionsInfo != null) {
                // The login response is updated from the SOS info first, then the SOS status is
                // written separately from the same object.
                User.updateLoginResponse(this, getApp(), sosAlertSubscriptionsInfo);
                User.updateSOSSubscriptionStatus(this, getApp(), sosAlertSubscriptionsInfo.getStatus());
            }

            // BigDecimal keeps prices exact; starting at 0 and adding 4.99 and 9.99 gives 14.98
            // rather than a binary floating-point approximation.
            BigDecimal subTotalValue = new BigDecimal(0);
            BigDecimal totalValue = new BigDecimal(0);
            LayoutInflater mInflater = LayoutInflater.from(this);
            // Each cart product adds two views: a summary row to productsLayout and a follow-up
            // card to bottomLayout.
            for (com.fenlerio.sleekapp.model.ShopProduct shopProduct : ShoppingCartFragment.cartProducts) {
                View productRowView = mInflater.inflate(R.layout.product_row_layout, null);
                CustomFontTextView productType = (CustomFontTextView) productRowView.findViewById(R.id.productType);
                CustomFontTextView duration = (CustomFontTextView) productRowView.findViewById(R.id.duration);
                CustomFontTextView productStatus = (CustomFontTextView) productRowView.findViewById(R.id.productStatus);
                duration.setText(String.format(getString(R.string.total_days), shopProduct.getDurationInDays()));
                productsLayout.addView(productRowView);

                View paymentCompleteView = mInflater.inflate(R.layout.common_view, null);
                CustomFontTextView paymentStatusText = (CustomFontTextView) paymentCompleteView.findViewById(R.id.common_text_1);
                CustomFontTextView secondText = (CustomFontTextView) paymentCompleteView.findViewById(R.id.common_text_2);
                CustomFontButton customButton = (CustomFontButton) paymentCompleteView.findViewById(R.id.common_button);

                // A product that is neither a Wi-Fi pass nor an SOS alert, or whose option matches
                // neither case, still gets its row with only the duration and a card with the
                // layout's default texts and no button listener.
                if (shopProduct.isWifiPass()) {
                    productType.setText(getString(R.string.wifi_pass));
                    secondText.setDrawableRight(ContextCompat.getDrawable(this, R.drawable.my_wifi_light));
                    // The choice between instant start and voucher is read from static fields of
                    // the shop fragments, so the behaviour depends on what those screens last set,
                    // not on anything in this activity's intent.
                    if (WifiShopFragment.selectedOption== WiFiProductOptions.APPLY_INSTANTLY.getValue()) {
                        productStatus.setText(getString(R.string.start_now));
                        paymentStatusText.setText(getString(R.string.we_are_activating_text));
                        secondText.setText(getString(R.string.get_a_popup_text));
                        customButton.setText(getString(R.string.view_wi_fi_hotspots));
                        // Instant-start cards are marked selected and voucher cards unselected,
                        // which state-dependent drawables in the card layout can react to.
                        paymentCompleteView.setSelected(true);
                        customButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each card button checks connectivity first; without a connection
                                // it only shows a toast and stays on this screen.
                                if (NetworkUtils.isConnected(NewPaymentResultActivity.this)) {
                                    openScreen("open_hotspot_screen");
                                } else {
                                    getApp().showToast(getString(R.string.internet_connection_msg));
                                }
                            }
                        });
                    } else if (WifiShopFragment.selectedOption== WiFiProductOptions.VOUCHER.getValue()) {
                        productStatus.setText(getString(R.string.voucher));
                        paymentStatusText.setText(getString(R.string.claim_your_wi_fi_voucher));
                        secondText.setText(getString(R.string.need_to_start));
                        customButton.setText(getString(R.string.view_my_vouchers));
                        paymentCompleteView.setSelected(false);

                        customButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnected(NewPaymentResultActivity.this)) {
                                    openScreen("open_my_vouchers_screen");
                                } else {
                                    getApp().showToast(getString(R.string.internet_connection_msg));
                                }
                            }
                        });
                    }
                } else if (shopProduct.isSosAlert()) {
                    productType.setText(getString(R.string.sos_menu_title));
                    secondText.setDrawableRight(ContextCompat.getDrawable(this, R.drawable.alert_light));
                    if (SosAlertsFragment.selectedOption == WiFiProductOptions.APPLY_INSTANTLY.getValue()) {
                        productStatus.setText(getString(R.string.start_now));
                        paymentStatusText.setText(getString(R.string.activate_your_emergency_contacts));
                        secondText.setText(getString(R.string.activate_your_premium_service));
                        customButton.setText(getString(R.string.activate_sos_alerts));
                        paymentCompleteView.setSelected(true);
                        customButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnected(NewPaymentResultActivity.this)) {
                                    openScreen("open_emergency_contacts_screen");
                                } else {
                                    getApp().showToast(getString(R.string.internet_connection_msg));
                                }
                            }
                        });

                    } else if (SosAlertsFragment.selectedOption==WiFiProductOptions.VOUCHER.getValue()) {
                        productStatus.setText(getString(R.string.voucher));
                        paymentStatusText.setText(getString(R.string.dont_forget_text));
                        secondText.setText(getString(R.string.claim_your_sos_alerts));
                        customButton.setText(getString(R.string.view_my_sos_alerts));
                        paymentCompleteView.setSelected(false);
                        customButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkUtils.isConnected(NewPaymentResultActivity.this)) {
                                    openScreen("open_my_sos_alerts_screen");
                                } else {
                                    getApp().showToast(getString(R.string.internet_connection_msg));
                                }
                            }
                        });
                        // Recorded when the card is built, not when the button is tapped, so
                        // buying an SOS voucher marks it available at once.
                        User.sosVoucherAvailable(this, getApp());
                    }
                }

                bottomLayout.addView(paymentCompleteView);
                // Subtotal and total add the same price for every product, so the two labels
                // always show the same amount.
                subTotalValue = subTotalValue.add(shopProduct.getPrice());
                totalValue = totalValue.add(shopProduct.getPrice());

            }
            // The label joins symbol, plain BigDecimal text and code, so "$", 14.98 and "USD" give
            // "$14.98 USD".
            subTotal.setText(ShopPresenter.currencySymbol + subTotalValue + " " + ShopPresenter.currencyCode);
            orderAmount.setText(ShopPresenter.currencySymbol + totalValue + " " + ShopPresenter.currencyCode);
            // Emptying the static cart here means a later visit to the cart starts empty.
            ShoppingCartFragment.cartProducts.clear();
        } else {
            toolbarTitle.setText(getString(R.string.payment_failed_text));
            newPaymentCompleteLayout.setVisibility(View.GONE);
            paymentFailedLayout.setVisibility(View.VISIBLE);
            paymentLayout.setSelected(false);
        }
        // These listeners are set in both branches, although only one panel is visible at a time.
        FrameLayout retryButton = (FrameLayout) findViewById(R.id.retryButton);
        retryButton.setOnClickListener(this);
        findViewById(R.id.viewSubscriptionButton).setOnClickListener(this);
        FrameLayout homeButton = (FrameLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button reuses back handling, so it finishes this screen and returns to
                // MainActivity.
                onBackPressed();
            }
        });

    }

    /**
     * The retry button opens ShopProduct with a "payment_failed" flag and finishes this screen so
     * it is not left on the back stack. The view-subscription button opens MainActivity with the
     * shop-completed extra and keeps this screen running.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retryButton) {
            Intent intent = new Intent(this, ShopProduct.class);
            intent.putExtra("payment_failed", true);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.viewSubscriptionButton) {
            Intent intent = new Intent(NewPaymentResultActivity.this, MainActivity.class);
            intent.putExtra(getString(R.string.shop_product_completed), true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Starts Wi-Fi and iPass activation for a subscription that is already active and shows a
     * closable notice whose OK callback does nothing.
     */
    private void activateIPass(GetWiFiSubscriptionsResponse.SubscriptionsInfo subscription) {
        // The token is saved before either service is started, so it is already in preferences
        // when they run.
        AppPreferences.setIPassToken(this, subscription.getAcaToken());
        Intent serviceIntent = new Intent(this, WifiService.class);
        startService(serviceIntent);
        Intent iPassActivationIntent = new Intent(this, IPassActivationService.class);
        startService(iPassActivationIntent);
        DialogUtils.showCloseAlertDialog(this, getString(R.string.activation_msg), null, ((UNWifiApp) getApplication()).getTypeface(this, getString(R.string.publico_regular_chubb)), getString(R.string.action_close), new DialogUtils.OkCallback() {
            @Override
            public void okButtonClick() {

            }
        });

    }

    /**
     * The screen name is used as the key of a boolean extra set to true, so MainActivity must
     * check the same key. CLEAR_TOP removes activities above an existing MainActivity in the task.
     */
    private void openScreen(String screen) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(screen, true);
        startActivity(intent);
    }

    /**
     * The superclass call finishes this activity first, then MainActivity is started with
     * CLEAR_TOP so the shop screens above it are cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Any menu item, including the toolbar up button, just finishes this screen without the
     * MainActivity launch done by back handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * setting alarm to inform user that his subscription is active now
     */
    public void setAlarm(Context context,String subscriptionDate) {
        // The date string must match the pattern "yyyy-MM-dd'T'HH:mm:ss", with no zone part, and
        // the Calendar uses the device's default time zone.
        Date date = DateUtils.convertStringToDate(subscriptionDate,"yyyy-MM-dd'T'HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Request code 1 and the same receiver intent give the same PendingIntent each time, so a
        // later call replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,1,new Intent(context, AlarmReceiver.class),0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; a start time already in the past
        // makes the alarm fire right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
    }
}
