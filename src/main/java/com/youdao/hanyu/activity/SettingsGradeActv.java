/*
 * Lets the user pick one age grade from a fixed set of rows and stores it in Prop.grade. onCreate
 * injects the views and calls init. init maps each row to its key, attaches one shared click
 * listener, and puts the single check-mark view on the stored grade's row. A click moves the check
 * mark, saves the row's tag, logs the choice and closes the page.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.statistics.Stats;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingsGradeActv extends ActionBarActv{

	private static final String PAGE_NAME = "SettingsGrade";
	@ViewInject(id = R.id.actionbar_back)
	private View back;
	@ViewInject(id = R.id.settings_grade_x1)
	private ViewGroup gradeX1;
	@ViewInject(id = R.id.settings_grade_x2)
	private ViewGroup gradeX2;
	@ViewInject(id = R.id.settings_grade_x3)
	private ViewGroup gradeX3;
	@ViewInject(id = R.id.settings_grade_x4)
	private ViewGroup gradeX4;
	@ViewInject(id = R.id.settings_grade_x5)
	private ViewGroup gradeX5;
	@ViewInject(id = R.id.settings_grade_x6)
	private ViewGroup gradeX6;

	@ViewInject(id = R.id.settings_grade_c1)
	private ViewGroup gradeC1;
	@ViewInject(id = R.id.settings_grade_c2)
	private ViewGroup gradeC2;
	@ViewInject(id = R.id.settings_grade_c3)
	private ViewGroup gradeC3;
	
	@ViewInject(id = R.id.settings_grade_g1)
	private ViewGroup gradeG1;
	@ViewInject(id = R.id.settings_grade_g2)
	private ViewGroup gradeG2;
	@ViewInject(id = R.id.settings_grade_g3)
	private ViewGroup gradeG3;
	
	@ViewInject(id = R.id.settings_grade_o1)
	private ViewGroup gradeO1;
	@ViewInject(id = R.id.settings_grade_o2)
	private ViewGroup gradeO2;
	@ViewInject(id = R.id.settings_grade_cbx)
	private View gradeCbx;
	@ViewInject(id = R.id.actionbar_title)
	private TextView title;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.settings_grade);
		// The back button and title belong to the action-bar layout, so they stay null until the
		// second injection below; they must only be used after it.
		FinalActivity.initInjectedView(this);
		
		actionBarView=getLayoutInflater().inflate(R.layout.actionbar, null);
		FinalActivity.initInjectedView(this,actionBarView);
		title.setText("年龄阶段");
		back.setOnClickListener(backClick);
		actionBar.setCustomView(actionBarView);
		init();
	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * The stored grade is looked up with these keys, but a click reads the grade from the row's
	 * tag instead, so tags and keys need to match.
	 */
	private void init(){
		gradeMap.put("x1", gradeX1);
		gradeMap.put("x2", gradeX2);
		gradeMap.put("x3", gradeX3);
		gradeMap.put("x4", gradeX4);
		gradeMap.put("x5", gradeX5);
		gradeMap.put("x6", gradeX6);
		
		gradeMap.put("c1", gradeC1);
		gradeMap.put("c2", gradeC2);
		gradeMap.put("c3", gradeC3);
		
		gradeMap.put("g1", gradeG1);
		gradeMap.put("g2", gradeG2);
		gradeMap.put("g3", gradeG3);
		
		gradeMap.put("o1", gradeO1);
		gradeMap.put("o2", gradeO2);
		
		for(ViewGroup view:gradeMap.values()){
			view.setOnClickListener(gradeClick);
		}
		
		String grade=Prop.grade.getStr();
		// The check mark is one shared view and a view can have only one parent, so it is detached
		// before being added elsewhere. With no stored grade, no row is marked.
		gradeX1.removeView(gradeCbx);
		if(!TextUtils.isEmpty(grade))
			gradeMap.get(grade).addView(gradeCbx);
	}

	private View.OnClickListener gradeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewGroup view=((ViewGroup)v);
			String grade=(String)view.getTag();
			// The parent is null when no row was marked yet, so removal is skipped in that case.
			ViewGroup gradeCur = (ViewGroup) gradeCbx.getParent();
			if(gradeCur != null)
				gradeCur.removeView(gradeCbx);

			view.addView(gradeCbx);
			Prop.grade.setStr(grade);
			Stats.log("action", "grade_select","type",grade);
			finish();
		}
	};
	
@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}
	
	/**
	 * This is an instance initialiser, so the map exists before onCreate calls init, even though
	 * it is declared last.
	 */
	private Map<String, ViewGroup> gradeMap= new HashMap<String, ViewGroup>();
	
}
