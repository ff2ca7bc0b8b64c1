/*
 * The settings screen. A custom action bar has a back button, and rows open the sub-screens for
 * offline dictionary, grade, survey, feedback and about, or start a manual update check. An
 * exercise switch is tied to Prop.exerciseExpandAnswer. onResume reloads the grade label and the
 * switch from stored values each time the screen is shown, so a grade chosen in SettingsGradeActv
 * appears on return.
 */
package com.youdao.hanyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.updator.SoftwareUpdater;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActv extends BaseActv {
	

	@ViewInject(id = R.id.settings_offlinedict)
	private View offlineDict;

	@ViewInject(id = R.id.settings_grade)
	private View grade;

	@ViewInject(id = R.id.settings_exercise)
	private View exercise;
	
	@ViewInject(id = R.id.settings_exercise_switch)
	private Switch exerciseSwitch;

	@ViewInject(id = R.id.settings_grade_txt)
	private TextView gradeTxt;

	private TextView actionbarTitle;
	private TextView aboutSumText;

	private static final String PAGE_NAME = "Setting";
	private RelativeLayout layoutSatisfyInvesti;
	private RelativeLayout layoutFeedback;
	private RelativeLayout layoutCheckUpdate;
	private RelativeLayout layoutAbout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName(PAGE_NAME);
		setContentView(R.layout.settings);
		// Must follow setContentView so the injected fields point into this layout.
		FinalActivity.initInjectedView(this);
		
		actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
		backLayout = (LinearLayout) actionBarView
				.findViewById(R.id.actionbar_back);
		actionbarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		actionbarTitle.setText(getString(R.string.action_settings));
		backLayout.setOnClickListener(backClick);
		actionBar.setCustomView(actionBarView);

		offlineDict.setOnClickListener(offlineDictClick);
		grade.setOnClickListener(gradeClick);
		exercise.setOnClickListener(exerciseClick);
		
		layoutSatisfyInvesti = (RelativeLayout) findViewById(R.id.layout_satisfy);
		layoutFeedback = (RelativeLayout) findViewById(R.id.layout_feedback);
		layoutCheckUpdate = (RelativeLayout) findViewById(R.id.layout_check_update);
		layoutAbout = (RelativeLayout) findViewById(R.id.layout_about);
		aboutSumText = (TextView) findViewById(R.id.summary_about);
		aboutSumText.setText("v" + App.getApp().getApplicationVersion());
		
		layoutSatisfyInvesti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActv.this, SatisfyInvestigation.class);
				startActivity(intent);
			}
		});
		layoutFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActv.this, IdeaFeedBack.class);
				intent.putExtra("from", PAGE_NAME);
				startActivity(intent);
			}
		});
		layoutAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingsActv.this, AboutChinese.class);
				startActivity(intent);
			}
		});
		layoutCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The shared updater is configured first, so this setting applies to the check
				// started on the next line.
				SoftwareUpdater.getInstance().setNotifyNoUpdates(true, false);
				SoftwareUpdater.getInstance().tryToUpdate(SettingsActv.this, true);
			}
		});

		// This listener is already attached when onResume calls setChecked. A restored value that
		// differs from the switch's state fires it and writes the same value back.
		exerciseSwitch.setOnCheckedChangeListener(exerciseSwitchCheck);
	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SettingsActv.this.finish();
		}
	};

	private View.OnClickListener offlineDictClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActv.this, SettingsOfflineDictActv.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener gradeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingsActv.this, SettingsGradeActv.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener exerciseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the row only flips the switch. The switch's listener then saves the value,
			// so both tapping the row and tapping the switch save through one path.
			exerciseSwitch.setChecked(!exerciseSwitch.isChecked());
		}
	};
	
	private CompoundButton.OnCheckedChangeListener exerciseSwitchCheck = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Prop.exerciseExpandAnswer.setBoolean(isChecked);
		}
	};

	/**
	 * Maps each stored grade code to its label: x1–x6, c1–c3 and g1–g3 by school stage, plus o1
	 * and o2. It is parsed once when the class loads. org.json accepts the single-quoted keys, and
	 * a parse error fails class initialization.
	 */
	private static final JSONObject gradeTxtMap;
	static {
		try {
			gradeTxtMap = new JSONObject("{\n" +
					"	'x1' : '小学一年级',\n" +
					"	'x2' : '小学二年级',\n" +
					"	'x3' : '小学三年级',\n" +
					"	'x4' : '小学四年级',\n" +
					"	'x5' : '小学五年级',\n" +
					"	'x6' : '小学六年级',\n" +
					"	\n" +
					"	'c1' : '初中一年级',\n" +
					"	'c2' : '初中二年级',\n" +
					"	'c3' : '初中三年级',\n" +
					"	\n" +
					"	'g1' : '高中一年级',\n" +
					"	'g2' : '高中二年级',\n" +
					"	'g3' : '高中三年级',\n" +
					"	\n" +
					"	'o1' : '学龄前儿童',\n" +
					"	'o2' : '汉语爱好者'\n" +
					"}");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String gradeVal = Prop.grade.getStr();
		try {
			// An empty grade leaves the layout's default label. A code not in the map throws
			// inside getString and is caught, leaving the label unchanged.
			if(!TextUtils.isEmpty(gradeVal))
				gradeTxt.setText(gradeTxtMap.getString(gradeVal));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resyncs the switch every time the screen is shown, in case the stored value changed
		// elsewhere.
		exerciseSwitch.setChecked(Prop.exerciseExpandAnswer.getBoolean());
	}
}
