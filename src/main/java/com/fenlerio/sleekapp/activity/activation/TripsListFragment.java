/*
 * Shows the user's trips in a RecyclerView and routes row actions to adding, editing or deleting a
 * trip. showData injects both presenters, attaches this fragment to each and requests the trips.
 * provideData(GetTripsResponse) stores the list in trips and builds a fresh adapter each time. A
 * delete goes through a confirmation dialog to tripManager, and a successful BaseResponse triggers
 * another fetch, so the list is rebuilt from new data.
 */
package com.fenlerio.sleekapp.activity.activation;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fenlerio.sleekapp.R;
import com.fenlerio.sleekapp.activity.MainActivity;
import com.fenlerio.sleekapp.model.BaseResponse;
import com.fenlerio.sleekapp.model.GetTripsResponse;
import com.fenlerio.sleekapp.model.Trip;
import com.fenlerio.sleekapp.presenter.TripPresenter;
import com.fenlerio.sleekapp.presenter.TripsPresenter;
import com.fenlerio.sleekapp.utils.DialogUtils;
import com.fenlerio.sleekapp.view.PassView;
import com.fenlerio.sleekapp.view.TripsView;

import java.util.List;

public class TripsListFragment extends FeatureLockedFragment implements TripsView, PassView {

    TripsPresenter tripsPresenter;

    TripPresenter tripManager;
    private RecyclerView tripsRecyclerView;
    /**
     * Replaced on every successful fetch; each adapter is built around the list held at that
     * moment.
     */
    private List<Trip> trips;

    private void setupAdapter() {
        tripsRecyclerView.setAdapter(new TripsAdapter(trips, context) {
            @Override
            public void addMoreTripRowSelected(int position) {
                // With a single item the add form opens directly. With more items it opens only
                // when the first trip is not a dummy; otherwise a toast asks for a first trip. For
                // example, three items whose first trip is a dummy show the toast.
                if (tripsRecyclerView.getAdapter().getItemCount() == 1) {
                    changeFragment(new AddTripFragment(), getString(R.string.add_a_trip));
                } else if (trips.get(0).isDummy()) {
                    showToast(getString(R.string.add_your_first_trip));
                } else {
                    changeFragment(new AddTripFragment(), getString(R.string.add_a_trip));
                }
            }

            @Override
            public void deleteButtonClicked(int position, final Trip trip) {
                // Nothing is deleted until OK is pressed; cancel does nothing.
                new DialogUtils.AlertDialogBuilder().createAlertDialog(context)
                        .setAlertMessage(String.format(getString(R.string.are_you_sure), trip.getName()))
                        .setOKButtonName(getString(R.string.delete))
                        .showOKCancelDialog(new DialogUtils.OkCancelListener() {
                            @Override
                            public void cancelButtonClick() {

                            }

                            @Override
                            public void okButtonClick() {
                                tripManager.deleteTrip(trip);
                            }
                        });
            }

            @Override
            public void tripSelected(Trip trip) {
                AddTripFragment fragment = new AddTripFragment();
                // A dummy trip opens an empty form; a real trip is passed as the parcelable
                // argument selected_trip.
                if (!trip.isDummy()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("selected_trip", trip);
                    fragment.setArguments(bundle);
                }
                changeFragment(fragment, getString(R.string.add_a_trip));
            }
        });
    }

    private void initViews(View view) {
        tripsRecyclerView = view.findViewById(R.id.myTripsList);
        handleFeatureLockedView(view, view.findViewById(R.id.tripsMainLayout));
        final LinearLayout myTripsLayout = view.findViewById(R.id.myTripsLayout);
        SwitchCompat sosOverseasSwitch = view.findViewById(R.id.sosOverseasSwitch);
        // The overseas switch only changes the visibility of myTripsLayout; its state is not
        // stored anywhere in this class.
        sosOverseasSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    myTripsLayout.setVisibility(View.VISIBLE);
                } else {
                    myTripsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_list_fragment_layout, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyboard();
        ((MainActivity) context).showOnlyBackIconOnToolBar(getString(R.string.manage_trips));
    }

    @Override
    public void provideData(BaseResponse baseResponse) {
        if (isAdded()) {
            if (baseResponse != null) {
                // Code 0 is treated as a completed delete and requests the trips again; the reply
                // rebuilds the adapter.
                if (baseResponse.getResponseCode() == 0) {
                    showToast(getString(R.string.trip_deleted_successfully));
                    tripsPresenter.getTrips();
                } else {
                    showToast(baseResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void provideData(GetTripsResponse getTripsResponse) {
        if (isAdded()) {
            if (getTripsResponse != null) {
                if (getTripsResponse.getResponseCode() == 0) {
                    // An empty list in the response falls back to the registered user's trips.
                    if (getTripsResponse.getTripList().isEmpty()) {
                        trips = getRegisteredUser().getTrips();
                    } else {
                        trips = getTripsResponse.getTripList();
                    }
                    setupAdapter();
                } else {
                    showToast(getTripsResponse.getResponseMessage());
                }
            } else {
                showToast(getString(R.string.something_wrong));
            }
        }
    }

    @Override
    public void showData() {
        // Injection must come before both setView calls because it sets the two presenter fields.
        // tripManager is only used for deletes, so it may get its view after the fetch starts.
        getComponent().inject(this);
        tripsPresenter.setView(this);
        tripsPresenter.getTrips();
        tripManager.setView(this);
    }
}
