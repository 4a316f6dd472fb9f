/*
 * Public interface that exposes the getCurrentActivity contract to callers outside this package.
 */
package com.fenlerio.sleekapp.view;

public interface ActivityCallbacks extends ActivityProvider {

}
