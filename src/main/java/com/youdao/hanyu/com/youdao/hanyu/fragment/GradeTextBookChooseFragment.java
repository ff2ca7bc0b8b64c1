/*
 * A two-pane picker of grade and textbook edition for one grade level. The grade names and keys
 * come from GuideActivity.gradeData in onCreate, and the editions come from the cached
 * "textbook_config" array. Tapping a grade filters that array by the grade key, fills the
 * right-hand list, tags it with the key and shows it. Tapping an edition stores the edition and
 * grade in LocalStorage and moves the red marker. gradeChoosenPosition is shared between the grade
 * click and GradeAdapter. The lists filled in onCreate must exist before onCreateView builds the
 * adapters on them.
 */
package com.youdao.hanyu.com.youdao.hanyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.GuideActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeTextBookChooseFragment extends AbstractSimpleFragment {

    /**
     * Entries carry a "grade" string, which is searched for grade keys, and an "edition" name. The
     * field stays null until the cache callback in onCreate sets it.
     */
    private JSONArray bookData;
    /**
     * Key into GuideActivity.gradeData; it falls back to "z" when the argument is absent.
     */
    private String gradeLevel;

    /**
     * The grade level travels in the arguments bundle and is read back in onCreate.
     */
    public static GradeTextBookChooseFragment newFragment(String gradeLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("grade_level", gradeLevel);
        GradeTextBookChooseFragment fragment = new GradeTextBookChooseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @ViewId(R.id.grade_listview)
    ListView gradeListView;

    @ViewId(R.id.textbook_listview)
    ListView bookListView;

    /**
     * Kept parallel with gradeKeyList: index i holds the "n" display name and the "g" key of the
     * same entry.
     */
    private ArrayList<String> gradeNameList = new ArrayList<String>();
    private ArrayList<String> gradeKeyList = new ArrayList<String>();
    private TextBookAdapter mTextBookAdapter;

    /**
     * Holds -1 when no grade is chosen. A grade click sets it, GradeAdapter reads it for the
     * highlight, and GradeAdapter resets it to -1 after drawing the last row.
     */
    private int gradeChoosenPosition = -1;
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached to the book name TextView in TextBookAdapter, so the cast
            // holds.
            String book = ((TextView) v).getText().toString();
            String grade = (String) bookListView.getTag();
            // Storage is written and the choice logged only when the edition or grade differs from
            // what is stored, so tapping the current choice again does nothing.
            if (!LocalStorage.book.getStr().equals(book) || !LocalStorage.grade.getStr().equals(grade)) {
                LocalStorage.book.setStr(book);
                LocalStorage.grade.setStr(grade);
                // Redraws the rows so that getItemView moves the red marker to the new choice.
                mTextBookAdapter.notifyDataSetChanged();

                HashMap<String, String> logmap = new HashMap<String, String>();
                // The log value joins both parts, for example grade key "g3" and edition "X" give
                // "g3 + X".
                logmap.put("q", grade + " + " + book);
                YuwenServerLog.logForAction(ActionLog.grade_textbook_choose_click, logmap);
            }
        }
    };

    private View.OnClickListener gradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Integer row position comes from the tag that GradeAdapter set on this TextView.
            gradeChoosenPosition = (int) v.getTag();
            String grade = gradeKeyList.get(gradeChoosenPosition);
            // An empty key leaves the book list, the log and the highlight untouched.
            if (grade != null && grade.length() != 0) {
                ArrayList<String> bookList = new ArrayList<String>();
                // bookData comes from the asynchronous cache read in onCreate. A grade tap before
                // that read finishes finds a null bookData and lists no editions.
                for (int k = 0; bookData != null && k < bookData.length(); k++) {
                    JSONObject book = bookData.optJSONObject(k);
                    String grades = book.optString("grade");
                    String bookName = book.optString("edition");
                    // This is a substring test, so an entry is listed when its "grade" text
                    // contains the key anywhere.
                    if (grades != null && grades.contains(grade)) {
                        bookList.add(bookName);
                    }
                }
                HashMap<String, String> logmap = new HashMap<String, String>();
                logmap.put("type", grade);
                YuwenServerLog.logForAction(ActionLog.grade_choose, logmap);
                mTextBookAdapter.setData(bookList);
                // The tag carries the chosen grade key to the book click listener and to
                // TextBookAdapter's marker check.
                bookListView.setTag(grade);
                bookListView.setVisibility(View.VISIBLE);
                mTextBookAdapter.notifyDataSetChanged();
                // Redraws the grade list so the tapped row takes the selected background colour.
                mSimpleAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gradeLevel = getArguments().getString("grade_level", "z");
        // GuideActivity.gradeData must be set before this fragment is created, or the next line
        // throws.
        JSONObject data = GuideActivity.gradeData;
        // optJSONArray gives null for an unknown level, which leaves both grade lists empty.
        JSONArray array = data.optJSONArray(gradeLevel);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Non-object entries are skipped in both lists at once, so their indices stay
                // aligned.
                if (obj != null) {
                    String gradeName = obj.optString("n");
                    String gradeKey = obj.optString("g");
                    gradeNameList.add(gradeName);
                    gradeKeyList.add(gradeKey);
                }
            }
        }
        DBClient.cacheLocalGet("textbook_config", new YuwenCallBack() {
            @Override
            public void run() {
                // The cached JSON arrives as the second element of getobjs(). A null value leaves
                // bookData null, and grade taps then list nothing.
                JSONObject json = (JSONObject) getobjs()[1];
                if (json != null) {
                    bookData = json.optJSONArray("param");
                }
            }
        }, "param");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_grade_with_textbook_layout, null);
        // This fills the @ViewId list fields, so it must run before the adapters are attached.
        Injector.inject(this, root);
        mSimpleAdapter = new GradeAdapter(getActivity(), gradeNameList);
        gradeListView.setAdapter(mSimpleAdapter);
        mTextBookAdapter = new TextBookAdapter(getActivity(), null);
        bookListView.setAdapter(mTextBookAdapter);
        return root;
    }

    /**
     * Marks one row in red: the row whose edition equals the stored book, and only when the grade
     * tagged on the list equals the stored grade.
     */
    public class TextBookAdapter extends SimpleBaseAdapter {

        @ViewId(R.id.book_choosen_ic)
        View gradeChoosen;
        @ViewId(R.id.book_name)
        TextView bookName;

        public TextBookAdapter(Context context, List data) {
            super(context, data);
        }

        /**
         * Replaces the rows only; the caller must call notifyDataSetChanged afterwards.
         */
        public void setData(List data) {
            this.data = data;
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.setting_grade_with_textbook_textbook_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            // The holder is not used. The adapter's own @ViewId fields are re-injected for each
            // row, so they point at this row's views only during this call.
            Injector.inject(this, convertView);
            String grade = (String) bookListView.getTag();
            if (grade != null && LocalStorage.grade.getStr().equals(grade) && LocalStorage.book.getStr().equals(data.get(position))) {
                gradeChoosen.setVisibility(View.VISIBLE);
                bookName.setTextColor(mContext.getResources().getColor(R.color.app_aid_red_color));
            } else {
                gradeChoosen.setVisibility(View.INVISIBLE);
                bookName.setTextColor(mContext.getResources().getColor(R.color.app_setting_grade_title_color));
            }
            bookName.setText((String) data.get(position));
            bookName.setOnClickListener(bookClickListener);

            return convertView;
        }
    }

    public class GradeAdapter extends SimpleBaseAdapter {

        public GradeAdapter(Context context, List data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.setting_grade_with_textbook_grade_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            TextView gradeName = (TextView) convertView.findViewById(R.id.grade_text);
            gradeName.setText((String) data.get(position));
            gradeName.setTag(position);
            if (gradeChoosenPosition == position) {
                gradeName.setBackgroundColor(getActivity().getResources().getColor(R.color.app_setting_book_listiview_color));
            } else {
                gradeName.setBackgroundColor(getActivity().getResources().getColor(R.color.app_setting_grade_listiview_color));
            }

            gradeName.setOnClickListener(gradeClickListener);

            // While no grade is chosen, the book list stays hidden.
            if (gradeChoosenPosition == -1) {
                bookListView.setVisibility(View.INVISIBLE);
            }

            // Drawing the last row refreshes the book list and clears the chosen position.
            if (position == data.size() - 1) {
                mTextBookAdapter.notifyDataSetChanged();
                gradeChoosenPosition = -1;
            }
            return convertView;
        }
    }
}
