/*
 * Shows a word's exercise details in a web view, using the word and a JSON string from the Intent.
 * Views are bound by afinal injection twice: once against the content layout and once against the
 * inflated action bar, so btnBack and title can only be used after the second call. If the JSON
 * string does not parse, the stack trace is printed and the web view is left without data.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.view.DetailCardWebView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考点_更多 明细页
 */
public class DetailExerciseMoreActv extends ActionBarActv {

    public static final String PAGE_NAME = "ExercisePage";

    /**
     * Bound by the second initInjectedView call, against the action bar view, not by the first.
     */
    @ViewInject(id = R.id.actionbar_back)
    public View btnBack;

    @ViewInject(id = R.id.actionbar_title)
    private TextView title;

    @ViewInject(id = R.id.detail_exercisemore_web)
    private DetailCardWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PAGE_NAME);
        setContentView(R.layout.detail_exercisemore);

        FinalActivity.initInjectedView(this);

        String word = getIntent().getStringExtra("word");
        String jsonStr = getIntent().getStringExtra("jsonStr");

        // Custom actionbar view
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);
        FinalActivity.initInjectedView(this, actionBarView);

        btnBack.setOnClickListener(backClick);
        title.setText(String.format("“%s”的考点", word));

        // init runs before setData so the view is prepared when the parsed JSON arrives.
        webView.init();
        try {

            JSONObject json = new JSONObject(jsonStr);
            webView.setData("", "exerciseDetail", json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back only finishes this page.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
