/*
 * Sends the user to this app's listing in an installed market app, and shows a short toast when no
 * activity handles the market URI.
 */
package com.youdao.hanyu.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Helpers of the Actv screens that no other helper class has. */
public class Utils {

	/** Opens this app's page in the app market, or says that no market is installed. */
	public static void scoreGuide(Activity activity) {
		// The package name is read at run time, so the link follows whatever application id the
		// app is installed under.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有找到应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
