/*
 * Shows the basic settings screen, where the user can open the grade and textbook picker and
 * toggle two stored preferences: expanded exercise answers and quick lookup in the notification.
 * Clicking a row flips its switch, and each switch's change listener writes the new value to
 * LocalStorage. The notification listener also refreshes the notification through
 * QuickEventNotify. On every resume the screen rereads storage, rebuilding the grade label and
 * resyncing both switches, so choices made in GradeTextbookConfigActivity appear on return.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.notification.QuickEventNotify;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;

import java.util.HashMap;
import java.util.Map;

public class SettingConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Maps each stored grade code to the label shown in the settings row; it is filled once at
     * class load and only read afterwards.
     */
    private static final Map<String, String> gradeTxtMap = new HashMap<>();

    static {
        String[] gradeTxts = {"x1", "小学一年级", "x2", "小学二年级", "x3", "小学三年级",
                "x4", "小学四年级", "x5", "小学五年级", "x6", "小学六年级",
                "c1", "初中一年级", "c2", "初中二年级", "c3", "初中三年级",
                "g1", "高中一年级", "g2", "高中二年级", "g3", "高中三年级",
                "o1", "学龄前儿童", "o2", "大学及以上"};

        // The array alternates code then label, so stepping by two pairs entry i with i+1; its
        // length is even, so i+1 stays in range.
        for (int i = 0; i < gradeTxts.length; i += 2) {
            gradeTxtMap.put(gradeTxts[i], gradeTxts[i + 1]);
        }
    }

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewId(R.id.setting_grade_choose)
    private View grade;
    @ViewId(R.id.setting_grade_choose_txt)
    private TextView gradeTxt;
    @ViewId(R.id.setting_exercise_with_answer)
    private View exerciseConfig;
    @ViewId(R.id.setting_exercise_with_answer_switch)
    private SwitchCompat exerciseSwitch;
    @ViewId(R.id.setting_notification)
    private View notificationConfig;
    @ViewId(R.id.setting_notification_switch)
    private SwitchCompat notificationSwitch;

    private QuickEventNotify quickEventNotify;

    /**
     * Only opens the picker; nothing is saved here, and the row text is refreshed in onResume when
     * this screen comes back.
     */
    private View.OnClickListener gradeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GradeTextbookConfigActivity.class);
            startActivity(intent);
        }
    };
    private View.OnClickListener exerciseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //toggle the switch status.
            exerciseSwitch.setChecked(!exerciseSwitch.isChecked());
        }
    };
    private CompoundButton.OnCheckedChangeListener exerciseSwitchCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs both for user taps on the switch and for the programmatic setChecked calls in
            // exerciseClick and onResume.
            LocalStorage.exerciseExpandAnswer.setBoolean(isChecked);
        }
    };
    private View.OnClickListener quickQueryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flipping the switch always changes its state, so quickQuerySwitchClick runs and
            // stores the new value before this line refreshes the notification.
            notificationSwitch.setChecked(!notificationSwitch.isChecked());
            quickEventNotify.showQuickDictNotify();
        }
    };
    private CompoundButton.OnCheckedChangeListener quickQuerySwitchClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves the setting and then refreshes the notification with the QuickEventNotify
            // built in initControls, which must have run before any change arrives here.
            LocalStorage.isQuickQueryInNotification.setBoolean(isChecked);
            quickEventNotify.showQuickDictNotify();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_config;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("基本设置");

        YuwenServerLog.logForPage(PageLog.BasicSettingPage, null);

        // Both notification handlers use this shared instance.
        quickEventNotify = new QuickEventNotify(this);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);

        exerciseConfig.setOnClickListener(exerciseClick);
        exerciseSwitch.setOnCheckedChangeListener(exerciseSwitchCheck);

        notificationConfig.setOnClickListener(quickQueryClick);
        notificationSwitch.setOnCheckedChangeListener(quickQuerySwitchClick);

        grade.setOnClickListener(gradeClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //update grade and textbook.
        String gradeVal = LocalStorage.grade.getStr();
        String textbook = LocalStorage.book.getStr();
        StringBuilder sb = new StringBuilder();
        // An empty grade adds nothing, so the textbook part may start with the separator.
        if (!TextUtils.isEmpty(gradeVal)) {
            sb.append(gradeTxtMap.get(gradeVal));
        }
        if (!TextUtils.isEmpty(textbook)) {
            sb.append(" - ").append(textbook);
        }
        // Example: grade "x3" with textbook "T" gives "小学三年级 - T"; an empty grade with textbook
        // "T" gives " - T"; both empty clears the text.
        gradeTxt.setText(sb.toString());

        // setChecked notifies a listener only when the state actually differs; in that case the
        // same stored value is written back, and the notification handler also refreshes the
        // notification.
        exerciseSwitch.setChecked(LocalStorage.exerciseExpandAnswer.getBoolean());
        notificationSwitch.setChecked(LocalStorage.isQuickQueryInNotification.getBoolean());
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button is routed here; any other id does nothing.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }
}
