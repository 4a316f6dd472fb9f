/*
 * Package-private base interface that gives presenters access to the hosting Activity.
 */
package com.fenlerio.sleekapp.view;

import android.app.Activity;

interface ActivityProvider {

    Activity getCurrentActivity();
}
