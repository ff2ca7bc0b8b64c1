/*
 * Inflates the long onboarding sequence. It builds three picture pages and, only while no grade is
 * stored, a final grade-choice page that is passed to onGradeChoose. When a grade is stored, that
 * page is dropped and the third page's enter button reports onGradeFinishView(0).
 */
package com.youdao.hanyu.model.guide;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.util.ImageUtil;

public class LongTermGuideStragety extends AbstractGuideStragety{
	@Override
	public void initView(Context context) {
		layout_int = new int[] { R.layout.guide_page1, R.layout.guide_page2,
				R.layout.guide_page3, R.layout.guide_grade };
		res_id = new int[]{R.drawable.guide_c1,R.drawable.guide_c2,R.drawable.guide_c3};
				


		
		for (int i = 0; i < layout_int.length; i++) {
			View view = LayoutInflater.from(context)
					.inflate(layout_int[i], null);
			// Only the first three pages have a drawable; the grade page at index 3 gets no image.
			if(i<res_id.length){
				((ImageView)view.findViewById(R.id.img)).setImageBitmap(ImageUtil
					.readBitMap(context, res_id[i]));}
			if (i == layout_int.length - 1) {
				if (TextUtils.isEmpty(Prop.grade.getStr())) {
					viewList.add(view);
					if (listener != null)
						listener.onGradeChoose(view);
				} else {
					// 已选过年级：不加年级页，在第三页显示"立即进入"
					View InAppNow = ((ViewGroup) viewList
							.get(2))
							.findViewById(R.id.guide_over_in_now);
					// viewList.get(2) works because the three picture pages were added in earlier
					// passes of this loop.
					InAppNow.setVisibility(View.VISIBLE);
					InAppNow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null)
								listener.onGradeFinishView(0);
						}
					});
				}
			}else{
				viewList.add(view);
			}
		
		}
		if (listener != null)
			listener.onInitFinish(viewList);
	}


}
