/*
 * Shows the signed-in user from YuwenApplication.userInfo. initControls downloads the avatar from
 * its URL, onResume refreshes the nickname, and clicks open the image picker, open the nickname
 * editor, or log out. A picked image is shrunk, saved as a PNG in the cache and uploaded. When the
 * server accepts it, the returned user replaces userInfo, is stored in LocalStorage as JSON, and
 * the main screen's mine tab is reset. Log out clears both the in-memory and stored user and
 * resets the same tab.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.ImageUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * The signed-in user: avatar (changed by upload), nickname (edited in NickNameEditActivity), log out.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code of the image picker, checked in onActivityResult.
     */
    private static final int REQUEST_AVATAR = 1;

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;
    @ViewId(R.id.userinfo_avatar_layout)
    View avatarLayout;
    @ViewId(R.id.userinfo_avatar)
    ImageView avatarView;
    @ViewId(R.id.userinfo_nickname_layout)
    View nicknameLayout;
    @ViewId(R.id.userinfo_nickname)
    TextView nicknameView;
    @ViewId(R.id.userinfo_logout)
    View logoutBtn;

    private KProgressHUD kProgressHUD;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        YuwenServerLog.logForPage(PageLog.UserInfoPage, null);
        toolbarTitle.setText("个人信息");
        // Built once and reused for each upload; shown only after the image has been saved.
        kProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("接到指令")
                .setDetailsLabel("正在上传头像");
        // The avatar URL comes from userInfo, which must be set before this screen opens.
        OkHttpUtils.get()
                .url(YuwenApplication.userInfo.getUserAvatar())
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        avatarView.setImageBitmap(response);
                    }
                });
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the nickname may have changed in NickNameEditActivity
        if (YuwenApplication.userInfo != null) {
            nicknameView.setText(YuwenApplication.userInfo.getUserNickname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.userinfo_avatar_layout:
                YuwenServerLog.logForAction(ActionLog.user_avatar_change_click, null);
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR);
                break;
            case R.id.userinfo_nickname_layout:
                YuwenServerLog.logForAction(ActionLog.user_username_change_click, null);
                // The nickname shown here is refreshed from userInfo in onResume after the editor
                // closes.
                startActivity(new Intent(mContext, NickNameEditActivity.class));
                break;
            case R.id.userinfo_logout:
                YuwenServerLog.logForAction(ActionLog.user_logout_click, null);
                YuwenApplication.userInfo = null;
                // The stored copy is emptied as well as the in-memory field.
                LocalStorage.UserInfo.setStr("");
                // re-inits the mine tab, which reads userInfo at once
                YuwenApplication.app.mainActivity.setMainMineLayoutInit(false);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and a result without a uri.
        if (requestCode != REQUEST_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // Final because the upload callback shows this bitmap once the server accepts it, instead
        // of downloading the new avatar.
        final Bitmap avatar;
        final File avatarFile = new File(getCacheDir(), "avatar.png");
        try {
            // Decoded with bounds of 200 by 200 before saving.
            avatar = ImageUtils.getBitmapFromUri(mContext, data.getData(), 200, 200);
            FileOutputStream out = new FileOutputStream(avatarFile);
            // PNG is lossless, so the quality value 90 has no effect; each pick overwrites
            // avatar.png in the cache.
            avatar.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (Exception e) {
            ToastUtils.showToast(R.string.error_occurred);
            return;
        }
        kProgressHUD.show();
        YuwenClient.updateUserAvatar(avatarFile.getPath(), new YuwenCallBack() {
            @Override
            public void run() {
                // objs[0] is the request state and objs[1] the response text.
                Object[] objs = getobjs();
                String response = (String) objs[1];
                JSONObject val = null;
                if (objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null) {
                    JSONObject jsonObject = JsonUtils.jsonObj(response);
                    // Accepted only with err 0, msg "ok" and a val object. Every other outcome,
                    // including a failed request, ends in the failure toast.
                    if (jsonObject != null && jsonObject.optInt("err") == 0 && "ok".equals(jsonObject.optString("msg"))) {
                        val = jsonObject.optJSONObject("val");
                    }
                }
                // Dismissed before branching, so neither outcome leaves the progress display up.
                kProgressHUD.dismiss();
                if (val == null) {
                    ToastUtils.showToast("头像上传失败");
                    return;
                }
                // The user is rebuilt from val's id, nickname and avatar, replacing the one in
                // memory, then saved as Gson JSON so the stored copy matches.
                YuwenApplication.userInfo = new UserInfo(val.optString("id"), val.optString("nickname"), val.optString("avatar"));
                LocalStorage.UserInfo.setStr(new Gson().toJson(YuwenApplication.userInfo));
                // The same reset as log out, now with the new user.
                YuwenApplication.app.mainActivity.setMainMineLayoutInit(false);
                avatarView.setImageBitmap(avatar);
                ToastUtils.showToast("头像修改成功");
            }
        });
    }
}
