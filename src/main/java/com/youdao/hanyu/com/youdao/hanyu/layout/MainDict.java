/*
 * Builds the dictionary home tab the first time init() runs. It inflates the layout, fills the
 * @ViewId fields through Injector, and wires clicks that open the search, camera, handwriting,
 * index, detail and web screens. A daily-idiom card is filled through chained YuwenCallBack
 * objects. When the stored operation index is not -1, entries are taken in order from a cached
 * "dailyIdiom" list; otherwise DBClient supplies one. After each fill, if the network is up,
 * OperationDailyIdiomHandle compares the local and online cache timestamps and rewinds that index
 * to 0 when the online data is newer. Survey and operation banners are shown or hidden from
 * LocalStorage counters and flags.
 */
package com.youdao.hanyu.com.youdao.hanyu.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.DetailActivity;
import com.youdao.hanyu.activity.IndexActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.InputActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.OcrCameraActivity;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayListener;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayerClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home tab view used by MainActivity as a MainTabCnt. Its listener and callback fields are
 * assigned at construction time, so they exist before init() wires them to views.
 */
public class MainDict extends FrameLayout implements MainActivity.MainTabCnt {
    
    @ViewId(R.id.main_dict_search_bar)
    private View btnSearch;
    @ViewId(R.id.main_dict_btn_camera)
    private View btnCamera;
    @ViewId(R.id.main_dict_btn_handwrite)
    private View btnHandwrite;
    @ViewId(R.id.main_dict_btn_menu)
    private View btnMenu;
    
    /**
     * Inflated separately and hosted by popupMenu. btnPhone, btnRadical and btnStroke are injected
     * from this view, not from the main layout.
     */
    private View menuView;
    @ViewId(R.id.main_dict_btn_phone)
    private View btnPhone;
    @ViewId(R.id.main_dict_btn_radical)
    private View btnRadical;
    @ViewId(R.id.main_dict_btn_stroke)
    private View btnStroke;
    private PopupWindow popupMenu;
    
    @ViewId(R.id.main_dict_daily_container)
    private ViewGroup dailyContainer;
    @ViewId(R.id.main_dict_daily_refresh)
    private View dailyRefresh;
    @ViewId(R.id.main_dict_daily_player)
    private View dailyPlayer;
    @ViewId(R.id.main_dict_daily_base_idiom)
    private TextView dailyIdiom;
    @ViewId(R.id.main_dict_daily_base_phone)
    private TextView dailyPhone;
    @ViewId(R.id.main_dict_daily_paraphrase)
    private TextView dailyParaphrase;
    
    @ViewId(R.id.main_dict_survey_container)
    private View surveyContainer;
    @ViewId(R.id.main_dict_survey_txt)
    private TextView surveyTxt;
    @ViewId(R.id.main_dict_survey_close)
    private View surveyClose;
    
    // 运营位相关
    @ViewId(R.id.oprate_close_ic)
    private View oprateClose;
    @ViewId(R.id.oprate_textView)
    private TextView oprateTextview;
    @ViewId(R.id.oprate_img)
    private View oprateImg;
    @ViewId(R.id.oprate_layout)
    private RelativeLayout oprateLayout;
    
    /**
     * Guards the one-time inflation and wiring, so repeated init() calls only log the page view.
     */
    private boolean isInitialized;
    
    public MainDict(Context context) {
        super(context);
    }
    
