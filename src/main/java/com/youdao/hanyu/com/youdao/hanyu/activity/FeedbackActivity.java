/*
 * Collects a feedback message and a contact entry from the qq field, then sends both to the
 * server. The contact is saved to LocalStorage before the content is checked and is prefilled on
 * the next visit. If the send fails, the screen stays open with the text intact. On success, the
 * keyboard is hidden and the activity closes.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.KeyboardUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.toolbar_back)
    View toolbarBack;

    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewId(R.id.edit_text_qq)
    EditText qqEdit;

    @ViewId(R.id.edit_text_content)
    EditText contentEdit;

    @ViewId(R.id.button_publish)
    Button publishButton;

    /**
     * Reads and trims both fields, validates them, stores the contact, and only then makes the
     * network call.
     */
    private View.OnClickListener publishClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String qq = qqEdit.getText().toString().trim();

            if (StringUtils.isEmpty(qq) && qq.contains(" ")) {
                ToastUtils.showToast("邮件地址不正确");
                return;
            }

            // Saved before the content check, so the contact is kept even when the content is
            // empty and nothing is sent.
            LocalStorage.feedbackQQ.setStr(qq);

            String content = contentEdit.getText().toString().trim();

            // The content was trimmed above, so a whitespace-only entry reaches this check as an
            // empty string.
            if (StringUtils.isEmpty(content)) {
                ToastUtils.showToast("请输入反馈意见");
                return;
            }

            YuwenClient.userFeedback(qq, content, new YuwenCallBack() {
                @Override
                public void run() {
                    Object[] objs = this.getobjs();
                    Object state = objs[0];

                    // Only STATE.FAIL, compared by identity, counts as failure; any other first
                    // value is treated as success.
                    if (state == BaseYuwenClient.STATE.FAIL) {
                        ToastUtils.showToast("网路出现问题啦，未提交成功");
                    } else {
                        ToastUtils.showToast("感谢您的高贵意见");
                        // Hides the keyboard before finishing so it does not stay up over the
                        // previous screen.
                        KeyboardUtils.hideSoftKeyboard(mContext, contentEdit);
                        // Skips finish if the activity is already closing, for example when the
                        // user left while the request was in flight.
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("意见反馈");
        YuwenServerLog.logForPage(PageLog.FeedbackPage, null);
        // Prefills the last saved contact so returning users need not retype it.
        qqEdit.setText(LocalStorage.feedbackQQ.getStr());
    }

    @Override
    protected void setListeners() {
        publishButton.setOnClickListener(publishClick);
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
