/*
 * Supplies one ViewPager page per SentencePair for a recitation drill that shows half a sentence
 * and asks for the other half. Pressing Enter in a page's input compares it with the missing half
 * and marks it right or wrong. Each page's controls are kept by position in an LRU cache of 20,
 * and getReciteViewHolder exposes them.
 */
package com.youdao.hanyu.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.youdao.hanyu.model.SentencePair;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;

public class ReciteSentenceViewPagerAdapter extends PagerAdapter {

    private Context                                     mContext;
    private final String                                mTitle;
    private ArrayList<SentencePair>                     sentenceList;
    private LayoutInflater                              inflater;
    /**
     * Holds at most 20 holders, keyed by page position.
     */
    private LruCache<Integer, ViewHolder> reciteViewCache = new LruCache<Integer, ViewHolder>(20);

    public ReciteSentenceViewPagerAdapter(Context context, String title, ArrayList<SentencePair> list) {
        this.mContext = context;
        this.mTitle = title;
        this.sentenceList = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return sentenceList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    public ViewHolder getReciteViewHolder(int position) {
        // Returns null for a position never instantiated, or one that has been evicted from the
        // cache.
        return reciteViewCache.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View     layout;
        final SentencePair pair     = sentenceList.get(position);
        // Type 1 shows the first part and expects the second. Any other type shows the second part
        // and expects the first.
        if (pair.getType() == 1) {// 填后文
            layout = inflater.inflate(R.layout.recite_sentence_item_2_layout, null);
        } else {// 填前文
            layout = inflater.inflate(R.layout.recite_sentence_item_layout, null);
        }
        final EditText reciteTextIn = (EditText) layout.findViewById(R.id.recite_sentence_in);// 用户输入
        final TextView reciteTextShow = (TextView) layout.findViewById(R.id.recite_sentence_show);// 显示文字
        final TextView correctTextView = (TextView) layout.findViewById(R.id.correct_answer_text); // 正确答案
        final ImageView correctIamgeView = (ImageView) layout.findViewById(R.id.recite_correct_icon); // 答案正确/错误标志
        // 根据句子的type，设置showText和correctText
        final String correctText;
        if (pair.getType() == 1) {// 填后文
            reciteTextShow.setText(pair.getFirstPart());
            correctText = pair.getSecondPart();
        } else { // 填前文
            reciteTextShow.setText(pair.getSecondPart());
            correctText = pair.getFirstPart();
        }

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.reciteTextIn = reciteTextIn;
        viewHolder.reciteTextShow = reciteTextShow;
        viewHolder.correctTextView = correctTextView;
        viewHolder.correctImageView = correctIamgeView;
        viewHolder.fistSenPuncTextView = (TextView) layout.findViewById(R.id.fist_sentence_punc);
        viewHolder.secondPuncTextView = (TextView) layout.findViewById(R.id.second_sentence_punc);
        viewHolder.sentenceTips = (ImageView) layout.findViewById(R.id.sentence_tips);
        // A later instantiation of the same position replaces the earlier holder.
        reciteViewCache.put(position, viewHolder);
        // 设置正确答案
        final String correctAnswer = correctText;
        reciteTextIn.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down Enter runs the check. Returning true consumes it, so the EditText
                // does not insert a newline.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Stats.log("action", "classical_sentencecheck_keyboard");
                    String editText = reciteTextIn.getText().toString();
                    /* 用户输入答案和正确答案相等 */
                    if (correctAnswer.equals(editText)) {
                        correctTextView.setText(correctAnswer);
                        correctIamgeView.setImageResource(R.drawable.icon_sentence_right);
                    } else {// 用户输入答案和正确答案不相等
                        SpannableBuilder spb = new SpannableBuilder();
                        // Compares only up to the shorter length. Example: with answer "ABCD" and
                        // input "ABXDE", A, B and D stay plain, X turns red and E is dropped.
                        for (int i = 0; i < editText.length() && i < correctAnswer.length(); i++) {
                            if (editText.charAt(i) == correctAnswer.charAt(i)) { // 用户输入和正确答案相同位置的文字相等
                                spb.append("" + editText.charAt(i));
                            } else { // 不相同，输入的文字设置成红色
                                spb.append("" + editText.charAt(i), new ForegroundColorSpan(Color.RED));
                            }
                        }
                        // Replacing the input text removes any characters beyond the answer's
                        // length.
                        reciteTextIn.setText(spb.build()); // 重新设置输入文字的颜色
                        correctTextView.setText(correctAnswer); // 正确答案
                        correctIamgeView.setImageResource(R.drawable.icon_sentence_wrong); // 错误标志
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
        // Only the view is removed; its cached holder stays until evicted.
        container.removeView((View) object);
    }

    public class ViewHolder {

        public EditText  reciteTextIn;
        TextView                                              reciteTextShow;
        public TextView                                       correctTextView;
        public ImageView                                      correctImageView;
        public ImageView                                      sentenceTips;
        public TextView                                       fistSenPuncTextView;
        public TextView                                       secondPuncTextView;
    }
}