    public MainDict(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public MainDict(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void init() {
        
        // Sits before the guard, so the page view is logged on every init() call, including the
        // first.
        YuwenServerLog.logForPage(PageLog.DictHomePage, null);
        if (!isInitialized) {
            isInitialized = true;
            
            LayoutInflater inflater = LayoutInflater.from(getContext());
            
            // Inflates with this FrameLayout as parent and attaches the result to it, so rootView
            // is this view holding the main_dict content.
            View rootView = inflater.inflate(R.layout.main_dict, this);
            // The setOnClickListener calls that follow dereference the annotated fields, so
            // injection from rootView must come before them.
            Injector.inject(this, rootView);
            
            // 设置搜货、拍照相关
            btnSearch.setOnClickListener(searchClick);
            btnCamera.setOnClickListener(cameraClick);
            btnHandwrite.setOnClickListener(handwriteClick);
            
            btnMenu.setOnClickListener(menuClick);
            
            // Inflated with no parent because it becomes the content of the PopupWindow rather
            // than of this view.
            menuView = inflater.inflate(R.layout.main_dict_menu, null);
            // A second injection pass over menuView; it covers the three menu buttons that are not
            // in rootView.
            Injector.inject(this, menuView);
            
            btnPhone.setOnClickListener(phoneClick);
            btnRadical.setOnClickListener(radicalClick);
            btnStroke.setOnClickListener(strokeClick);
            
            // Wraps its content in both dimensions, and the last argument makes the popup
            // focusable.
            popupMenu = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            // Gives the popup a background drawable, which PopupWindow needs on older Android
            // versions for outside touches and back to dismiss it.
            popupMenu.setBackgroundDrawable(new BitmapDrawable());
            
            dailyRefresh.setOnClickListener(dailyRefreshClick);
            dailyPlayer.setOnClickListener(dailyPlayerClick);
            dailyIdiom.setOnClickListener(dailyClick);
            dailyPhone.setOnClickListener(dailyPlayerClick);
            dailyParaphrase.setOnClickListener(dailyClick);
            
            surveyContainer.setOnClickListener(surveyClick);
            surveyClose.setOnClickListener(surveyCloseClick);
            oprateClose.setOnClickListener(oprateListener);
            oprateImg.setOnClickListener(oprateListener);
            oprationTitle = LocalStorage.homeOprateText.getStr();
            oprationPageURL = LocalStorage.homeoprateUrl.getStr();
            // The banner appears only when both the stored URL and title are non-empty and the
            // show flag is still true; otherwise it keeps its layout default.
            if (oprationPageURL != null && oprationPageURL.length() != 0 && oprationTitle != null
                    && oprationTitle.length() != 0 && LocalStorage.isShowDictOprateLayout.getBoolean()) {
                oprateLayout.setVisibility(View.VISIBLE);
                oprateTextview.setText(oprationTitle);
            }
            
            //load daily data from operation cache or local data
            if (LocalStorage.operationdailyIdiomId.getInt() != -1)
                DBClient.cacheLocalGet("dailyIdiom", operationLocalDailyGetCallback, "param");
            else
                DBClient.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
            
            // Drawable level 0 marks the player idle. dailyPlayerClick sets it to 1 while audio
            // plays, and onPlayFinish sets it back to 0.
            dailyPlayer.getBackground().setLevel(0);
            // The survey response arrives in surveyCallback, which decides whether the survey
            // banner is shown.
            YuwenClient.survey(surveyCallback);
        }
    }
    
    @Override
    public void onResume() {
        if (!isInitialized) {
        }
    }
    
    /**
     * Opens InputActivity with input_search_type 0 and logs nothing, unlike the camera and
     * handwriting buttons.
     */
    private View.OnClickListener searchClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), InputActivity.class);
            intent.putExtra("input_search_type", 0);
            getContext().startActivity(intent);
        }
    };
    
    private View.OnClickListener cameraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the action first, then starts OcrCameraActivity.
            YuwenServerLog.logForAction(ActionLog.homepage_photo_click, null);
            Intent intent = new Intent(getContext(), OcrCameraActivity.class);
            getContext().startActivity(intent);
        }
    };
    
    private View.OnClickListener handwriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YuwenServerLog.logForAction(ActionLog.homepage_handwrite_click, null);
            Intent intent = new Intent();
            intent.setClass(getContext(), InputActivity.class);
            // Same InputActivity as search, but this flag asks it to open with handwriting input.
            intent.putExtra("input_open_handwrite", true);
            getContext().startActivity(intent);
        }
        
    };
    
    private View.OnClickListener menuClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Drops the menu below btnMenu, offset 0 px horizontally and 20 px down.
            popupMenu.showAsDropDown(btnMenu, 0, 20);
        }
    };
    
    private View.OnClickListener radicalClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YuwenServerLog.logForAction(ActionLog.dict_homepage_bushou_click, null);
            Intent intent = new Intent(getContext(), IndexActv.class);
            // The index type is 0 here, 2 for phoneClick and 1 for strokeClick. Each of the three
            // handlers dismisses the popup after starting the activity.
            intent.putExtra("type", 0);
            getContext().startActivity(intent);
            popupMenu.dismiss();
        }
    };
    private View.OnClickListener phoneClick = new View.OnClickListener() {
        public void onClick(View v) {
            YuwenServerLog.logForAction(ActionLog.dict_homepage_pinyin_click, null);
            Intent intent = new Intent(getContext(), IndexActv.class);
            intent.putExtra("type", 2);
            getContext().startActivity(intent);
            popupMenu.dismiss();
        }
    };
    
    private View.OnClickListener strokeClick = new View.OnClickListener() {
        public void onClick(View v) {
            YuwenServerLog.logForAction(ActionLog.dict_homepage_bihua_click, null);
            Intent intent = new Intent(getContext(), IndexActv.class);
            intent.putExtra("type", 1);
            getContext().startActivity(intent);
            popupMenu.dismiss();
        }
    };
    
    private View.OnClickListener dailyRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            YuwenServerLog.logForAction(ActionLog.daily_idom_all_replace, null);
            // Same branch as in init(): use the next cached operation entry while the index is not
            // -1, else ask DBClient for an idiom.
            if (LocalStorage.operationdailyIdiomId.getInt() != -1) {
                DBClient.cacheLocalGet("dailyIdiom", operationLocalDailyGetCallback, "param");
            } else {
                DBClient.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
            }
        }
    };
    
    private View.OnClickListener dailyPlayerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> logmap = new HashMap<String, String>();
            // Logs the current idiom text as "q" even when playback is then refused for lack of
            // network.
            logmap.put("q", dailyIdiom.getText().toString());
            YuwenServerLog.logForAction(ActionLog.daily_idom_phone_click, logmap);
            if(!SystemUtils.isNetAvaiable()){
                ToastUtils.showToast(R.string.network_error);
                return;
            }
            // A click while the level is 1 does nothing, so a second tap cannot start overlapping
            // playback.
            if (dailyPlayer.getBackground().getLevel() == 0) {
                dailyPlayer.getBackground().setLevel(1);
                // Splits the phone text on single spaces and plays each piece. For example, "yī jǔ
                // liǎng dé" yields four syllables.
                PlayerClient.getInstance().playPhones(dailyPhone.getText().toString().split(" "), new PlayListener() {
                    @Override
                    public void onPlayFinish() {
                        super.onPlayFinish();
                        dailyPlayer.getBackground().setLevel(0);
                    }
                });
            }
        }
    };
    
    private View.OnClickListener dailyClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("q", dailyIdiom.getText().toString());
            YuwenServerLog.logForAction(ActionLog.daily_idom_detail_click, logmap);
            String words = dailyIdiom.getText().toString();
            // Logs the click whatever the text, but opens DetailActivity only when the idiom text
            // is non-empty.
            if (words != null && words.length() != 0) {
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra("word", words);
                intent.putExtra("ancientModel", false);
                getContext().startActivity(intent);
            }
            
        }
    };
    
    /**
     * Compares the timestamp of the locally cached "dailyIdiom" data with the online copy.
     * compare() starts two chained reads, local first and then online, so the second callback sees
     * the local version.
     */
    class OperationDailyIdiomHandle {
        /**
         * Stays null until operationLocalDailyGet runs. It becomes -1 when the local cache has no
         * "param" object, or the "ts" value (0 if absent) when it does.
         */
        private Long operationLocalDailyVersion = null;
        
        void compare() {
            // 获得本地版本号
            DBClient.cacheLocalGet("dailyIdiom", operationLocalDailyGet, "param");
        }
        
        private YuwenCallBack operationLocalDailyGet = new YuwenCallBack() {
            @Override
            public void run() {
                JSONObject json = (JSONObject)getobjs()[1];
                // Defaulting to -1 means any online timestamp, even 0, counts as newer when no
                // local data exists.
                operationLocalDailyVersion = (long)-1;
                if(json != null){
                    JSONObject obj = json.optJSONObject("param");
                    if(obj != null) {
                        operationLocalDailyVersion = obj.optLong("ts", 0L);
                    }
                }
                // 获取线上运营位版本号
                DBClient.cacheGet("dailyIdiom", operationOnlineDailyGet, "param");
            }
        };
        
        private YuwenCallBack operationOnlineDailyGet = new YuwenCallBack() {
            @Override
            public void run() {
                JSONObject json = (JSONObject)getobjs()[1];
                Long operationOnlineDailyVersion = null;
                if(json != null){
                    JSONObject obj = json.optJSONObject("param");
                    if(obj != null) {
                        operationOnlineDailyVersion = obj.optLong("ts", 0L);
                    }
                    //线上版本较新时，重置运营数据的读取位置
                    if(operationOnlineDailyVersion == null){
                        operationOnlineDailyVersion = operationLocalDailyVersion;
                    }
                    // For example, local 100 and online 150 set the index to 0, so the next load
                    // shows the first cached entry again.
                    if (operationOnlineDailyVersion > operationLocalDailyVersion) {
                        LocalStorage.operationdailyIdiomId.setInt(0);
                        Log.d("k12", "OperationdailyIdiom refresh");
                    }
                }
                
            }
        };
    }
    
    /**
     * One shared instance; every successful idiom fill calls its compare() when the network is up.
     */
    private OperationDailyIdiomHandle operationDailyIdiomHandle = new OperationDailyIdiomHandle();
    
    /**
     * The stored index counts cached entries already shown. With index 0 and a list of 3, it
     * becomes 1, element 0 is shown and 1 is stored. At index 3, the else branch falls back to
     * DBClient and stores -1.
     */
    private YuwenCallBack operationLocalDailyGetCallback = new YuwenCallBack() {
        @Override
        public void run() {
            try {
                // A missing "param" or "dailyIdiom", or a non-JSONObject result, throws here. The
                // catch then falls back to DBClient without changing the index.
                JSONArray operationLocalDailyData = ((JSONObject)getobjs()[1]).optJSONObject("param")
                        .optJSONArray("dailyIdiom");
                int operationdailyIdiomId = LocalStorage.operationdailyIdiomId.getInt();
                if (operationdailyIdiomId < operationLocalDailyData.length()) {
                    operationdailyIdiomId++;
                    // Reads the element at the old index, because the counter was already
                    // incremented.
                    JSONObject idiom = operationLocalDailyData.optJSONObject(operationdailyIdiomId - 1);
                    // The index is stored before the null check, so a null entry is skipped and
                    // not retried.
                    LocalStorage.operationdailyIdiomId.setInt(operationdailyIdiomId);
                    if (idiom == null) {
                        DBClient.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
                    } else {
                        // Hands the cached entry to dailyGetCallback, the same handler that
                        // DBClient results reach.
                        dailyGetCallback.handle(idiom);
                    }
                } else {
                    DBClient.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
                    // 运营数据已经读完
                    LocalStorage.operationdailyIdiomId.setInt(-1);
                }
            } catch (Exception e) {
                DBClient.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
            }
        }
    };
    
    private YuwenCallBack dailyReplaceCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // getobjs()[0] is read as a Boolean success flag; the toast reports whether the
            // daily-word data update succeeded or failed.
            boolean rst = (Boolean)getobjs()[0];
            if (rst) {
                Toast.makeText(getContext(), "更新每日一词数据成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "更新每日一词数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    private YuwenCallBack dailyGetCallback = new YuwenCallBack() {
        @Override
        public void run() {
            try {
                // Expects the idiom JSONObject in getobjs()[0]. A missing "idiom" key throws, so
                // neither the phone nor the paraphrase is updated for that entry.
                JSONObject idiom = (JSONObject)getobjs()[0];
                dailyIdiom.setText(idiom.getString("idiom"));
                
                if (idiom.has("phones")) {
                    JSONArray phones = idiom.getJSONArray("phones");
                    if (phones.length() > 0) {
                        // Only the first entry of "phones" is shown. Absent "phones" or
                        // "paraphrase" leave the previous text in place.
                        JSONObject phone = phones.getJSONObject(0);
                        if (phone.has("phone")) {
                            dailyPhone.setText(phone.getString("phone"));
                        }
                    }
                }
                
                if (idiom.has("paraphrase")) {
                    dailyParaphrase.setText(idiom.getString("paraphrase"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if filling the card failed, and after every fill on both the cached and
            // the DBClient paths.
            if(SystemUtils.isNetAvaiable()) {
                //运营位版本点检查，有更新就重制缓存中加载的位置
                operationDailyIdiomHandle.compare();
            }
        }
    };
    
    private YuwenCallBack surveyCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // objs[0] is the request state and objs[1] the response string; both must be valid
            // before parsing.
            Object[] objs = getobjs();
            String response = (String)objs[1];
            if (objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null) {
                try {
                    JSONObject re = JsonUtils.jsonObj(response);
                    int version = re.getInt("version");
                    // A newer survey version resets the close count to 0. For example, stored 3
                    // and received 4 store 4 and 0.
                    if (LocalStorage.surveyVer.getInt() < version) {
                        LocalStorage.surveyVer.setInt(version);
                        LocalStorage.surveyClearTime.setInt(0);
                    }
                    
                    String url = re.getString("url");
                    // The banner shows while the count is at most 1. One close (count 1) still
                    // lets it reappear, while a second close or a click (count 2) hides it until a
                    // newer version arrives.
                    if (!TextUtils.isEmpty(url) && LocalStorage.surveyClearTime.getInt() <= 1) {
                        surveyContainer.setVisibility(View.VISIBLE);
                        String description = re.getString("description");
                        surveyTxt.setText(description);
                        // The URL is kept in the view tag for surveyClick to read.
                        surveyContainer.setTag(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    private View.OnClickListener surveyClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getContext(), WebActv.class);
            i.putExtra("title", "");
            i.putExtra("url", (String)surveyContainer.getTag());
            getContext().startActivity(i);
            surveyContainer.setVisibility(View.GONE);
            // 本次点击了，只弹出一次
            LocalStorage.surveyClearTime.setInt(2);
        }
    };
    
    private View.OnClickListener surveyCloseClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            surveyContainer.setVisibility(View.GONE);
            // Each close adds one, so the banner survives a single close and stays hidden after
            // the second.
            LocalStorage.surveyClearTime.setInt(LocalStorage.surveyClearTime.getInt() + 1);
        }
    };
    
    private String oprationPageURL; // 页面URL
    private String oprationTitle;   //运营位－点击后的页面Title
    /**
     * Handles both the close icon and the image, switching on the view id.
     */
    private View.OnClickListener oprateListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.oprate_close_ic:
                    oprateLayout.setVisibility(View.GONE);
                    break;
                case R.id.oprate_img:
                    // Opens the stored page with the stored title. The banner itself stays visible
                    // for the rest of this session.
                    Intent intent = new Intent(getContext(), WebActv.class);
                    intent.putExtra("url", oprationPageURL);
                    intent.putExtra("title", oprationTitle);
                    getContext().startActivity(intent);
                    break;
            }
            // Runs for both ids, so closing or opening the banner keeps it from being shown on
            // later init() calls.
            LocalStorage.isShowDictOprateLayout.setBoolean(false);
        }
    };
}
