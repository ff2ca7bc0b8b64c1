/*
 * Runs a recite drill in which each ViewPager page shows one sentence of a pair and the user
 * supplies the other, by voice or by typing. loadData parses the JSON extra into three parallel
 * lists (hint, answer, ending punctuation) and the adapter's pages. Selecting a page binds that
 * page's answer, views and result callbacks to the one shared ReciteSentenceHelper. Holding the
 * voice button starts recognition and releasing it stops and submits. The helper exists only once
 * microphone permission is granted, and the first page is bound one second after that.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.ReciteSentenceViewPagerAdapter;
import com.youdao.hanyu.com.youdao.hanyu.animation.ZoomOutPageTransformer;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.player.recite.ReciteSentenceHelper;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.RoundImageView;
import com.youdao.hanyu.com.youdao.hanyu.view.WhewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciteSentenceActivity extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_TITLE = "sentence_title";
    public static final String INTENT_DATA = "sentence_data";
    public static final int PERMISSIONCODE = 233;
    /**
     * Values stored in LocalStorage.isSentenceVoiceMode; the click listener flips between exactly
     * these two.
     */
    public static final Integer VOICE_MODE = 1;
    public static final Integer TEXT_MODE = -1;
    private Context mContext;
    private String contentTitle;
    private String sentenceData;
    private ReciteSentenceViewPagerAdapter adapter;
    /**
     * The hint, answer and punctuation lists share one index per page, because the same loop
     * iteration appends to all three.
     */
    private ArrayList<String> mAnswerTipsList;
    private ArrayList<String> mCorrectAnswerList;
    private ArrayList<ArrayList<String>> mPunctuationList;
    /**
     * Set on press and cleared on release, so repeated ACTION_DOWN events start the helper only
     * once per hold.
     */
    private boolean isReciting = false;
    private Handler handler = new Handler();
    private ReciteSentenceHelper sentenceHelper;

    private ImageView sentenceTips;
    private EditText editTextIn;
    private TextView firstSenPuncTextView;
    private TextView secondSenPuncTextView;

    @ViewId(R.id.recite_sentence_switch_img)
    ImageView voiceSwitchImg;
    @ViewId(R.id.recite_sentence_switch_txt)
    TextView voiceSwitchText;
    @ViewId(R.id.voice_img_btn)
    RoundImageView voiceImageView;
    @ViewId(R.id.recite_sentence_switch)
    View voiceSwitch;
    @ViewId(R.id.view_pager)
    ViewPager viewPager;
    @ViewId(R.id.view_pager_box)
    RelativeLayout viewPagerBox;
    @ViewId(R.id.wv)
    WhewView rippleView;

    private View.OnClickListener voiceSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the opposite of the current mode first, then reads it back, so the UI always
            // matches what is persisted.
            LocalStorage.isSentenceVoiceMode.setInt((LocalStorage.isSentenceVoiceMode.getInt() == TEXT_MODE) ? VOICE_MODE : TEXT_MODE);
            switchVoiceText((LocalStorage.isSentenceVoiceMode.getInt() == VOICE_MODE));
        }
    };

    private View.OnTouchListener voiceIamgeTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes ACTION_DOWN, which is what lets this view go on to receive
            // the matching ACTION_UP.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!rippleView.isStarting()) {
                        rippleView.start();
                        rippleView.invalidate();
                    }
                    if (!isReciting) {
                        if (null != sentenceHelper) {
                            sentenceHelper.start();
                        }
                        isReciting = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (rippleView.isStarting()) {
                        rippleView.stop();
                        rippleView.clear();
                    }
                    // Only a release that follows a started recitation is logged and stops the
                    // helper; a stray ACTION_UP does nothing.
                    if (isReciting) {
                        // 打上log点：提交语音
                        YuwenServerLog.logForAction(ActionLog.recite_sentencecheck_voice_commit_click, null);
                        if (null != sentenceHelper) {
                            sentenceHelper.stop();
                        }
                        isReciting = false;
                    }
                    break;
            }

            return true;
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Before the answers are loaded, this retries after one second, always with page 0
            // whatever position was asked for.
            if (mCorrectAnswerList == null || mCorrectAnswerList.size() == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageChangeListener.onPageSelected(0);
                    }
                }, 1000);
                return;
            }
            final String correctText = mCorrectAnswerList.get(position);
            // A one-element array lets the anonymous listeners below change a flag captured from
            // this method, since captured locals must be final.
            final boolean[] hasCorrectAnswer = {false};

            if (null != sentenceHelper) {
                sentenceHelper.setText(correctText);
            }

            // The view holder for this position is looked up here. editTextIn and sentenceTips are
            // then repointed at it, so switchVoiceText and later callbacks act on the current page
            // only.
            ReciteSentenceViewPagerAdapter.ViewHolder viewHolder = adapter.getReciteViewHolder(position);
            final TextView correctView = viewHolder.correctTextView;
            final ImageView correctImageVIew = viewHolder.correctImageView;
            editTextIn = viewHolder.reciteTextIn;
            sentenceTips = viewHolder.sentenceTips;

            firstSenPuncTextView = viewHolder.fistSenPuncTextView;
            secondSenPuncTextView = viewHolder.secondPuncTextView;
            // Index 0 is the first sentence's ending mark and index 1 the second's; a pair with an
            // empty sentence holds two empty strings.
            final String firstSenPunc = mPunctuationList.get(position).get(0);
            final String secondSenPunc = mPunctuationList.get(position).get(1);

            firstSenPuncTextView.setText(firstSenPunc);
            secondSenPuncTextView.setText(secondSenPunc);

            switchVoiceText((LocalStorage.isSentenceVoiceMode.getInt() == VOICE_MODE));

            // Revealing the answer clears typed text and hides the result icon, unless this page
            // has already been answered correctly.
            sentenceTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打上log点：显示提示
                    YuwenServerLog.logForAction(ActionLog.recite_sentencecheck_tips_click, null);

                    correctView.setText(correctText);
                    if (!hasCorrectAnswer[0]) {
                        correctImageVIew.setVisibility(View.INVISIBLE);
                        editTextIn.setText("");
                    }
                }
            });

            if (null != sentenceHelper) {
                // Each page selection replaces the listener, so results from the shared helper
                // land on the page selected most recently.
                sentenceHelper.setOnReciteSentenceListener(new ReciteSentenceHelper.OnReciteSentenceListener() {
                    @Override
                    public void onFinish(SpannableString txt) {
                        editTextIn.setText(txt);
                        correctView.setText(correctText);
                    }

                    @Override
                    public void onResult(boolean isCorrect) {
                        if (isCorrect) {
                            hasCorrectAnswer[0] = true;
                            correctImageVIew.setImageResource(R.drawable.icon_sentence_right);
                        } else {
                            hasCorrectAnswer[0] = false;
                            correctImageVIew.setImageResource(R.drawable.icon_sentence_wrong);
                        }
                        correctImageVIew.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sentence;
    }

    @Override
    protected void readIntent() {
        contentTitle = getIntent().getStringExtra(INTENT_TITLE);
        sentenceData = getIntent().getStringExtra(INTENT_DATA);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;
        HashMap<String, String> logmap = new HashMap<>();
        logmap.put("q", contentTitle);
        YuwenServerLog.logForPage(PageLog.ClassicalReciteSentencePage, logmap);

        // Keeps up to ten pages on each side of the current one alive, so their views exist when
        // onPageSelected looks up a holder.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Touches anywhere in the surrounding box are handed to the pager, so swiping works
        // outside the pager's own bounds.
        viewPagerBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
        voiceImageView.setOnTouchListener(voiceIamgeTouch);
        // Data must be loaded before the helper is made, because the delayed bind of page 0 reads
        // the answer lists.
        loadData();
        initSentenceHelperDependsOnSDK();

    }

    private void initSentenceHelperDependsOnSDK() {
        // Below API 23 the permission is granted at install time, so the helper is made at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONCODE);
            } else {
                initSentenceHelper();
            }
        } else {
            initSentenceHelper();
        }
    }

    private void initSentenceHelper() {
        sentenceHelper = new ReciteSentenceHelper();
        // ViewPager does not report its first page as selected, so page 0 is bound through the
        // same path a swipe would take.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(0);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONCODE:
                // An empty grantResults counts as a denial, and denial closes the screen, because
                // the drill needs the microphone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initSentenceHelper();
                } else {
                    if (null != sentenceHelper) {
                        sentenceHelper.release();
                    }
                    finish();
                }
                break;

        }
    }

    @Override
    protected void setListeners() {
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
        voiceSwitch.setOnClickListener(voiceSwitchListener);
    }

    private void loadData() {

        ArrayList<ReciteSentenceViewPagerAdapter.SentencePair> sentencePairList = new ArrayList<>();


        try {
            // Any malformed entry throws JSONException, which stops the whole load. The adapter is
            // then never set, and the lists keep only the entries read before the error.
            JSONArray array = new JSONArray(sentenceData);

            mAnswerTipsList = new ArrayList<>();
            mCorrectAnswerList = new ArrayList<>();
            mPunctuationList = new ArrayList<>();

            // Pages follow the HashSet's iteration order, which need not match the order in the
            // JSON array.
            Set<JSONObject> set = new HashSet<>();

            for (int i = 0; i < array.length(); i++) {
                set.add(array.getJSONObject(i));
            }

            for (JSONObject obj : set) {
                // Each object needs a "sentencelist" array of at least two strings; getString
                // fails for a missing index.
                String first_sentence = obj.getJSONArray("sentencelist").getString(0);
                String second_sentence = obj.getJSONArray("sentencelist").getString(1);
                // The last character of each sentence is taken as its ending punctuation and is
                // cut from the text to recite. An empty sentence skips this step and gets empty
                // punctuation, so mPunctuationList stays as long as the other lists.
                if (!(first_sentence == null || first_sentence.length() == 0 || second_sentence == null || second_sentence.length() == 0)) {
                    //生成句末标点符号
                    ArrayList<String> punctuationPair = new ArrayList<>();
                    punctuationPair.add(first_sentence.substring(first_sentence.length() - 1, first_sentence.length()));
                    punctuationPair.add(second_sentence.substring(second_sentence.length() - 1, second_sentence.length()));

                    first_sentence = first_sentence.substring(0, first_sentence.length() - 1);
                    second_sentence = second_sentence.substring(0, second_sentence.length() - 1);
                    mPunctuationList.add(punctuationPair);
                } else {
                    ArrayList<String> punctuationPair = new ArrayList<>();
                    punctuationPair.add("");
                    punctuationPair.add("");
                    mPunctuationList.add(punctuationPair);
                }

                ReciteSentenceViewPagerAdapter.SentencePair pair;
                // optInt gives 0 when "extract" is absent. For example, with sentences A and B and
                // no "extract", A is the hint, B is the answer and the mode is 1; any other value
                // swaps them, with mode 2.
                if (obj.optInt("extract") == 0) {
                    pair = new ReciteSentenceViewPagerAdapter.SentencePair(first_sentence, second_sentence, 1);
                    mAnswerTipsList.add(first_sentence);
                    mCorrectAnswerList.add(second_sentence);
                } else {
                    pair = new ReciteSentenceViewPagerAdapter.SentencePair(first_sentence, second_sentence, 2);
                    mAnswerTipsList.add(second_sentence);
                    mCorrectAnswerList.add(first_sentence);
                }
                sentencePairList.add(pair);
            }

            adapter = new ReciteSentenceViewPagerAdapter(mContext, contentTitle, sentencePairList);
            viewPager.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void switchVoiceText(boolean isVoice) {
        // Does nothing until a page has been bound, because there is no input field to change yet.
        if (editTextIn == null) {
            return;
        }
        HashMap<String, String> logmap = new HashMap<>();
        String type;
        // Voice mode turns off the field's focus and hides the keyboard, so the recognized text
        // can only be written by the helper.
        if (isVoice) {
            editTextIn.setFocusable(false);
            editTextIn.setFocusableInTouchMode(false);
            KeyboardUtils.hideSoftKeyboard(mContext, editTextIn);
            voiceImageView.setVisibility(View.VISIBLE);
            rippleView.setVisibility(View.VISIBLE);
            voiceSwitchText.setText("文本输入");
            voiceSwitchImg.setImageResource(R.drawable.icon_text);
            // type names the mode the switch now offers, not the one just entered: entering voice
            // mode logs "keyboard".
            type = "keyboard";
        } else {
            editTextIn.setFocusableInTouchMode(true);
            editTextIn.setFocusable(true);
            editTextIn.requestFocus();
            KeyboardUtils.showSoftKeyBoard(mContext, editTextIn);
            voiceImageView.setVisibility(View.INVISIBLE);
            rippleView.setVisibility(View.INVISIBLE);
            voiceSwitchText.setText("语音输入");
            voiceSwitchImg.setImageResource(R.drawable.icon_voice);
            type = "voice";
        }

        //打上log点：切换方式type true 为键盘 false为语音
        logmap.put("type", type);
        YuwenServerLog.logForAction(ActionLog.recite_sentencecheck_switch_mode_click, logmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                if (null != sentenceHelper) {
                    sentenceHelper.release();
                }
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, and the helper is released after that call.
        super.onBackPressed();
        if (null != sentenceHelper) {
            sentenceHelper.release();
        }
    }
}
