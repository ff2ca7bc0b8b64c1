/*
 * Shows a modal loading indicator. The dialog and its two labels are built once, in the private
 * constructor, from the kprogresshud layout. Callers use create(), the chained setters and then
 * show(). The same instance can be shown, updated and dismissed repeatedly.
 */
package com.youdao.hanyu.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youdao.hanyu.R;

/** A spinner in a dark rounded box with a label and a details line, shown over the screen as a dialog. */
public class KProgressHUD {
	public enum Style {
		SPIN_INDETERMINATE
	}

	private Dialog dialog;
	private TextView label, detailsLabel;

	private KProgressHUD(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A non-cancelable dialog ignores back presses and outside taps, so only dismiss() closes
		// it.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.kprogresshud);
		Window window = dialog.getWindow();
		// A transparent window background removes the dialog frame, so only the box from the
		// layout shows.
		if (window != null)
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		label = (TextView) dialog.findViewById(R.id.kprogresshud_label);
		detailsLabel = (TextView) dialog.findViewById(R.id.kprogresshud_details_label);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	// only the spinning style is used
	public KProgressHUD setStyle(Style style) {
		return this;
	}

	public KProgressHUD setLabel(String text) {
		setText(label, text);
		return this;
	}

	public KProgressHUD setDetailsLabel(String text) {
		setText(detailsLabel, text);
		return this;
	}

	// changes the details line, also while the HUD is showing
	public void updateDetailLabel(String text) {
		setText(detailsLabel, text);
	}

	public KProgressHUD show() {
		// Both show and dismiss check the current state, so calling either twice has no further
		// effect.
		if (!dialog.isShowing())
			dialog.show();
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		if (dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Null or empty text hides the label with GONE, so it takes no space in the box.
	 */
	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
