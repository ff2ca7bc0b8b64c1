/*
 * Text input for dictionary queries that reports its trimmed text in two ways. After every edit,
 * it calls the change listener. On a key-down of Enter or D-pad center, it calls the request
 * listener. All three constructors install the same TextWatcher and OnKeyListener.
 * setQueryWithoutNotify detaches both around a setText so that a programmatic change reaches no
 * listener.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DictQueryInputView extends EditText{

    private OnQueryChangedListener changedListener;
    private OnQueryRequestedListener requestedListener;

    private TextWatcher textWatcher;
    private OnKeyListener keyListener;

    public DictQueryInputView(Context context) {
        super(context);

        initListener();
    }

    public DictQueryInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListener();
    }

    public DictQueryInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initListener();
    }

    /**
     * 查询变化事件
     */
    public void setOnQueryChangedListener(OnQueryChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * 查询请求事件
     */
    public void setOnQueryRequestedListener(OnQueryRequestedListener requestedListener) {
        this.requestedListener = requestedListener;
    }

    /**
     * 设置查询
     */
    public void setQuery(String query) {
        setText(query);
        // Puts the caret after the new text; a null query throws here.
        setSelection(query.length());
    }

    /**
     * 设置查询, 但不触发查询事件
     */
    public void setQueryWithoutNotify(String query) {
        // Detaching before setText stops afterTextChanged from reporting the change. The listeners
        // must be re-added afterward or later edits go unreported.
        clearListeners();
        setQuery(query);
        addListeners();
    }

    /**
     * 获取查询字符串
     */
    public String getQuery() {
        // "  abc " is reported as "abc"; whitespace-only text gives "".
        return getText().toString().trim();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Every menu id falls through to the default handling.
        switch (id) {
        default:
            return super.onTextContextMenuItem(id);
        }
    }

    private void initListener() {
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                notifyQueryChanged();
            }
        };

        keyListener = new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                // Only key-down is handled, so one press fires one request and not a second one on
                // key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Focus is requested after the current event finishes. The listener is
                        // notified right away, before that runs.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                requestFocus();
                                requestFocusFromTouch();
                            }
                        });
                        notifyQueryRequested();
                        // Consuming the key skips the EditText's own handling of Enter and center.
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
    
    /**
     * Must stay paired with clearListeners: calling it twice registers the watcher twice, and each
     * edit is then reported twice.
     */
    private void addListeners() {
        setOnKeyListener(keyListener);
        addTextChangedListener(textWatcher);
    }
    
    private void clearListeners() {
        setOnKeyListener(null);
        removeTextChangedListener(textWatcher);
    }

    private void notifyQueryChanged() {
        // Without a listener the event is dropped.
        if (changedListener != null) {
            changedListener.onQueryChanged(getQuery());
        }
    }

    private void notifyQueryRequested() {
        if (requestedListener != null) {
            requestedListener.onQueryRequested(getQuery());
        }
    }

    public interface OnQueryChangedListener{

        public void onQueryChanged(CharSequence query);
    }

    public interface OnQueryRequestedListener{

        public void onQueryRequested(CharSequence query);
    }
}
