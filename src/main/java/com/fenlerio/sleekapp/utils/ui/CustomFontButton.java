/*
 * Button that, when inflated from XML outside a layout editor, reads a font name from the first
 * CustomFontTextView styleable attribute and applies the Typeface that the application object
 * returns for it.
 */
package com.fenlerio.sleekapp.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.fenlerio.sleekapp.ResourceIds;
import com.fenlerio.sleekapp.UNWifiApp;

public class CustomFontButton extends AppCompatButton {

    public CustomFontButton(Context context) {
        super(context);
    }

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.CustomFontTextView);
            if (typedArray.getString(0) != null) {
                String fontName = typedArray
                        .getString(0);
                // The cast requires the application context to be a UNWifiApp; any other
                // Application class throws ClassCastException here.
                UNWifiApp application = (UNWifiApp) context.getApplicationContext();
                Typeface typeface = application.getTypeface(context, fontName);
                setTypeface(typeface);
            }
            // Recycling returns the TypedArray to the shared pool, so it must come after the last
            // read.
            typedArray.recycle();
        }
    }
}
