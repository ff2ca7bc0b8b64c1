/*
 * Runs the basic settings screen. A grade row opens the grade picker, and two switches are bound
 * to stored Prop values: one for expanded exercise answers and one for the notification-bar quick
 * query. onCreate wires the action bar, the rows and the switch listeners. onResume then copies
 * the stored values back into the views, so a grade picked in SettingsGradeActv shows on return.
 * Tapping a row only flips its switch, and the switch's change listener is the one place that
 * writes the value, so both paths persist it the same way.
 */
package com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.notification.QuickEventNotify;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本设置
 */
public class SettingConfigActivity extends ActionBarActv{

    private View back;
    private TextView title;
    public ActionBar actionBar;
    public View actionBarView;

    private View grade;
    private TextView gradeTxt;
    private View exerciseConfig;
    private Switch exerciseSwitch;
    private View notificationConfig;
    private Switch notificationSwitch;

    private static final Map<String, String> gradeTxtMap = new HashMap<String, String>();
    private QuickEventNotify quickEventNotify;

    static{
        String[] gradeTxts={"x1","小学一年级","x2","小学二年级","x3","小学三年级","x4","小学四年级","x5","小学五年级","x6","小学六年级","c1","初中一年级","c2","初中二年级","c3","初中三年级","g1","高中一年级","g2","高中二年级","g3","高中三年级","o1","学龄前儿童","o2","汉语爱好者"};
        for(int i=0;i<gradeTxts.length;i+=2)
            gradeTxtMap.put(gradeTxts[i], gradeTxts[i+1]);
    }
    
    private Context getContext(){
        return this;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setStatusBarColor(R.color.actionbar_sysbar);
        actionBar = getSupportActionBar();

        setContentView(R.layout.setting_config_layout);
        actionBarView=getLayoutInflater().inflate(R.layout.actionbar, null);
        back=actionBarView.findViewById(R.id.actionbar_back);
        back.setOnClickListener(backClick);
        title=(TextView)actionBarView.findViewById(R.id.actionbar_title);
        title.setText("基本设置");
        actionBar.setCustomView(actionBarView);

        grade = findViewById(R.id.setting_grade_choose);
        grade.setOnClickListener(gradeClick);
        gradeTxt = (TextView) findViewById(R.id.setting_grade_choose_txt);
        exerciseConfig = findViewById(R.id.setting_exercise_with_answer);
        exerciseSwitch = (Switch) findViewById(R.id.setting_exercise_with_answer_switch);
        exerciseConfig.setOnClickListener(exerciseClick);
        exerciseSwitch.setOnCheckedChangeListener(exerciseSwitchCheck);
        notificationConfig = findViewById(R.id.setting_notification);
        notificationSwitch = (Switch)findViewById(R.id.setting_notification_switch);
        notificationConfig.setOnClickListener(quickQueryClick);
        notificationSwitch.setOnCheckedChangeListener(quickQuerySwitchClick);

        // The notifier is created last. The quick-query switch listener calls it, so it has to
        // exist before onResume sets the switches.
        quickEventNotify = new QuickEventNotify(this);
    }

    private View.OnClickListener gradeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(),SettingsGradeActv.class);
            getContext().startActivity(intent);
        }
    };

    private View.OnClickListener exerciseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exerciseSwitch.setChecked(!exerciseSwitch.isChecked());
        }
    };

    private CompoundButton.OnCheckedChangeListener exerciseSwitchCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Prop.exerciseExpandAnswer.setBoolean(isChecked);
        }
    };

    private View.OnClickListener quickQueryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notificationSwitch.setChecked(!notificationSwitch.isChecked());
        }
    };

    private CompoundButton.OnCheckedChangeListener quickQuerySwitchClick = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The value is saved before the refresh call, so any read of this setting inside
            // showQuickDictNotify gets the new value.
            Prop.isQuickQueryInNotification.setBoolean(isChecked);
            quickEventNotify.showQuickDictNotify();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        String gradeVal = Prop.grade.getStr();
        // An empty or missing grade leaves the label from the layout. A code not in the map makes
        // get return null.
        if(!TextUtils.isEmpty(gradeVal)){
            gradeTxt.setText(gradeTxtMap.get(gradeVal));
        }
        // setChecked fires the change listeners only when the state actually changes. So a stored
        // value that differs from the current switch writes the same value back to Prop, and for
        // the notification switch it also calls showQuickDictNotify.
        exerciseSwitch.setChecked(Prop.exerciseExpandAnswer.getBoolean());
        notificationSwitch.setChecked(Prop.isQuickQueryInNotification.getBoolean());
    }
}
