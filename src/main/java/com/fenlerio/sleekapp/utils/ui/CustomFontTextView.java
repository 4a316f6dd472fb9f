/*
 * TextView that takes a font name from its first styleable attribute, resolved through the
 * application's typeface lookup, and can become a one-line marquee when the second, boolean
 * attribute is set. It also offers text helpers and setters that place one compound drawable on a
 * given side.
 */
package com.fenlerio.sleekapp.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenlerio.sleekapp.ResourceIds;
import com.fenlerio.sleekapp.UNWifiApp;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Font lookup and marquee setup are skipped when the view is rendered in a layout editor.
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.CustomFontTextView);
            if (typedArray.getString(0) != null) {
                String fontName = typedArray
                        .getString(0);
                UNWifiApp application = (UNWifiApp) context.getApplicationContext();
                Typeface typeface = application.getTypeface(context, fontName);
                setTypeface(typeface);
            }

            // Second attribute enables an endlessly scrolling single-line marquee
            if (typedArray.getBoolean(1, false)) {
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A marquee only scrolls while the view is focused or selected, hence the
                // focusability here and setSelected(true) at the end.
                setFocusable(true);
                setFocusableInTouchMode(true);
                setLines(1);
                setMaxLines(1);
                setSingleLine(true);
                setMarqueeRepeatLimit(-1);
                setHorizontallyScrolling(true);
                setSelected(true);
            }

            typedArray.recycle();
        }
    }

    public String getValue() {
        return getText().toString();
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }

    /**
     * Each of these setters passes null for the other three sides, so setting one drawable removes
     * any drawable set earlier on another side.
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
    }

    public void setDrawableRight(Drawable drawableRight) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }

    public void setDrawableTop(Drawable drawableTop) {
        setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }
}
