/*
 * Query box that reports its trimmed text in two ways: each text change calls the changed
 * listener, and a key-down of Enter or D-pad center calls the requested listener. Every
 * constructor wires both through initListener. setQueryWithoutNotify detaches them around a
 * programmatic set, so that change is not reported.
 */
package com.youdao.hanyu.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DictQueryInputView extends EditText {
	public interface OnQueryChangedListener {
		public abstract void onQueryChanged(CharSequence query);
	}

	public interface OnQueryRequestedListener {
		public abstract void onQueryRequested(CharSequence query);
	}

	private OnQueryChangedListener changedListener;
	private OnQueryRequestedListener requestedListener;

	private TextWatcher textWatcher;
	private View.OnKeyListener keyListener;

	@Override
	public boolean onTextContextMenuItem(int id) {
		switch (id) {
		default:
			return super.onTextContextMenuItem(id);
		}
	}

	public DictQueryInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListener();
	}

	public DictQueryInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	public DictQueryInputView(Context context) {
		super(context);
		initListener();
	}

	public void setOnQueryChangedListener(OnQueryChangedListener listener) {
		changedListener = listener;
	}

	public void setOnQueryRequestedListener(OnQueryRequestedListener listener) {
		requestedListener = listener;
	}

	/**
	 * Puts the cursor at the end. query must not be null, since its length is read.
	 */
	public void setQuery(String query) {
		setText(query);
		setSelection(query.length());
	}

	/**
	 * Listeners are removed first and added back afterwards, so this text change fires no
	 * callback.
	 */
	public void setQueryWithoutNotify(String query) {
		clearListeners();
		setQuery(query);
		addListeners();
	}

	public String getQuery() {
		// Drops leading and trailing spaces, so "  cat " gives cat.
		return this.getText().toString().trim();
	}

	private void initListener() {
		textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				notifyQueryChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// nothing
			}
		};

		keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down counts, so one press is reported once rather than on both down and
				// up.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						// Focus is requested after the current event is handled. Returning true
						// keeps the EditText from also handling the key.
						post(new Runnable() {
							@Override
							public void run() {
								requestFocus();
								requestFocusFromTouch();
							}
						});
						notifyQueryRequested();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		};

		addListeners();
	}

	private void addListeners() {
		// clearListeners removes the watcher before this adds it back, so it is never registered
		// twice.
		setOnKeyListener(keyListener);
		addTextChangedListener(textWatcher);
	}

	private void clearListeners() {
		setOnKeyListener(null);
		removeTextChangedListener(textWatcher);
	}

	private void notifyQueryChanged() {
		if (changedListener != null) {
			changedListener.onQueryChanged(getQuery());
		}
	}

	private void notifyQueryRequested() {
		if (requestedListener != null) {
			requestedListener.onQueryRequested(getQuery());
		}
	}
}
