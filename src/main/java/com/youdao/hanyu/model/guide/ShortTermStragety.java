/*
 * Inflates the short two-page onboarding sequence, each page with its picture, and adds every page
 * to viewList before passing the list to onInitFinish. The last page shows two buttons that report
 * different choices through onGradeFinishView.
 */
package com.youdao.hanyu.model.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.util.ImageUtil;

public class ShortTermStragety extends AbstractGuideStragety {

	@Override
	public void initView(Context context) {
		layout_int = new int[] { R.layout.guide_short_page_1,
				R.layout.guide_short_page_2, };
		// res_id must be at least as long as layout_int, since every page indexes it with the same
		// i.
		res_id = new int[] { R.drawable.guide_short_c1, R.drawable.guide_short_c2 };

		for (int i = 0; i < layout_int.length; i++) {
			View view = LayoutInflater.from(context)
					.inflate(layout_int[i], null);
			((ImageView) view.findViewById(R.id.img)).setImageBitmap(ImageUtil
					.readBitMap(context, res_id[i]));
			// Only the final page gets the exit buttons: the enter button reports 0 and the recite
			// button reports 1.
			if (i == layout_int.length - 1) {
				View InAppNow = view.findViewById(R.id.guide_over_in_now);
				InAppNow.setVisibility(View.VISIBLE);
				InAppNow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onGradeFinishView(0);

					}
				});
				View InReciteNow = view.findViewById(R.id.guide_over_to_recite);
				InReciteNow.setVisibility(View.VISIBLE);
				InReciteNow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onGradeFinishView(1);

					}
				});

			}
			viewList.add(view);
		}

		if (listener != null)
			listener.onInitFinish(viewList);
	}
}
