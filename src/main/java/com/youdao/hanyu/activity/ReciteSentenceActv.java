/*
 * Runs a recitation drill for one text title: it fetches sentence pairs for the title passed in
 * the intent, shows one pair per ViewPager page, and checks the learner's voice or keyboard input
 * against the hidden sentence. The network callback fills three parallel lists (punctuation,
 * prompt, correct answer) in page order. Each time a page is selected, pageChangeListener points
 * the shared editTextIn, the punctuation views and sentenceHelper at that page. The input mode is
 * stored in Prop.isSentenceVoiceMode and persists between visits, and switchVoiceText applies it
 * to the current page. Recording needs the RECORD_AUDIO permission, and a refusal closes the
 * screen.
 */
package com.youdao.hanyu.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.adapter.ReciteSentenceViewPagerAdapter;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.model.SentencePair;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.hanyu.util.ReciteSentenceHelper;
import com.youdao.hanyu.com.youdao.hanyu.animation.ZoomOutPageTransformer;
import com.youdao.hanyu.com.youdao.hanyu.view.RoundImageView;
import com.youdao.hanyu.com.youdao.hanyu.view.WhewView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciteSentenceActv extends ActionBarActv implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra key for the title; the title is also sent as the name query parameter and
     * passed to the adapter.
     */
    public static final String INTENT_FLAG = "sentence_title";
    /**
     * Request code for the microphone permission, matched in onRequestPermissionsResult.
     */
    static final int PERMISSIONCODE = 101;
    /**
     * The two values stored in Prop.isSentenceVoiceMode; the switch listener swaps between them.
     */
    public static final Integer VOICE_MODE = 1;
    public static final Integer TEXT_MODE = -1;
    private TextView titleTxt;
    public View btnBack;
    private ViewGroup layout;
    private ViewPager viewPager;
    private RelativeLayout viewPagerBox;
    private View voiceSwitch;
    private TextView voiceSwitchText;
    private RoundImageView voiceImageView;
    private WhewView rippleView;
    private ImageView voiceSwitchImg;
    private Waiting waiting;
    /**
     * Parallel lists filled in sentenceCallback, with one entry per page in the same order: the
     * punctuation pair, the prompt sentence and the sentence the learner must produce. They stay
     * null until a successful response arrives.
     */
    private ArrayList<ArrayList<String>> mPunctuationList;
    private ArrayList<String> mAnswerTipsList;
    private ArrayList<String> mCorrectAnswerList;
    private Context mContext;
    private ReciteSentenceViewPagerAdapter adapter;
    private String contentTitle;
    /**
     * True from the ACTION_DOWN that starts sentenceHelper until the ACTION_UP that stops it, so
     * repeated down events don't start it twice.
     */
    private boolean isReciting = false;
    private ReciteSentenceHelper sentenceHelper;
    /**
     * These views belong to the currently selected page and are reassigned in onPageSelected;
     * while editTextIn is still null, switchVoiceText changes nothing.
     */
    private EditText editTextIn;
    private TextView firstSenPuncTextView;
    private TextView secondSenPuncTextView;
    private ImageView sentenceTips;

    /**
     * Flips the stored mode and applies it to the current page at once.
     */
    private View.OnClickListener voiceSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Prop.isSentenceVoiceMode.setInt((Prop.isSentenceVoiceMode.getInt() == TEXT_MODE ? VOICE_MODE : TEXT_MODE));
            switchVoiceText(Prop.isSentenceVoiceMode.getInt() == VOICE_MODE);

        }
    };

    private StringCallback sentenceCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e) {
            // On a network error the waiting view goes back to its waiting state and no pages are
            // built.
            waiting.reWait();
        }

        @Override
        public void onResponse(String response) {
            // The spinner is removed before parsing, so a nonzero err or an empty val leaves the
            // screen with no pages and no spinner.
            waiting.remove();
            ArrayList<SentencePair> sentencePairList = new ArrayList<>();
            JSONObject result;
            try {
                result = new JSONObject(response);
                int err = result.optInt("err");
                if (err != 0) {
                    //错误处理
                    return;
                }
                JSONArray array = result.getJSONArray("val");
                if (array.length() == 0) {
                    //没有数据的情况下
                    return;
                }
                mAnswerTipsList = new ArrayList<String>();
                mCorrectAnswerList = new ArrayList<String>();
                mPunctuationList = new ArrayList<ArrayList<String>>();
                SentencePair sentencePair;
                // Pages are built in this set's iteration order, which for a HashSet need not
                // match the order of the array.
                Set<JSONObject> set = new HashSet<JSONObject>();
                for (int i = 0; i < array.length(); i++) {
                    set.add(array.getJSONObject(i));
                }
                for (JSONObject obj : set) {
                    // Each item needs a sentencelist array with at least two strings; a missing
                    // entry throws JSONException, which abandons the whole parse before the
                    // adapter is set.
                    String first_sentence = obj.getJSONArray("sentencelist").getString(0);
                    String second_sentence = obj.getJSONArray("sentencelist").getString(1);
                    // The trailing character of each sentence is taken as its punctuation and
                    // removed from the text. A pair where either sentence is empty adds an empty
                    // punctuation entry, so mPunctuationList stays as long as the answer lists,
                    // which onPageSelected indexes all by the same position.
                    if (first_sentence != null && first_sentence.length() != 0 && second_sentence != null && second_sentence.length() != 0) {
                        ArrayList<String> punctuationPair = new ArrayList<>();
                        // For example, "学而时习之，" gives the punctuation "，" and leaves "学而时习之" as
                        // the text.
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
                    // An extract of 0, which is also what optInt returns when the key is missing,
                    // makes the first sentence the prompt and the second the answer (mode 1). Any
                    // other value reverses the roles (mode 2), and the two lists are filled to
                    // match.
                    if (obj.optInt("extract") == 0) {
                        sentencePair = new SentencePair(first_sentence, second_sentence, 1);
                        mAnswerTipsList.add(first_sentence);
                        mCorrectAnswerList.add(second_sentence);
                    } else {
                        sentencePair = new SentencePair(first_sentence, second_sentence, 2);
                        mAnswerTipsList.add(second_sentence);
                        mCorrectAnswerList.add(first_sentence);
                    }
                    sentencePairList.add(sentencePair);
                }
                adapter = new ReciteSentenceViewPagerAdapter(mContext, contentTitle, sentencePairList);
                viewPager.setAdapter(adapter);
                // ViewPager does not call onPageSelected for the initial page, and builds its pages
                // on its next layout, so page 0 is wired up by hand once that layout is done. The
                // list is never empty here.
                viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so page 0 is wired only once;
                        // otherwise every later layout would reset it.
                        viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        pageChangeListener.onPageSelected(0);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        contentTitle = getIntent().getStringExtra(INTENT_FLAG);
        Stats.log("page", "classicalSentencecheckPage", "q", contentTitle);
        setContentView(R.layout.recite_sentence_actv_layout);

        layout = (ViewGroup) findViewById(R.id.layout);
        waiting = new Waiting(mContext, layout);
        // No page exists yet and editTextIn is null, so this call changes nothing; onPageSelected
        // calls it again once page 0 is wired.
        switchVoiceText(Prop.isSentenceVoiceMode.getInt() == VOICE_MODE);
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);
        titleTxt = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        titleTxt.setText("句子抽查");
        btnBack = actionBarView.findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(backClick);
        voiceSwitch = findViewById(R.id.recite_sentence_switch);
        voiceSwitchText = (TextView) findViewById(R.id.recite_sentence_switch_txt);
        voiceSwitchImg = (ImageView) findViewById(R.id.recite_sentence_switch_img);
        voiceImageView = (RoundImageView) findViewById(R.id.voice_img_btn);
        rippleView = (WhewView) findViewById(R.id.wv);
        voiceSwitch.setOnClickListener(voiceSwitchListener);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPagerBox = (RelativeLayout) findViewById(R.id.view_pager_box);
        // Keeps up to ten pages on each side of the current one alive, so their views and typed
        // text persist while the user swipes.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Touches on the surrounding box are forwarded to the pager, so a swipe can start outside
        // the pager's own bounds.
        viewPagerBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
        sentenceHelper = new ReciteSentenceHelper();
        // Push to talk: pressing starts the ripple and recognition, and lifting stops both.
        // Returning true consumes the gesture, which is what makes the ACTION_UP reach this
        // listener.
        voiceImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!rippleView.isStarting()) {
                            rippleView.start();
                            rippleView.invalidate();
                        }
                        if (!isReciting) {
                            sentenceHelper.start();
                            isReciting = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (rippleView.isStarting()) {
                            rippleView.stop();
                            rippleView.clear();
                        }
                        if (isReciting) {
                            // Logged once per completed recording, and only when a recording was
                            // actually running.
                            Stats.log("action", "classical_sentencecheck_voice");
                            sentenceHelper.stop();
                            isReciting = false;
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // The request is sent from onCreate, and its callback builds the pages.
        OkHttpUtils.get()
                .url(Datar.Url.sentence.getUrl())
                .addParams("name", contentTitle)
                .build()
                .execute(sentenceCallback);

    }

    /**
     * Rebinds the shared state to the selected page: the answer for sentenceHelper, the page's own
     * views, and the listeners that show the hint and the result.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // The lists are filled before the adapter is set, and the pager selects pages only
            // once it has an adapter, so position is a valid index here.
            final String correctText = mCorrectAnswerList.get(position);
            sentenceHelper.setText(correctText);
            // Requires the holder for this position to exist already; for page 0 this is why the
            // first call is deferred until after layout.
            ReciteSentenceViewPagerAdapter.ViewHolder viewHolder = adapter.getReciteViewHolder(position);
            final TextView correctView = viewHolder.correctTextView;
            final ImageView correctImageVIew = viewHolder.correctImageView;
            editTextIn = viewHolder.reciteTextIn;
            sentenceTips = viewHolder.sentenceTips;
            firstSenPuncTextView = viewHolder.fistSenPuncTextView;
            secondSenPuncTextView = viewHolder.secondPuncTextView;
            String firstSenPunc = mPunctuationList.get(position).get(0);
            String secondSenPunc = mPunctuationList.get(position).get(1);
            firstSenPuncTextView.setText(firstSenPunc);
            secondSenPuncTextView.setText(secondSenPunc);
            // Applied again on every page change because editTextIn now refers to a different
            // page's field.
            switchVoiceText(Prop.isSentenceVoiceMode.getInt() == VOICE_MODE);
            // The hint hides any earlier right or wrong mark, shows the answer and clears the
            // input.
            sentenceTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stats.log("action", "classical_sentencecheck_hint", "type", Prop.isSentenceVoiceMode.getInt() == VOICE_MODE ? "voice" : "keyboard");
                    correctImageVIew.setVisibility(View.INVISIBLE);
                    correctView.setText(correctText);
                    editTextIn.setText("");
                }
            });
            // sentenceHelper is a single shared instance, so this replaces the previous page's
            // listener, and results always go to the page selected most recently.
            sentenceHelper.setOnReciteSentenceListener(new ReciteSentenceHelper.OnReciteSentenceListener() {
                @Override
                public void onFinish(SpannableString txt) {
                    // Shows the recognized text with its markup and reveals the correct sentence
                    // next to it.
                    editTextIn.setText(txt);
                    correctView.setText(correctText);
                }

                @Override
                public void onResult(boolean yes) {
                    if (yes) {
                        correctImageVIew.setImageResource(R.drawable.icon_sentence_right);
                    } else {
                        correctImageVIew.setImageResource(R.drawable.icon_sentence_wrong);
                    }
                    correctImageVIew.setVisibility(View.VISIBLE);
                }
            });
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runtime permission exists only from Android 6.0, and earlier versions grant it at
        // install. The check runs each time the window gains focus while the permission is still
        // missing.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONCODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONCODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                return;
            }
        }
    }


    /**
     * Voice mode makes the field unfocusable, hides the keyboard and shows the record button and
     * ripple. Text mode makes it focusable, focuses it and opens the keyboard. The switch label
     * always names the other mode, the one a tap would switch to.
     */
    private void switchVoiceText(boolean isVoice) {
        if (editTextIn != null) {
            if (isVoice) {
                editTextIn.setFocusable(false);
                editTextIn.setFocusableInTouchMode(false);
                KeyboardUtils.hideSoftKeyboard(mContext, editTextIn);
                voiceImageView.setVisibility(View.VISIBLE);
                rippleView.setVisibility(View.VISIBLE);
                voiceSwitchText.setText("文本输入");
                voiceSwitchImg.setImageResource(R.drawable.icon_text);
            } else {
                editTextIn.setFocusableInTouchMode(true);
                editTextIn.setFocusable(true);
                editTextIn.requestFocus();
                KeyboardUtils.showSoftKeyBoard(mContext, editTextIn);
                voiceImageView.setVisibility(View.INVISIBLE);
                rippleView.setVisibility(View.INVISIBLE);
                voiceSwitchText.setText("语音输入");
                voiceSwitchImg.setImageResource(R.drawable.icon_voice);
            }
        }
    }

}
