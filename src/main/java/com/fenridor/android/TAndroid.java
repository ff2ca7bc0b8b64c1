/*
 * Two static Android helpers: a connectivity check that counts a missing connectivity service or
 * no active network as offline, and a builder that stacks rounded 1px rings into a LayerDrawable
 * to draw a soft shadow frame.
 */
package com.fenridor.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Android helpers: network state, drawn shadows. */
public class TAndroid {

	public static boolean isNetAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A rounded shadow frame of width px: one 1px ring per pixel, its alpha going from aroundAlpha
	 * (outside) to centerAlpha (inside); fillCenter fills the inside with the centerAlpha colour.
	 */
	public static Drawable shadowDrawable(Context context, int color, int centerAlpha, int aroundAlpha, int width,
			boolean fillCenter, int radius) {
		int n = Math.max(width, 1);
		Drawable[] layers = new Drawable[n];
		for (int i = 0; i < n; i++) {
			// Alpha steps linearly with integer division, e.g. width 3, aroundAlpha 0 and
			// centerAlpha 90 give 0, 45 and 90 from the outer ring to the inner one; the n == 1
			// case avoids dividing by zero.
			int alpha = n == 1 ? centerAlpha : aroundAlpha + (centerAlpha - aroundAlpha) * i / (n - 1);
			int c = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
			GradientDrawable ring = new GradientDrawable();
			ring.setShape(GradientDrawable.RECTANGLE);
			ring.setCornerRadius(Math.max(radius - i, 0));
			ring.setStroke(1, c);
			if (fillCenter && i == n - 1) {
				ring.setColor(c);
			}
			layers[i] = ring;
		}
		LayerDrawable shadow = new LayerDrawable(layers);
		for (int i = 0; i < n; i++) {
			// Layer i is inset i px on every side, so the rings nest 1px apart, and the radius
			// shrinking by one per ring keeps their corners concentric.
			shadow.setLayerInset(i, i, i, i, i);
		}
		return shadow;
	}
}
