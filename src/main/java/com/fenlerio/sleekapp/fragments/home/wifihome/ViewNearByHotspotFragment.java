/*
 * Shows a list of Wi-Fi hotspots near the device, merging results from a remote hotspot API with
 * the networks the connection manager already knows. A location fix from the location presenter
 * reaches updateLocation, which calls refreshHotspots. That either redisplays the cached API list
 * or calls fetchNearbyHotspots. A non-empty response goes to showHotspots and then
 * addDetectedNetworks, which fills networksBySsid; the adapter's selection callback reads that map
 * to choose between connecting in-app and opening Wi-Fi settings. Local broadcasts trigger
 * refreshes and new location fixes, and the expand button repeats the fetch with a wider radius.
 */
package com.fenlerio.sleekapp.fragments.home.wifihome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fendatro.smartconnect.connection.ConnectionManager;
import com.fendatro.smartconnect.connection.NetworkProfile;
import com.fendatro.smartconnect.SmartConnectManager;
import com.fendatro.smartconnect.SmartConnectException;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.fragments.HotspotLocatorFragment;
import com.fenlerio.sleekapp.fragments.adapters.HotspotAdapter;
import com.fenlerio.sleekapp.model.NearByHotspot;
import com.fenlerio.sleekapp.model.NearByTypeAdapter;
import com.fenlerio.sleekapp.presenter.LocationPresenter;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;
import com.fenlerio.sleekapp.utils.AppPreferences;
import com.fenlerio.sleekapp.utils.AppUtils;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.utils.NetworkUtils;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.utils.ipass.IPassConnectionManager;
import com.fenlerio.sleekapp.utils.ui.CustomFontTextView;
import com.fenlerio.sleekapp.view.LocationView;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewNearByHotspotFragment extends BaseFragment implements View.OnClickListener, LocationView {

  /**
   * Both presenters are null until getComponent().inject(this) runs in onCreateView.
   */
  LocationPresenter locationPresenter;
  PermissionsPresenter hotspotPresenter;
  private RecyclerView hotspotList;
  /**
   * Replaced by a new empty list before every fetch or cached redisplay, so API entries and
   * detected networks are never added twice; the adapter is given this same list.
   */
  private List<NearByHotspot> hotspots;
  private RelativeLayout hotspotNotFoundLayout;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Body of the last API response, kept so refreshHotspots can redraw without a network call. It
   * is cleared on swipe-to-refresh or on a distance unit change, and set to null by a response
   * without a body, which forces the next refresh to fetch again.
   */
  private List<NearByHotspot> fetchedHotspots;
  private ConnectionManager connectionManager;
  /**
   * Filled only by addDetectedNetworks. A tapped hotspot whose SSID is not a key here gets the
   * "too far" toast instead of a connection attempt.
   */
  private HashMap<String, NetworkProfile> networksBySsid = new HashMap<>();
  /**
   * Set in onAttach and nulled in onDetach; while it is null, refreshHotspots skips the
   * unit-change check.
   */
  private String distanceUnit;
  private Location currentLocation;
  private FrameLayout expandSearchButton;
  private final double defaultRadius = 0.6;
  /**
   * Sent to the API as the search radius. Swipe-to-refresh resets it to 0.6 and the expand button
   * sets it to 3.1; onResponse relies on that exact literal in an equality test.
   */
  private double searchRadius = defaultRadius;
  private CustomFontTextView connectToInternetTV, sorryText, locationServiceText;
  /**
   * Set only by swipe-to-refresh, so the offline retry screen appears only for a refresh the user
   * asked for; refreshHotspots clears it again.
   */
  private boolean refreshRequested;

  public BroadcastReceiver wifiAvailableReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Waits ten seconds before refreshing. The posted runnable still runs after onPause
      // unregisters the receiver, which is why refreshHotspots checks isAdded first.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          refreshHotspots();
        }
      }, 10000);
    }
  };

  public BroadcastReceiver locationPermissionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Registered in onAttach, before onCreateView injects the presenter, so the presenter can
      // still be null when a broadcast arrives.
      if (isAdded()) {
        if (locationPresenter != null) {
          locationPresenter.startOneFixLocationUpdates();
        }
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    // The receiver is active only between onResume and onPause, so wifi-available broadcasts
    // trigger refreshes only while the fragment is resumed.
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(wifiAvailableReceiver, new IntentFilter(getString(R.string.wifi_available_reciever)));
  }

  @Override
  public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(context).unregisterReceiver(wifiAvailableReceiver);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.view_nearby_hotspot_layout, container, false);
    // Views must be bound and presenters injected before startOneFixLocationUpdates, because its
    // callbacks (preparingLocation, updateLocation) touch both.
    bindViews(view);
    getComponent().inject(this);
    locationPresenter.setView(this);
    hotspotPresenter.setView(this);
    locationPresenter.startOneFixLocationUpdates();
    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    distanceUnit = AppPreferences.getDistanceMeasurementUnit(context);
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(locationPermissionReceiver,
            new IntentFilter("location_permissions_granted"));
  }

  @Override
  public void onDetach() {
    super.onDetach();
    distanceUnit = null;
    LocalBroadcastManager.getInstance(context).unregisterReceiver(locationPermissionReceiver);
  }

  private void showHotspots() {
    showListView();
    // A new adapter is built on each call over the current hotspots list; addDetectedNetworks
    // appends to that same list afterwards and then notifies the adapter.
    hotspotList.setAdapter(new HotspotAdapter(hotspots, context) {
      @Override
      public void onHotspotSelected(NearByHotspot hotspot, int viewPosition) {
        NetworkProfile network = networksBySsid.get(hotspot.getSSID());
        if (network != null) {
          try {
            // Connects in-app only for networks flagged by isIpassNetwork() while SmartConnectManager.isSuspended()
            // is false. Every other case opens the system Wi-Fi settings.
            if (network.isIpassNetwork() && !SmartConnectManager.isSuspended()) {
              getApp().showToast(getString(R.string.wait_while_connecting));
              connectionManager.connect(network);
            } else {
              startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
          } catch (SmartConnectException e) {
            e.printStackTrace();
          }
        } else {
          getApp().showToast(getString(R.string.hotspot_too_far));
        }
      }

      @Override
      public void showHotspotOnMap(NearByHotspot hotspot) {
        if (AppUtils.isGoogleMapsInstalled(context)) {
          openDirections(hotspot);
        }
      }
    });
  }

  private void fetchNearbyHotspots(Location location) {
    hotspotNotFoundLayout.setVisibility(View.GONE);
    swipeRefreshLayout.setVisibility(View.VISIBLE);
    // Shown again on every fetch, even if a previous empty 3.1 search hid it.
    expandSearchButton.setVisibility(View.VISIBLE);
    if (isAdded())
      swipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {
          swipeRefreshLayout.setRefreshing(true);
        }
      });
    getRetroFitClient().create(SleekApiService.class)
        .getNearByHotspot(location.getLatitude(), location.getLongitude(),
            getString(R.string.ipass_location_api_key), searchRadius, 100).enqueue(new Callback<List<NearByHotspot>>() {
      @Override
      public void onResponse(Call<List<NearByHotspot>> call, Response<List<NearByHotspot>> response) {
        if (isAdded()) {
          // A null body leaves the list and layouts as they were; only the spinner is stopped.
          fetchedHotspots = response.body();
          if (fetchedHotspots != null) {
            if (!fetchedHotspots.isEmpty()) {
              // The caller has just replaced hotspots with an empty list, so this list holds only
              // the new results.
              hotspots.addAll(fetchedHotspots);
              showHotspots();
              addDetectedNetworks();
            } else {
              showNoHotspots();
              // For example, an expanded search (3.1) that returns an empty list hides the expand
              // button, because no wider search exists; an empty result at 0.6 keeps the button
              // visible.
              if (searchRadius == 3.1) {
                expandSearchButton.setVisibility(View.GONE);
              }
            }
          }
          swipeRefreshLayout.setRefreshing(false);
        }
      }

      @Override
      public void onFailure(Call<List<NearByHotspot>> call, Throwable t) {
        if (isAdded()) {
          swipeRefreshLayout.setRefreshing(false);
          getApp().showToast(getString(R.string.something_wrong));
          showNoHotspots();
        }
      }
    });
  }


  private void bindViews(View view) {
    hotspotList = (RecyclerView) view.findViewById(R.id.nearByHotspotList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    hotspotList.setLayoutManager(layoutManager);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Resets the radius and empties the cache, so refreshHotspots cannot take the cached path
        // and must fetch again.
        searchRadius = 0.6;
        if (fetchedHotspots != null)
          fetchedHotspots.clear();
        refreshRequested = true;
        refreshHotspots();
      }
    });
    // The tag is set only here and is not updated when the unit preference changes later.
    hotspotList.setTag(AppPreferences.getDistanceMeasurementUnit(context));
    hotspotNotFoundLayout = (RelativeLayout) view.findViewById(R.id.hotspotNotFoundLayout);
    expandSearchButton = (FrameLayout) view.findViewById(R.id.expandSearchButton);
    expandSearchButton.setOnClickListener(this);
    ((FrameLayout) view.findViewById(R.id.viewHotspotButton)).setOnClickListener(this);
    connectToInternetTV = (CustomFontTextView) view.findViewById(R.id.connectToInternetTV);
    sorryText = (CustomFontTextView) view.findViewById(R.id.sorryText);
    locationServiceText = (CustomFontTextView) view.findViewById(R.id.textViewLocationService);
  }

  private void openDirections(NearByHotspot hotspot) {
    // Without a location fix, tapping the map action does nothing. The intent targets the Maps
    // package, so the caller checks first that Maps is installed.
    if (currentLocation != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse("http://maps.google.com/maps?saddr=" + currentLocation.getLatitude() + "," + currentLocation
              .getLongitude() + "&daddr=" + hotspot.getLatitude() + "," + hotspot.getLongitude()));
      intent.setPackage("com.google.android.apps.maps");
      startActivity(intent);
    }
  }

  private void refreshHotspots() {
    if (isAdded()) {
      // An automatic refresh while offline falls through to the else branch, where
      // NetworkUtils.isConnected decides which message texts are shown.
      if (internetNotAvailable() && refreshRequested) {
        refreshRequested = false;
        showRetryActivity(getString(R.string.internet_connection_msg));
      } else {
        networksBySsid = new HashMap<>();
        hotspots = new ArrayList<NearByHotspot>();
        // If the distance unit preference changed since the last check, the cache is dropped so
        // results are fetched again.
        if (distanceUnit != null && !distanceUnit.equals(AppPreferences.getDistanceMeasurementUnit(context))) {
          distanceUnit = AppPreferences.getDistanceMeasurementUnit(context);
          if (fetchedHotspots != null)
            fetchedHotspots.clear();
        }
        // Cached path: the list is redrawn without a network call, and the detected networks are
        // added again.
        if (fetchedHotspots != null && !fetchedHotspots.isEmpty()) {
          hotspots.addAll(fetchedHotspots);
          swipeRefreshLayout.setRefreshing(false);
          showHotspots();
          addDetectedNetworks();
        } else {
          // Without a location fix, nothing is fetched and the screen stays as it was.
          if (currentLocation != null) {
            if (NetworkUtils.isConnected(context)) {
              connectToInternetTV.setVisibility(View.GONE);
              sorryText.setVisibility(View.VISIBLE);
              locationServiceText.setVisibility(View.VISIBLE);
              fetchNearbyHotspots(currentLocation);
            } else {
              connectToInternetTV.setVisibility(View.VISIBLE);
              sorryText.setVisibility(View.GONE);
              locationServiceText.setVisibility(View.GONE);
            }
          }
        }
      }
    }
  }

  private void addDetectedNetworks() {
    // Also sets the field the selection callback uses to connect. showHotspots always runs before
    // this method, so the adapter exists before a hotspot can be tapped.
    connectionManager = IPassConnectionManager.getInstance(context).getSMCConnManager();
    try {
      for (NetworkProfile network : connectionManager.getNetworks().getNetworkList()) {
        NearByHotspot detectedHotspot = new NearByHotspot();
        detectedHotspot.setSSID(network.getSsid());
        networksBySsid.put(network.getSsid(), network);
        // Each known network becomes a list row with only its SSID set, and its iPass flag is
        // copied into the row.
        if (network.isIpassNetwork())
          detectedHotspot.setUnitedNetwork(true);
        else
          detectedHotspot.setUnitedNetwork(false);
        hotspots.add(detectedHotspot);
      }
      // If the network query throws, the rows added so far stay in the list, but
      // notifyDataSetChanged is skipped.
      hotspotList.getAdapter().notifyDataSetChanged();
    } catch (SmartConnectException e) {
      e.printStackTrace();
    }
  }

  private void showNoHotspots() {
    swipeRefreshLayout.setVisibility(View.GONE);
    // Removing the adapter releases the old list, so a later showHotspots always starts from a
    // fresh adapter.
    hotspotList.setAdapter(null);
    hotspotNotFoundLayout.setVisibility(View.VISIBLE);
  }

  private void showListView() {
    swipeRefreshLayout.setVisibility(View.VISIBLE);
    hotspotNotFoundLayout.setVisibility(View.GONE);
  }

  public Retrofit getRetroFitClient() {
    // A new Gson and Retrofit instance is built for every fetch. NearByTypeAdapter receives the
    // context to parse each hotspot, and getRequestHeader supplies the HTTP client.
    Gson gson =
        new GsonBuilder().registerTypeAdapter(NearByHotspot.class, new NearByTypeAdapter(context)).create();
    return new Retrofit.Builder().baseUrl(com.fenlerio.sleekapp.UNWifiApp.getHotspotsUrl())
        .addConverterFactory(GsonConverterFactory.create(gson)).client(getApp().getRequestHeader()).build();
  }

  @Override
  public void preparingLocation() {
    if (isAdded()) {
      // Shows the list area with a spinner while the presenter waits for a location fix.
      showListView();
      swipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {
          swipeRefreshLayout.setRefreshing(true);
        }
      });
    }
  }

  @Override
  public void updateLocation(Location location) {
    if (isAdded()) {
      // This fix is reused by later refreshes, by the expand search and by the directions intent.
      currentLocation = location;
      refreshHotspots();
    }
  }

  @Override
  public void unableToGetLocation() {
    // When no location is available, the not-found layout is shown and no retry is scheduled.
    showNoHotspots();
  }

  @Override
  public void gpsNotEnabled() {
    showNoHotspots();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.viewHotspotButton:
        ((MainActivity) context).changeFragment(new HotspotLocatorFragment(),
            getString(R.string.locate_a_hotspot_toolbar_title));
        break;
      case R.id.expandSearchButton:
        if (internetAvailable()) {
          if (gpsEnabled()) {
            if (currentLocation != null) {
              // Widens the search and fetches directly, skipping the cache; the response then
              // replaces fetchedHotspots.
              searchRadius = 3.1;
              networksBySsid = new HashMap<>();
              hotspots = new ArrayList<NearByHotspot>();
              fetchNearbyHotspots(currentLocation);
            } else {
              // When there is no fix yet, only a new fix is requested. The resulting
              // updateLocation goes through refreshHotspots at the current radius, so a second tap
              // is needed to widen the search.
              locationPresenter.startOneFixLocationUpdates();
            }
          } else {
            new DialogUtils.AlertDialogBuilder().createAlertDialog(context)
                .setAlertMessage(getString(R.string.enable_location)).showOKDialog(null);
          }
        } else {
          showToast(getString(R.string.internet_connection_msg));
        }
        break;
    }
  }
}
