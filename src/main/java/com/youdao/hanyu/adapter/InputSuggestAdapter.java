/*
 * Backs an input-suggestion list that shows stored history when the query text is empty. Otherwise
 * it shows the typed text followed by suggestions gathered asynchronously. query resets the list
 * at once, then asks Datar for local suggestions and, in ancient mode, YuwenClient for online
 * ones. Their callbacks drop any result whose query no longer equals the latest q. Local results
 * go in front, online ones at the end, and the typed-text entry stays first unless a local result
 * has the same words.
 */
package com.youdao.hanyu.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.model.Suggest;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.util.CallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputSuggestAdapter extends BaseAdapter {

    private List<Suggest>          histories = new ArrayList<Suggest>();
    private List<Suggest>          suggests  = new ArrayList<Suggest>();
    private Context                context;
    /**
     * Latest query text, which the callbacks read to discard stale results. It is null until query
     * is first called.
     */
    private volatile String        q;
    int                            suggest_view_res_id;
    /**
     * One reused type-0 entry holding the typed text; reusing the same instance lets the callbacks
     * find it with remove and contains.
     */
    private Suggest                defSuggest;
    /**
     * True while the list is showing history rather than suggestions.
     */
    private boolean                history;
    private boolean                ancientModel;

    public InputSuggestAdapter(Context context, boolean ancientModel, boolean isShowHistory) {
        super();
        this.context = context;
        suggest_view_res_id = R.layout.input_suggest_item;
        this.ancientModel = ancientModel;
        this.defSuggest = new Suggest();
        defSuggest.setType(0);
        this.history = false;

        // History loads asynchronously. If query has been given non-empty text before it arrives,
        // the loaded history is stored but not shown.
        if (isShowHistory) {
            Datar.historyQuery(ancientModel, historyCallback);
        }
    }

    /**
     * Takes effect only for rows inflated afterwards, because recycled views keep the layout they
     * were built from.
     */
    public void setTransparency(boolean isTransparent) {
        if (isTransparent) {
            suggest_view_res_id = R.layout.input_suggest_item_transparent;
        } else {
            suggest_view_res_id = R.layout.input_suggest_item;
        }
    }

    public void query(String q) {
        this.q = q;
        suggests.clear();
        if (TextUtils.isEmpty(q)) {
            history = true;
            suggests.addAll(histories);
            notifyDataSetChanged();
        } else {
            history = false;
            defSuggest.setWords(q);
            defSuggest.setHtml(null);
            // The list is cleared and rebuilt on every call, starting with the typed-text entry.
            suggests.add(defSuggest);
            q.toLowerCase().replaceAll("v", "ü");
            // Each keyword found adds an extra entry that carries the whole query, with type 5, 1
            // or 3. For example, text containing "部首" adds one type-3 entry after the typed-text
            // entry.
            if (q.contains("画数")) {
                suggests.add(new Suggest(q, 5));
            }
            if (q.contains("拼音")) {
                suggests.add(new Suggest(q, 1));
            }
            if (q.contains("部首")) {
                suggests.add(new Suggest(q, 3));
            }
            // Notifying before the requests go out shows the typed-text entry without waiting for
            // results.
            notifyDataSetChanged();
            Datar.suggestInner(q, ancientModel, suggestInnerCalllback, 10);
            if (ancientModel) {
                YuwenClient.suggestOnline(q, suggestOnlineClassical);
            }
        }
    }

    public boolean isHistory() {
        return history;
    }

    public void historyAdd(Suggest suggest) {
        // Types 0 and 13 are stored by their words, and the stored Suggest comes back as objs[1].
        // Types in Suggest.historicals are stored whole, and any other type is not recorded.
        // remove followed by add at 0 moves an equal entry to the front rather than duplicating
        // it. The visible list copies histories only on query with empty text, so a reorder shows
        // there only after that.
        if (suggest.getType() == 0 || 13 == suggest.getType()) {
            CallBack historyAddCallback = new CallBack() {

                @Override
                public void run() {
                    Suggest suggest = (Suggest) this.getobjs()[1];
                    histories.remove(suggest);
                    histories.add(0, suggest);
                    notifyDataSetChanged();
                }
            };
            Datar.historyAdd(suggest.getWords(), ancientModel, historyAddCallback);
        } else if (Suggest.historicals.contains(suggest.getType())) {
            Datar.historyAdd(suggest);
            histories.remove(suggest);
            histories.add(0, suggest);
            notifyDataSetChanged();
        }
    }

    public void historyClean() {
        Datar.historyClean();
        histories.clear();
        // The visible list is cleared only when it is showing history.
        if (history) {
            suggests.clear();
            notifyDataSetChanged();
        }
    }

    private CallBack historyCallback       = new CallBack() {

                                               public void run() {
                                                   Object[] objs = getobjs();
                                                   // Replaces the history list with the loaded one; it
                                                   // is copied into view only if the query is still
                                                   // empty when this runs.
                                                   histories = (List<Suggest>) objs[0];
                                                   if (TextUtils.isEmpty(q)) {
                                                       suggests.addAll(histories);
                                                       notifyDataSetChanged();
                                                       history = true;
                                                   }
                                               }
                                           };
    private CallBack suggestOnlineClassical = new CallBack() {

                                                public void run() {
                                                    Object[] objs = getobjs();
                                                    String query = (String) objs[0];
                                                    List<Suggest> dbSuggests = (List<Suggest>) objs[1];
                                                    // Results for an older query, or a null result, are
                                                    // dropped, and online results are appended after
                                                    // everything already listed.
                                                    if (dbSuggests == null || !InputSuggestAdapter.this.q.equals(query)) {
                                                        return;
                                                    }
                                                    synchronized (suggests) {
                                                        suggests.addAll(dbSuggests);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            };

    private CallBack suggestInnerCalllback = new CallBack() {

                                               public void run() {
                                                   Object[] objs = getobjs();
                                                   String query = (String) objs[0];
                                                   List<Suggest> dbSuggests = (List<Suggest>) objs[1];
                                                   if (dbSuggests == null || !InputSuggestAdapter.this.q.equals(query)) {
                                                       return;
                                                   }
                                                   synchronized (suggests) {
                                                       for (Suggest suggest : dbSuggests) {
                                                           // If a local result has exactly the typed words, the
                                                           // typed-text entry is removed so the same words do
                                                           // not appear twice.
                                                           if (InputSuggestAdapter.this.q.equals(suggest.getWords())) {
                                                               suggests.remove(defSuggest);
                                                           }
                                                       }
                                                       // Example: with [typed, extra] showing and sorted
                                                       // results [x, y], inserting gives [x, y, typed,
                                                       // extra], and the move then gives [typed, x, y,
                                                       // extra].
                                                       Collections.sort(dbSuggests, Suggest.defComparator);
                                                       suggests.addAll(0, dbSuggests);
                                                       if (suggests.contains(defSuggest)) {
                                                           suggests.remove(defSuggest);
                                                           suggests.add(0, defSuggest);
                                                       }
                                                       notifyDataSetChanged();
                                                   }
                                               }
                                           };

    @Override
    public int getCount() {
        return suggests.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end rather than throwing.
        return position < suggests.size() ? suggests.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout view = null;
        // Only RelativeLayout views are reused; anything else is replaced by a freshly inflated
        // row.
        if (convertView instanceof RelativeLayout) {
            view = (RelativeLayout) convertView;
        }
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (RelativeLayout) inflater.inflate(suggest_view_res_id, parent, false);
        }
        if (position < suggests.size()) {
            TextView word = (TextView) view.findViewById(R.id.word);
            Suggest suggest = suggests.get(position);
            word.setText(Html.fromHtml(suggest.getHtml()));
        }
        return view;
    }
}
