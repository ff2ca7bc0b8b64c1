/*
 * A tab panel that first shows a loading indicator and then replaces it with a menu of entries for
 * favorites, cache, offline dictionaries, settings, survey, feedback, update check, about and
 * sharing. The first init() posts initView 200 ms later, and that runs only once; after that each
 * onResume refreshes the outdated-dictionary badge and requests share parameters from both a local
 * cache and a cached fetch. Either callback can fill sharePref. If the share entry is tapped
 * before sharePref is filled, isShareBtnClicke is set, and the first callback that parses valid
 * data opens the share picker.
 */
package com.youdao.hanyu.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.App;
import com.youdao.hanyu.Global;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.AboutActv;
import com.youdao.hanyu.activity.IdeaFeedBack;
import com.youdao.hanyu.activity.MainActv;
import com.youdao.hanyu.activity.SatisfyInvestigation;
import com.youdao.hanyu.activity.SettingCacheActv;
import com.youdao.hanyu.activity.SettingConfigActivity;
import com.youdao.hanyu.activity.SettingsFavoriteActv;
import com.youdao.hanyu.activity.SettingsOfflineDictActv;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.data.OfflineDict;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.updator.SoftwareUpdater;
import com.youdao.hanyu.util.CallBack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.sharesdk.platform.other.SystemShareClient;
import com.youdao.sharesdk.platform.qq.QQClient;
import com.youdao.sharesdk.platform.qq.QZoneClient;
import com.youdao.sharesdk.platform.weibo.WeiBoClient;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.sharesdk.view.ShareAlert;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import okhttp3.Call;

import org.json.JSONObject;

public class MainMine extends FrameLayout implements MainActv.MainTabCnt {


    private Context mContext;
    private Waiting waiting;

    public MainMine(Context context) {
        super(context);
        this.mContext = context;
        // The Waiting indicator is added to this layout as soon as it is constructed, so the tab
        // shows a loading state until initView removes it.
        waiting = new Waiting(context, this);
    }

