package com.fenlerio.sleekapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerio.sleekapp.presenter.LocationPresenter;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;
import com.fenlerio.sleekapp.view.LocationView;

/**
 * Base for fragments whose location and permission presenters come from injection rather than
 * being constructed here.
 */
public abstract class BaseInjectableFragment extends BaseFragment implements LocationView {
    protected LocationPresenter presenter;
    PermissionsPresenter viewHelper;

    /**
     * {@inheritDoc}
     */
    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    /**
     * Order matters: inject first, or presenter and viewHelper are still null when setView is
     * called.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Perform injection so that when this call returns all dependencies
        // will be available for use.
        getComponent().inject(this);

        // Set the view objects views for the presenters to use.
        presenter.setView(this);
        viewHelper.setView(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter is only assigned by injection in onCreateView. This guards a stop that
        // happens without a view having been created.
        if (presenter != null) {
            presenter.onStop();
        }
    }
}
