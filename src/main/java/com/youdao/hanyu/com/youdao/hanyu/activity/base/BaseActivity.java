/*
 * Base activity whose onCreate runs one fixed sequence for every subclass: it inflates
 * getLayoutId, finds the first Toolbar under the content view, fills the subclass's @ViewId fields
 * from that view, and then calls readIntent, initControls and setListeners in that order.
 * Injection comes before the three hooks, so they can already use injected views.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;

/** Base of the v3 screens; the toolbar is the layout's first Toolbar, or the content root in a layout without one. */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected View toolbar;

    protected abstract int getLayoutId();

    protected abstract void readIntent();

    protected abstract void initControls(Bundle savedInstanceState);

    protected abstract void setListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mContext = this;
        // The content frame is used rather than the inflated layout's own root, so both the
        // toolbar search and the injection cover the whole layout.
        View root = findViewById(android.R.id.content);
        toolbar = findToolbar(root);
        if (toolbar == null) {
            toolbar = root;
        }
        Injector.inject(this, root);
        readIntent();
        initControls(savedInstanceState);
        setListeners();
    }

    /**
     * Pre-order depth-first search: a view is tested before its children, and children in index
     * order, so the outermost and earliest Toolbar wins; only the support-library Toolbar class
     * matches.
     */
    private static View findToolbar(View view) {
        if (view instanceof Toolbar) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
