/*
 * Runs a voice recitation check of a passage passed in by intent and shows a live,
 * paragraph-by-paragraph rendering plus a final score. initControls builds a ReciteFullTextClient
 * from the text and adds one TextView per checked paragraph. Once the window has focus and
 * RECORD_AUDIO is granted, checkWifi starts recognition and the timer a single time. Server
 * results reach ReciteMessageQueue through the listener; a polling thread hands each one to a
 * single-thread executor for rendering, and handler posts apply it on the main thread. The finish
 * and score callbacks freeze the timer, reveal the result overlay and fill the score grid, and
 * onDestroy ends the polling loop and the timer.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.dialog.EasyDialog;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenServerUrl;
import com.youdao.hanyu.com.youdao.hanyu.player.recite.AbstractReciteDataParseStragety;
import com.youdao.hanyu.com.youdao.hanyu.player.recite.ReciteFullTextClient;
import com.youdao.hanyu.com.youdao.hanyu.player.recite.ReciteMessageQueue;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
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

public class ReciteFullTextActivity extends BaseActivity implements View.OnClickListener {
    public static final String IntentReciteTxt = "txt";
    public static final String IntentReciteTitle = "title";
    private Context mContext;
    private String ReciteData;
    private String ReciteTitle;

    private static final String GRID_UP_ITEM = "grid_up_view";
    private static final String GRID_LOW_ITEM = "grid_low_view";
    /**
     * Four result values, in order: score, wrong words, tip count and seconds. onReciteScore and
     * shareListener use the same indices. They hold placeholder text until a score arrives.
     */
    private String[] gridUpContent = new String[]{"无", "无", "无", "无"};
    /**
     * Grid labels, index-aligned with gridUpContent so that setGridViewData can pair them.
     */
    private static String[] gridLowContent = new String[]{"得分", "错字", "提示(次)", "用时(秒)"};

    private boolean isTimerGo = true;
    private boolean isReciteFinish = false;
    /**
     * Guards checkWifi so that repeated focus events start recognition and the timer only once.
     */
    private boolean isFirstIn = true;
    /**
     * Written on the main thread in onDestroy and read by the polling thread, so it is volatile.
     */
    private volatile boolean isMessageLoopRunning = true;
    /**
     * Counts every press of the tips button, and each press takes one point off the score.
     */
    private int tipPressTimes = 0;
    /**
     * Paragraph count and last-paragraph height from the previous render. Auto-scroll fires only
     * when one of them changes.
     */
    private int hasReciteParagraphsNum = 0;
    private int lastParagraphHeight = 0;

    private List<HashMap<String, Object>> gridViewDataList = new ArrayList<HashMap<String, Object>>();
    /**
     * One TextView per checked paragraph, in order; render result i is written into
     * contentList[i].
     */
    private ArrayList<TextView> contentList = new ArrayList<TextView>();
    private SimpleAdapter gridAdapter;
    /**
     * A single task on a single Timer: Timer.schedule rejects a task that is already scheduled or
     * cancelled, so reciteGuide must run at most once.
     */
    private MyTimerTask timerTask = new MyTimerTask();
    private Timer timer = new Timer();

    /**
     * Buffers raw server results between the client callback and the polling thread.
     */
    private ReciteMessageQueue mMessageQueue = new ReciteMessageQueue();
    private ReciteFullTextClient reciteFullTextClient;
    /**
     * One worker thread, so render calls run one at a time in submission order.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    private AlertDialog.Builder builder;

    /**
     * Built during activity construction on the main thread, so its posts run on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Result texts and share-button labels for each score band; getString casts the stored value
     * back to String.
     */
    private enum Recite {
        BadScoreText("少年辛苦终身事 莫向光阴惰寸功 \n扶你起来 再来挑战一篇 "),
        WorkHardScoreText("长风破浪会有时 直挂云帆济沧海 \n少侠仍需努力 看好你哦"),
        GreatScoreText("前不见古人 后不见来者 \n鬼知道你经历了什么 古文竟然背的这么好"),
        BadScoreShareTxt("呼朋唤友 比试一下"),
        WorkHardScoreShareTxt("呼朋唤友 比试一下"),
        GreatScoreShareTxt("一鸣惊人 炫耀一下");

        private Object defVal;

        Recite(Object val) {
            this.defVal = val;
        }

        public String getString() {
            return (String) defVal;
        }
    }

    @ViewId(R.id.recite_score_text)
    TextView mReciteScoreTextView;
    @ViewId(R.id.recite_score_gridview)
    GridView mGridView;
    @ViewId(R.id.content_layout)
    ViewGroup contentLayout;
    @ViewId(R.id.recite_score_img)
    ImageView mScoreImg;
    @ViewId(R.id.recite_score_on_img)
    TextView mScoreOnImg;
    @ViewId(R.id.recite_title)
    TextView mReciteTitleView;
    @ViewId(R.id.over_recite_view)
    View overReciteView;
    @ViewId(R.id.recite_share_btn)
    Button mReciteShareBtn;
    @ViewId(R.id.recite_scrollview)
    ScrollView mScrollView;
    @ViewId(R.id.time_count_view)
    TextView timeView;
    @ViewId(R.id.time_count_inner_view)
    TextView timeInnerView;
    @ViewId(R.id.recite_tips_btn)
    Button reciteTipsBtn;

    @ViewId(R.id.recite_blank_img)
    ImageView blankContentImageView;
    @ViewId(R.id.recite_blank_txt)
    TextView blankContentTextview;


    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewId(R.id.toolbar_retry)
    TextView toolbarRetry;

    private EasyDialog tipsDialog;
    public final static int PERMISSIONCODE = 102;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fulltext;
    }

    @Override
    protected void readIntent() {
        // Either extra may be null if the caller omitted it; ReciteData goes straight into the
        // client.
        ReciteData = this.getIntent().getStringExtra(IntentReciteTxt);
        ReciteTitle = this.getIntent().getStringExtra(IntentReciteTitle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, including after the permission dialog closes; isFirstIn inside
        // checkWifi makes the later calls no-ops.
        if (hasFocus) {
            //request permisson, if in API >= 23
            if (Build.VERSION.SDK_INT >= 23) {
                // -1 is the value of PackageManager.PERMISSION_DENIED.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == -1) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONCODE);
                } else {
                    checkWifi();
                }
            } else {
                //permission has auto granted if the device ver < 23
                checkWifi();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONCODE:
                // An empty grantResults array means the request was cancelled, which is handled
                // like a denial by closing the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWifi();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        mContext = this;


        toolbarTitle.setText("语音背诵");
        toolbarRetry.setVisibility(View.VISIBLE);

        HashMap<String, String> logmap = new HashMap<>();
        logmap.put("q", ReciteTitle);
        YuwenServerLog.logForPage(PageLog.ClassicalReciteVoicePage, logmap);

        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first;
        // here they are 60 by 60 pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.recite_tips);
        drawable.setBounds(0, 0, 60, 60);
        reciteTipsBtn.setCompoundDrawables(drawable, null, null, null);

        // Defaults to the top-band texts; onReciteScore only replaces them for scores below 85.
        mReciteShareBtn.setText(Recite.GreatScoreShareTxt.getString());
        mReciteScoreTextView.setText(Recite.GreatScoreText.getString());

        // The adapter keeps a reference to gridViewDataList, so setGridViewData rebuilding that
        // list is enough before notifyDataSetChanged.
        gridAdapter = new SimpleAdapter(this, gridViewDataList, R.layout.grid_item_layout, new String[]{GRID_UP_ITEM, GRID_LOW_ITEM}, new int[]{R.id.grid_up_view, R.id.grid_low_view});
        setGridViewData();
        mGridView.setAdapter(gridAdapter);
        // The grid is display-only, so it is disabled and its cells do not react to taps.
        mGridView.setEnabled(false);

        // Initial 00:00 display, built in the same format MyTimerTask uses for each tick.
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(this, timeInnerView);
        simplifySpanBuild.appendNormalText("计时:  ")
                .appendSpecialUnit(new SpecialLabelUnit("00", Color.WHITE, 15, Color.GRAY).setLabelBgRadius(5).setPadding(5).setGravity(2))
                .appendNormalText(":")
                .appendSpecialUnit(new SpecialLabelUnit("00", Color.WHITE, 15, Color.GRAY).setLabelBgRadius(5).setPadding(5).setGravity(2));
        timeView.setText(simplifySpanBuild.build());

        reciteFullTextClient = new ReciteFullTextClient(mContext, ReciteData, reciteServerListener);

        // The paragraph count comes from the client, so the client must be created before the
        // paragraph views.
        int checkedParagraphs = reciteFullTextClient.getCheckedParagraphs();

        int i = 0;
        while (i < checkedParagraphs) {
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DimenUtils.dip2px(mContext, 15), 0, DimenUtils.dip2px(mContext, 15), DimenUtils.dip2px(mContext, 25));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setGravity(Gravity.CENTER);
            textView.setLineSpacing(DimenUtils.dip2px(mContext, 10), 1);
            textView.setTextColor(mContext.getResources().getColor(R.color.app_content_main_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

            textView.setLayoutParams(params);
            contentList.add(textView);

            // Inserts each paragraph before the layout's last child, which keeps that child at the
            // bottom and the paragraphs in order above it.
            contentLayout.addView(textView, contentLayout.getChildCount() - 1);

            i++;
        }

        // Only the text is set here; checkWifi attaches the yes and no buttons when the dialog is
        // needed.
        builder = new AlertDialog.Builder(mContext);
        builder.setMessage("当前网络非Wi-Fi环境，背诵检测会消耗较多流量，是否继续?");
        builder.setTitle("网络连接提示");

        // Starts the polling loop now; it idles until the client produces results.
        new Thread(messageRunnable).start();

    }

    @Override
    protected void setListeners() {
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
        reciteTipsBtn.setOnClickListener(tipsListener);
        mReciteShareBtn.setOnClickListener(shareListener);
        reciteFullTextClient.setReciteFinishListener(finishListener);
        toolbarRetry.setOnClickListener(retryListener);
    }

    /**
     * Restarts by stopping recognition, closing this instance and opening a new one with the same
     * extras, which resets all scores, timers and views.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            reciteFullTextClient.stopClient();
            finish();

            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", ReciteTitle);
            YuwenServerLog.logForAction(ActionLog.recite_voice_restart_click, logmap);

            Intent i = new Intent(mContext, ReciteFullTextActivity.class);
            i.putExtra(IntentReciteTxt, ReciteData);
            i.putExtra(IntentReciteTitle, ReciteTitle);
            startActivity(i);
        }
    };

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Before a score arrives, the grid values are still the placeholders, so a share at
            // that point sends them as they are.
            String shareTitleString = String.format("我用了%s秒背完了《%s》，得分%s，你敢来挑战我吗？", gridUpContent[3], ReciteTitle, gridUpContent[0]);
            String shareDescString = "敢和我挑战背书吗？";

            String shareUrl = String.format(YuwenServerUrl.reciteShare.getUrl()
                    + "?title=%s&score=%s&wrongWord=%s&tipsCount=%s&time=%s"
                    , ReciteTitle, gridUpContent[0], gridUpContent[1], gridUpContent[2], gridUpContent[3]);

            ShareUtils.callForShareThirdParty(mContext, "recite_share", ReciteTitle, "", shareUrl, shareTitleString, shareDescString);

        }
    };

    private ReciteFullTextClient.ReciteServerListener reciteServerListener = new ReciteFullTextClient.ReciteServerListener() {
        @Override
        public void onMessage(String result) {
            // Only enqueues, so the client's calling thread never touches views or rendering.
            mMessageQueue.addMessage(result);
        }
    };

    private Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls the message queue every 50 ms until onDestroy clears isMessageLoopRunning,
            // then shuts down the thread pool. Each result is rendered in arrival order on the
            // pool's one thread and the views are only touched through handler.post on the main
            // thread.
            while (isMessageLoopRunning) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A null result means nothing new has arrived, and the loop sleeps again.
                final String result = mMessageQueue.getMessage();
                if (result != null) {
                    mExecutorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Rendering runs on the executor thread; the resulting list has one
                            // builder per paragraph reached so far.
                            final ArrayList<SpannableBuilder> list = reciteFullTextClient.render(result);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty render switches the screen to its blank
                                    // state and hides the overlay completely.
                                    if (list != null && list.size() != 0) {
                                        blankContentImageView.setVisibility(View.GONE);
                                        blankContentTextview.setVisibility(View.GONE);

                                        // INVISIBLE still takes layout space, so the overlay's
                                        // area is reserved below the text before it is shown.
                                        if (overReciteView.getVisibility() == View.GONE) {
                                            overReciteView.setVisibility(View.INVISIBLE);
                                        }
                                        mReciteTitleView.setText(ReciteTitle);
                                        synchronized (list) {
                                            int numParagraphs = list.size();
                                            int contentSize = contentList.size();
                                            // Bounded by both sizes, so extra render entries or
                                            // extra views are ignored.
                                            for (int i = 0; i < numParagraphs && i < contentSize; i++) {
                                                contentList.get(i).setText(list.get(i).build());
                                            }
                                            //the last visible paragraph
                                            int textViewHeight = contentList.get(numParagraphs - 1).getMeasuredHeight();
                                            //在不同段落间滚动
                                            if (hasReciteParagraphsNum != numParagraphs || textViewHeight != lastParagraphHeight) {
                                                // Posted so that it measures after the new text has
                                                // been laid out.
                                                mScrollView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int[] location = new int[2];
                                                        contentList.get(numParagraphs - 1).getLocationOnScreen(location);
                                                        int locationY = location[1];
                                                        // For example, a paragraph top at y=1800 with height
                                                        // 200 in a 1600-high scroll view gives offset 400,
                                                        // and the view scrolls to y=400. A negative offset
                                                        // means the bottom is already visible.
                                                        int offset = locationY + contentList.get(numParagraphs - 1).getMeasuredHeight() - mScrollView.getMeasuredHeight();
                                                        if (offset >= 0) {
                                                            mScrollView.smoothScrollTo(0, offset);
                                                        }
                                                    }
                                                });
                                                lastParagraphHeight = textViewHeight;
                                                hasReciteParagraphsNum = numParagraphs;
                                            }
                                        }

                                    } else {

                                        blankContentImageView.setVisibility(View.VISIBLE);
                                        blankContentTextview.setVisibility(View.VISIBLE);
                                        mReciteTitleView.setText("");
                                        overReciteView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
                }

            }
            // Runs once the loop stops; renders already submitted still finish, and their handler
            // posts still run.
            mExecutorService.shutdown();
        }
    };

    private AbstractReciteDataParseStragety.ReciteFinishListener finishListener = new AbstractReciteDataParseStragety.ReciteFinishListener() {

        @Override
        public void onReciteFinish() {

            // Stops recognition at once on the callback's thread; the posted block stops it again
            // and also freezes the timer.
            reciteFullTextClient.stopClient();

            mScrollView.post(new Runnable() {
                @Override
                public void run() {

                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }

                    // Scrolls to the bottom so that the result overlay, now made visible, is in
                    // view.
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    overReciteView.setVisibility(View.VISIBLE);
                    reciteFullTextClient.stopClient();
                    // Stopping the timer fixes timerTask.time, which onReciteScore reads as the
                    // elapsed seconds.
                    timerTask.stopTimerTask();
                }
            });

        }

        @Override
        public void onReciteScore(int[] result) {
            // Expects exactly two values, words checked and words right; anything else is ignored.
            if (result == null || result.length != 2)
                return;

            final int checked = result[0];
            final int rightWord = result[1];
            // Integer percentage minus one point per tip. Example: 200 checked, 180 right and 3
            // tips give 180*100/200 - 3 = 87.
            final int score = rightWord * 100 / checked - tipPressTimes;
            gridUpContent[0] = String.valueOf(score);//得分
            gridUpContent[1] = String.valueOf(checked - rightWord);//错字个数
            gridUpContent[2] = String.valueOf(tipPressTimes);//次数
            // Whole seconds as of the timer's last tick.
            gridUpContent[3] = String.valueOf(timerTask.time / 1000);//时间

            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", ReciteTitle);
            YuwenServerLog.logForAction(ActionLog.recite_voice_over_click, logmap);

            // The list is rebuilt on the calling thread, and the adapter is notified on the main
            // thread.
            setGridViewData();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridAdapter.notifyDataSetChanged();
                    mScoreOnImg.setText(String.format("%d 分", score));
                    // Below 60 uses the bad band and 60 to 84 the work-hard band; 85 and above
                    // keeps the top-band texts set in initControls.
                    if (score < 60) {
                        mReciteScoreTextView.setText(Recite.BadScoreText.getString());
                        mScoreImg.setImageResource(R.drawable.recite_img_work_bad);
                        mReciteShareBtn.setText(Recite.BadScoreShareTxt.getString());
                    } else if (score < 85) {
                        mReciteScoreTextView.setText(Recite.WorkHardScoreText.getString());
                        mScoreImg.setImageResource(R.drawable.recite_img_work_harder);
                        mReciteShareBtn.setText(Recite.WorkHardScoreShareTxt.getString());
                    }
                }
            });
        }
    };

    private View.OnClickListener tipsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Counted before the tips are checked, so a press that shows nothing still costs a
            // point.
            tipPressTimes++;

            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", ReciteTitle);
            YuwenServerLog.logForAction(ActionLog.recite_voice_tips_click, logmap);

            String tips = reciteFullTextClient.getTips();
            if (tips == null || tips.length() == 0) {
                return;
            }
            // Long tips are cut to their first 15 characters.
            if (tips.length() > 15) {
                tips = tips.substring(0, 15);
            }

            // The dialog is built once and reused; later presses only replace its text.
            if (tipsDialog == null) {
                tipsDialog = new EasyDialog(mContext)
                        .setLayoutResourceId(R.layout.layout_recite_guide)//布局视图
                        .setBackgroundColor(0x99000000)
                        .setLocationByAttachedView(reciteTipsBtn)
                        .setGravity(0)
                        .setAnimationAlphaShow(600, 0.0f, 1.0f)
                        .setAnimationAlphaDismiss(600, 1.0f, 0.0f)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setTriangleHide(true)
                        .setMarginLeftAndRight(100, 100)
                        .setOutsideColor(0x00000000);
            }
            TextView textView = (TextView) tipsDialog.getContentView().findViewById(R.id.dialog_text);
            textView.setText(tips);
            tipsDialog.setMatchParent(false);
            tipsDialog.show();
        }
    };

    /**
     * Rebuilds the four grid cells from the two arrays, placing the value under the key for the
     * upper view and the label under the key for the lower view.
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

    private void checkWifi() {
        if (isFirstIn) {
            isFirstIn = false;
            // On Wi-Fi recognition starts at once; otherwise the user must confirm data use or the
            // screen closes.
            if (SystemUtils.isWifi(mContext)) {
                reciteGuide();
            } else {
                //非wifi环境对话框
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reciteGuide();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ReciteFullTextActivity.this.finish();
                    }
                });
                builder.create().show();

            }
        }
    }

    /**
     * Starts recognition, then runs the timer task every second with no initial delay. Ticks
     * before startTimeTask sets isTimeing do nothing.
     */
    private void reciteGuide() {
        reciteFullTextClient.startRecognition();
        timer.schedule(timerTask, 0, 1000);
        timerTask.startTimeTask();
    }

    /**
     * Runs on the Timer's thread. It computes elapsed time and builds the label there, then posts
     * only the setText to the main thread.
     */
    private class MyTimerTask extends TimerTask {

        private long startTime = 0;
        protected long time = 0;
        protected boolean isTimeing = false;

        public void startTimeTask() {
            startTime = System.currentTimeMillis();
            isTimeing = true;

        }

        public void stopTimerTask() {
            isTimeing = false;
            this.cancel();
        }

        @Override
        public void run() {
            if (isTimeing) {
                // Measured from startTime, so ticks that run late do not add up as drift.
                time = System.currentTimeMillis() - startTime;

                long second = time / 1000;
                long minute = 0;
                // Example: 125000 ms gives 125 s, which becomes minute 2 and second 5, shown as
                // 02:05. Under 60 s, the minute stays 0.
                if (second >= 60) {
                    minute = second / 60;
                    second = second % 60;
                }

                final SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(mContext, timeInnerView);

                // Pads single digits to two characters.
                String secondStr = second < 10 ? "0" + second : String.valueOf(second);
                String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
                simplifySpanBuild.appendNormalText("计时:  ")
                        .appendSpecialUnit(new SpecialLabelUnit(minuteStr, Color.WHITE, 15, Color.GRAY).setLabelBgRadius(5).setPadding(5).setGravity(2))
                        .appendNormalText(":")
                        .appendSpecialUnit(new SpecialLabelUnit(secondStr, Color.WHITE, 15, Color.GRAY).setLabelBgRadius(5).setPadding(5).setGravity(2));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setText(simplifySpanBuild.build());
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                // Recognition is stopped before closing, just as in onBackPressed.
                reciteFullTextClient.stopClient();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it stops recognition and then finishes directly.
        reciteFullTextClient.stopClient();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the polling loop at its next check; cancelling the Timer discards any further
        // ticks.
        isMessageLoopRunning = false;
        timer.cancel();
        super.onDestroy();
    }
}
