// Stand-in for AdMob's com.google.android.gms.ads.formats.NativeAd: base of the native ad formats.
// The stand-in loaders never deliver an ad, so nothing makes instances of these classes.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
