/*
 * A screen with a toolbar and one article list fragment. It logs the page view, sets the title,
 * adds the fragment into article_container, and closes on the toolbar back button.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.fragment.ArticleFragment;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;

/**
 * All articles of the discover tab; the code names no article category, so one list of every kind.
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Logged on every creation, re-creations included, with no parameters.
        YuwenServerLog.logForPage(PageLog.ArticleClassifyPage, null);
        toolbarTitle.setText("文章");
        // Only on a fresh start. After re-creation the fragment manager restores the existing
        // fragment, and adding another would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.article_container, ArticleFragment.newFragment(null))
                    .commit();
        }
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) finish();
    }
}
