/*
 * Signs a user in with an e-mail account and password, or through QQ or Weixin, and then decides
 * what happens to favorites saved while logged out. The e-mail path checks the input and makes
 * sure a URS id and key are stored, fetching them with initURS on first use. It then encrypts the
 * credentials with that key and runs loginURS followed by loginURSServerCheck. QQ and Weixin pass
 * an openid and access token to loginOauth and parse its JSON reply. Every successful path ends in
 * doWithLocalFavoriteData, whose dialogs call successLogin, move or reload favorites through
 * DBClient, and then close the screen.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.model.UserInfo;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.EnCodingUtil;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.wxapi.WXLoginManager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Network and database results arrive through YuwenCallBack objects, and the getobjs() array has a
 * different layout for each call, so every handler below reads the slots it expects by position.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String[] emailSufixs = new String[]{"@163.com", "@126.com", "@yeah.net", "@188.com", "@vip.163.com", "@vip.126.com", "@vip.188.com"};

    @ViewId(R.id.edit_text_name)
    AutoCompleteTextView mEmailView;

    @ViewId(R.id.edit_text_pass)
    EditText mPasswordView;

    @ViewId(R.id.text_view_register)
    TextView mRegisterView;

    @ViewId(R.id.qq_login)
    View qqLoginView;

    @ViewId(R.id.weixin_login)
    View wxLogiinView;

    @ViewId(R.id.lv_login)
    LinearLayout mLoginButton;

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Spinner shown while favorites are copied, pushed or reloaded, and dismissed just before each
     * finish().
     */
    private KProgressHUD kProgressHUD;

    /**
     * One builder serves both favorite dialogs: initControls sets the first question, and
     * doWithLocalFavoriteData rewrites its title, message and buttons for the second question
     * before creating a dialog from it again.
     */
    private AlertDialog.Builder builder;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("登录");
        YuwenServerLog.logForPage(PageLog.LoginPage, null);
        // Stays disabled until pwdWatcher sees text in both fields.
        mLoginButton.setEnabled(false);
        // Created once per activity and used later by doQQSSOLogin.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        builder = new AlertDialog.Builder(mContext);
        builder.setMessage("您在未登陆状态收藏了一些数据，是否添加到当前账号？");
        builder.setTitle("收藏添加");

        // Configured here but shown only during the favorite transfer steps.
        kProgressHUD = KProgressHUD.create(mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("接到指令").setDetailsLabel("正在处理数据");
    }

    @Override
    protected void setListeners() {
        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(this);
        mPasswordView.addTextChangedListener(pwdWatcher);
        mLoginButton.setOnClickListener(onNeteaseLoginClick);
        wxLogiinView.setOnClickListener(onWxLoginClick);
        qqLoginView.setOnClickListener(onQQLoginClick);
        mRegisterView.setOnClickListener(onRegisterViewClick);
    }

    /**
     * Compiles the pattern on every call, and matches() requires the whole string to fit, so
     * trailing text after a valid address gives false.
     */
    public static boolean validEmail(final String email) {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        return pattern.matcher(email).matches();

    }

    /**
     * Attached only to the password field, so the button state is recomputed when the password
     * changes, not when the e-mail changes.
     */
    private TextWatcher pwdWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Enables login only when both fields are non-empty at the moment of a password edit. For
        // example, typing a password while the e-mail field is empty keeps the button disabled.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0 && mEmailView.getText().toString().length() > 0) {
                mLoginButton.setEnabled(true);
            } else {
                mLoginButton.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    private View.OnClickListener onRegisterViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the registration page in WebActv, passing the page title and url as extras.
            Intent i = new Intent(mContext, WebActv.class);
            i.putExtra("title", "网易账号注册");
            i.putExtra("url", "http://reg.example/reg/regClient.jsp?product=dict_client");
            startActivity(i);
        }
    };


    private View.OnClickListener onQQLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doQQSSOLogin();
        }
    };

    private View.OnClickListener onWxLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the success data reaches this code, and the token pair is forwarded to the
            // server under the WEIXIN type.
            new WXLoginManager().login(new WXLoginManager.OnWeixinLoginData() {
                @Override
                public void onWeixinLoginData(String openid, String accesstoken) {
                    YuwenClient.loginOauth(openid, accesstoken, "WEIXIN", new YuwenCallBack() {
                        @Override
                        public void run() {
                            // objs[0] is the request state and objs[1] the raw response text.
                            // Anything other than SUCCESS with a body ends in the generic failure
                            // toast.
                            Object[] objs = getobjs();
                            String response = (String) objs[1];
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null) {
                                JSONObject data = JsonUtils.jsonObj(response);
                                int errorCode = data.optInt("err");
                                String msg = data.optString("msg");
                                // The login is accepted only when err is 0 and msg is exactly
                                // "ok". optInt reads a missing err as 0, so in that case msg alone
                                // decides.
                                if (errorCode == 0 && msg.equals("ok")) {
                                    JSONObject val = data.optJSONObject("val");
                                    if (val != null) {
                                        // optString returns an empty string, not null, for a
                                        // missing key, so these values can be empty and still pass
                                        // the null check below.
                                        String avatar = val.optString("avatar");
                                        String userid = val.optString("id");
                                        String nickname = val.optString("nickname");
                                        if (avatar != null && userid != null && nickname != null) {
                                            UserInfo userInfo = new UserInfo(userid, nickname, avatar);
                                            // The dialog queued here, not this callback, performs
                                            // successLogin. The login action is logged right after
                                            // the dialog is queued.
                                            doWithLocalFavoriteData(userInfo);
                                            HashMap<String, String> logmap = new HashMap<>();
                                            logmap.put("type", "weixin");
                                            YuwenServerLog.logForAction(ActionLog.user_login_click, logmap);
                                        } else {
                                            Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

        }
    };

    private View.OnClickListener onNeteaseLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only lv_login is wired to this listener, so the default branch does nothing.
            switch (v.getId()) {
                case R.id.lv_login:
                    // Hides the keyboard for both fields before any validation runs.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0); //强制隐藏键盘
                    imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0); //强制隐藏键盘
                    // Both values are trimmed, so a password made only of spaces counts as empty.
                    String user = mEmailView.getText().toString().trim();
                    String pwd = mPasswordView.getText().toString().trim();
                    if (TextUtils.isEmpty(user)) {
                        Toast.makeText(mContext, "用户名不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (user.contains(" ")) {
                        Toast.makeText(mContext, "用户名不合法", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only addresses that match EMAIL_PATTERN go on to doURSLogin.
                    if (validEmail(user)) {
                        doURSLogin(user, pwd);
                    } else {
                        Toast.makeText(mContext, "请使用正确的邮箱", Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the callback for initURS. It keeps user and pwd so that, once the id and key are
     * stored, the same login continues without another tap.
     */
    private StringCallback getURSLoginCallBack(final String user, final String pwd) {
        StringCallback URSLoginCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed initURS request shows login_wrong and leaves the stored id and key
                // untouched.
                ToastUtils.showToast(R.string.login_wrong);
            }

            @Override
            public void onResponse(String response, int id) {
                // Lines other than index 3 are only logged. A reply with fewer than four lines
                // stores nothing and shows no message.
                String[] res = response.split("\n");
                for (int i = 0; i < res.length; i++) {
                    Log.e("zj test", "res " + i);
                    // the fourth line carries the URS id and key
                    if (i == 3) {
                        // If the fourth line is "id=abc&key=k9", part becomes ["id=abc", "k9"].
                        // substring(3) then drops the first three characters to give "abc", and
                        // "k9" becomes the key.
                        String part[] = res[i].split("&key=");
                        // length > 3 guarantees that at least one character survives substring(3).
                        // A line without "&key=" yields a single part and shows login_wrong.
                        if (part != null && part.length > 1 && part[0].length() > 3) {
                            String URSid = part[0].substring(3);
                            String URSkey = part[1];
                            Log.e("zj test", "id: " + URSid);
                            LocalStorage.UrsId.setStr(URSid);
                            LocalStorage.URsKey.setStr(URSkey);
                            // The values must be stored first, because doURSLoginProcess reads the
                            // id and key back from LocalStorage rather than receiving them from
                            // this callback.
                            doURSLoginProcess(user, pwd);
                        } else {
                            ToastUtils.showToast(R.string.login_wrong);
                        }
                    }
                }
            }
        };
        return URSLoginCallBack;
    }

    /**
     * With no network it only shows network_error. When both stored values are present the init
     * request is skipped, so initURS runs again only after the stored id or key becomes empty.
     */
    private void doURSLogin(final String user, final String pwd) {
        if (SystemUtils.isNetAvaiable()) {
            if (!TextUtils.isEmpty(LocalStorage.UrsId.getStr()) && !TextUtils.isEmpty(LocalStorage.URsKey.getStr())) {
                doURSLoginProcess(user, pwd);
            } else {
                YuwenClient.initURS(getURSLoginCallBack(user, pwd));
            }
        } else {
            ToastUtils.showToast(R.string.network_error);
        }
    }

    /**
     * pwd is reassigned locally, so the caller's string is unchanged.
     */
    private void doURSLoginProcess(final String user, String pwd) {
        try {
            // If hashing throws, pwd keeps its plain value and is used as is in the next step.
            pwd = EnCodingUtil.getMD5(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("id", LocalStorage.UrsId.getStr());
        String tmp = String.format("username=%s&password=%s&uniqueID=%s", user, pwd, Env.agent().imei());
        try {
            // The string is encrypted with the stored URS key. If Encrypt throws, the map holds
            // only "id" and the request is still sent.
            param.put("params", EnCodingUtil.Encrypt(tmp, LocalStorage.URsKey.getStr()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        YuwenClient.loginURS(param, new YuwenCallBack() {
            @Override
            public void run() {
                Object[] objs = getobjs();
                // Here objs[0] is a result code string rather than a state. "201" means accepted,
                // with objs[1] holding the token; for any other code objs[1] holds a message.
                String msgCode = (String) objs[0];
                if (msgCode.equals("201")) {
                    String token = (String) objs[1];
                    // An empty token ends the flow with no toast.
                    if (token == null || token.length() == 0)
                        return;
                    // In this second step the server check receives the user, the stored id, the
                    // token and the device IP. It returns avatar, id and nickname in objs[0..2].
                    YuwenClient.loginURSServerCheck(user, LocalStorage.UrsId.getStr(), token, SystemUtils.getLocalIpAddress(), new YuwenCallBack() {
                        @Override
                        public void run() {
                            Object[] objs = getobjs();
                            String avatar = (String) objs[0];
                            String id = (String) objs[1];
                            String nickname = (String) objs[2];
                            // A null in any of the three values is treated as failure.
                            if (avatar != null && id != null && nickname != null) {
                                UserInfo userInfo = new UserInfo(id, nickname, avatar);
                                doWithLocalFavoriteData(userInfo);
                                HashMap<String, String> logmap = new HashMap<>();
                                logmap.put("type", "netease");
                                YuwenServerLog.logForAction(ActionLog.user_login_click, logmap);
                            } else {
                                Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    String errorMsg = (String) objs[1];
                    Log.e("k12", "URS login code:" + msgCode + "msg:" + errorMsg);
                    String note = "";
                    // Only 420, 460 and 422 get a reason. Any other code leaves note empty, so the
                    // toast shows just the failure prefix.
                    switch (msgCode) {
                        case "420":
                            note = "账号不存在";
                            break;
                        case "460":
                            note = "密码错误";
                            break;
                        case "422":
                            note = "账号锁定";
                            break;
                        default:
                            break;
                    }

                    Toast.makeText(mContext, "登录失败:" + note, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the toolbar back button registered in setListeners, closing the screen without a
        // login.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Asks in up to two dialogs what to do with favorites saved while logged out. If the first
     * answer is no, it logs in and reloads the account's favorites from the server. Yes then yes
     * copies the local favorites into the user's unsync table, logs in, pushes that table to the
     * server, then reloads. Yes then no copies, logs in, reloads, then writes each copied favorite
     * back with favoriteSet. Every branch dismisses the spinner and finishes.
     */
    private void doWithLocalFavoriteData(final UserInfo userInfo){
        //将未登录时的收藏添加到云端
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This outer listener reconfigures the shared builder for the second question and
                // shows a new dialog from it at the end.
                dialog.dismiss();
                builder.setMessage("您在未登陆状态下的数据已添加，是否立即与云端同步");
                builder.setTitle("收藏同步");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        kProgressHUD.show();
                        // Copies the favorites first and logs in inside the callback, so
                        // successLogin follows the copy. objs[0] is the list of copied favorites.
                        DBClient.getFavoriteDataIntoUserUnsyncTable(new YuwenCallBack() {
                            @Override
                            public void run() {
                                List<Favorite> favorites = (List<Favorite>) getobjs()[0];
                                Log.e("k12", "add to unsync_table item Size:" + favorites.size());
                                successLogin(userInfo);
                                DBClient.pushUnsyncTableDataToServer(new YuwenCallBack() {
                                    @Override
                                    public void run() {
                                        Object[] objs = getobjs();
                                        // objs[0] is a string. On "error" the reload is skipped
                                        // and the screen closes after a partial-upload toast.
                                        if(((String)objs[0]).equals("error")){
                                            Log.e("k12", "sync_table item error");
                                            Toast.makeText(mContext, "部分数据上传失败", Toast.LENGTH_SHORT).show();
                                            kProgressHUD.dismiss();
                                            finish();
                                        }else{
                                            Log.e("k12", "sync_table item success");
                                            // A negative size from reloadUserFavoriteData signals
                                            // a failed pull, but the screen still finishes.
                                            DBClient.reloadUserFavoriteData(new YuwenCallBack() {
                                                @Override
                                                public void run() {
                                                    Object[] objs = getobjs();
                                                    int reloadsize = (Integer)objs[0];
                                                    if(reloadsize<0){
                                                        Toast.makeText(mContext, "拉取云端数据失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                    Log.e("k12", "reloadUserFavoriteData Size:" + reloadsize);
                                                    kProgressHUD.dismiss();
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        kProgressHUD.show();
                        DBClient.getFavoriteDataIntoUserUnsyncTable(new YuwenCallBack() {
                            @Override
                            public void run() {
                                // Declared final so the reload callback below can add the same
                                // entries back.
                                final List<Favorite> favorites = (List<Favorite>) getobjs()[0];
                                Log.e("k12", "add to unsync_table item Size:" + favorites.size());
                                successLogin(userInfo);
                                DBClient.reloadUserFavoriteData(new YuwenCallBack() {
                                    @Override
                                    public void run() {
                                        Object[] objs = getobjs();
                                        int reloadsize = (Integer)objs[0];
                                        if(reloadsize<0){
                                            Toast.makeText(mContext, "拉取云端数据失败", Toast.LENGTH_SHORT).show();
                                        }
                                        Log.e("k12", "reloadUserFavoriteData Size:" + reloadsize);
                                        // Writes every copied favorite through favoriteSet after
                                        // the reload, passing true and 0 for its last two
                                        // parameters.
                                        for (Favorite favorite : favorites) {
                                            DBClient.favoriteSet(favorite.getWords(), favorite.getMsg(), favorite.getKey(), favorite.getClassicaltype(), true, favorite.getType(), 0);
                                        }
                                        kProgressHUD.dismiss();
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
                // Creates a fresh dialog from the builder, which now holds the second question.
                builder.create().show();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // In this branch successLogin runs before the spinner appears, whereas the yes
                // branches wait for the copy to finish.
                successLogin(userInfo);
                kProgressHUD.show();
                DBClient.reloadUserFavoriteData(new YuwenCallBack() {
                    @Override
                    public void run() {
                        Object[] objs = getobjs();
                        int reloadsize = (Integer)objs[0];
                        if(reloadsize<0){
                            Toast.makeText(mContext, "拉取云端数据失败", Toast.LENGTH_SHORT).show();
                        }
                        Log.e("k12", "reloadUserFavoriteData Size:" + reloadsize);
                        kProgressHUD.dismiss();
                        finish();
                    }
                });

            }
        });

        // The first dialog shows the message set in initControls along with the buttons just
        // attached.
        builder.create().show();
    }

    /**
     * Marks the user as logged in. It sets YuwenApplication.userInfo, saves it as Gson JSON in
     * LocalStorage.UserInfo, and calls setMainMineLayoutInit(false) on the main activity.
     * YuwenApplication.app.mainActivity must be non-null when this runs.
     */
    private void successLogin(UserInfo userInfo){
        YuwenApplication.userInfo = userInfo;
        Gson gson = new Gson();
        LocalStorage.UserInfo.setStr(gson.toJson(YuwenApplication.userInfo));
        Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
        YuwenApplication.app.mainActivity.setMainMineLayoutInit(false);

    }
    /**
     * Tencent handle assigned in initControls, so doQQSSOLogin must not run before initControls.
     */
    private Tencent mTencent;

    private void doQQSSOLogin() {
        // Requests the scope "all". Only onComplete acts; cancel and error leave the screen as it
        // is, with no message.
        mTencent.login(this, "all", new IUiListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete(Object result) {
                // The result is cast to JSONObject, so a result of any other type would throw
                // ClassCastException.
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject != null) {
                    String access_token = jsonObject.optString("access_token");
                    String opid = jsonObject.optString("openid");
                    try {
                        // Encodes the openid for the request. UTF-8 is always supported by Java,
                        // so the empty catch is not reached.
                        opid = URLEncoder.encode(opid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // Reply handling matches the Weixin path, except that a missing val object
                    // ends silently with no toast.
                    YuwenClient.loginOauth(opid, access_token, "QQ", new YuwenCallBack() {
                        @Override
                        public void run() {
                            Object[] objs = getobjs();
                            String response = (String) objs[1];
                            if (objs[0] == BaseYuwenClient.STATE.SUCCESS && response != null) {
                                JSONObject data = JsonUtils.jsonObj(response);
                                int errorCode = data.optInt("err");
                                String msg = data.optString("msg");
                                if (errorCode == 0 && msg.equals("ok")) {
                                    JSONObject val = data.optJSONObject("val");
                                    if (val != null) {
                                        String avatar = val.optString("avatar");
                                        String userid = val.optString("id");
                                        String nickname = val.optString("nickname");
                                        if (avatar != null && userid != null && nickname != null) {
                                            UserInfo userInfo = new UserInfo(userid, nickname, avatar);
                                            doWithLocalFavoriteData(userInfo);
                                            HashMap<String, String> logmap = new HashMap<>();
                                            logmap.put("type", "qq");
                                            YuwenServerLog.logForAction(ActionLog.user_login_click, logmap);
                                        } else {
                                            Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            }

            // SDK errors produce no message or state change.
            @Override
            public void onError(UiError uiError) {

            }

        });
    }


}
