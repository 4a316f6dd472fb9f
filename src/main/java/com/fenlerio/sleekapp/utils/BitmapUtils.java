/*
 * Renders a drawable resource into a new ARGB_8888 bitmap by drawing it on a canvas sized to the
 * drawable's intrinsic width and height.
 */
package com.fenlerio.sleekapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Turns drawables into bitmaps, e.g. for map marker icons, which take only bitmaps.
 */
public class BitmapUtils {

    /**
     * Draws the drawable at its intrinsic size, so vector and shape drawables work as well as
     * bitmaps.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // createBitmap rejects a width or height of zero or less, so a drawable that reports no
        // intrinsic size (-1) cannot be converted this way.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into its current bounds, which may be
        // empty, and leave the bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
