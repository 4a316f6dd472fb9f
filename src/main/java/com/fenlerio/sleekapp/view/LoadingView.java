/*
 * Loading-state contract shared by most view interfaces, which also gives access to the current
 * Activity.
 */
package com.fenlerio.sleekapp.view;

public interface LoadingView extends ActivityProvider {

    void showLoadingView();

    void hideLoadingView();
}
