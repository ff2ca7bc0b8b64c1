/*
 * Runs a timed, voice-checked recitation of a text passed in by intent, then shows a score. After
 * focus, permission and a Wi-Fi prompt, reciteGuide starts speech assessment and a one-second
 * timer. Recognition results go from the speech listener into mMessageQueue, and a background loop
 * hands each one to a single-thread executor. The executor parses and renders the result into one
 * TextView per paragraph, and the UI changes are posted through handler. The parser calls
 * finishListener to stop recognition and the timer, reveal the result panel and fill the four
 * score cells that the share and retry actions read.
 */
package com.youdao.hanyu.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.speechrecognition.OnSpeechClientStatusChangeListener;
import com.netease.speechrecognition.SpeechRecognitionClient;
import com.netease.speechrecognition.SpeechRecognitionConfig;
import com.youdao.hanyu.DataStructure.ReciteMessageQueue;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.com.youdao.hanyu.dialog.EasyDialog;
import com.youdao.hanyu.model.recite.AbstractReciteDataParseStragety;
import com.youdao.hanyu.model.recite.WordsRenderStragety;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ShareUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import yuwen.youdao.com.simplifyspan.SimplifySpanBuild;
import yuwen.youdao.com.simplifyspan.unit.SpecialLabelUnit;

