/*
 * Runs the home screen. The search box and the classical label both open InputActv, the label with
 * a classical flag set. The overflow button opens a popup menu leading to settings, the pinyin,
 * bushou and stroke indexes, and feedback. Each user action records a Stats event under
 * "Homepage". onCreate also starts an update check. The first time the stored
 * "main_settings_guide" flag is true, it clears the flag and shows a full-screen settings guide
 * after 500 ms. finish is overridden so leaving takes two calls within two seconds, and the second
 * call kills the app's process.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.Prop;
import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.updator.SoftwareUpdater;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DictMainActivity extends Activity {

    private static final String PAGE_NAME = "Homepage";

    /**
     * finish reads three states. null exits at once. false means the next call only warns. true
     * means a call within the window exits. The shown code only ever assigns false and true.
     */
    private Boolean isExit = false;
    /**
     * afinal binds this field by the view id when initInjectedView runs, and routes its clicks to
     * the method named in click. That name must match settingsBtnClick exactly.
     */
    @ViewInject(id = R.id.settings, click = "settingsBtnClick")
    private View settings;

    private RelativeLayout queryLayout, queryClear;
    private RelativeLayout inputBoxLayout;
    private PopupMenu mPopupMenuCenter;
    private RelativeLayout centerMore;
    private TextView classicalLabel;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_view);
        // Must come after setContentView, because injection looks up views in the inflated layout.
        FinalActivity.initInjectedView(this);
        SoftwareUpdater.getInstance().setNotifyNoUpdates(false, true);
        SoftwareUpdater.getInstance().tryToUpdate(DictMainActivity.this,
                true);

        classicalLabel = (TextView) findViewById(R.id.classicalLabel);
        classicalLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DictMainActivity.this,InputActv.class);
                // Goes to the same screen as the search box, but with the "classical" extra set to
                // true.
                i.putExtra("classical", true);
                DictMainActivity.this.startActivity(i);
                Stats.doEventStatistics("Homepage", "area classical_click");
            }
        });

        centerMore = (RelativeLayout) findViewById(R.id.overflow_layout);
        centerMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mPopupMenuCenter is assigned later in onCreate, but before any click can be
                // delivered, so it is set by the time this runs.
                mPopupMenuCenter.show();
                Stats.doEventStatistics("Homepage", "icon overflow_click");
            }
        });

        inputBoxLayout = (RelativeLayout) findViewById(R.id.input_box_layout);
        inputBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DictMainActivity.this,InputActv.class));
                Stats.doEventStatistics("Homepage", "area search_click");
            }
        });
        // Anchored to the overflow area, so the menu opens attached to that button.
        mPopupMenuCenter = new PopupMenu(this, centerMore);
        mPopupMenuCenter.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                // Ids come from popup_menu_center. PinyinOrBushouActv gets mode 1 for pinyin and 2
                // for bushou, matching the stats labels. An id with no case does nothing.
                switch (item.getItemId()) {
                    case R.id.settings:
                        intent = new Intent(DictMainActivity.this, SettingsActv.class);
                        startActivity(intent);
                        Stats.doEventStatistics("Homepage", "overflow menu item_click",
                                "overflow menu_Setting");
                        break;
                    case R.id.index_bushou:
                        intent = new Intent(DictMainActivity.this,
                                PinyinOrBushouActv.class);
                        intent.putExtra("mode", 2);
                        startActivity(intent);
                        Stats.doEventStatistics("Homepage", "overflow menu item_click",
                                "overflow menu_Bushou");
                        break;
                    case R.id.index_pinyin:
                        intent = new Intent(DictMainActivity.this,
                                PinyinOrBushouActv.class);
                        intent.putExtra("mode", 1);
                        startActivity(intent);
                        Stats.doEventStatistics("Homepage", "overflow menu item_click",
                                "overflow menu_Pinyin");
                        break;
                    case R.id.index_huashu:
                        intent = new Intent(DictMainActivity.this,
                                HuashuActv.class);
                        startActivity(intent);
                        Stats.doEventStatistics("Homepage", "overflow menu item_click",
                                "overflow menu_Bihuashu");
                        break;
                    case R.id.feedback:
                        intent = new Intent(DictMainActivity.this,
                                IdeaFeedBack.class);
                        intent.putExtra("from", "Homepage");
                        startActivity(intent);
                        Stats.doEventStatistics("Homepage", "overflow menu item_click",
                                "overflow menu_Feedback");
                        break;
                }
                // Returning false reports the click as not consumed, even after it has been
                // handled here.
                return false;
            }
        });
        MenuInflater inflater = mPopupMenuCenter.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_center, mPopupMenuCenter.getMenu());

        // show the settings guide overlay only once
        if (Prop.getBoolean("main_settings_guide")) {

            // Cleared before the delayed display, so at most one attempt is made per stored true
            // value, even if the activity goes away before the overlay appears.
            Prop.setBoolean("main_settings_guide", false);
            App.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The mask style dialog is filled by the guide layout, and a tap anywhere on
                    // it dismisses the dialog.
                    final Dialog mainSettingsGuideDialog = new Dialog(DictMainActivity.this, R.style.full_screen_mask);
                    View mainSettingsGuide = getLayoutInflater().inflate(R.layout.main_settings_guide, null);
                    mainSettingsGuide.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mainSettingsGuideDialog.dismiss();
                        }
                    });
                    mainSettingsGuideDialog.setContentView(mainSettingsGuide);
                    Window window = mainSettingsGuideDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Forces the dialog window to full screen so the mask covers the whole
                    // display.
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    mainSettingsGuideDialog.show();
                }
            }, 500);
        }
    }

    private void queryServey(){
    }

    @Override
    protected void onStart() {
        super.onStart();
        Stats.doPageViewStatistics(PAGE_NAME);
    }

    /**
     * Every finish call goes through here, including the default back-press handling. Example: a
     * call at 0 s shows the toast, a call at 1.5 s kills the process, but a call at 2.5 s only
     * warns again, because the timer has reset the flag.
     */
    @Override
    public void finish() {
        if(isExit == null){
            int pid = android.os.Process.myPid();
            super.finish();
            // Killing this process right after finishing ends the whole app, not just this screen.
            android.os.Process.killProcess(pid);
        }else{
            if(!isExit){
                // first press: ask for a second one within two seconds
                isExit = true;
                Toast.makeText(this, getString(R.string.double_click_exit), Toast.LENGTH_SHORT).show();
                // Each first call starts a new Timer whose background thread resets isExit after
                // 2000 ms.
                Timer timer = new Timer();
                timer.schedule(new TimerTask(){
                    @Override
                    public void run(){
                        isExit = false;
                    }

                }, 2000);
            }else{
                int pid = android.os.Process.myPid();
                super.finish();
                android.os.Process.killProcess(pid);
            }
        }
    }

    /**
     * Reached only through the ViewInject click binding on the settings field.
     */
    public void settingsBtnClick(View v) {
        Intent intent = new Intent(this, SettingsActv.class);
        startActivity(intent);
        Stats.doEventStatistics("Homepage", "main btn click", "settings");
    }
}
