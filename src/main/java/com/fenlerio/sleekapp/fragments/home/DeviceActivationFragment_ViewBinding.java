/*
 * Binds DeviceActivationFragment's three panel fields and its two button handlers to views in the
 * given layout, and unbind undoes this. The constructor looks up each view as required. unbind
 * clears the target's fields and the click listeners so the views no longer reference the
 * fragment.
 */
package com.fenlerio.sleekapp.fragments.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenlerio.sleekapp.R;

public class DeviceActivationFragment_ViewBinding implements Unbinder {
    private DeviceActivationFragment target;

    private View retryView;

    private View viewHotspotView;

    public DeviceActivationFragment_ViewBinding(final DeviceActivationFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with an error naming the field if the id is missing or the view is not
        // a LinearLayout.
        target.setupInProgressLayout = Utils.findRequiredViewAsType(source, R.id.setupInProgressLayout, "field 'setupInProgressLayout'", LinearLayout.class);
        target.setupInSuccessLayout = Utils.findRequiredViewAsType(source, R.id.setupInSuccessLayout, "field 'setupInSuccessLayout'", LinearLayout.class);
        target.setupInFailedLayout = Utils.findRequiredViewAsType(source, R.id.setupInFailedLayout, "field 'setupInFailedLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.viewHotspotButton2, "method 'viewHotspot'");
        viewHotspotView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap calls viewHotspot
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewHotspot();
            }
        });
        view = Utils.findRequiredView(source, R.id.retryButton, "method 'retry'");
        retryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.retry();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceActivationFragment target = this.target;
        // A second call to unbind finds target null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.setupInProgressLayout = null;
        target.setupInSuccessLayout = null;
        target.setupInFailedLayout = null;

        viewHotspotView.setOnClickListener(null);
        viewHotspotView = null;
        retryView.setOnClickListener(null);
        retryView = null;
    }
}
