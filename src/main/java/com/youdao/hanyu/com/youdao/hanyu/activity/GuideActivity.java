/*
 * Runs the first-launch guide. A guide strategy, chosen by whether a grade is already stored,
 * builds the pages shown in the pager. The grade page then takes the user through three panels: a
 * stage, a grade, and a textbook edition for grade codes starting with c or g. Picks are held in
 * fields and written to LocalStorage on confirm. Finishing waits for DBManager to become
 * available, may load the inner dictionary on a worker thread, then opens MainActivity and records
 * guideVer. The strategy must call onGradeChoose before any panel is used, because prepareForGrade
 * binds and wires those views.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.michael.easydialog.EasyDialog;
import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.model.guide.AbstractGuideStragety;
import com.youdao.hanyu.model.guide.LongTermGuideStragety;
import com.youdao.hanyu.model.guide.ShortTermStragety;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {
    private EasyDialog dialog;
    @ViewId(R.id.guide_pager)
    private ViewPager pager;

    @ViewId(R.id.guide_indicator)
    private CirclePageIndicator indicator;

    @ViewId(R.id.guide_grade_1)
    private View grade1;
    @ViewId(R.id.guide_grade_lv1_x)
    private View gradeX;
    @ViewId(R.id.guide_grade_lv1_cbx_x)
    private View gradeXCbx;
    @ViewId(R.id.guide_grade_lv1_z)
    private View gradeZ;
    @ViewId(R.id.guide_grade_lv1_cbx_z)
    private View gradeZCbx;
    @ViewId(R.id.guide_grade_lv1_o)
    private View gradeO;
    @ViewId(R.id.guide_grade_lv1_cbx_o)
    private View gradeOCbx;


    @ViewId(R.id.guide_grade_2)
    private View grade2;
    @ViewId(R.id.guide_grade_lv2_title)
    private TextView grade2Title;
    @ViewId(R.id.guide_grade_lv2_ic)
    private View grade2Ic;
    @ViewId(R.id.guide_grade_lv2_close)
    private View grade2Close;
    @ViewId(R.id.guide_grade_lv2_confirm)
    private TextView gradeLv2Confirm;

    @ViewId(R.id.guide_grade_3)
    private View grade3;
    @ViewId(R.id.guide_grade_lv3_confirm)
    private View gradeLv3Confirm;
    @ViewId(R.id.guide_grade_lv3_close)
    private View grade3Close;
    @ViewId(R.id.guide_grade_lv3_title)
    private TextView grade3Name;
    /**
     * Set in chooseAndInitStragety and used only to build the guide pages and to report events
     * back through guideListener.
     */
    private AbstractGuideStragety guideStragety;

    /**
     * Grade code, such as "c2", copied from the tag of the tapped level-2 button; it is reset to
     * null when the level-2 panel is closed.
     */
    private String choosedGrade;
    private String chooseGradeName;
    private String chooseBook;
    /**
     * Keyed by the level-1 tags "x", "z" and "o", which must also be the top-level keys of
     * gradeData, because gradeLv1Click looks up all three maps and gradeData with the same tag.
     */
    private Map<String, View> gradeLv1CbxMap = new HashMap<>();
    private Map<String, Integer> gradeIcResMap = new HashMap<>();
    private Map<String, String> gradeTxtMap = new HashMap<>();
    /**
     * Index i holds the button tagged "lv2Btn" + (i + 1). There are six slots, matching the
     * longest grade array in gradeData.
     */
    private List<View> grade2Btns = new ArrayList<>();
    private List<View> grade2Cbxs = new ArrayList<>();
    private List<TextView> grade2Txts = new ArrayList<>();

    /**
     * Ten level-3 slots, filled in the order that matching bookData entries appear; slots left
     * over are hidden.
     */
    private List<View> grade3Btns = new ArrayList<>();
    private List<View> grade3Cbxs = new ArrayList<>();
    private List<View> grade3Imgs = new ArrayList<>();
    private List<TextView> grade3Txts = new ArrayList<>();
    private ProgressDialog progressDialog;
    private KProgressHUD kProgressHUD;

    /**
     * Maps each stage key to an array of {g: grade code, n: display name}: six entries under x,
     * six under z and two under o. The g prefix decides whether a textbook step follows.
     */
    public static final JSONObject gradeData;

    static {
        try {
            // The literal uses single-quoted strings, which org.json's parser accepts.
            gradeData = new JSONObject(
                    "{\n" +
                            "'x':\n" +
                            "[{'g':'x1','n':'一年级'},\n" +
                            "{'g':'x2','n':'二年级'},\n" +
                            "{'g':'x3','n':'三年级'},\n" +
                            "{'g':'x4','n':'四年级'},\n" +
                            "{'g':'x5','n':'五年级'},\n" +
                            "{'g':'x6','n':'六年级'}],\n" +
                            "'z':\n" +
                            "[{'g':'c1','n':'初一'},\n" +
                            "{'g':'c2','n':'初二'},\n" +
                            "{'g':'c3','n':'初三'},\n" +
                            "{'g':'g1','n':'高一'},\n" +
                            "{'g':'g2','n':'高二'},\n" +
                            "{'g':'g3','n':'高三'}],\n" +
                            "'o':\n" +
                            "[{'g':'o1','n':'学龄前儿童'},\n" +
                            "{'g':'o2','n':'大学及以上'}]\n" +
                            "}");
            // The callback takes the second object it receives as a JSONObject and keeps its
            // "param" array. If that object is null, bookData stays null and the level-2 confirm
            // finishes the guide without showing level 3.
            DBClient.cacheGet("textbook_config", new YuwenCallBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = (JSONObject) getobjs()[1];
                    if (jsonObject != null)
                        bookData = jsonObject.optJSONArray("param");
                }
            },"param");
        } catch (Exception e) {
            // Turns a parse or cache failure into a class-initialization error, so the activity
            // class cannot load.
            throw new RuntimeException(e);
        }
    }

    /**
     * This field has no initializer, so a value the callback stores during the static block above
     * is not reset when initialization reaches this declaration.
     */
    private static JSONArray bookData;

    /**
     * Saved to LocalStorage.guideVer in goToMainActivity once the guide is completed.
     */
    public static final int guideVer = 9;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // The dialog is kept in a field so that onDestroy can dismiss it whether or not it was
        // shown.
        dialog = SystemUtils.getToastDialog(this);
        if (SystemUtils.shouldShowKiddictDialog()) dialog.show();
        YuwenServerLog.logForPage(PageLog.GuidePage, null);
        chooseAndInitStragety();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    protected void setListeners() {

    }


    /**
     * An empty stored grade selects the long-term guide, and a stored grade selects the short-term
     * one. The listener is attached before initView so that any callback raised during initView
     * reaches guideListener.
     */
    private void chooseAndInitStragety() {
        if (TextUtils.isEmpty(LocalStorage.grade.getStr())) {
            guideStragety = new LongTermGuideStragety();
        } else {
            guideStragety = new ShortTermStragety();
        }

        guideStragety.setGuideListener(guideListener);

        guideStragety.initView(GuideActivity.this);
    }

    private AbstractGuideStragety.GuideListener guideListener = new AbstractGuideStragety.GuideListener() {
        @Override
        public void onInitFinish(ArrayList<View> viewList) {
            pager.setOffscreenPageLimit(1);
            pager.setAdapter(new GuidePagerAdapter(viewList));
            indicator.setViewPager(pager);
        }

        @Override
        public void onGradeChoose(View view) {
            prepareForGrade(view);
        }

        // The flag is ignored; every finish signal follows the same path as confirming a grade.
        @Override
        public void onGradeFinishView(int flag) {
            onGuideFinish();
        }
    };

    /**
     * When the database is not available, this shows a non-cancelable, indeterminate progress
     * dialog once, then calls itself again every 1000 ms on YuwenApplication.handler until
     * DBManager.isAvailable turns true.
     */
    private void onGuideFinish() {
        if (!DBManager.isAvailable) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this,
                        getString(R.string.initing),
                        getString(R.string.wating_hint),
                        true,
                        false);
            }
            // database not ready yet, retry after a second
            YuwenApplication.handler
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onGuideFinish();
                        }
                    }, 1000);
        } else {
            if (DBManager.isNeedLoadInnerDictFromAsset) {
                // The flag is cleared before the load starts, so a second call to onGuideFinish
                // goes straight to MainActivity instead of starting another load.
                DBManager.isNeedLoadInnerDictFromAsset = false;
                kProgressHUD = KProgressHUD.create(mContext)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("接到指令")
                        .setDetailsLabel("正在初始化内置词典");
                kProgressHUD.show();
                // initInnerDict runs off the calling thread. The HUD dismissal and the navigation
                // are posted back through YuwenApplication.handler, so they run on that handler's
                // thread after the load completes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBManager.initInnerDict();
                        YuwenApplication.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                kProgressHUD.dismiss();
                                goToMainActivity();
                            }
                        });
                    }
                }).start();
            } else {
                goToMainActivity();
            }
        }

    }

    /**
     * finish() removes the guide from the back stack. guideVer is stored afterwards to mark this
     * guide version as completed.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
        finish();
        LocalStorage.guideVer.setInt(guideVer);
    }

    private void prepareForGrade(View view) {
        Injector.inject(this, view);
        gradeX.setOnClickListener(gradeLv1Click);
        gradeZ.setOnClickListener(gradeLv1Click);
        gradeO.setOnClickListener(gradeLv1Click);
        grade2Close.setOnClickListener(gradeLv2CloseClick);
        gradeLv2Confirm.setOnClickListener(gradeLv2ConfirmClick);
        grade3Close.setOnClickListener(gradeLv3CloseClick);
        gradeLv3Confirm.setOnClickListener(gradeLv3ConfirmClick);
        gradeLv1CbxMap.put("x", gradeXCbx);
        gradeLv1CbxMap.put("z", gradeZCbx);
        gradeLv1CbxMap.put("o", gradeOCbx);

        gradeIcResMap.put("x", R.drawable.guide_grade_x);
        gradeIcResMap.put("z", R.drawable.guide_grade_z);
        gradeIcResMap.put("o", R.drawable.guide_grade_o);

        gradeTxtMap.put("x", "小学");
        gradeTxtMap.put("z", "中学");
        gradeTxtMap.put("o", "其他");

        // This local variable shadows the grade2 field, which is why the loop reaches the field as
        // GuideActivity.this.grade2.
        ViewGroup grade2;
        View cbx;
        TextView text;
        for (int i = 1; i <= 6; i++) {
            grade2 = (ViewGroup) GuideActivity.this.grade2.findViewWithTag("lv2Btn" + i);
            cbx = grade2.getChildAt(0);
            text = (TextView) grade2.getChildAt(1);
            grade2.setOnClickListener(gradeLv2BtnClick);
            grade2Btns.add(grade2);
            grade2Cbxs.add(cbx);
            grade2Txts.add(text);
        }

        ViewGroup viewGroup;
        View img;
        for (int i = 1; i <= 10; i++) {
            viewGroup = (ViewGroup) GuideActivity.this.grade3.findViewWithTag("lv3Btn" + i);
            cbx = viewGroup.findViewWithTag("icon");
            img = viewGroup.findViewWithTag("img");
            text = (TextView) viewGroup.findViewWithTag("text");
            viewGroup.setOnClickListener(gradeLv3BtnClick);
            grade3Btns.add(viewGroup);
            grade3Cbxs.add(cbx);
            grade3Imgs.add(img);
            grade3Txts.add(text);
        }

    }

    /**
     * Pages are supplied as ready-made views, and each view is its own key, so isViewFromObject
     * only needs to compare identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> data;

        public GuidePagerAdapter(List<View> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(data.get(position));
            return data.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(data.get(position));
        }
    }

    /**
     * The tapped view's tag is the stage key. Every checkbox drawable is set to level 0, and then
     * the chosen one to level 1, so exactly one stage appears selected. The icon, title and grade
     * buttons are then filled from the maps and from gradeData.
     */
    private View.OnClickListener gradeLv1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sel = (String) v.getTag();
            for (View view : gradeLv1CbxMap.values()) {
                view.getBackground().setLevel(0);
            }
            gradeLv1CbxMap.get(sel).getBackground().setLevel(1);

            grade2Ic.setBackgroundDrawable(getResources().getDrawable(gradeIcResMap.get(sel)));
            grade2Title.setText(gradeTxtMap.get(sel));

            JSONArray grades;
            try {
                grades = gradeData.getJSONArray(sel);
                JSONObject obj;
                String grade;
                String name;

                int i = 0;
                // Each button receives a grade code as its tag and a name as its label. For "o",
                // only two entries exist, so the loop leaves i at 2 and the next loop hides
                // buttons 3 to 6.
                for (i = 0; i < grades.length(); i++) {
                    obj = grades.getJSONObject(i);
                    grade = obj.getString("g");
                    name = obj.getString("n");

                    grade2Btns.get(i).setTag(grade);
                    grade2Cbxs.get(i).getBackground().setLevel(0);
                    grade2Txts.get(i).setText(name);
                    grade2Btns.get(i).setVisibility(View.VISIBLE);
                }

                for (; i < 6; i++) {
                    grade2Btns.get(i).setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }


            // The level-2 panel slides in over level 1, which is made invisible rather than gone.
            grade2.setVisibility(View.VISIBLE);
            grade2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left));
            grade1.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Clears the grade choice and hides the confirm button, so reopening level 2 requires a new
     * pick before confirming.
     */
    private View.OnClickListener gradeLv2CloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            choosedGrade = null;
            gradeLv2Confirm.setVisibility(View.INVISIBLE);
            grade2.setVisibility(View.GONE);
            grade2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
            grade1.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Clears the book choice and returns to level 2. The stored grade choice is kept.
     */
    private View.OnClickListener gradeLv3CloseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseBook = null;
            gradeLv3Confirm.setVisibility(View.INVISIBLE);
            grade3.setVisibility(View.GONE);
            grade3.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right));
            grade2.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Marks only the tapped button's checkbox and records its grade code and label. Codes
     * containing c or g get the "next step" label because a textbook panel follows them. For
     * example, "c2" gets "下一步" and "x3" gets "完成".
     */
    private View.OnClickListener gradeLv2BtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (View c : grade2Cbxs) {
                c.getBackground().setLevel(0);
            }

            ViewGroup vg = (ViewGroup) v;
            vg.getChildAt(0).getBackground().setLevel(1);
            choosedGrade = (String) vg.getTag();
            chooseGradeName = ((TextView) vg.getChildAt(1)).getText().toString();
            gradeLv2Confirm.setVisibility(View.VISIBLE);
            if (choosedGrade.contains("c") || choosedGrade.contains("g")) {
                gradeLv2Confirm.setText("下一步");
            } else {
                gradeLv2Confirm.setText("完成");
            }
        }
    };
    /**
     * The tag read here is the edition name set by gradeLv2ConfirmClick. The child tagged "icon"
     * is forced visible as well as having its level raised.
     */
    private View.OnClickListener gradeLv3BtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (View c : grade3Cbxs) {
                c.getBackground().setLevel(0);
            }

            ViewGroup vg = (ViewGroup) v;
            vg.getChildAt(0).getBackground().setLevel(1);
            vg.findViewWithTag("icon").setVisibility(View.VISIBLE);
            chooseBook = (String) vg.getTag();
            gradeLv3Confirm.setVisibility(View.VISIBLE);

        }
    };


    /**
     * The grade is written to storage as soon as it is confirmed. Codes not starting with c or g,
     * or a missing bookData, end the guide at this point.
     */
    private View.OnClickListener gradeLv2ConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String grade = GuideActivity.this.choosedGrade;
            if (TextUtils.isEmpty(grade)) {
                Toast.makeText(mContext, "请选择您的学习阶段", Toast.LENGTH_SHORT).show();
            } else {
                LocalStorage.setStr("grade", grade);
                grade3Name.setText(chooseGradeName);
                if ((grade.charAt(0) != 'c' && grade.charAt(0) != 'g') || bookData == null) {
                    onGuideFinish();
                } else {

                    JSONObject result;
                    String bookName;
                    int count = 0;
                    JSONArray array = bookData;
                    // Every bookData entry whose "grade" string contains the chosen code fills the
                    // next slot with its "edition". For example, the code "c2" matches an entry
                    // whose grade is "c1,c2,c3", because the match is a substring test.
                    for (int k = 0; k < array.length(); k++) {
                        result = array.optJSONObject(k);
                        if (result == null) continue;
                        // optString returns an empty string for a missing key, so an entry without
                        // "grade" never matches.
                        String grades = result.optString("grade");
                        if (grades != null)
                            if (grades.contains(grade)) {
                                bookName = result.optString("edition");
                                grade3Btns.get(count).setTag(bookName);
                                grade3Txts.get(count).setText(bookName);
                                grade3Btns.get(count).setVisibility(View.VISIBLE);
                                count++;
                            }
                    }

                    // Hides the slots left over after the matches. With 3 matches, count runs from
                    // 3 to 9.
                    for (; count < 10; count++) {
                        grade3Btns.get(count).setVisibility(View.INVISIBLE);
                    }

                    grade3.setVisibility(View.VISIBLE);
                    grade3.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
                    grade2.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * The grade is written again together with the book, so both values are stored whenever the
     * guide ends through the textbook step.
     */
    private View.OnClickListener gradeLv3ConfirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String book = GuideActivity.this.chooseBook;
            if (TextUtils.isEmpty(book)) {
                Toast.makeText(mContext, "请选择您的教材版本", Toast.LENGTH_SHORT).show();
            } else {
                LocalStorage.setStr("grade", GuideActivity.this.choosedGrade);
                LocalStorage.setStr("book", book);
                onGuideFinish();
            }
        }
    };
}
