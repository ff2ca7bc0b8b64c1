/*
 * Runs a timed voice recitation of a passage passed in by intent extras, after microphone
 * permission is granted and, when not on Wi-Fi, data use is confirmed. A ReciteAssessHelper
 * listens and reports back through onReciteListener. Each non-null batch given to onTextShow
 * replaces sentence_data. The worker thread CountTask feeds that batch's rows one at a time to the
 * main-thread handler, which appends them to sb in black or red. The tips and delete buttons set
 * reciteFlag and pause the helper, and onQueryStop then inserts the hint or removes characters and
 * restarts it. CountTask and the UI share sentence_data, contentLength and timeCounter under the
 * activity's monitor, and isReciteFinish stops the thread.
 */
package com.youdao.hanyu.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.dialog.EasyDialog;
import com.youdao.hanyu.dialog.loading.KProgressHUD;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.ReciteAssessHelper;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;

@SuppressWarnings("deprecation")
public class ReciteGoActivity extends ActionBarActv implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Spinner shown while a tips or delete request waits for the helper to stop; its isShowing
     * state also blocks a second press of either button.
     */
    private KProgressHUD kProgressHUD;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int PERMISSIONCODE = 100;

    /**
     * Extra keys read in onCreate and written again by retryListener when it relaunches this
     * activity.
     */
    public static final String IntentReciteTxt = "txt";
    public static final String IntentReciteTitle = "title";
    private String checkReciteTxt;
    private String ReciteTitle;

    private LayoutInflater inflater;
    private Context mContext;

    public View btnBack;
    private TextView titleTxt;

    private Button reciteTipsBtn;
    private Button reciteDeleteBtn;

    private TextView txtViewAgain;
    private View btnAgain;

    private TextView content;
    private ImageView blankContentImageView;
    private TextView blankContentTextview;

    private View reciteFinishView;

    private ImageView timerImageView;
    private Chronometer timerView;
    /**
     * True while recording runs; changeTimeGo flips it, and deleteListener removes characters at
     * once only while it is false.
     */
    private boolean isTimerGo = true;

    /**
     * Volatile because CountTask polls it on its own thread; once true, the worker's outer loop
     * ends.
     */
    private volatile boolean isReciteFinish = false;
    /**
     * onWindowFocusChanged fires each time focus returns, for example after the permission or
     * Wi-Fi dialog closes, so this flag lets checkWifi start a session only once.
     */
    private boolean isFirstIn = true;

    private ReciteAssessHelper helper;
    private SpannableBuilder sb = SpannableBuilder.create();

    /**
     * Rows of [character code, flag]; a flag of 1 draws the character black, any other value red.
     */
    private int[][] sentence_data;
    /**
     * Rows in the current batch and rows already sent; CountTask keeps sending while timeCounter <
     * contentLength.
     */
    private volatile int contentLength;
    private volatile int timeCounter = 0;
    /**
     * Per-character delay in ms that spreads a batch over about one second.
     */
    private int threadSleepTime = 100;
    private boolean isTextReady = true;
    /**
     * 0 makes the next hint call getTips(1); after that getTips(2) is used until a new batch
     * resets it.
     */
    private int tipsCount = 0;

    /**
     * Chronometer time in ms at the moment of pausing, used to rebase the chronometer on resume.
     */
    private long lasttime = 0;

    private AlertDialog.Builder builder;
    // 背诵状态机状态
    public static final int RECITE_NORMAL = 0;
    public static final int RECITE_TIPS_FLAG = 1;
    public static final int RECITE_DELETE_FLAG = 2;
    /**
     * Starts at -1. It is set to a tips or delete value just before helper.pause(), and
     * onQueryStop sets it back to RECITE_NORMAL after handling it.
     */
    private int reciteFlag = -1;

    /**
     * Only wires views and reads extras; recording starts later from reciteGuide, once permission
     * and network checks triggered by window focus have passed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        mContext = this;
        setContentView(R.layout.recite_go_demo);
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar_go_recite, null);
        actionBar.setCustomView(actionBarView);

        titleTxt = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        titleTxt.setText("语音背诵");

        btnBack = actionBarView.findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(backClick);

        reciteTipsBtn = (Button) findViewById(R.id.recite_tips_btn);
        reciteDeleteBtn = (Button) findViewById(R.id.recite_delete_btn);

        // setCompoundDrawables draws with the bounds already set on the drawable, so the icon is
        // sized here to 60 by 60 pixels.
        Drawable drawable = getResources().getDrawable(R.drawable.recite_tips);
        drawable.setBounds(0, 0, 60, 60);
        reciteTipsBtn.setCompoundDrawables(drawable, null, null, null);

        drawable = getResources().getDrawable(R.drawable.recite_delete);
        drawable.setBounds(0, 0, 60, 60);
        reciteDeleteBtn.setCompoundDrawables(drawable, null, null, null);

        reciteTipsBtn.setOnClickListener(tipsListener);
        reciteDeleteBtn.setOnClickListener(deleteListener);

        btnAgain = actionBarView.findViewById(R.id.actionbar_again);
        txtViewAgain = (TextView) actionBarView.findViewById(R.id.actionbar_right_title);
        txtViewAgain.setText("重测");
        txtViewAgain.setOnClickListener(retryListener);

        content = (TextView) findViewById(R.id.recite_content);
        blankContentImageView = (ImageView) findViewById(R.id.recite_blank_img);
        blankContentTextview = (TextView) findViewById(R.id.recite_blank_txt);
        reciteFinishView = findViewById(R.id.recite_finish_view);
        timerImageView = (ImageView) findViewById(R.id.recite_btn);
        timerImageView.setOnClickListener(timerListener);
        timerView = (Chronometer) findViewById(R.id.time_count_view);

        checkReciteTxt = getIntent().getStringExtra(IntentReciteTxt);
        ReciteTitle = getIntent().getStringExtra(IntentReciteTitle);

        // A length of 0 keeps CountTask idle until the first batch arrives.
        contentLength = 0;

        Stats.log("page", "classicalVoicePage", "q", ReciteTitle);

        kProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("接到指令")
                .setDetailsLabel("正在拼命想词");

        // Only message and title are set here; checkWifi adds the buttons just before showing the
        // dialog.
        builder = new AlertDialog.Builder(mContext);
        builder.setMessage("当前网络非Wi-Fi环境，背诵检测会消耗较多流量，是否继续?");
        builder.setTitle("网络连接提示");
    }

    /**
     * Runs on focus so the request appears over a visible window. On API 23 and up a denied
     * RECORD_AUDIO is requested and the answer arrives in onRequestPermissionsResult; below that,
     * permissions are granted at install and checkWifi runs directly.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                            PERMISSIONCODE);
                } else {
                    checkWifi();
                }
            } else {
                checkWifi();
            }
        }
    }

    /**
     * On Wi-Fi the session starts at once; otherwise a dialog offers to continue, which starts it,
     * or to decline, which finishes the activity.
     */
    private void checkWifi(){
        if (isFirstIn) {
            isFirstIn = false;
            if (SystemUtils.isWifi(mContext)) {
                reciteGuide();
            }else {
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reciteGuide();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * An empty result array (a cancelled request) is treated like a denial and closes the
     * activity, since recording needs the microphone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONCODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWifi();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Prop.isShowReciteToast counts sessions started. At 0 a guide bubble is anchored to the tips
     * button, and the session starts only when the bubble is dismissed, either by touch or by the
     * 3000 ms runnable. Both branches then start the helper, chronometer and CountTask, and show
     * the delay toast while the count is below 3. For example, counts 0, 1 and 2 show the toast
     * and raise the count to 3, after which it stops. CountTask.start() is reached once because
     * isFirstIn lets checkWifi pass only once.
     */
    private void reciteGuide(){
        if(Prop.isShowReciteToast.getInt()<1) {
            final EasyDialog easyDialog = new EasyDialog(mContext)
                    .setLayoutResourceId(R.layout.layout_recite_guide)
                    .setBackgroundColor(0x99000000)
                    .setLocationByAttachedView(reciteTipsBtn)
                    .setGravity(0)
                    .setAnimationAlphaShow(600, 0.f, 1.f)
                    .setAnimationAlphaDismiss(600, 1.f, 0.f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(100, 100)
                    .setOutsideColor(0)
                    .show().setOnEasyDialogDismissed(new EasyDialog.OnEasyDialogDismissed() {
                        @Override
                        public void onDismissed() {
                            helper = new ReciteAssessHelper();
                            helper.setText(checkReciteTxt);
                            helper.setOnReciteListener(onReciteListener);
                            helper.start();
                            timerImageView.setImageResource(R.drawable.recite_start_state);
                            timerView.start();
                            // Setting the base after start() makes the display begin at 00:00.
                            timerView.setBase(SystemClock.elapsedRealtime());
                            CountTask.start();
                            if(Prop.isShowReciteToast.getInt()<3) {
                                Toast.makeText(mContext, "检测结果比语音稍有延迟，请放心背诵", Toast.LENGTH_SHORT).show();
                                Prop.isShowReciteToast.setInt(Prop.isShowReciteToast.getInt() + 1);
                            }
                        }
                    });
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    easyDialog.dismiss();
                }
            };
            // The runnable goes through the same handler as character messages; a posted Runnable
            // is run directly and never reaches handleMessage.
            handler.postDelayed(runnable, 3000);
        }else {
            helper = new ReciteAssessHelper();
            helper.setText(checkReciteTxt);
            helper.setOnReciteListener(onReciteListener);
            helper.start();
            timerImageView.setImageResource(R.drawable.recite_start_state);
            timerView.start();
            timerView.setBase(SystemClock.elapsedRealtime());
            CountTask.start();
            if(Prop.isShowReciteToast.getInt()<3) {
                Toast.makeText(mContext, "检测结果比语音稍有延迟，请放心背诵", Toast.LENGTH_SHORT).show();
                Prop.isShowReciteToast.setInt(Prop.isShowReciteToast.getInt() + 1);
            }
        }
    }

    private void waitForTextReady(){
        Log.d("k12","in waitForTextReady");
        while(!isTextReady) {
            // empty
        }
        Log.d("k12","out waitForTExtReady");
    }

    /**
     * Taps are ignored after the recitation has finished.
     */
    private View.OnClickListener timerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isReciteFinish) {
                changeTimeGo();
            }
        }
    };

    /**
     * Replaces this activity with a fresh instance carrying the same extras, so the timer, text
     * and helper state all start over; the finish override releases the current helper.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            Stats.log("action", "classical_voice_refresh", "q", ReciteTitle);
            Intent intent = new Intent(mContext, ReciteGoActivity.class);
            intent.putExtra(IntentReciteTxt, checkReciteTxt);
            intent.putExtra(IntentReciteTitle, ReciteTitle);
            startActivity(intent);
        }
    };

    /**
     * If recording is paused, the helper is started before being flushed and paused again. The
     * hint itself is not added here; it is added in onQueryStop once the helper reports that it
     * has stopped.
     */
    private View.OnClickListener tipsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isReciteFinish && !kProgressHUD.isShowing()) {
                Stats.log("action", "classical_voice_hint", "q", ReciteTitle);
                if(!isTimerGo){
                    helper.start();
                }
                helper.setFlushBuf(true);
                kProgressHUD.updateDetailLabel("正在拼命想词");
                kProgressHUD.show();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Set before pause() so that the stop callback takes the tips branch.
                reciteFlag = RECITE_TIPS_FLAG;
                helper.pause();
            }
        }
    };

    /**
     * While paused, the delete count from the helper is applied to sb immediately. For example, a
     * count of 3 with only 2 characters shown removes 2, and the extra pass is skipped by the
     * length check. While recording, the removal waits for onQueryStop.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!isReciteFinish && !kProgressHUD.isShowing()) {
                Stats.log("action", "classical_voice_delete", "q", ReciteTitle);
                if(!isTimerGo){
                    int backDelNum = helper.getDeleteNums();
                    while (backDelNum > 0) {
                        backDelNum--;
                        if (sb.getLength() > 0) {
                            sb.remove();
                        }
                    }
                    content.setText(sb.build());
                }else{
                    helper.setFlushBuf(true);
                    kProgressHUD.updateDetailLabel("正在删除");
                    kProgressHUD.show();
                    reciteFlag = RECITE_DELETE_FLAG;
                    helper.pause();
                }
            }
        }
    };

    /**
     * Pausing parses the MM:SS chronometer text into ms. For example, "02:15" gives 15*1000 +
     * 2*60*1000 = 135000. Resuming sets the base to now minus that value, so the display continues
     * from 02:15 and not from zero.
     */
    private void changeTimeGo() {
        if (isTimerGo) {
            Stats.log("action", "classical_voice_puase", "q", ReciteTitle);
            isTimerGo = false;
            timerImageView.setImageResource(R.drawable.recite_pause_state);
            timerView.stop();
            helper.pause();
            lasttime = (long) (Double.parseDouble(timerView.getText().toString().split(":")[1]) * 1000) +
                    (long) (Double.parseDouble(timerView.getText().toString().split(":")[0]) * 1000 * 60);
        } else {
            Stats.log("action", "classical_voice_pause", "q", ReciteTitle);
            isTimerGo = true;
            timerImageView.setImageResource(R.drawable.recite_start_state);
            timerView.setBase(SystemClock.elapsedRealtime() - lasttime);
            timerView.start();
            helper.start();
        }
    }

    private ReciteAssessHelper.OnReciteListener onReciteListener = new ReciteAssessHelper.OnReciteListener() {

        @Override
        public void onTextShow(int[][] sentence) {
            if (content.getText().length() == 0 && (sentence == null || sentence.length == 0)) {
                blankContentImageView.setVisibility(View.VISIBLE);
                blankContentTextview.setVisibility(View.VISIBLE);
            } else {
                blankContentImageView.setVisibility(View.GONE);
                blankContentTextview.setVisibility(View.GONE);
            }

            if (sentence != null) {
                isTextReady = false;
                synchronized (ReciteGoActivity.this) {
                    sentence_data = sentence;
                    contentLength = sentence_data.length;
                    timeCounter = 0;
                }
                if (contentLength > 0) {
                    // Integer division, for example 5 rows give 200 ms per character.
                    threadSleepTime = 1000 / contentLength;
                }
                // A first row with flag 1 resets tipsCount, so the next hint uses getTips(1)
                // again.
                if(contentLength > 0 && sentence_data[0][1] == 1){
                    tipsCount = 0;
                }
            }
        }

        @Override
        public void onQueryStop() {
            switch (reciteFlag) {
                case RECITE_TIPS_FLAG:
                    kProgressHUD.dismiss();
                    blankContentImageView.setVisibility(View.GONE);
                    blankContentTextview.setVisibility(View.GONE);
                    String tmp = "";
                    if(tipsCount == 0){
                        tmp = helper.getTips(1);
                        for(int i=0;i<tmp.length();i++){
                            sb.append(String.valueOf(tmp.charAt(i)), new ForegroundColorSpan(getResources().getColor(R.color.red)));
                        }
                        content.setText(sb.build());
                        tipsCount++;
                    }else{
                        tmp = helper.getTips(2);
                        for(int i=0;i<tmp.length();i++){
                            sb.append(String.valueOf(tmp.charAt(i)), new ForegroundColorSpan(getResources().getColor(R.color.red)));
                        }
                        content.setText(sb.build());
                        tipsCount++;
                    }
                    if(tmp != null && tmp.length() != 0){
                        helper.start();
                    }
                    reciteFlag = RECITE_NORMAL;
                    break;
                case RECITE_DELETE_FLAG:
                    kProgressHUD.dismiss();
                    if(!helper.isOnTextEnd()) {
                        int backDelNum = helper.getDeleteNums();
                        while (backDelNum > 0) {
                            backDelNum--;
                            if (sb.getLength() > 0) {
                                sb.remove();
                            }
                        }
                        content.setText(sb.build());
                        helper.start();
                    }
                    reciteFlag = RECITE_NORMAL;
                    break;
            }
        }

        @Override
        public void onFinish() {
            isReciteFinish = true;
            Stats.log("action", "classical_voice_finish", "q", ReciteTitle);
            timerImageView.setImageResource(R.drawable.recite_stop_state);
            reciteFinishView.setVisibility(View.VISIBLE);
            sb.append("");
            content.setText(sb.build());
            timerView.stop();
            helper.release();
        }

        @Override
        public void onQueryTimeout() {
            Toast.makeText(mContext, "不好意思，当前网络状态不适合使用语音功能", Toast.LENGTH_SHORT).show();
        }
    };



    /**
     * Each message carries one element of sentence_data. arg1 is the character code and arg2
     * selects the colour: 1 gives black, anything else gives red.
     */
    private Handler handler = new Handler() {
        // Runs on the main thread because the handler is created with the activity. Each message
        // redraws the whole text followed by a red "..." marker.
        @Override
        public void handleMessage(Message msg) {
            sb.append(String.valueOf((char) msg.arg1),
                    new ForegroundColorSpan(getResources().getColor(msg.arg2 == 1 ? R.color.black : R.color.red)));
            content.setText(sb.buildWithAppendString("...", new ForegroundColorSpan(getResources().getColor(R.color.red))));
        }
    };

    /**
     * The outer loop spins until the session finishes, and the inner loop sends one row per pass.
     * While a tips or delete request is pending the sleep is skipped, so the rest of the batch is
     * shown at once. timeCounter is checked again inside the lock because onTextShow may have
     * replaced the batch during the sleep. isTextReady turns true when the last row is sent.
     */
    private Thread CountTask = new Thread(new Runnable() {
        public void run() {
            try {
                while (!isReciteFinish) {
                    while (timeCounter < contentLength) {
                        if (reciteFlag != RECITE_TIPS_FLAG && reciteFlag != RECITE_DELETE_FLAG){
                            Thread.sleep(threadSleepTime);
                        }
                        synchronized (ReciteGoActivity.this) {
                            if (timeCounter < contentLength) {
                                Message msg = new Message();
                                msg.arg1 = sentence_data[timeCounter][0];
                                msg.arg2 = sentence_data[timeCounter][1];
                                handler.sendMessage(msg);
                                timeCounter++;
                                if(timeCounter == contentLength){
                                    isTextReady = true;
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    /**
     * The null check covers leaving before reciteGuide created the helper, for example after a
     * denied permission or a declined Wi-Fi prompt.
     */
    @Override
    public void finish() {
        isReciteFinish = true;
        if (helper != null) {
            helper.release();
        }
        super.finish();
    }

    /**
     * Also stops the worker thread and releases the helper when one exists.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isReciteFinish = true;
        if (helper != null) {
            helper.release();
        }
    }
}
