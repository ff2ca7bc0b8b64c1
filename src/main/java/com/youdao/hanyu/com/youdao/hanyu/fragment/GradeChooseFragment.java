/*
 * Lists the grades of one level, taken from GuideActivity.gradeData, and stores the tapped grade
 * in LocalStorage.grade. onCreate fills two parallel lists, names for display and keys for
 * storage, at matching indices. The adapter shows the names and marks the row whose key equals the
 * stored grade. Tapping a different grade saves it, clears the stored book, redraws the marks and
 * logs the choice.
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
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 具体选择年级
 */

public class GradeChooseFragment extends AbstractSimpleFragment{
    @ViewId(R.id.listview)
    ListView listView;
    private String gradeLevel;
    /**
     * gradeNameList and gradeKeyList are filled together, so index i in each describes the same
     * grade.
     */
    private ArrayList<String> gradeNameList = new ArrayList<>();
    private ArrayList<String>gradeKeyList = new ArrayList<>();

    public static GradeChooseFragment newFragment(String gradeLevel){
        Bundle b = new Bundle();
        b.putString("grade_level",gradeLevel);
        GradeChooseFragment fragment = new GradeChooseFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The level defaults to "x" when the argument is absent. A level missing from gradeData
        // yields an empty list.
        gradeLevel = getArguments().getString("grade_level", "x");
        JSONObject data = GuideActivity.gradeData;
        JSONArray array = data.optJSONArray(gradeLevel);
        if(array != null){
            for(int i =0;i < array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not objects are skipped in both lists at once, which keeps them
                // aligned. optString returns "" for a missing "n" or "g".
                if(obj != null){
                    String gradeName = obj.optString("n");
                    String gradeKey = obj.optString("g");
                    gradeNameList.add(gradeName);
                    gradeKeyList.add(gradeKey);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_grade_without_textbook_layout,null);
        Injector.inject(this,root);
        mSimpleAdapter = new GradeAdapter(getActivity(),gradeNameList);
        listView.setAdapter(mSimpleAdapter);
        return root;
    }

    /**
     * As an inner class it reads gradeKeyList and gradeClickListener directly. Its gradeName and
     * gradeChoosen fields are injected again for each row, so they always point at the row
     * currently being bound.
     */
    public class GradeAdapter extends SimpleBaseAdapter{
        @ViewId(R.id.grade_name)
        TextView gradeName;
        @ViewId(R.id.grade_choosen_ic)
        View gradeChoosen;

        public GradeAdapter(Context context, List data) {
            super(context, data);
        }

        @Override
        public int getItemResource(int position) {
            return R.layout.setting_grade_without_textbook_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder,boolean isInitializeConvertView) {
            Injector.inject(this,convertView);
            // The stored grade's row shows the check icon and the highlight color. INVISIBLE on
            // the other rows keeps the icon's space, so the names stay aligned.
            if (LocalStorage.grade.getStr().equals(gradeKeyList.get(position))) {
                gradeChoosen.setVisibility(View.VISIBLE);
                gradeName.setTextColor(mContext.getResources().getColor(R.color.app_aid_red_color));
            }else {
                gradeChoosen.setVisibility(View.INVISIBLE);
                gradeName.setTextColor(mContext.getResources().getColor(R.color.app_setting_grade_title_color));
            }
            gradeName.setText((String)data.get(position));
            // The key is kept as a tag so the shared click listener can recover it without a
            // position.
            gradeName.setTag(gradeKeyList.get(position));
            convertView.setOnClickListener(gradeClickListener);
            return convertView;
        }
    }
    private View.OnClickListener gradeClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // One listener serves every row; it reads the key from the tapped row's name view.
            TextView gradeName = (TextView) v.findViewById(R.id.grade_name);
            String gradeKey = (String) gradeName.getTag();
            // The stored grade text is compared with the tapped key, so this branch runs only
            // when the grade changes.
            if (!LocalStorage.grade.getStr().equals(gradeKey)) {
                LocalStorage.grade.setStr(gradeKey);
                // Changing the grade also resets the stored book to an empty string.
                LocalStorage.book.setStr("");
                // Redraws the rows so the check mark moves to the newly chosen grade.
                mSimpleAdapter.notifyDataSetChanged();
                HashMap<String,String> logmap = new HashMap<String, String>();
                logmap.put("type",gradeKey);
                YuwenServerLog.logForAction(ActionLog.grade_choose,logmap);
            }
        }
    };
}
