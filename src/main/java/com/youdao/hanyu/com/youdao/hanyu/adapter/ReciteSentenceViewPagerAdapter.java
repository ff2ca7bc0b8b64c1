/*
 * Pages of a sentence-recitation quiz. Each SentencePair shows one half of a sentence, and the
 * user types the other half. On Enter the input is compared with the hidden half: wrong characters
 * turn red, the correct answer is shown, and a right or wrong icon is set. Each page's widgets are
 * kept in an LRU cache keyed by position, which callers read through getReciteViewHolder.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.style.ForegroundColorSpan;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;

public class ReciteSentenceViewPagerAdapter extends PagerAdapter {
	
	private Context mContext;
	private final String mTitle;
	private ArrayList<SentencePair> sentenceList;
	private LayoutInflater inflater;
	/**
	 * Holds up to 20 holders. instantiateItem replaces the entry for its position and destroyItem
	 * leaves it in place, so get returns null only for positions never created or already evicted.
	 */
	private LruCache<Integer, ViewHolder> reciteViewCache = new LruCache<Integer, ViewHolder>(
			20);

	public ReciteSentenceViewPagerAdapter(Context context, String title,
			ArrayList<SentencePair> list) {
		mContext = context;
		mTitle = title;
		sentenceList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return sentenceList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's root view as its key object, so identity comparison
		// is enough.
		return view == object;
	}

	public ViewHolder getReciteViewHolder(int position) {

		return reciteViewCache.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final SentencePair pair = sentenceList.get(position);
		final View layout;

		final EditText reciteTextIn;
		final TextView reciteTextShow;

		final TextView correctTextView;
		final ImageView correctIamgeView;
		String correctText;

		// TYPE_FIRST_SHOW uses the second layout, shows the first part and expects the second; any
		// other type shows the second part and expects the first.
		if (pair.getType() == SentencePair.TYPE_FIRST_SHOW) {
			layout = inflater.inflate(R.layout.recite_sentence_item_2_layout,
					null);
		} else {
			layout = inflater.inflate(R.layout.recite_sentence_item_layout,
					null);
		}
		reciteTextIn = (EditText) layout.findViewById(R.id.recite_sentence_in);
		reciteTextShow = (TextView) layout
				.findViewById(R.id.recite_sentence_show);

		correctTextView = (TextView) layout
				.findViewById(R.id.correct_answer_text);
		correctIamgeView = (ImageView) layout
				.findViewById(R.id.recite_correct_icon);

		if (pair.getType() == SentencePair.TYPE_FIRST_SHOW) {
			reciteTextShow.setText(pair.getFirstPart());
			correctText = pair.getSecondPart();
		} else {
			reciteTextShow.setText(pair.getSecondPart());
			correctText = pair.getFirstPart();
		}
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.reciteTextIn = reciteTextIn;
		viewHolder.reciteTextShow = reciteTextShow;
		viewHolder.correctTextView = correctTextView;
		viewHolder.correctImageView = correctIamgeView;

		viewHolder.fistSenPuncTextView = (TextView) layout
				.findViewById(R.id.fist_sentence_punc);
		viewHolder.secondPuncTextView = (TextView) layout
				.findViewById(R.id.second_sentence_punc);
		viewHolder.sentenceTips = (ImageView) layout
				.findViewById(R.id.sentence_tips);
		reciteViewCache.put(position, viewHolder);
		final String correctSentence = correctText;

		// Reacts only to Enter on key down and consumes it; every other key returns false and
		// passes through. An exact match shows the answer with the right icon. Otherwise
		// characters are compared up to the shorter length and mismatches are red: for answer
		// "ABCD" and input "ABXDE" the field becomes "ABXD" with X red, and typed characters past
		// the answer length are dropped.
		reciteTextIn.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
		        {
					YuwenServerLog.logForAction(ActionLog.recite_sentencecheck_keyboard_commit_click, null);
					// Perform action on key press
		        	String editText = reciteTextIn.getText().toString();
					if (correctSentence.equals(editText)) {
						correctTextView.setText(correctSentence);
						correctIamgeView
								.setImageResource(R.drawable.icon_sentence_right);
					} else {
						SpannableBuilder spannableBuilder = new SpannableBuilder();
						for (int j = 0; j < editText.length()
								&& j < correctSentence.length(); j++) {
							if (editText.charAt(j) == correctSentence.charAt(j)) {
								spannableBuilder.append(editText.charAt(j) + "");
							} else {
								spannableBuilder.append(editText.charAt(j) + "",
										new ForegroundColorSpan(0xffff0000));
							}
						}
						reciteTextIn.setText(spannableBuilder.build());
						correctTextView.setText(correctSentence);
						correctIamgeView
								.setImageResource(R.drawable.icon_sentence_wrong);
		            }
		            return true;
		        }
				return false;
			}
		});
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Widgets of one page, filled in instantiateItem and served from the cache.
	 */
	public class ViewHolder {
		public EditText reciteTextIn;
		TextView reciteTextShow;
		public TextView correctTextView;
		public ImageView correctImageView;
		public TextView fistSenPuncTextView;
		public TextView secondPuncTextView;
		public ImageView sentenceTips;
	}

	/**
	 * Two halves of a sentence plus the type that chooses which half is shown; set once in the
	 * constructor and only read afterwards.
	 */
	public static class SentencePair {
		public static final int TYPE_FIRST_SHOW = 1;
		public static final int TYPE_SECOND_SHOW = 2;
		private String firstPart;
		private String SecondPart;
		private int type;

		public SentencePair(String firstPart, String SecondPart, int type) {
			this.firstPart = firstPart;
			this.SecondPart = SecondPart;
			this.type = type;
		}

		public String getFirstPart() {
			return firstPart;
		}

		public String getSecondPart() {
			return SecondPart;
		}

		public int getType() {
			return type;
		}
	}

}
