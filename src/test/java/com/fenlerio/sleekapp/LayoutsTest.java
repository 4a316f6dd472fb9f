/*
 * Inflates every layout whose XML file lies in the app's own source tree, each inside a fresh
 * activity, and measures it at a fixed phone size. Failures are collected rather than thrown, so
 * one run names every broken layout.
 */
package com.fenlerio.sleekapp;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app inflates and lays out under the app's theme, custom fonts and library views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyAppLayoutInflatesUnderTheAppTheme() throws Exception {
        List<String> failed = new ArrayList<>();
        // R.layout also holds library layouts. The file check keeps only app layouts, and its
        // relative path resolves from the test's working directory, which must be the module
        // folder.
        for (Field layout : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + layout.getName() + ".xml").exists()) {
                continue; // a library's layout
            }
            try {
                // A new host each time: map <fragment>s of several layouts share one id.
                AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
                // The FrameLayout parent lets the root's layout attributes be read, while false
                // leaves the view unattached.
                View view = LayoutInflater.from(host).inflate(layout.getInt(null), new FrameLayout(host), false);
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            } catch (RuntimeException e) {
                failed.add(layout.getName() + ": " + e);
            }
        }
        // Comparing with an empty list prints each failing name with its exception.
        assertEquals(new ArrayList<String>(), failed);
    }
}
