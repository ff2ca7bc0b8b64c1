/*
 * Shows the user's favorites in five swipeable tabs (word, classical, author, knowledge, article)
 * and, for a logged-in user, syncs them with the server. A tap on the sync icon first pushes
 * unsynced local rows through DBClient; if that succeeds, it reloads favorites from the server and
 * asks each tab's FavoriteFragment to update. The progress HUD also serves as a busy flag: while
 * it shows, further taps are ignored. Every exit path of the two nested callbacks dismisses the
 * HUD and stops the spinning icon. The click handler depends on the HUD and the animation that
 * initControls builds.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SettingGradeFragmentPagerAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.fragment.FavoriteFragment;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

public class FavoriteDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.toolbar_back)
    View toolbarBack;

    @ViewId(R.id.toolbar_title)
    TextView toolbarTitle;

    @ViewId(R.id.viewpager)
    ViewPager mViewPager;

    @ViewId(R.id.tabs)
    TabLayout mTabLayout;

    /**
     * Visible only when YuwenApplication.userInfo was non-null during initControls; it spins while
     * a sync runs.
     */
    @ViewId(R.id.sync_favorite)
    ImageView syncFavorite;

    private SettingGradeFragmentPagerAdapter mPagerAdapter;

    /**
     * Created in initControls. Its isShowing state is what stops a second sync from starting while
     * one is running.
     */
    private KProgressHUD kProgressHUD;
    private Animation operatingAnim;

    /**
     * Runs two server steps in sequence: push local changes, then pull the full favorite list. The
     * reload only starts from inside the push callback, so it never runs before the upload has
     * reported back.
     */
    private View.OnClickListener syncClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while a sync is in progress. Without this check, repeated taps would
            // start overlapping push and reload chains.
            if (!kProgressHUD.isShowing()) {
                syncFavorite.startAnimation(operatingAnim);
                kProgressHUD.show();
                DBClient.pushUnsyncTableDataToServer(new YuwenCallBack() {
                    @Override
                    public void run() {
                        // The push callback passes a status string first. Only the literal "error"
                        // counts as failure; any other value goes on to the reload step.
                        Object[] objs = getobjs();
                        String state = (String)objs[0];

                        if (state.equals("error")) {
                            Log.e("k12", "sync_table item error");
                            Toast.makeText(mContext, "数据上传失败", Toast.LENGTH_SHORT).show();
                            // The HUD and the animation must both be cleared on failure, otherwise
                            // the isShowing check above would block every later tap.
                            kProgressHUD.dismiss();
                            syncFavorite.clearAnimation();
                        } else {
                            Log.e("k12", "sync_table item success");
                            DBClient.reloadUserFavoriteData(new YuwenCallBack() {
                                @Override
                                public void run() {
                                    Object[] objs = getobjs();
                                    // The reload callback passes a count first. A negative value
                                    // means the fetch failed; zero or more means success, even
                                    // when nothing came back.
                                    int reloadsize = (int)objs[0];
                                    if (reloadsize < 0) {
                                        Toast.makeText(mContext, "拉取云端数据失败", Toast.LENGTH_SHORT).show();
                                        kProgressHUD.dismiss();
                                        syncFavorite.clearAnimation();
                                    } else {
                                        // Refreshes every tab, not just the visible one, so all
                                        // five lists show the reloaded data.
                                        for (int i =0; i < mPagerAdapter.getCount(); ++i) {
                                            ((FavoriteFragment) mPagerAdapter.getItem(i)).update();
                                        }

                                        kProgressHUD.dismiss();
                                        syncFavorite.clearAnimation();
                                        Toast.makeText(mContext, "收藏同步成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_favorite_detail;
    }

    @Override
    protected void readIntent() {

    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        toolbarTitle.setText("收藏");
        YuwenServerLog.logForPage(PageLog.CollectionPage, null);
        setupViewPager();
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // An indeterminate spinner; it is shown only by syncClick.
        kProgressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("接到指令")
                .setDetailsLabel("正在同步收藏数据");

        // A linear interpolator makes each rotation cycle run at a constant speed.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Sync needs a logged-in user. INVISIBLE hides the icon but keeps its layout space. This
        // is checked once here, so logging in while this screen is open does not reveal the icon.
        syncFavorite.setVisibility(YuwenApplication.userInfo == null ? View.INVISIBLE : View.VISIBLE);

        // This is only a warning; the tabs are set up either way.
        if (!SystemUtils.isNetAvaiable()) {
            ToastUtils.showToast("网络不可用，部分收藏数据无法显示");
        }
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
        syncFavorite.setOnClickListener(syncClick);
    }


    private void setupViewPager() {
        mPagerAdapter = new SettingGradeFragmentPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.addFragment(FavoriteFragment.newFragment(FavoriteFragment.TypeItem.word), FavoriteFragment.TypeItem.word.getTitle());
        mPagerAdapter.addFragment(FavoriteFragment.newFragment(FavoriteFragment.TypeItem.classical), FavoriteFragment.TypeItem.classical.getTitle());
        mPagerAdapter.addFragment(FavoriteFragment.newFragment(FavoriteFragment.TypeItem.author), FavoriteFragment.TypeItem.author.getTitle());
        mPagerAdapter.addFragment(FavoriteFragment.newFragment(FavoriteFragment.TypeItem.knowledge), FavoriteFragment.TypeItem.knowledge.getTitle());
        mPagerAdapter.addFragment(FavoriteFragment.newFragment(FavoriteFragment.TypeItem.article), FavoriteFragment.TypeItem.article.getTitle());
        mViewPager.setAdapter(mPagerAdapter);
        // With five pages, a limit of 5 keeps every tab's fragment alive instead of destroying
        // far-off ones during swipes.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; the sync icon has its own listener.
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
