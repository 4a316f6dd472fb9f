/*
 * Looks up hotspots near a coordinate and passes the list to an attached view. Each lookup builds
 * its own Retrofit client against the hotspots base URL, using a Gson converter whose
 * NearByHotspot adapter is bound to the view's current activity, and the application's HTTP
 * client. setView must be called before any lookup, and setRadius must be called before it if a
 * radius other than 0.0 is wanted.
 */
package com.fenlerio.sleekapp.presenter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.UNWifiApp;
import com.fenlerio.sleekapp.model.NearByHotspot;
import com.fenlerio.sleekapp.model.NearByTypeAdapter;
import com.fenlerio.sleekapp.utils.SleekApiService;
import com.fenlerio.sleekapp.view.HotspotView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HotspotPresenter {
    private HotspotView view;
    /**
     * Search radius sent with each request, which stays 0.0 until setRadius is called.
     */
    private double radius;

    HotspotPresenter() {
    }

    /**
     * Rebuilt per call because the type adapter captures the activity that is current at that
     * moment.
     */
    private Retrofit buildRetrofit() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(NearByHotspot.class, new NearByTypeAdapter(view.getCurrentActivity()))
                .create();
        return new Retrofit.Builder()
                .baseUrl(UNWifiApp.getHotspotsUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getApp().getRequestHeader())
                .build();
    }

    public UNWifiApp getApp() {
        return ((UNWifiApp) view.getCurrentActivity().getApplicationContext());
    }

    public void getNearByHotspot(double lat, double lng) {
        view.showLoadingView();
        Retrofit retrofit = buildRetrofit();
        SleekApiService apiService = retrofit.create(SleekApiService.class);
        Call<List<NearByHotspot>> call = apiService.getNearByHotspot(lat, lng, view.getCurrentActivity().getString(R.string.ipass_location_api_key), radius,
                100);
        call.enqueue(new Callback<List<NearByHotspot>>() {
            @Override
            public void onResponse(Call<List<NearByHotspot>> call, Response<List<NearByHotspot>> response) {
                view.hideLoadingView();
                // Every HTTP response reaches here, error codes included, and for non-2xx codes
                // Retrofit gives a null body.
                view.provideHotspotData(response.body());
            }

            @Override
            public void onFailure(Call<List<NearByHotspot>> call, Throwable t) {
                view.hideLoadingView();
                view.webserviceFailure();
            }
        });
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setView(HotspotView view) {
        this.view = view;
    }
}
