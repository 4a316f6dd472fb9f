/*
 * Exposes R's CustomFontTextView styleable array through a nested class, for the custom views'
 * attribute lookups.
 */
package com.fenlerio.sleekapp;

/**
 * Styleable arrays that the custom views read by index. CustomFontTextView: index 0 is the font
 * file name (under R.string.fonts_directory_name in assets), index 1 turns on the marquee.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    }
}
