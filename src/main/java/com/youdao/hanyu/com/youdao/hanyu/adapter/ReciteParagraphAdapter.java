/*
 * Lists the paragraphs of a recitation text and lets the user tick them. Mode 0 hides the check
 * icons and ignores taps; in any other mode a tap on the text or on the icon toggles that
 * paragraph's checked flag. The flag is kept on the Paragraph objects themselves, so it survives
 * redraws. The ticked set is reported as 1-based numbers or as JSON text.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.ReciteActivity.Paragraph;

import java.util.ArrayList;
import java.util.List;

public class ReciteParagraphAdapter extends SimpleBaseAdapter<Paragraph> {

	private Context mContext;

	private int mMode = 0;

	public ReciteParagraphAdapter(Context context, List<Paragraph> data) {
		super(context, data);
		mContext = context;
	}

	public void setParagraphMode(int mode) {
		mMode = mode;
	}

	public int getParagraphMode() {
		return mMode;
	}
	
	/**
	 * True as soon as any paragraph is ticked; false for an empty list.
	 */
	public boolean hasChecked() {

		for (Paragraph p : data) {
			if (p.checked) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns the 1-based positions, each followed by a comma: with the first and third ticked it
	 * gives "1,3,", with none it gives "".
	 */
	public String getCheckedNumbers() {
		int size = data.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= size; i++) {
			Paragraph p = data.get(i - 1);
			if (p.checked) {
				sb.append(i + ",");
			}
		}
		return sb.toString();
	}

	public String getCheckedText() {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> slist = new ArrayList<String>();
		for (Paragraph p : data) {
			if (p.checked) {
				slist.add(p.txt);
			}
		}
		// Serialises the ticked texts in list order, e.g. ["a","b"], or "[]" when none are ticked.
		sb.append(new Gson().toJson(slist.toArray())); // 返回一个JSONArray数组
		return sb.toString();
	}

	/**
	 * 清除选中状态
	 */
	public void cleanCheck() {

		for (Paragraph p : data) {
			if (p.checked) {
				p.checked = false;
			}
		}
		notifyDataSetChanged();
	}
	
	public void checkAll() {
		
		for (Paragraph p : data) {
			if (!p.checked) {
				p.checked = true;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemResource(int position) {
		return R.layout.recite_list_paragraph;
	}

	@Override
	public View getItemView(int position, View convertView,
			ViewHolder holder, boolean isInitializeConvertView) {

		TextView txt = (TextView) convertView.findViewById(R.id.recite_paragraph_txt);
		ImageView imageState = (ImageView) convertView.findViewById(R.id.check_view);

		// One shared listener serves both views; the Paragraph tag set below tells it which item
		// to toggle.
		txt.setOnClickListener(paragraphCheck);
		imageState.setOnClickListener(paragraphCheck);

		Paragraph paragraph = data.get(position);
		if (paragraph.type.equals("poem")) {
			txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		}
		txt.setText(paragraph.txt);

		txt.setTag(paragraph);
		imageState.setTag(paragraph);

		txt.setTextColor(mContext.getResources().getColor(
				paragraph.checked ? R.color.app_btn_bg
						: R.color.app_content_main_color));
		imageState.setImageResource(paragraph.checked ? R.drawable.paragraph_check_icon : R.drawable.paragraph_uncheck_icon);
		// The icon stays INVISIBLE in mode 0, so it keeps its space in the row.
		imageState.setVisibility(mMode == 0 ? View.INVISIBLE : View.VISIBLE);

		return convertView;
	}

	private View.OnClickListener paragraphCheck = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Taps are ignored in mode 0, which keeps the ticks unchanged while the icons are
			// hidden.
			if (mMode == 0) {
				return;
			}

			Paragraph p = (Paragraph) v.getTag();
			p.checked = !p.checked;
			
			notifyDataSetChanged();
		}
	};
}
