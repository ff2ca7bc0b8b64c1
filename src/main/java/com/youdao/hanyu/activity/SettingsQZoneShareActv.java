/*
 * Shows a screen for sharing a configured promotion to QQ Zone, with an optional contact field. On
 * create it asks Datar for the cached "qzone_share" entry twice, once from local cache and once
 * online. Both callbacks parse the "param" object into a SharePref. If the share button is tapped
 * before any SharePref exists, the tap is remembered in isShareBtnClicke and the share runs as
 * soon as one is parsed. share() builds the QQ Zone request bundle from SharePref and logs the
 * action together with the contact text.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.App;
import com.youdao.hanyu.Global;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsQZoneShareActv extends ActionBarActv {
    public static final String PAGE_NAME = "QZoneShare";

    /**
     * Gson target for the "param" JSON object; with no annotations, Gson matches these field names
     * against the object's keys.
     */
    class SharePref {
        String title;
        String summary;
        String imgUrl;
        String clickUrl;
    }

    private View btnBack;
    private TextView title;
    private EditText contact;

    private SharePref sharePref;
    /**
     * Set when the share button is tapped while sharePref is still null; cleared after the
     * deferred share has run.
     */
    private boolean isShareBtnClicke;

    private View shareBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageName(PAGE_NAME);
        setContentView(R.layout.settings_qzoneshare);

        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        actionBar.setCustomView(actionBarView);

        btnBack = actionBarView.findViewById(R.id.actionbar_back);
        btnBack.setOnClickListener(backClick);

        title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText("分享到QQ空间，得大奖");

        contact = (EditText) findViewById(R.id.settings_qzoneshare_contact);

        shareBtn = findViewById(R.id.settings_qzoneshare_btn);
        shareBtn.setOnClickListener(shareBtnClick);

        // Both lookups are started at once: the first parsed result enables sharing, and a later
        // online result replaces locally cached values.
        Datar.cacheLocalGet("qzone_share", searchLocalCallback, "param");
        Datar.cacheGet("qzone_share", searchOnlineCallback, "param");
    }

    private CallBack searchLocalCallback = new CallBack() {

        @Override
        public void run() {
            // If a SharePref already exists (parsed by the online callback), this late local
            // result is ignored rather than overwriting it.
            if (sharePref != null) {
                return;
            }

            // Index 1 of the callback's objects is read as the cached JSON; a null object or a
            // missing "param" only shows a short toast and leaves sharePref unset.
            JSONObject jo = (JSONObject) getobjs()[1];
            if (jo == null) {
                Toast.makeText(SettingsQZoneShareActv.this, "数据异常", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject sharePrefJo = jo.optJSONObject("param");
                if (sharePrefJo == null) {
                    Toast.makeText(SettingsQZoneShareActv.this, "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    sharePref = Global.gson.fromJson(sharePrefJo.toString(), SharePref.class);
                    if (isShareBtnClicke) {
                        share();
                        // Cleared after sharing so that a second data arrival, such as the online
                        // result after the local one, does not share again.
                        isShareBtnClicke = false;
                    }
                }
            }
        }
    };

    private CallBack searchOnlineCallback = new CallBack() {

        @Override
        public void run() {
            JSONObject jo = (JSONObject) getobjs()[1];
            if (jo == null) {
                Toast.makeText(SettingsQZoneShareActv.this, "数据异常", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject sharePrefJo = jo.optJSONObject("param");
                if (sharePrefJo == null) {
                    Toast.makeText(SettingsQZoneShareActv.this, "数据异常", Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike the local callback, this one always overwrites sharePref, so fresh
                    // online data replaces any locally cached values.
                    sharePref = Global.gson.fromJson(sharePrefJo.toString(), SharePref.class);
                    if (isShareBtnClicke) {
                        share();
                        isShareBtnClicke = false;
                    }
                }
            }
        }
    };

    private View.OnClickListener shareBtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no data yet, the tap is only recorded, and whichever callback parses data first
            // performs the share.
            if (sharePref == null) {
                isShareBtnClicke = true;
            } else {
                share();
            }
        }

    };

    /**
     * Requires a non-null sharePref, which every caller checks or has just set. Sends req_type 1
     * and a one-element image list built from imgUrl to the Tencent SDK, with a null listener, so
     * the share result is not observed. The contact text goes only to Stats, not to QQ Zone.
     */
    private void share() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", sharePref.title);
        params.putString("summary", sharePref.summary);
        params.putString("targetUrl", sharePref.clickUrl);
        ArrayList<String> imgArr = new ArrayList<String>();
        imgArr.add(sharePref.imgUrl);
        params.putStringArrayList("imageUrl", imgArr);

        App.getTencent().shareToQzone(this, params, null);

        Stats.log("page", PAGE_NAME
                , "action", "share"
                , "contact", contact.getText().toString());
    }
}
