/*
 * Text span that draws and measures with a given Typeface object instead of a family name. When
 * the paint's previous typeface was bold or italic and the new one is not, that style is imitated
 * on the paint.
 */
package com.fenlerio.sleekapp.utils.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypefaceStyle(Paint paint, Typeface newTypeface) {
        Typeface typeface;
        typeface = paint.getTypeface();
        final int oldStyle;
        // A paint without a typeface counts as plain style 0, so nothing gets faked.
        if (typeface == null) {
            oldStyle = 0;
        } else {
            oldStyle = typeface.getStyle();
        }

        // Styles the old typeface had but the new one lacks are faked on the paint
        final int want = oldStyle & ~newTypeface.getStyle();
        // With an old BOLD_ITALIC (3) and a new ITALIC (2), want is 1, so only fake bold is set.
        if ((want & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((want & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(newTypeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }

    /**
     * Applying the span during measurement as well keeps layout widths matching the drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }
}