    public MainMine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        waiting = new Waiting(context, this);
    }

    public MainMine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        waiting = new Waiting(context, this);
    }

    /**
     * Stays null until a qzone_share callback parses a "param" object. share() reads its fields,
     * so sharing is deferred until it is set.
     */
    private SharePref sharePref;
    /**
     * Records a share tap made while sharePref was still null. It is cleared right after the
     * deferred share runs.
     */
    private boolean isShareBtnClicke;

    /**
     * Filled by Gson from the "param" JSON object, so these field names must match that object's
     * keys.
     */
    class SharePref {
        String clickUrl;
        String imgUrl;
        String summary;
        String title;
    }

    /**
     * These annotated fields are assigned by FinalActivity.initInjectedView in initView from the
     * matching view ids. They stay null until that call.
     */
    @ViewInject(id = R.id.main_mine_favorite)
    private View favorite;
    @ViewInject(id = R.id.main_mine_cache)
    private View cache;
    @ViewInject(id = R.id.main_mine_offlinedict)
    private View offlineDict;
    @ViewInject(id = R.id.main_mine_basic_setting)
    private View basicSetting;
    @ViewInject(id = R.id.main_mine_satisfy)
    private View satisfy;
    @ViewInject(id = R.id.main_mine_feedback)
    private View feedback;
    @ViewInject(id = R.id.main_mine_qzoneshare)
    private View qzoneShare;
    @ViewInject(id = R.id.main_mine_checkupdate)
    private View checkupdate;
    @ViewInject(id = R.id.main_mine_about)
    private View about;
    @ViewInject(id = R.id.main_mine_about_ver)
    private TextView aboutVer;
    @ViewInject(id = R.id.offlinedict_tips)
    private TextView offlineTipView;


    private void share() {
        callForShareThirdParty();
    }

    private void callForShareThirdParty() {
        // The picker reports a platform index: cases 0 to 5 map to share targets, and any other
        // value does nothing.
        ShareAlert.getInstance().showAlert(mContext, new OnSharePlatformListener() {
            @Override
            public void onSharePlatformClick(int platfom) {
                // The URL is captured when the platform is picked, while title and summary are
                // read from sharePref only when a downloaded image arrives.
                String shareUrl = sharePref.clickUrl;

                switch (platfom) {
                    case 0: // 微信好友
                        // The image download is asynchronous and the share happens only in
                        // onResponse. On a network error the user gets a toast and nothing is
                        // shared, but the statistics line after the request is logged either way.
                        OkHttpUtils.get().url(sharePref.imgUrl).build().execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e("k12dict", "get page share img Error");
                                Toast.makeText(getContext(), "未联网，无法分享", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Bitmap response) {
                                // createScaledBitmap can return the source itself when it is
                                // already 150×150. The source is therefore recycled only when a
                                // separate bitmap was made.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(response, 150, 150, true);//缩略图
                                if (thumbBmp != response) response.recycle();
                                // This call differs from case 1 only in the boolean passed here:
                                // false here, true there.
                                WeiXinClient.getInstance(mContext,
                                        "YOUR_WECHAT_APP_ID").shareWebPage(
                                        sharePref.title, sharePref.summary,
                                        false, shareUrl, thumbBmp);
                            }
                        });
                        Stats.log("action", "app_share", "type", "weixin");
                        break;
                    case 1: // 微信朋友圈
                        OkHttpUtils.get().url(sharePref.imgUrl).build().execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e("k12dict", "get page share img Error");
                                Toast.makeText(getContext(), "未联网，无法分享", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Bitmap response) {
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(response, 150, 150, true);//缩略图
                                if (thumbBmp != response) response.recycle();
                                // Same request as case 0, but with true as the flag, matching the
                                // case label's share target.
                                WeiXinClient.getInstance(mContext,
                                        "YOUR_WECHAT_APP_ID").shareWebPage(
                                        sharePref.title, sharePref.summary,
                                        true, shareUrl, thumbBmp);
                            }
                        });
                        Stats.log("action", "app_share", "type", "pengyouquan");
                        break;
                    case 2:// 新浪微博
                        OkHttpUtils.get().url(sharePref.imgUrl).build().execute(new BitmapCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e("k12dict", "get page share img Error");
                                Toast.makeText(getContext(), "未联网，无法分享", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(Bitmap response) {
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(response, 150, 150, true);//缩略图
                                if (thumbBmp != response) response.recycle();
                                // mContext must be an Activity for this cast to succeed. The same
                                // thumbnail is passed both as the image and as the last bitmap
                                // argument.
                                WeiBoClient.getInstance((Activity) mContext, "YOUR_WEIBO_APP_KEY",
                                        "http://www.app.example",
                                        "email,direct_messages_read,direct_messages_write,"
                                                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                                + "follow_app_official_microblog," + "invitation_write")
                                        .shareWebPage("示例应用", thumbBmp,
                                                sharePref.title, sharePref.summary, thumbBmp, shareUrl);
                            }
                        });
                        Stats.log("action", "app_share", "type", "weibo");
                        break;
                    case 3:// qq好友
                        // No download is done here: the URL is handed on as it is, and an empty
                        // imgUrl falls back to Prop.shareLogoUrl. Because length() is called on
                        // imgUrl, it must be non-null.
                        QQClient.getInstance(((Activity) mContext), "YOUR_QQ_APP_ID")
                                .shareToQQByDefault(sharePref.title, sharePref.summary,
                                        shareUrl, sharePref.imgUrl.length() == 0 ? Prop.shareLogoUrl.getStr() : sharePref.imgUrl,
                                        "示例应用");
                        Stats.log("action", "app_share", "type", "qq");
                        break;
                    case 4: // qq空间
                        // The list holds exactly one URL, using the same empty-string fallback as
                        // case 3.
                        ArrayList<String> imageUrls = new ArrayList<>();
                        imageUrls.add(sharePref.imgUrl.length() == 0 ? Prop.shareLogoUrl.getStr() : sharePref.imgUrl);

                        QZoneClient.getInstance((Activity) mContext, "YOUR_QQ_APP_ID")
                                .shareToQZone(sharePref.title, sharePref.summary, shareUrl, imageUrls, null);
                        Stats.log("action", "app_share", "type", "qqzone");
                        break;
                    case 5: // 其他
                        // Only the title and summary reach the system share sheet; the click URL
                        // and image are not passed.
                        SystemShareClient.getInstance().sharePublic(mContext, sharePref.title, sharePref.summary, null);
                        Stats.log("action", "app_share", "type", "other");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Counts offline dictionaries that are both available and out of date, and shows that count as
     * a badge. For example, two such dictionaries make the badge read "2", and a count of zero
     * hides it.
     */
    private void checkForTips(){
        int num=0;
        for (OfflineDict offlineDict : OfflineDict.values()) {
            if(offlineDict.isAvailable && offlineDict.isOutDate){ num++; }
        }
        if (num==0) {
            offlineTipView.setVisibility(View.GONE);
        } else {
            offlineTipView.setText(num+"");
            offlineTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the loading view, then inflates main_mine into this layout, then injects the
     * annotated fields. Injection has to follow inflation because the views it looks up only exist
     * afterwards.
     */
    private Runnable initView = new Runnable() {
        @Override
        public void run() {
            waiting.remove();
            View container = LayoutInflater.from(getContext()).inflate(R.layout.main_mine, MainMine.this);
            FinalActivity.initInjectedView(MainMine.this, container);
            favorite.setOnClickListener(favoriteClick);
            cache.setOnClickListener(cacheClick);
            offlineDict.setOnClickListener(offlineDictClick);
            basicSetting.setOnClickListener(basicSettingClick);
            satisfy.setOnClickListener(satisfyClick);
            feedback.setOnClickListener(feedbackClick);
            qzoneShare.setOnClickListener(qzoneShareClick);
            checkupdate.setOnClickListener(checkupdateClick);
            checkupdate.setVisibility(View.VISIBLE);
            about.setOnClickListener(aboutClick);


            aboutVer.setText("v" + App.getApp().getApplicationVersion());
            aboutVer.setVisibility(View.VISIBLE);


            // Does the first refresh of the badge and share data now that the injected views
            // exist.
            onResume();

            // Fades the freshly built menu in.
            MainMine.this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        }
    };

    private OnClickListener favoriteClick=new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), SettingsFavoriteActv.class);
            getContext().startActivity(intent);
        }
    };
    private OnClickListener cacheClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), SettingCacheActv.class);
            getContext().startActivity(intent);
        }
    };
    private OnClickListener offlineDictClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), SettingsOfflineDictActv.class);
            getContext().startActivity(intent);
        }
    };
    private OnClickListener basicSettingClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), SettingConfigActivity.class);
            getContext().startActivity(intent);
        }
    };
    private OnClickListener satisfyClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), SatisfyInvestigation.class);
            getContext().startActivity(intent);
        }
    };
    private OnClickListener feedbackClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), IdeaFeedBack.class);
            // Tells the feedback screen, through the "from" extra, that it was opened from this
            // tab.
            intent.putExtra("from","main_mine");
            getContext().startActivity(intent);
        }
    };
    private OnClickListener qzoneShareClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // If share data has not arrived yet, the tap is remembered and served by whichever
            // callback fills sharePref. Otherwise the picker opens at once.
            if (sharePref == null) {
                isShareBtnClicke = true;
            }else{
                share();
            }
        }
    };
    private OnClickListener checkupdateClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flags are set on the shared updater singleton before tryToUpdate, so the check
            // started here runs with them.
            SoftwareUpdater.getInstance().setNotifyNoUpdates(true, false);
            SoftwareUpdater.getInstance().tryToUpdate(getContext(), true);
        }
    };
    private OnClickListener aboutClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =new Intent(getContext(), AboutActv.class);
            getContext().startActivity(intent);
        }
    };

    /**
     * Handles the locally cached qzone_share entry, taking element 1 of getobjs() as its JSON. It
     * fills sharePref only while it is still null, so it never replaces data already set by the
     * online callback. A null result or a missing "param" object shows an error toast.
     */
    private CallBack searchLocalCallback = new CallBack() {
        @Override
        public void run() {
            if (sharePref==null) {
                JSONObject json = (JSONObject) getobjs()[1];
                if (json == null) {
                    Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject qzone_share = json.optJSONObject("param");
                    if (qzone_share == null) {
                        Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                    } else {
                        sharePref = Global.gson.fromJson(qzone_share.toString(), SharePref.class);
                        if (isShareBtnClicke) {
                            share();
                            isShareBtnClicke = false;
                        }
                    }
                }
            }
        }

    };
    /**
     * Unlike the local callback, this one overwrites sharePref every time it gets a valid "param",
     * so online data replaces cached data. A pending tap is served only once, because the flag is
     * cleared after sharing.
     */
    private CallBack searchOnlineCallback = new CallBack() {
        @Override
        public void run() {
            JSONObject json = (JSONObject) getobjs()[1];
            if (json == null) {
                Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject qzone_share = json.optJSONObject("param");
                if (qzone_share == null) {
                    Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    sharePref = Global.gson.fromJson(qzone_share.toString(), SharePref.class);
                    if (isShareBtnClicke) {
                        share();
                        isShareBtnClicke = false;
                    }
                }
            }
        }
    };


    /**
     * Set by init() before initView is posted, so repeated init() calls build the views only once.
     */
    private boolean isInitialized;

    @Override
    public void init() {
        // A page view is logged on every init(), not just the first.
        Stats.log("page", "minepage");
        if(!isInitialized){
            isInitialized = true;
            // Building the views is delayed by 200 ms on the app handler, so the waiting indicator
            // shows first.
            App.handler.postDelayed(initView, 200);
        }
    }

    @Override
    public void onResume() {
        // Does nothing before the first init(). After that, each resume counts outdated
        // dictionaries again and requests share data again from both sources.
        if(isInitialized){
            checkForTips();
            Datar.cacheLocalGet("qzone_share", searchLocalCallback, "param");//活动share分享信息获取
            Datar.cacheGet("qzone_share", searchOnlineCallback, "param");
        }
    }
}
