/*
 * Edits the signed-in user's nickname, and saves only when the user leaves the screen by the
 * toolbar back or the back key. checkAndFinish closes at once when the text is empty or unchanged.
 * Otherwise it uploads the name behind a progress overlay. On a success reply it replaces
 * YuwenApplication's UserInfo, saves it as JSON in LocalStorage, and has the main activity refresh
 * its last tab. Any other reply leaves the screen open.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.model.UserInfo;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.ClearableEditText;

import org.json.JSONObject;

/**
 * 用户昵称修改机器
 */
public class NickNameEditActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(R.id.toolbar_back)
    View toolbarBack;

    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewId(R.id.nickname_edit)
    ClearableEditText clearableEditText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname_edit;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("昵称");
        clearableEditText.setText(YuwenApplication.app.userInfo.getUserNickname());
        // Places the cursor after the current nickname.
        clearableEditText.setSelection(clearableEditText.getText().toString().length());
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
    }

    private void checkAndFinish() {
        final String nickname = clearableEditText.getText().toString();
        // An empty name is not uploaded; the screen shows a toast and closes, and the old nickname
        // is kept.
        if (nickname.length() == 0) {
            ToastUtils.showToast("用户名不能为空");
            finish();
        } else if (nickname.equals(YuwenApplication.app.userInfo.getUserNickname())) {
            finish();
        } else {
            final KProgressHUD kProgressHUD = KProgressHUD.create(mContext)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("接到指令")
                    .setDetailsLabel("正在上传昵称");
            kProgressHUD.show();
            YuwenClient.updateUserNickname(nickname, new YuwenCallBack() {
                @Override
                public void run() {
                    // objs[0] carries the request state and objs[1] the response text; anything
                    // but SUCCESS with a body skips the update.
                    Object[] objs = getobjs();
                    String response = (String) objs[1];
                    if(objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null){
                        JSONObject jsonObject = JsonUtils.jsonObj(response);
                        int errCode = jsonObject.optInt("err");
                        String msg = jsonObject.optString("msg");
                        // Success needs both err 0 and msg "ok". The new user fields are then read
                        // from the val object.
                        if (errCode == 0 && msg.equals("ok")) {
                            jsonObject = jsonObject.optJSONObject("val");
                            if (jsonObject != null) {
                                String avator = jsonObject.optString("avatar");
                                String userid = jsonObject.optString("id");
                                String nickname = jsonObject.optString("nickname");
                                if (avator != null && userid != null && nickname != null) {
                                    YuwenApplication.app.userInfo = new UserInfo(userid, nickname, avator);
                                    Gson gson = new Gson();
                                    LocalStorage.UserInfo.setStr(gson.toJson(YuwenApplication.app.userInfo));
                                    ToastUtils.showToast("昵称修改成功");
                                    // Passing false tells the main activity's last tab that it is
                                    // not initialised before its init runs again.
                                    YuwenApplication.app.mainActivity.setMainMineLayoutInit(false);
                                    NickNameEditActivity.this.finish();
                                }
                            }
                        }
                    }
                    // Runs on every path, so the overlay never stays up after a reply.
                    kProgressHUD.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                checkAndFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        checkAndFinish();
    }
}
