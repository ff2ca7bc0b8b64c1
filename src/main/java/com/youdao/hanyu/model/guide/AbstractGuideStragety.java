/*
 * Base for onboarding page builders. A subclass's initView fills viewList from its layout and
 * drawable arrays and reports pages and button taps through the GuideListener, so set the listener
 * first.
 */
package com.youdao.hanyu.model.guide;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class AbstractGuideStragety {
	public abstract void initView(Context context);
	
	int[] layout_int;
	int[] res_id;
	GuideListener listener ;
	ArrayList<View> viewList = new ArrayList<View>();
	
	public void setGuideListener(GuideListener listener){
		this.listener = listener;
	}
	
	public static interface GuideListener{
		public void onGradeFinishView(int gradeId);
		public void onGradeChoose(View view);
		public void onInitFinish(ArrayList<View> views);
	}
	
}
