/*
 * Runs the first-launch guide pages and, on some pages, a two-step grade picker, then moves on to
 * the main or recite screen. onCreate picks a guide strategy by whether the stored grade string is
 * empty, and the strategy reports back through guideListener: it hands over the page views for the
 * pager, a view holding the grade-picker widgets, or a request to finish. In the picker, a
 * category tap fills a second panel from the static gradeData table, a grade tap records
 * choosedGrade, and confirm stores it. Every way out ends in onGuideFinish, which waits for
 * Datar.isAvailable before leaving.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.dialog.loading.KProgressHUD;
import com.youdao.hanyu.model.guide.AbstractGuideStragety;
import com.youdao.hanyu.model.guide.LongTermGuideStragety;
import com.youdao.hanyu.model.guide.ShortTermStragety;
import com.youdao.hanyu.statistics.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GuideActv extends BaseActv {

    /**
     * Written to Prop.guideVer each time onGuideFinish leaves this screen.
     */
    public static final int guideVer = 6;
    public static final String PAGE_NAME = "GuidePage";
    @ViewInject(id = R.id.guide_pager)
    private ViewPager pager;
    @ViewInject(id = R.id.guide_indicator)
    private CirclePageIndicator indicator;

    /**
     * These stay null until the strategy calls onGradeChoose, so onKeyDown checks grade2 for null
     * before using it.
     */
    private View grade1, gradeX, gradeXCbx, gradeZ, gradeZCbx, gradeO, gradeOCbx;

    private View grade2, grade2Ic, grade2Close, gradeLv2Confirm;
    private TextView grade2Title;
    /**
     * Filled by prepareForGrade in the order lv2Btn1 to lv2Btn6, so index i of all three lists
     * refers to the same button.
     */
    private List<View> grade2Btns = new ArrayList<View>();
    private List<View> grade2Cbxs = new ArrayList<View>();
    private List<TextView> grade2Txts = new ArrayList<TextView>();

    /**
     * Set by the first finish() call and reset by a task posted 2000 ms later; a second finish()
     * inside that window ends the process.
     */
    private boolean isExit;
    /**
     * Written on ACTION_DOWN and read on ACTION_UP, so the gesture is measured from press to
     * release.
     */
    private float xDistance;
    private float xLast;
    private float yDistance;
    private float yLast;

    /**
     * All three maps are keyed by the category letters "x", "z" and "o", the same keys as the top
     * level of gradeData.
     */
    private Map<String, View> gradeLv1CbxMap = new HashMap<String, View>();
    private Map<String, Integer> gradeIcResMap = new HashMap<String, Integer>();
    private Map<String, String> gradeTxtMap = new HashMap<String, String>();
    /**
     * Parsed once in the static block at the end of the class.
     */
    private static final JSONObject gradeData;

    private AbstractGuideStragety guideStragety;

    /**
     * Returning false leaves the event to other handlers, so the pager still scrolls normally.
     */
    private View.OnTouchListener pagerTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    xDistance = yDistance = 0f;
                    xLast = event.getX();
                    yLast = event.getY();
                    break;

                case MotionEvent.ACTION_UP:

                    final float curX = event.getX();
                    final float curY = event.getY();

                    xDistance = curX - xLast;
                    yDistance = Math.abs(curY - yLast);

                    // Example: press at (500, 300), release at (250, 400) gives xDistance -250 and
                    // yDistance 100, which is under 125, so the guide ends if the last page is
                    // showing; a release at y 430 fails the angle test.
                    if (xDistance < -200 && yDistance < (Math.abs(xDistance) / 2) && pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                        Log.d("lz", "moving to enter cndict");
                        onGuideFinish(0);
                    }
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener gradeLv1Click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag must be one of "x", "z" or "o", or the map lookups below return null.
            final String gradeLv1 = (String) v.getTag();
            for (View cbx : gradeLv1CbxMap.values()) {
                // Checkbox backgrounds use drawable levels, 0 for cleared and 1 for marked, so
                // every box is cleared before the tapped one is marked.
                cbx.getBackground().setLevel(0);
            }
            gradeLv1CbxMap.get(gradeLv1).getBackground().setLevel(1);

            grade2Ic.setBackgroundDrawable(getResources().getDrawable(gradeIcResMap.get(gradeLv1)));
            grade2Title.setText(gradeTxtMap.get(gradeLv1));

            try {
                final JSONArray gradeLv2Data = gradeData.getJSONArray(gradeLv1);

                // i is declared outside so the second loop resumes where the data ran out; "o" has
                // two entries, so buttons 3 to 6 are hidden, while "x" and "z" fill all six. A
                // category may hold at most six entries, one per button.
                int i;
                for (i = 0; i < gradeLv2Data.length(); i++) {
                    JSONObject grade = gradeLv2Data.getJSONObject(i);
                    String g = grade.getString("g");
                    String n = grade.getString("n");
                    grade2Btns.get(i).setTag(g);
                    grade2Cbxs.get(i).getBackground().setLevel(0);
                    grade2Txts.get(i).setText(n);
                    grade2Btns.get(i).setVisibility(View.VISIBLE);
                }
                for (; i < 6; i++) {
                    grade2Btns.get(i).setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                // The table is a constant, so a failure here is a coding error and is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }

            // The second panel slides in while the first is hidden, so only one level shows at a
            // time.
            grade2.setVisibility(View.VISIBLE);
            grade2.startAnimation(AnimationUtils.loadAnimation(GuideActv.this, R.anim.right_in));
            grade1.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener gradeLv2CloseClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing the choice and hiding confirm means a grade must be picked again after
            // reopening any category.
            choosedGrade = null;
            gradeLv2Confirm.setVisibility(View.INVISIBLE);
            grade2.setVisibility(View.GONE);
            grade2.startAnimation(AnimationUtils.loadAnimation(GuideActv.this, R.anim.left_out));
            grade1.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Holds the "g" code of the tapped grade, for example "x4", or null when nothing is picked.
     */
    private String choosedGrade;
    private View.OnClickListener gradeLv2BtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (View cbx : grade2Cbxs) {
                cbx.getBackground().setLevel(0);
            }

            // Each level-two button is a ViewGroup whose child 0 is the checkbox and child 1 the
            // label, the same layout prepareForGrade reads.
            ViewGroup btn = (ViewGroup) v;
            btn.getChildAt(0).getBackground().setLevel(1);

            choosedGrade = (String) btn.getTag();

            // Confirm appears only after a grade has been tapped.
            gradeLv2Confirm.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener gradeLv2ConfirmClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String grade = choosedGrade;

            // Guards a confirm tap with no grade chosen by showing a toast and staying on the
            // page.
            if (TextUtils.isEmpty(grade)) {
                Toast.makeText(GuideActv.this, "请选择您的学习阶段", Toast.LENGTH_SHORT).show();
                return;
            }

            // The grade code is saved under the key "grade" before leaving.
            Prop.setStr("grade", grade);
            onGuideFinish(0);
        }
    };

    /**
     * Callbacks from the guide strategy; they need pager and indicator, which are injected in
     * onCreate before the strategy starts.
     */
    private AbstractGuideStragety.GuideListener guideListener = new AbstractGuideStragety.GuideListener() {
        @Override
        public void onInitFinish(ArrayList<View> viewList) {
            // Keeps one page on each side of the current one attached to the pager.
            pager.setOffscreenPageLimit(1);
            pager.setAdapter(new GuidePagerAdapter(viewList));
            indicator.setViewPager(pager);
        }

        @Override
        public void onGradeChoose(View view) {
            prepareForGrade(view);
        }

        @Override
        public void onGradeFinishView(int flag) {
            onGuideFinish(flag);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Stats.doPageViewStatistics(PAGE_NAME);
        /**-----------------
         * 第一部分 ：准备进入界面的资源
         * ------------------*/
        setStatusBarColor(R.color.guide_sysbar);
        setContentView(R.layout.guide);
        // Injection must follow setContentView so pager and indicator resolve, and must come
        // before initView, since onInitFinish uses them.
        FinalActivity.initInjectedView(this);

        if (TextUtils.isEmpty(Prop.grade.getStr())) {
            // 加法分支
            guideStragety = new LongTermGuideStragety();
        } else {
            // 减法分支
            guideStragety = new ShortTermStragety();
        }

        // The listener is set before initView so callbacks made during setup are received.
        guideStragety.setGuideListener(guideListener);
        guideStragety.initView(this);

        if (!TextUtils.isEmpty(Prop.grade.getStr())) {

        }
    }

    /**
     * Binds the picker widgets inside the view given by the strategy and wires their listeners. It
     * expects one call: a second call adds another six entries to each list, while the click
     * handlers only use the first six.
     */
    private void prepareForGrade(View view) {
        // 下面是选择年级的ui
        grade1 = view.findViewById(R.id.guide_grade_1);
        gradeX = view.findViewById(R.id.guide_grade_lv1_x);
        gradeXCbx = view.findViewById(R.id.guide_grade_lv1_cbx_x);
        gradeZ = view.findViewById(R.id.guide_grade_lv1_z);
        gradeZCbx = view.findViewById(R.id.guide_grade_lv1_cbx_z);
        gradeO = view.findViewById(R.id.guide_grade_lv1_o);
        gradeOCbx = view.findViewById(R.id.guide_grade_lv1_cbx_o);

        grade2 = view.findViewById(R.id.guide_grade_2);
        grade2Ic = view.findViewById(R.id.guide_grade_lv2_ic);
        grade2Title = (TextView) view.findViewById(R.id.guide_grade_lv2_title);
        grade2Close = view.findViewById(R.id.guide_grade_lv2_close);
        gradeLv2Confirm = view.findViewById(R.id.guide_grade_lv2_confirm);

        gradeX.setOnClickListener(gradeLv1Click);
        gradeZ.setOnClickListener(gradeLv1Click);
        gradeO.setOnClickListener(gradeLv1Click);
        grade2Close.setOnClickListener(gradeLv2CloseClick);
        gradeLv2Confirm.setOnClickListener(gradeLv2ConfirmClick);

        gradeLv1CbxMap.put("x", gradeXCbx);
        gradeLv1CbxMap.put("z", gradeZCbx);
        gradeLv1CbxMap.put("o", gradeOCbx);

        gradeIcResMap.put("x", R.drawable.guide_grade_x);
        gradeIcResMap.put("z", R.drawable.guide_grade_z);
        gradeIcResMap.put("o", R.drawable.guide_grade_o);

        gradeTxtMap.put("x", "小学");
        gradeTxtMap.put("z", "中学");
        gradeTxtMap.put("o", "其他");

        for (int k = 1; k <= 6; k++) {
            // The six level-two buttons are found by the tags "lv2Btn1" to "lv2Btn6".
            ViewGroup btn = (ViewGroup) grade2.findViewWithTag("lv2Btn" + k);
            View cbx = btn.getChildAt(0);
            TextView txt = (TextView) btn.getChildAt(1);
            btn.setOnClickListener(gradeLv2BtnClick);

            grade2Btns.add(btn);
            grade2Cbxs.add(cbx);
            grade2Txts.add(txt);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; other keys go to the superclass.
        boolean res = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // With the level-two panel open, back acts as its close button instead of leaving
                // the page.
                if (grade2 != null && grade2.getVisibility() == View.VISIBLE) {
                    gradeLv2CloseClick.onClick(grade2Close);
                } else {
                    int curItem = pager.getCurrentItem();
                    // Back steps one page earlier with a smooth scroll; on the first page it calls
                    // finish, which applies the double-press exit rule.
                    if (curItem > 0) {
                        pager.setCurrentItem(--curItem, true);
                    } else {
                        finish();
                    }
                }
                break;
            }
            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }

    /**
     * The first call only shows a toast; a second call within 2000 ms finishes and kills this
     * process. onGuideFinish calls super.finish() to leave without this guard.
     */
    @Override
    public void finish() {
        if (isExit) {
            int pid = android.os.Process.myPid();
            super.finish();
            android.os.Process.killProcess(pid);
        } else {
            isExit = true;
            Toast.makeText(this, getString(R.string.double_click_exit), Toast.LENGTH_SHORT).show();
            App.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        }
    }

    /**
     * Pages are built in advance by the strategy, so instantiateItem adds the stored view and
     * returns it as its own key, which isViewFromObject compares by identity.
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(data.get(position));
            return data.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but kept in the list, so it can be added
            // again when the user scrolls back.
            container.removeView(data.get(position));
        }

    }

    private KProgressHUD kProgressHUD;
    private ProgressDialog progressDialog;

    /**
     * A flag of 0 opens MainActv and any other value opens ReciteActv. While Datar.isAvailable is
     * false it shows one progress dialog, created once because of the null check, and retries
     * every 1000 ms.
     */
    private void onGuideFinish(final int flag) {
        if (!Datar.isAvailable) {
            // 数据尚未就绪，稍后重试
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(GuideActv.this, getString(R.string.initing), getString(R.string.wait_please), true, false);
            }
            App.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onGuideFinish(flag);
                }
            }, 1000);
            return;
        }

        // Dictionary already loaded: start the next screen at once.
        if (!Datar.isNeedLoadInnerDictFromAsset) {
            // 内置的词典早已经加载完毕了
            if (flag == 0) {
                startActivity(new Intent(GuideActv.this, MainActv.class));
            } else {
                Intent intent = new Intent(GuideActv.this, ReciteActv.class);
                intent.putExtra("from", "home");
                intent.putExtra("key", "静夜思");
                startActivity(intent);
            }
            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
            super.finish();
            Prop.guideVer.setInt(guideVer);
        } else {
            // 下面就是需要从asset中加载内置的词典了，这部分耗时比较长,临时的启动dialog
            Datar.isNeedLoadInnerDictFromAsset = false;
            kProgressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("接到指令")
                    .setDetailsLabel("正在初始化内置词典");
            kProgressHUD.show();

            // The dictionary load runs off the calling thread; the dialog dismissal and screen
            // change are posted through App.handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Datar.initInnerDictInGuideActv();
                    App.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            kProgressHUD.dismiss();
                            // In this branch only flags 0 and 1 start an activity; any other flag
                            // just closes the guide.
                            if (flag == 0) {
                                startActivity(new Intent(GuideActv.this, MainActv.class));
                            } else if (flag == 1) {
                                Intent intent = new Intent(GuideActv.this, ReciteActv.class);
                                intent.putExtra("key", "静夜思");
                                intent.putExtra("from", "home");
                                startActivity(intent);
                            }
                            overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
                            // GuideActv.super.finish() is used to skip the double-press override
                            // above.
                            GuideActv.super.finish();
                            Prop.guideVer.setInt(guideVer);
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * 改变状态栏的颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarColor(int colorId) {
        // The status bar colour call exists only from Lollipop on; older devices keep the default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    static {
        // Each category key maps to an array of objects with a grade code "g" and a label "n";
        // array order is button order, so "x4" goes on the second button.
        final String gradeJson = "{'x':[{'g':'x1','n':'一年级'},{'g':'x4','n':'四年级'},{'g':'x2','n':'二年级'},{'g':'x5','n':'五年级'},{'g':'x3','n':'三年级'},{'g':'x6','n':'六年级'}],'z':[{'g':'c1','n':'初一'},{'g':'g1','n':'高一'},{'g':'c2','n':'初二'},{'g':'g2','n':'高二'},{'g':'c3','n':'初三'},{'g':'g3','n':'高三'}],'o':[{'g':'o1','n':'学龄前儿童'},{'g':'o2','n':'大学及以上'}]}";
        try {
            gradeData = new JSONObject(gradeJson);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