public class ReciteTestActivity extends ActionBarActv implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Passed to setTokenApis in onCreate, before any assessment starts.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_SECRET = "YOUR_API_SECRET";
    /**
     * Request code for the RECORD_AUDIO request; onRequestPermissionsResult only acts on this
     * code.
     */
    public static final int PERMISSIONCODE = 102;
    public View btnBack;
    /**
     * Intent extra keys for the text and title; retryListener reuses them to relaunch with the
     * same extras.
     */
    public static final String IntentReciteTxt = "txt";
    public static final String IntentReciteTitle = "title";

    /**
     * Map keys that SimpleAdapter binds to the grid_up_view and grid_low_view TextViews in each
     * cell.
     */
    private static final String GRID_UP_ITEM = "grid_up_view";
    private static final String GRID_LOW_ITEM = "grid_low_view";
    /**
     * Fixed labels for the four grid cells, index-aligned with gridUpContent: score, wrong words,
     * hints, seconds.
     */
    private static String[] gridLowContent = new String[]{"得分", "错字",
            "提示(次)", "用时(秒)"};

    private View btnAgain;
    private TextView txtViewAgain;
    private LayoutInflater inflater;
    private TextView titleTxt;
    private Context mContext;
    private LinearLayout contentLayout;
    private EasyDialog tipsDialog;

    private SpeechRecognitionClient client;
    private SpeechRecognitionConfig config;

    private ScrollView mScrollView;
    private TextView mReciteTitleView;
    private TextView mReciteScoreTextView;
    private GridView mGridView;
    private SimpleAdapter gridAdapter;
    private List<HashMap<String, Object>> gridViewDataList = new ArrayList<>();
    private ImageView mScoreImg;
    private TextView mScoreOnImg;
    private Button mReciteShareBtn;
    private Button reciteTipsBtn;
    private View overReciteView;
    private ImageView blankContentImageView;
    private TextView blankContentTextview;

    private View reciteFinishView;
    private TextView timeView;
    private TextView timeInnerView;
    private AlertDialog.Builder builder;

    private String ReciteData;
    private String ReciteTitle;
    /**
     * Lets checkWifi run its body only once, although onWindowFocusChanged fires on every focus
     * gain.
     */
    private boolean isFirstIn = true;

    /**
     * Paragraph count and last-paragraph height from the previous render; auto-scroll only runs
     * when either one changes.
     */
    private int hasReciteParagraphsNum = 0;
    private int lastParagraphHeight = 0;
    /**
     * Incremented on every tips press, including presses that find no tip, and subtracted from the
     * score point for point.
     */
    private int tipPressTimes = 0;
    private int totalTipsTimes = 0;
    private int lastTipPressTxtLength = 0;

    private AbstractReciteDataParseStragety.TipsType tipsType = AbstractReciteDataParseStragety.TipsType.None;
    /**
     * Values for the four grid cells. They read "无" until onReciteScore fills them, and the share
     * text and URL read them too.
     */
    private String[] gridUpContent = new String[]{"无", "无", "无", "无"};

    private AbstractReciteDataParseStragety mReciteDataParser;
    private ArrayList<TextView> contentList;
    /**
     * Hands raw recognition strings from the speech listener to the polling loop in
     * messageRunnable.
     */
    private ReciteMessageQueue mMessageQueue = new ReciteMessageQueue();
    /**
     * A single worker thread, so results are parsed and rendered one at a time in the order they
     * were submitted.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    private Thread mMessageThread;
    /**
     * Drives timerTask on its own background thread; finish cancels it.
     */
    private Timer timer = new Timer();

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes this screen and starts a fresh instance with the same text and title, which
            // resets every counter, the timer and recognition.
            finish();
            Stats.log("action", "classical_voice_refresh", "q", ReciteTitle);
            Intent intent = new Intent(mContext, ReciteTestActivity.class);
            intent.putExtra(ReciteTestActivity.IntentReciteTxt, ReciteData);
            intent.putExtra(ReciteTestActivity.IntentReciteTitle, ReciteTitle);
            startActivity(intent);
        }
    };

    private View.OnClickListener tipsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The press is counted before the empty-tip check, so a press that shows nothing still
            // lowers the score.
            tipPressTimes++;
            Stats.log("action", "classical_voice_hint", "q", ReciteTitle);
            String tips = mReciteDataParser.getTipsString();
            if (tips == null || tips.length() == 0) {
                return;
            }

            // Only the first 15 characters are shown, so a 40-character tip displays as characters
            // 0 to 14.
            if (tips.length() > 15) {
                tips = tips.substring(0, 15);
            }

            // The dialog is built on the first press, anchored to the tips button, and reused
            // after that.
            if (tipsDialog == null) {
                tipsDialog = new EasyDialog(mContext)
                        .setLayoutResourceId(R.layout.layout_recite_guide)
                        .setBackgroundColor(0x99000000)
                        .setLocationByAttachedView(reciteTipsBtn)
                        .setGravity(0)
                        .setAnimationAlphaShow(600, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true).setMatchParent(false)
                        .setTriangleHide(true).setMarginLeftAndRight(100, 100)
                        .setOutsideColor(Color.TRANSPARENT);
            }

            // The dialog text is replaced on every press with the latest tip.
            TextView textView = (TextView) tipsDialog.getContentView()
                    .findViewById(R.id.dialog_text);
            textView.setText(tips);
            tipsDialog.setMatchParent(false);
            tipsDialog.show();
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //收集分享参数
            String shareTitleString = String.format("我用了%s秒背完了《%s》，得分%s，你敢来挑战我吗？", gridUpContent[3], ReciteTitle, gridUpContent[0]);
            String shareDescString = "敢和我挑战背书吗？";
            // Every parameter comes from gridUpContent, so sharing before a score arrives sends
            // the placeholder "无" values.
            String shareUrl = String.format(Datar.Url.reciteShare.getUrl() + "?title=%s&score=%s&wrongWord=%s&tipsCount=%s&time=%s", ReciteTitle, gridUpContent[0], gridUpContent[1], gridUpContent[2], gridUpContent[3]);
            //分享
            ShareUtils.callForShareThirdParty(mContext, "recite_share", ReciteTitle, "", shareUrl, shareTitleString, shareDescString);
        }
    };

    /**
     * Created during field initialisation on the activity's thread, so it posts to the main looper
     * and its runnables can touch views.
     */
    private Handler handler = new Handler() {
    };

    private AbstractReciteDataParseStragety.ReciteFinishListener finishListener = new AbstractReciteDataParseStragety.ReciteFinishListener() {
        @Override
        public void onReciteFinish() {
            // Recognition is stopped right away. The view work is posted to mScrollView so it runs
            // on the UI thread.
            client.stopSpeechRecognition();
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }
                    // Scrolls to the bottom so the result panel, made visible on the next line,
                    // comes into view.
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    overReciteView.setVisibility(View.VISIBLE);
                    client.stopSpeechRecognition();
                    // Clears isTimeing and cancels the task, which freezes timerTask.time for the
                    // score's time cell.
                    timerTask.stopTimerTask();
                }
            });
        }

        @Override
        public void onReciteScore(int[] result) {
            // The parser must supply exactly {total words, correct words}; anything else leaves
            // the default result texts in place.
            if (result == null || result.length != 2) {
                return;
            }

            int totalNum = result[0], rightNum = result[1];
            // The percentage uses integer division, then one point is removed per hint. For
            // example, 34 right of 40 with 2 hints gives 3400/40 = 85, minus 2 = 83.
            final int score = rightNum * 100 / totalNum - tipPressTimes;
            gridUpContent[0] = String.valueOf(score);
            gridUpContent[1] = String.valueOf(totalNum - rightNum);
            gridUpContent[2] = String.valueOf(tipPressTimes);
            // Elapsed milliseconds divided down to whole seconds, e.g. 125400 ms is shown as 125.
            gridUpContent[3] = String.valueOf(timerTask.time / 1000);
            // Refills the adapter's backing list; the adapter is told of the change on the main
            // thread below.
            setGridViewData();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridAdapter.notifyDataSetChanged();
                    mScoreOnImg.setText(String.format("%d 分", score));
                    // Below 60 uses the low texts and image, and 60 to 84 uses the middle ones. 85
                    // and above keeps the texts set in onCreate.
                    if (score < 60) {
                        mReciteScoreTextView
                                .setText(Recite.BadScoreText.getString());
                        mScoreImg
                                .setImageResource(R.drawable.recite_img_work_bad);
                        mReciteShareBtn
                                .setText(Recite.BadScoreShareTxt.getString());
                    } else if (score < 85) {
                        mReciteScoreTextView
                                .setText(Recite.WorkHardScoreText.getString());
                        mScoreImg
                                .setImageResource(R.drawable.recite_img_work_harder);
                        mReciteShareBtn
                                .setText(Recite.WorkHardScoreShareTxt
                                        .getString());
                    }
                }
            });
        }
    };

    private Runnable messageRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on its own thread until interrupted at destroy, polling the queue every 50 ms.
            // Each result is parsed and rendered in arrival order on the single executor thread,
            // and only the view updates are posted back to the main thread through handler.
            while (true) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Stops the render executor when the activity is destroyed; render tasks still
                    // queued are not run.
                    mExecutorService.shutdownNow();
                    return;
                }
                // A null message means nothing arrived in this 50 ms round, and the loop sleeps
                // again.
                final String result = mMessageQueue.getMessage();
                if (result != null) {
                    mExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing and span building run off the main thread and give one
                            // SpannableBuilder per paragraph reached so far.
                            final ArrayList<SpannableBuilder> list = mReciteDataParser
                                    .renderText(mReciteDataParser
                                            .parseResult(result));

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty render hides the "no match" placeholder shown by
                                    // the else branch.
                                    if (list != null && list.size() != 0) {
                                        blankContentImageView
                                                .setVisibility(View.GONE);
                                        blankContentTextview
                                                .setVisibility(View.GONE);
                                        // INVISIBLE keeps the result panel's space in the layout
                                        // while hidden; onReciteFinish later makes it VISIBLE.
                                        if (overReciteView.getVisibility() == View.GONE) {
                                            overReciteView
                                                    .setVisibility(View.INVISIBLE);
                                        }
                                        mReciteTitleView.setText(ReciteTitle);
                                        synchronized (list) {
                                            final int numParagraphs = list.size();
                                            // Paragraph i of the render goes into contentList[i],
                                            // so the parser must never return more entries than
                                            // getCkechParagraphNum created views for.
                                            for (int i = 0; i < numParagraphs; i++) {
                                                contentList.get(i).setText(
                                                        list.get(i).build());
                                            }
                                            // The height comes from the last layout pass, so it
                                            // reflects earlier text; a change still shows the
                                            // paragraph has grown.
                                            final int textViewHeight =
                                                    contentList.get(numParagraphs - 1).getMeasuredHeight();
                                            if (hasReciteParagraphsNum != numParagraphs ||
                                                    textViewHeight != lastParagraphHeight) {
                                                // The scroll is posted so the new text has been laid
                                                // out before positions are read.
                                                mScrollView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The target is the bottom of the newest paragraph
                                                        // minus the visible height. For example, top 1200
                                                        // with height 300 in a 1000-high view scrolls to
                                                        // 500, and a negative result means no scroll.
                                                        int[] location = new int[2];
                                                        contentList.get(numParagraphs - 1).getLocationOnScreen(location);
                                                        int currentDistance = location[1];
                                                        int distance = currentDistance + contentList.get(numParagraphs - 1).getMeasuredHeight()
                                                                - mScrollView.getMeasuredHeight();
                                                        if (distance >= 0) {
                                                            mScrollView.smoothScrollTo(0, distance);
                                                        }
                                                    }
                                                });
                                                // Stored only after a scroll, so the next render
                                                // scrolls again only if the count or height moves.
                                                lastParagraphHeight = textViewHeight;
                                                hasReciteParagraphsNum = numParagraphs;
                                            }
                                        }
                                    } else {
                                        // 暂无匹配的用户输入，请重试
                                        blankContentImageView
                                                .setVisibility(View.VISIBLE);
                                        // An empty or null render shows the placeholder, clears
                                        // the title and hides the result panel.
                                        blankContentTextview
                                                .setVisibility(View.VISIBLE);
                                        mReciteTitleView.setText("");
                                        overReciteView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    private MyTimerTask timerTask = new MyTimerTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflater = LayoutInflater.from(this);
        mContext = this;

        // The client comes from getInstance and gets its token keys here; config is passed
        // unchanged to every startSpeechAssess call.
        client = SpeechRecognitionClient.getInstance(this);
        client.setTokenApis(API_KEY, API_SECRET);
        config = new SpeechRecognitionConfig();

        setContentView(R.layout.recite_go_layout);
        // Replaces the action bar with a custom view that holds the back button, the title and the
        // "重测" retry text.
        actionBarView = getLayoutInflater().inflate(
                R.layout.actionbar_go_recite, null);
        actionBar.setCustomView(actionBarView);
        titleTxt = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        titleTxt.setText("语音背诵");

        btnBack = actionBarView.findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(backClick);
        btnAgain = actionBarView.findViewById(R.id.actionbar_again);
        txtViewAgain = (TextView) actionBarView
                .findViewById(R.id.actionbar_right_title);
        txtViewAgain.setText("重测");
        txtViewAgain.setOnClickListener(retryListener);

        reciteTipsBtn = (Button) findViewById(R.id.recite_tips_btn);
        // setCompoundDrawables draws with the drawable's own bounds, so it is sized to 60 by 60
        // pixels here before being attached.
        Drawable dra = getResources().getDrawable(R.drawable.recite_tips);
        Rect bounds = new Rect(0, 0, 60, 60);
        dra.setBounds(bounds);
        reciteTipsBtn.setCompoundDrawables(dra, null, null, null);
        reciteTipsBtn.setOnClickListener(tipsListener);

        mReciteTitleView = (TextView) findViewById(R.id.recite_title);
        mReciteShareBtn = (Button) findViewById(R.id.recite_share_btn);
        mReciteShareBtn.setOnClickListener(shareListener);
        mReciteShareBtn.setText(Recite.GreatScoreShareTxt.getString());
        mScoreImg = (ImageView) findViewById(R.id.recite_score_img);
        mScoreOnImg = (TextView) findViewById(R.id.recite_score_on_img);
        mGridView = (GridView) findViewById(R.id.recite_score_gridview);
        mReciteScoreTextView = (TextView) findViewById(R.id.recite_score_text);
        mReciteScoreTextView.setText(Recite.GreatScoreText.getString());

        // The adapter reads gridViewDataList directly, so setGridViewData must refill this same
        // list object, not swap in a new one.
        gridAdapter = new SimpleAdapter(this, gridViewDataList,
                R.layout.grid_item_layout,
                new String[]{GRID_UP_ITEM, GRID_LOW_ITEM}, new int[]{
                R.id.grid_up_view, R.id.grid_low_view});
        setGridViewData();
        mGridView.setAdapter(gridAdapter);
        // The grid only displays the four result cells and takes no input.
        mGridView.setEnabled(false);

        mScrollView = (ScrollView) findViewById(R.id.recite_scrollview);
        // 此位置是内容布局
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        overReciteView = findViewById(R.id.over_recite_view);
        blankContentImageView = (ImageView) findViewById(R.id.recite_blank_img);
        blankContentTextview = (TextView) findViewById(R.id.recite_blank_txt);

        reciteFinishView = findViewById(R.id.recite_finish_view);
        timeView = (TextView) findViewById(R.id.time_count_view);
        timeInnerView = (TextView) findViewById(R.id.time_count_inner_view);
        // Draws a 00:00 clock in the same format that MyTimerTask redraws each second.
        SimplifySpanBuild countTime = new SimplifySpanBuild(this,
                timeInnerView);
        countTime
                .appendNormalText("计时:  ")
                .appendSpecialUnit(
                        new SpecialLabelUnit("00", 0xffffffff, 15.0f, 0xff888888)
                                .setLabelBgRadius(5.0f).setPadding(5)
                                .setGravity(2))
                .appendNormalText(":")
                .appendSpecialUnit(
                        new SpecialLabelUnit("00", 0xffffffff, 15.0f, 0xff888888)
                                .setLabelBgRadius(5.0f).setPadding(5)
                                .setGravity(2));
        timeView.setText(countTime.build());

        ReciteData = getIntent().getStringExtra(IntentReciteTxt);
        // The parser is built from the intent text. It supplies the paragraph count, tips,
        // reference words and scoring callbacks.
        mReciteDataParser = new WordsRenderStragety(this, ReciteData);
        mReciteDataParser.setReciteFinishListener(finishListener);
        int numParagraphs = mReciteDataParser.getCkechParagraphNum();
        contentList = new ArrayList<>();
        // One centered, black 16sp TextView is made per paragraph that the parser checks; render
        // results are written into these by index.
        for (int i = 0; i < numParagraphs; i++) {
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(DimenUtils.dip2px(mContext, 15), 0, DimenUtils.dip2px(mContext, 15), DimenUtils.dip2px(mContext, 25));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(DimenUtils.dip2px(mContext, 10), 1.0f);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(params);
            contentList.add(textView);
            // Each view is inserted before the layout's current last child, so that child stays at
            // the bottom and the paragraphs keep their order.
            contentLayout.addView(textView, contentLayout.getChildCount() - 1);
        }

        ReciteTitle = getIntent().getStringExtra(IntentReciteTitle);
        Stats.log("page", "classicalVoicePage", "q", ReciteTitle);

        // Only the title and message are set here; checkWifi adds the yes/no buttons just before
        // showing it.
        builder = new AlertDialog.Builder(mContext);
        builder.setMessage("当前网络非Wi-Fi环境，背诵检测会消耗较多流量，是否继续?");
        builder.setTitle("网络连接提示");

        // The polling thread starts now but finds nothing until recognition begins queueing
        // results.
        mMessageThread = new Thread(messageRunnable);
        mMessageThread.start();
    }

    /**
     * Clears and rebuilds four cell maps pairing gridUpContent[i] with gridLowContent[i]. Callers
     * must then notify the adapter on the main thread.
     */
    private void setGridViewData() {
        gridViewDataList.clear();
        for (int i = 0; i < 4; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(GRID_UP_ITEM, gridUpContent[i]);
            map.put(GRID_LOW_ITEM, gridLowContent[i]);
            gridViewDataList.add(map);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONCODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWifi();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain. checkWifi's isFirstIn flag keeps recognition from being
        // started more than once.
        if (hasFocus) {
            // Runtime permission checks only exist from API 23; older versions go straight to the
            // Wi-Fi check.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            PERMISSIONCODE);
                } else {
                    checkWifi();
                }
            } else {
                checkWifi();
            }
        }
    }

    private void checkWifi() {
        if (isFirstIn) {
            isFirstIn = false;
            // On Wi-Fi recognition starts at once. Otherwise the user must confirm data use, and
            // "否" closes the screen.
            boolean isWifi = SystemUtils.isWifi(mContext);
            if (isWifi) {
                reciteGuide();
            } else {
                builder.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                reciteGuide();
                            }
                        });
                builder.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                builder.create().show();
            }
        }
    }

    private void reciteGuide() {
        // Recognition starts first. The timer then runs timerTask at once and every second after,
        // and startTimeTask sets the zero point and enables counting.
        startRecognition();
        timer.schedule(timerTask, 0, 1000);
        timerTask.startTimeTask();
    }

    @Override
    public void finish() {
        // Releases the speech client and stops the clock on every exit path, including retry and
        // the dialog's "否".
        if (client != null) {
            client.releaseInstance();
            timer.cancel();
            timerTask.cancel();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        if (mMessageThread != null) {
            // Interrupting the polling thread makes its sleep throw, which ends the loop and shuts
            // the executor down.
            mMessageThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish releases the client and timer before the default back handling runs.
        finish();
        super.onBackPressed();
        if (client != null) {
            client.releaseInstance();
        }
    }

    private void startRecognition() {
        // The parser's reference words are what spoken input is assessed against. Each listed
        // return code is reported as a toast, and other codes show nothing.
        int retCode = client.startSpeechAssess(mReciteDataParser.getReciteChineseWords(), config, onRecognizeListener);
        switch (retCode) {
            case 12288:
                Toast.makeText(this, "启动成功，开始工作", Toast.LENGTH_SHORT).show();
                break;

            case 12289:
                Toast.makeText(this, "启动失败，网络不可用", Toast.LENGTH_SHORT).show();
                break;

            case 12290:
                Toast.makeText(this, "启动失败，参数错误, 配置不可为空", Toast.LENGTH_SHORT).show();
                break;

            case 12291:
                Toast.makeText(this, "启动失败，参数错误, 侦听不可为空", Toast.LENGTH_SHORT).show();
                break;

            case 12292:
                Toast.makeText(this, "启动失败，上一个识别正在进行中", Toast.LENGTH_SHORT).show();
                break;

            case 12293:
                Toast.makeText(this, "启动失败，资源已释放", Toast.LENGTH_SHORT).show();
                break;

            case 12294:
                Toast.makeText(this, "启动失败，ref内容不可为空", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private OnSpeechClientStatusChangeListener onRecognizeListener = new OnSpeechClientStatusChangeListener() {
        @Override
        public void onClientStatusChange(int status, String Data) {
            switch (status) {
                case 8195:  //返回中间结果
                case 8196:  //返回最终结果
                    // Both kinds of result are only queued here; parsing and rendering happen
                    // later on the polling and executor threads.
                    mMessageQueue.addMessage(Data);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int ErrorType, int ErrorCode) {
            // The error type picks a group and the code within it picks a toast message; any
            // pairing not listed is ignored.
            switch (ErrorType) {
                case 16384:
                    switch (ErrorCode) {
                        case 16385:
                            Toast.makeText(mContext, "无读取手机状态码权限", Toast.LENGTH_SHORT).show();
                            break;
                        case 16386:
                            Toast.makeText(mContext, "No Voice Detected!", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case 20480:
                    switch (ErrorCode) {
                        case 20481:
                            Toast.makeText(mContext, "录音设备不可用", Toast.LENGTH_SHORT).show();
                            break;
                        case 20482:
                            Toast.makeText(mContext, "录音参数不合法", Toast.LENGTH_SHORT).show();
                            break;
                        case 20483:
                            Toast.makeText(mContext, "无录音权限", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case 24576:
                    switch (ErrorCode) {
                        case 24577:
                            Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case 28672:
                    switch (ErrorCode) {
                        case 28673:
                            Toast.makeText(mContext, "上传音频失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 28674:
                            Toast.makeText(mContext, "服务器负载过大", Toast.LENGTH_SHORT).show();
                            break;
                        case 28675:
                            Toast.makeText(mContext, "音频传输超时，请重新测试", Toast.LENGTH_SHORT).show();
                            break;
                        case 28676:
                            Toast.makeText(mContext, "ref内容不合法", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClientStop() {
        }
    };

    /**
     * Result and share-button texts for each score band; the Great ones are set in onCreate and
     * stay when the score is 85 or above.
     */
    private enum Recite {
        BadScoreText("少年辛苦终身事 莫向光阴惰寸功 \n扶你起来 再来挑战一篇 "),
        WorkHardScoreText("长风破浪会有时 直挂云帆济沧海 \n少侠仍需努力 看好你哦"),
        GreatScoreText("前不见古人 后不见来者 \n鬼知道你经历了什么 古文竟然背的这么好"),

        BadScoreShareTxt("呼朋唤友 比试一下"),
        WorkHardScoreShareTxt("呼朋唤友 比试一下"),
        GreatScoreShareTxt("一鸣惊人 炫耀一下");

        private Object defVal;

        private Recite(Object val) {
            this.defVal = val;
        }

        /**
         * Each constant is built with a String, so this cast holds for all six.
         */
        public String getString() {
            return (String) this.defVal;
        }
    }

    /**
     * Runs on the Timer thread and measures wall-clock time from startTimeTask. It redraws the
     * clock through handler, and time is read by onReciteScore.
     */
    private class MyTimerTask extends TimerTask {

        private long startTime = 0;
        /**
         * Elapsed milliseconds, updated once a second while counting; it keeps its last value
         * after stopTimerTask.
         */
        protected long time = 0;
        protected boolean isTimeing = false;

        public void startTimeTask() {
            startTime = System.currentTimeMillis();
            isTimeing = true;
        }

        public void stopTimerTask() {
            isTimeing = false;
            // Cancelling the task stops its future runs, but the Timer thread itself is cancelled
            // only in finish.
            this.cancel();
        }

        @Override
        public void run() {
            // Runs that happen before startTimeTask or after stopTimerTask do nothing.
            if (isTimeing) {
                time = System.currentTimeMillis() - startTime;
                long second = time / 1000;
                long minute = 0;
                // Converts to minutes and seconds. For example, 125 seconds becomes minute 2,
                // second 5.
                if (second >= 60) {
                    minute = second / 60;
                    second %= 60;
                }

                final SimplifySpanBuild countTime = new SimplifySpanBuild(
                        mContext, timeInnerView);
                // Pads single digits, so 2 and 5 display as 02:05. Minutes of 100 or more print
                // unpadded.
                String secondStr = second < 10 ? ("0" + second) : String.valueOf(second);
                String minuteStr = minute < 10 ? ("0" + minute) : String.valueOf(minute);
                countTime
                        .appendNormalText("计时:  ")
                        .appendSpecialUnit(
                                new SpecialLabelUnit(minuteStr, 0xffffffff, 15.0f, 0xff888888)
                                        .setLabelBgRadius(5.0f).setPadding(5)
                                        .setGravity(2))
                        .appendNormalText(":")
                        .appendSpecialUnit(
                                new SpecialLabelUnit(secondStr, 0xffffffff, 15.0f, 0xff888888)
                                        .setLabelBgRadius(5.0f).setPadding(5)
                                        .setGravity(2));
                // The span is built on the timer thread, but setText is posted so it runs on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setText(countTime.build());
                    }
                });
            }
        }

    }
}
