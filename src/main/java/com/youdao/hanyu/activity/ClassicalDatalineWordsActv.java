/*
 * Shows a list of word entries with their paraphrases, loaded through Datar.cacheGet for the
 * intent's "key", and opens DetailActv for a tapped entry. onCreate injects views, puts up a
 * Waiting overlay, sets up the action bar and starts the load. loadOnlineWordsCallback reads the
 * "param" object, stores ancientModel, tabId and the list array in fields, and binds WordsAdapter.
 * The adapter and itemClick both read these shared fields, so rows and clicks depend on the
 * callback having filled them. A failed load shows a retry link on the overlay, routed to
 * reloadClick, which repeats the same cacheGet.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.common.TK12yuwen;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassicalDatalineWordsActv extends ActionBarActv {

    public static final String PAGE_NAME = "ClassicalDatalineWords";

    @ViewInject(id = R.id.layout)
    private ViewGroup layout;

    @ViewInject(id = R.id.actionbar_title)
    private TextView title;

    @ViewInject(id = R.id.actionbar_back)
    private View btnBack;

    @ViewInject(id = R.id.classical_dataline_words_list)
    private ListView list;

    private String key;
    private JSONArray wordses;
    private WordsAdapter adapter;

    private boolean ancientModel;
    private int tabId;

    private Waiting waiting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(PAGE_NAME);
        setContentView(R.layout.classical_dataline_words);
        // Injection must follow setContentView so layout and list resolve before Waiting is built
        // on layout.
        FinalActivity.initInjectedView(this);

        waiting = new Waiting(this, layout);

        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        // A second injection pass binds title and btnBack, which live in the inflated action bar
        // view rather than the content layout.
        FinalActivity.initInjectedView(this, actionBarView);
        btnBack.setOnClickListener(backClick);
        actionBar.setCustomView(actionBarView);

        key = getIntent().getStringExtra("key");
        // The intent must carry a "title" extra; newlines are stripped so the title fits on one
        // line, and the loaded param title later replaces it.
        title.setText(getIntent().getStringExtra("title").replaceAll("\n", ""));
        Datar.cacheGet(key, loadOnlineWordsCallback, "param");
    }

    private CallBack loadOnlineWordsCallback = new CallBack() {
        @Override
        public void run() {
            // Element 0 is the requested URL and element 1 the parsed JSON, which may be null.
            Object[] objs = getobjs();
            String url = (String) objs[0];
            JSONObject json = (JSONObject) objs[1];

            if(json != null && json.has("param")) {
                JSONObject jObj = json.optJSONObject("param");
                title.setText(jObj.optString("title"));
                // Both values fall back to false and 0 when absent, and itemClick forwards them
                // unchanged to DetailActv.
                ancientModel = jObj.optBoolean("ancientModel", false);
                tabId = jObj.optInt("tabId", 0);
                wordses = jObj.optJSONArray("list");

                if(wordses != null) {
                    // The adapter is created only once a list array exists, and the waiting
                    // overlay is removed in the same step.
                    adapter = new WordsAdapter();
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    waiting.remove();
                }
            } else {
                waiting.set(R.drawable.dict_web_disable, "加载失败,<a href='retry'>重试</a>",
                        reloadClick);
            }
        }
    };

    private Runnable reloadClick = new Runnable() {
        @Override
        public void run() {
            // Retries only when TK12yuwen.toastInvalidNet returns true; otherwise the failure view
            // stays as it is.
            if (TK12yuwen.toastInvalidNet()) {
                waiting.reWait();
                Datar.cacheGet(key, loadOnlineWordsCallback, "param");
            }
        }
    };

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(ClassicalDatalineWordsActv.this, DetailActv.class);
            it.putExtra("ancientModel", ancientModel);
            it.putExtra("tabId", tabId);
            // The tag holds the row's "words" string, which getView sets on every bind.
            it.putExtra("word", (String) v.getTag());
            startActivity(it);
        }
    };

    private class WordsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows while no list is loaded.
            return wordses == null ? 0 : wordses.length();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter; each row carries its word in the view tag
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row keeps the click listener it got at inflation, so only the text and
            // tag are rebound below.
            if(view == null) {
                view = getLayoutInflater().inflate(R.layout.classical_dataline_words_item, null);
                view.setOnClickListener(itemClick);
            }
            TextView words = (TextView) view.findViewById(R.id.classical_dataline_words_words);
            TextView paraphrase = (TextView) view.findViewById(R.id.classical_dataline_words_paraphrase);

            words.setText(wordses.optJSONObject(position).optString("words"));
            paraphrase.setText(wordses.optJSONObject(position).optString("paraphrase"));
            // The tag is reset on every bind, so a recycled row never opens its previous word; for
            // position 2 the tag becomes element 2's "words".
            view.setTag(wordses.optJSONObject(position).optString("words"));

            return view;
        }
    }
}
