/*
 * Builds the personal tab lazily. The first init posts initView, which clears the frame and
 * inflates and binds the layout. It then sets the night switch from stored preferences and shows
 * either a login prompt or the user's name and avatar, based on YuwenApplication.userInfo. Finally
 * it refreshes the offline dictionary badge, fades in, and attaches the click listeners. Toggling
 * the night switch saves the choice, applies it through AppCompatDelegate and recreates the
 * hosting activity. setInitialized(false) lets a caller force the next init to rebuild everything.
 */
package com.youdao.hanyu.com.youdao.hanyu.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.activity.AboutActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.ClassicalCacheDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.FavoriteDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.FeedbackActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.LoginActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SatisfyActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SettingConfigActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.SettingOfflineDictActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.UserInfoActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.db.OfflineDictDB;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.ShareUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.ShapedImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.util.HashMap;

import okhttp3.Call;

public class MainMine extends FrameLayout implements MainActivity.MainTabCnt {
    @ViewId(R.id.mine_login_layout)
    LinearLayout mineLoginLayout;
    @ViewId(R.id.mine_info_layout)
    RelativeLayout mineInfoLayout;
    @ViewId(R.id.user_img)
    ShapedImageView userImageView;
    @ViewId(R.id.user_name_txt)
    TextView userNameTextView;
    @ViewId(R.id.user_login_txt)
    View userLoginView;
    @ViewId(R.id.edit_user_info)
    View userInfoEditView;
    @ViewId(R.id.setting_night_switch)
    SwitchCompat nightSwitch;
    @ViewId(R.id.main_mine_favorite)
    View favorite;
    @ViewId(R.id.main_mine_satisfy)
    View satisfy;
    @ViewId(R.id.main_mine_offlinedict)
    View offlineDict;
    @ViewId(R.id.main_mine_qzoneshare)
    View qzoneShare;
    @ViewId(R.id.main_mine_feedback)
    View feedback;
    @ViewId(R.id.main_mine_about)
    View about;
    @ViewId(R.id.main_mine_basic_setting) View basicSetting;
    @ViewId(R.id.mine_login_or_info_layout) View UserLayout;
    @ViewId(R.id.main_mine_cache) View cache;
    @ViewId(R.id.offlinedict_tips)
    TextView offlineTipView;
    private boolean isInitialized;
    private Context mContext;
    private Waiting waiting;
    private Runnable initView = new Runnable() {
        @Override
        public void run() {
            waiting.remove();
            // Clears any earlier content so a forced rebuild does not stack a second copy of the
            // layout.
            removeAllViews();
            View root = LayoutInflater.from(mContext).inflate(R.layout.main_mine, MainMine.this);
            Injector.inject(MainMine.this, root);

            // The switch is set before its listener is attached. Otherwise the initial check would
            // fire switchCheck, which recreates the activity.
            if (LocalStorage.isNightMode.getBoolean())
                nightSwitch.setChecked(true);
            nightSwitch.setOnCheckedChangeListener(switchCheck);

            // A null userInfo means logged out; only one of the two sections is visible.
            if (YuwenApplication.userInfo == null) {
                mineLoginLayout.setVisibility(View.VISIBLE);
                mineInfoLayout.setVisibility(View.GONE);
            } else {
                mineLoginLayout.setVisibility(View.GONE);
                mineInfoLayout.setVisibility(View.VISIBLE);
                userNameTextView.setText(YuwenApplication.userInfo.getUserNickname());
                // The avatar loads asynchronously; onError is empty, so on failure the image view
                // keeps whatever the layout gave it.
                OkHttpUtils.get()
                        .url(YuwenApplication.userInfo.getUserAvatar())
                        .build()
                        .execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(Bitmap response, int id) {
                                userImageView.setImageBitmap(response);
                            }
                        });
            }
            // Runs after injection and after init set isInitialized, so the badge check sees
            // offlineTipView and actually runs.
            onResume();

            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            // Listeners are attached last, once every injected view exists.
            setListener();
        }
    };
    private View.OnClickListener cacheClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ClassicalCacheDetailActivity.class);
            getContext().startActivity(intent);
        }
    };
    /**
     * Applies the new night mode to the app, saves it for the next launch and logs on or off.
     */
    private CompoundButton.OnCheckedChangeListener switchCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            LocalStorage.isNightMode.setBoolean(isChecked);

            HashMap<String, String> logmap = new HashMap<String, String>();
            logmap.put("type", isChecked ? "on" : "off");
            YuwenServerLog.logForAction(ActionLog.night_mode_click, logmap);
            // Records tab index 3 in MainActivity.initTabIndex before the activity is rebuilt, so
            // the new instance can read it.
            MainActivity.initTabIndex = 3;
            // Assumes the view's context is an Activity; any other context throws
            // ClassCastException here.
            Activity activity = (Activity) getContext();
            activity.recreate();
        }
    };
    private View.OnClickListener aboutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, AboutActv.class);
            mContext.startActivity(intent);
        }
    };
    private View.OnClickListener configClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SettingConfigActivity.class);
            mContext.startActivity(intent);
        }
    };
    /**
     * Login state is checked at click time, so it reflects changes made after the layout was
     * built.
     */
    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (YuwenApplication.userInfo == null) {
                YuwenServerLog.logForAction(ActionLog.user_login_click, null);
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getContext().startActivity(intent);
            } else {
                YuwenServerLog.logForAction(ActionLog.user_userinfo_click, null);
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                getContext().startActivity(intent);
            }
        }
    };
    private View.OnClickListener feedbackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), FeedbackActivity.class);
            getContext().startActivity(intent);
        }
    };
    private View.OnClickListener satisfyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), SatisfyActivity.class);
            getContext().startActivity(intent);
        }
    };
    private View.OnClickListener appShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a third-party share with this tab's fixed title, description, image and target
            // link.
            ShareUtils.callForShareThirdParty(getContext(), "app_share", "", "http://static.example/img/qzone_share.png", "http://app.example", "语文小帮手", "语文从此变简单！包含汉语词典、古文翻译、易考词表多个功能，收录词条超过500w。");
        }
    };
    private View.OnClickListener offlineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), SettingOfflineDictActivity.class);
            getContext().startActivity(intent);
        }
    };
    private View.OnClickListener favoriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), FavoriteDetailActivity.class);
            getContext().startActivity(intent);
        }
    };

    public MainMine(Context context) {
        super(context);
        mContext = context;
        this.waiting = new Waiting(context, this);
    }

    public MainMine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.waiting = new Waiting(context, this);
    }

    public MainMine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.waiting = new Waiting(context, this);
    }

    /**
     * Passing false makes the next init post initView again and rebuild the tab from scratch.
     */
    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    @Override
    public void init() {
        // Logs the page view on every init call, even when the tab is already built.
        YuwenServerLog.logForPage(PageLog.MinePage, null);
        if (!isInitialized) {
            isInitialized = true;
            YuwenApplication.handler.post(initView);
        }
    }

    /**
     * Before the first build there are no views to update, so the badge check is skipped.
     */
    @Override
    public void onResume() {
        if (isInitialized) {
            checkForTips();
        }
    }

    /**
     * Counts dictionaries that are both available and out of date. For example, two such
     * dictionaries show a badge reading "2", and a count of zero hides it. The null check covers
     * calls made before injection.
     */
    private void checkForTips() {
        if (offlineTipView != null) {
            int offlineDictTips = 0;
            for (OfflineDictDB offlineDict : OfflineDictDB.values())
                if (offlineDict.isAvailable && offlineDict.isOutDate)
                    offlineDictTips++;
            if (offlineDictTips == 0)
                offlineTipView.setVisibility(View.GONE);
            else {
                offlineTipView.setText(offlineDictTips + "");
                offlineTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires each row to the screen it opens; the user area opens login or user info depending on
     * the login state at click time.
     */
    private void setListener() {
        UserLayout.setOnClickListener(loginClick);
        about.setOnClickListener(aboutClick);
        basicSetting.setOnClickListener(configClick);
        feedback.setOnClickListener(feedbackClick);
        qzoneShare.setOnClickListener(appShareClick);
        satisfy.setOnClickListener(satisfyClick);
        offlineDict.setOnClickListener(offlineClick);
        favorite.setOnClickListener(favoriteClick);
        cache.setOnClickListener(cacheClick);
    }
}
