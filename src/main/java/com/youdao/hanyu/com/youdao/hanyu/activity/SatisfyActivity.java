/*
 * Runs a satisfaction survey: a single-choice list of entries from a string-array resource, plus a
 * send button that submits the chosen row as a score. Rows map to scores from the top down, with
 * row 0 sent as "10". A failed submission leaves the screen open so the user can retry; a
 * successful one closes it.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

public class SatisfyActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.list)
    ListView listView;

    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.toolbar_send)
    View toolbarSend;
    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_satisfy;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("满意度调查");

        // 打上log点
        YuwenServerLog.logForPage(PageLog.SatisfactionSurveyPage, null);

        ArrayAdapter<String> arrayAdpter = new ArrayAdapter<String>(this, R.layout.satisfy_item_layout, this.getResources().getStringArray(R.array.investigation_entries));
        listView.setAdapter(arrayAdpter);
        // Single-choice mode lets getCheckedItemPosition report the selection, and it returns a
        // negative value when no row is checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
        toolbarSend.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the clicked row as the single checked item, replacing any earlier choice.
            listView.setItemChecked(position, true);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                this.finish();
                break;
            case R.id.toolbar_send:
                int position = listView.getCheckedItemPosition();
                // Sending with nothing selected only shows a prompt, and no request is made.
                if (position < 0) {
                    ToastUtils.showToast("请选择一个分数");
                    break;
                }
                // The score is 10 minus the row index: for example, row 0 sends "10" and row 3
                // sends "7".
                YuwenClient.userSatisfy((10 - position) + "", new YuwenCallBack() {
                    @Override
                    public void run() {
                        // The first value in getobjs carries the request state; any state other
                        // than FAIL counts as success.
                        if (getobjs()[0] == BaseYuwenClient.STATE.FAIL) {
                            ToastUtils.showToast("提交失败，请稍后重试");
                        } else {
                            ToastUtils.showToast("你的调查已提交，谢谢！");
                            SatisfyActivity.this.finish();
                        }
                    }
                });
                break;
        }
    }
}
