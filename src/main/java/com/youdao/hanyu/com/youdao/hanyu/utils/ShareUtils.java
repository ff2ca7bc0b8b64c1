/*
 * Shows the share sheet and, when the user picks a platform, sends the content through the
 * matching client. The listener's platform index selects the target: 0 to 4 for image shares and 0
 * to 5 for page shares, and any other index sends nothing. Page shares to indexes 0 to 2 first
 * need a 150x150 logo bitmap, which shareWithImg fetches from the page's logo URL or reads from a
 * downloaded default file, then hands to a YuwenCallBack. Indexes 3 and 4 pass a logo URL straight
 * through. Every page-share pick is also logged to the server.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.sharesdk.platform.other.SystemShareClient;
import com.youdao.sharesdk.platform.qq.QQClient;
import com.youdao.sharesdk.platform.qq.QZoneClient;
import com.youdao.sharesdk.platform.weibo.WeiBoClient;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.sharesdk.view.ShareAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareUtils {
    /**
     * Indexes 0 to 2 use the bitmap and indexes 3 and 4 use the file. Indexes 2 to 4 cast mContext
     * to Activity, so for those it must be an Activity.
     */
    public static void callForImageShareThirdParty(final Context mContext, final Bitmap shareBitmap, final File file){
        ShareAlert.getInstance().showAlert (mContext, new OnSharePlatformListener() {
            
            @Override
            public void onSharePlatformClick(int platfom) {
                switch (platfom) {
                case 0:
                    // The boolean passed to shareImageByBitmap is the only difference between
                    // indexes 0 and 1.
                    WeiXinClient.getInstance (mContext, "YOUR_WEIXIN_APP_ID").shareImageByBitmap(false, shareBitmap);
                    break;
                case 1:
                    WeiXinClient.getInstance (mContext, "YOUR_WEIXIN_APP_ID").shareImageByBitmap(true, shareBitmap);
                    break;
                case 2:
                    WeiBoClient.getInstance((Activity)mContext, "YOUR_WEIBO_APP_KEY", "http://www.share-redirect.example",
                            "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write").shareImageByBitmap("示例应用", shareBitmap);
                    break;
                case 3:
                    QQClient.getInstance((Activity)mContext, "YOUR_QQ_APP_ID")
                    .shareToQQByImage(file.getPath(), "示例应用");
                    break;
                case 4:
                    // The QZone call takes a Bundle of named parameters, including the file's
                    // absolute path as imageLocalUrl; req_type and cflag are passed as given.
                    Bundle params = new Bundle();
                    params.putString("imageLocalUrl", file.getAbsolutePath());
                    params.putString("appName", "示例应用");
                    params.putString("title", "示例应用");
                    params.putInt("req_type", 5);
                    params.putInt("cflag", 1);
                    QZoneClient.getInstance((Activity)mContext, "YOUR_QQ_APP_ID").shareToQZone(params);
                    break;
                }
            }
        });
    }
    
    /**
     * tag is compared with equals, so it must be non-null. mShareLogoUrl may be null or empty, in
     * which case a default logo is used.
     */
    public static void callForShareThirdParty(final Context mContext, final String tag, final String q, final String mShareLogoUrl, final String mShareUrl,
            final String mShareTitle, final String mShareDesc){
        ShareAlert.getInstance().showAlert (mContext, new OnSharePlatformListener() {
                
            @Override
            public void onSharePlatformClick(int platfom) {
                // logmap and type are filled in the switch and sent right after it. The pick is
                // therefore logged at once, before any asynchronous logo fetch finishes and
                // whether or not the fetch succeeds.
                HashMap<String, String> logmap = new HashMap<String, String>();
                String type = null;
                switch (platfom) {
                case 0:
                    type = "weixin";
                    shareWithImg(mContext, mShareLogoUrl, new YuwenCallBack() {
                        
                        @Override
                        public void run() {
                            // getobjs carries the fetch result: element 0 is the state and, on
                            // success, element 1 is the Bitmap.
                            final Object[] objs = getobjs();
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS){
                                Bitmap response = (Bitmap) objs[1];
                                // The fetched bitmap is scaled to 150x150 and the original
                                // recycled, unless it already was 150x150 and came back as is.
                                Bitmap logoBitmap = Bitmap.createScaledBitmap(response, 150, 150, true);
                                if (logoBitmap != response) response.recycle();
                                // The false here, against true in case 1, is the only difference
                                // between the two shareWebPage calls.
                                WeiXinClient.getInstance (mContext, "YOUR_WEIXIN_APP_ID")
                                .shareWebPage(mShareTitle, mShareDesc, false, mShareUrl, logoBitmap);
                            }else{
                                ToastUtils.showToast("分享图片拉取失败");
                            }
                        }
                    });
                    break;
                case 1:
                    type = "pengyouquan";
                    shareWithImg(mContext, mShareLogoUrl, new YuwenCallBack() {
                        @Override
                        public void run() {
                            final Object[] objs = getobjs();
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS){
                                Bitmap response = (Bitmap) objs[1];
                                Bitmap logoBitmap = Bitmap.createScaledBitmap(response, 150, 150, true);
                                if (logoBitmap != response) response.recycle();
                                WeiXinClient.getInstance (mContext, "YOUR_WEIXIN_APP_ID")
                                    .shareWebPage(mShareTitle, mShareDesc, true, mShareUrl, logoBitmap);
                            }else{
                                ToastUtils.showToast("分享图片拉取失败");
                            }
                        }
                    });
                    break;
                case 2:
                    type = "weibo";
                    shareWithImg(mContext, mShareLogoUrl, new YuwenCallBack() {
                        @Override
                        public void run() {
                            final Object[] objs = getobjs();
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS){
                                Bitmap response = (Bitmap) objs[1];
                                Bitmap logoBitmap = Bitmap.createScaledBitmap(response, 150, 150, true);
                                if (logoBitmap != response) response.recycle();
                                WeiBoClient.getInstance((Activity)mContext, "YOUR_WEIBO_APP_KEY", "http://www.share-redirect.example",
                                        "email,direct_messages_read,direct_messages_write,"
                                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write")
                                        .shareWebPage("示例应用", logoBitmap, mShareTitle, mShareDesc,  logoBitmap , mShareUrl);
                            }else{
                                ToastUtils.showToast("分享图片拉取失败");
                            }
                        }
                    });
                    break;
                case 3:
                    type = "qq";
                    // A null or empty page logo URL falls back to the URL stored in
                    // LocalStorage.shareLogoUrl; index 4 uses the same rule.
                    QQClient.getInstance((Activity)mContext, "YOUR_QQ_APP_ID").shareToQQByDefault(mShareTitle, mShareDesc, mShareUrl,
                            mShareLogoUrl!=null&&mShareLogoUrl.length()!=0?mShareLogoUrl:LocalStorage.shareLogoUrl.getStr() , "示例应用");
                    break;
                case 4:
                    type = "qqzone";
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(mShareLogoUrl!=null&&mShareLogoUrl.length()!=0?mShareLogoUrl:LocalStorage.shareLogoUrl.getStr());
                    QZoneClient.getInstance((Activity)mContext, "YOUR_QQ_APP_ID").shareToQZone(mShareTitle, mShareDesc, mShareUrl, imageUrls , null);
                    break;
                case 5:
                    type = "other";
                    // The system share gets only the title and description, not the page URL.
                    SystemShareClient.getInstance().sharePublic(mContext, mShareTitle, mShareDesc , null);
                    break;
                }
                // For an index outside 0 to 5, type stays null and is logged that way.
                logmap.put("type", type);
                // The three recognised tags also record the title under q; any other tag is logged
                // as app_share without it.
                if(tag.equals("classical_share")){
                    logmap.put("q", mShareTitle);
                    YuwenServerLog.logForAction(ActionLog.classical_share, logmap);
                }else if(tag.equals("recite_share")){
                    logmap.put("q", mShareTitle);
                    YuwenServerLog.logForAction(ActionLog.recite_share, logmap);
                }else if(tag.equals("web_share")){
                    logmap.put("q", mShareTitle);
                    YuwenServerLog.logForAction(ActionLog.recite_share, logmap);
                }else{
                    YuwenServerLog.logForAction(ActionLog.app_share, logmap);
                }
            }
        });
    }
    
    /**
     * Delivers a logo bitmap to callBack. With a non-empty URL, the download is left to
     * YuwenClient.thirdpartyShareImgGet; otherwise the default file shareLogo in the download
     * folder is used.
     */
    private static void shareWithImg(final Context mContext, final String mPageShareLogoUrl, final YuwenCallBack callBack){
        if(mPageShareLogoUrl!=null&&mPageShareLogoUrl.length()!=0){
            YuwenClient.thirdpartyShareImgGet(mPageShareLogoUrl, callBack);
        }else{
            Log.d("k12dict", "use default app share img ");
            File shareLogoFile = new File(YuwenApplication.downloadFolder, "shareLogo");
            // If the default file is missing, updateShareLogo is called and the file is checked
            // again; if it is still absent, callBack is not invoked.
            if(!shareLogoFile.exists()){
                YuwenClient.updateShareLogo();
            }
            if(shareLogoFile.exists()){
                // This path decodes and scales on the calling thread and calls handle directly.
                // The callbacks then scale again to 150x150, and their identity check keeps them
                // from recycling a bitmap that comes back unchanged.
                Bitmap src = BitmapFactory.decodeFile(shareLogoFile.getPath());
                Bitmap logoBitmap = Bitmap.createScaledBitmap(src, 150, 150, true);
                if (logoBitmap != src) src.recycle();
                callBack.handle(BaseYuwenClient.STATE.SUCCESS, logoBitmap);
            }
        }
    }
}
