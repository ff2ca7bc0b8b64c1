/*
 * Shows a list of words with their paraphrases, fetched through Datar.cacheGet for the key passed
 * in the launching intent. The load callback fills the shared fields wordses, ancientModel and
 * tabId. The adapter and row click listener then read those fields. A missing or bad response
 * replaces the list with a failure message whose retry link repeats the same request. Tapping a
 * row opens DetailActv for that row's word, passing on the model flag and tab id that came with
 * the response.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.util.CallBack;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.common.TK12yuwen;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class AncientDatalineWordsActv extends ActionBarActv {
    public static final String PageName = "ClassicalDatalineWords";
    public static final String IntentKey = "key";
    public static final String IntentTitle = "title";

    @ViewInject(id = R.id.classical_dataline_words_list)
    private ListView list;
    @ViewInject(id = R.id.actionbar_title)
    private TextView title;
    @ViewInject(id = R.id.actionbar_back)
    private View btnBack;
    @ViewInject(id = R.id.layout)
    private ViewGroup layout;

    private WordsAdapter adapter;
    /**
     * Stays null until a response with a "param.list" array arrives; until then getCount reports
     * zero rows.
     */
    private JSONArray wordses;
    private Waiting waiting;
    /**
     * Defaults are false and 0 when the response omits them; both are forwarded unchanged to
     * DetailActv on a row tap.
     */
    private boolean ancientModel;
    private int tabId;

    /**
     * Kept so the retry link can repeat exactly the first request.
     */
    private String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(PageName);

        setContentView(R.layout.classical_dataline_words);
        FinalActivity.initInjectedView(this);

        // Needs layout, which is only set by the injection call just above.
        waiting = new Waiting(this, layout);

        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        // title and btnBack live in the action bar layout, so they stay null until this second
        // injection; the listener on the next line depends on it.
        FinalActivity.initInjectedView(this, actionBarView);
        btnBack.setOnClickListener(backClick);
        actionBar.setCustomView(actionBarView);

        // A missing title extra makes replaceAll throw a NullPointerException, and any other
        // failure here also ends in the error message instead of a crash.
        try {
            Intent intent = getIntent();
            key = intent.getStringExtra(IntentKey);
            title.setText(intent.getStringExtra(IntentTitle).replaceAll("\n", ""));
            Datar.cacheGet(key, loadOnlineWordsCallback, "param");
        } catch (Exception e) {
            waiting.set(null, "数据异常", false);
        }
    }

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AncientDatalineWordsActv.this, DetailActv.class);
            intent.putExtra(DetailActv.IntentAncientModel, ancientModel);
            intent.putExtra(DetailActv.IntentTabId, tabId);
            // The tag is the word string set in getView for whichever position this recycled row
            // last showed.
            intent.putExtra(DetailActv.IntentWords, (String) v.getTag());
            startActivity(intent);
        }
    };

    private SpannableBuilder.MyClickableSpan reloadClick = new SpannableBuilder.MyClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Only when TK12yuwen.toastInvalidNet() returns true is the spinner restored and the
            // request sent again.
            if (TK12yuwen.toastInvalidNet()) {
                waiting.reWait();
                Datar.cacheGet(key, loadOnlineWordsCallback, "param");
            }
        }
    };

    private CallBack loadOnlineWordsCallback = new CallBack() {
        @Override
        public void run() {
            // The callback receives the request key at index 0 and the parsed JSON (possibly null)
            // at index 1.
            Object[] objs = getobjs();
            String requestKey = (String) objs[0];
            JSONObject json = (JSONObject) objs[1];

            // A null response or one without "param" shows the failure text with a clickable "重试"
            // span wired to reloadClick.
            if (json != null && json.has("param")) {
                JSONObject param = json.optJSONObject("param");

                // The response title overrides the one taken from the intent.
                title.setText(param.optString("title"));
                ancientModel = param.optBoolean("ancientModel", false);
                tabId = param.optInt("tabId", 0);
                wordses = param.optJSONArray("list");

                if (wordses != null) {
                    adapter = new WordsAdapter();
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    waiting.remove();
                }

            } else {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append("加载失败,").append("重试", reloadClick);
                waiting.set(R.drawable.dict_web_disable, builder.build(), true);
            }
        }
    };

    private class WordsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wordses == null ? 0 : wordses.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            // New rows get the click listener once at inflation; recycled rows keep it.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.classical_dataline_words_item, null);
                view.setOnClickListener(itemClick);
            }

            TextView words = (TextView) view.findViewById(R.id.classical_dataline_words_words);
            TextView paraphrase = (TextView) view.findViewById(R.id.classical_dataline_words_paraphrase);
            words.setText(wordses.optJSONObject(position).optString("words"));
            paraphrase.setText(wordses.optJSONObject(position).optString("paraphrase"));

            // The tag is rewritten on every bind because a recycled row may previously have shown
            // another word.
            view.setTag(wordses.optJSONObject(position).optString("words"));
            return view;
        }
    }
}
