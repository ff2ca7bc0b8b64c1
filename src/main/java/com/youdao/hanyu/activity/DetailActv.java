/*
 * Hosts a ViewPager of DetailItem pages, one per word lookup, kept in the list items in page
 * order. addView works like browser history: it drops every page after the current one, appends a
 * page for the new word, starts its search and selects it. Each page is registered with
 * NetStateReceiver when added and unregistered when dropped or when the activity finishes or is
 * destroyed. The back button and back key step to the previous page before leaving the activity.
 * An overflow popup opens index screens or feedback, with each action logged under pageName.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.layout.DetailItem;
import com.youdao.hanyu.receiver.NetStateReceiver;
import com.youdao.hanyu.statistics.Stats;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class DetailActv extends ActionBarActv {
    public static final String IntentWords = "word";
    public static final String IntentAncientModel = "ancientModel";
    public static final String IntentTabId = "tabId";

    @ViewInject(id = R.id.pager) private ViewPager pager;
    @ViewInject(id = R.id.actionbar_back) public View btnBack;
    @ViewInject(id = R.id.actionbar_menu) private View btnMenu;
    @ViewInject(id = R.id.actionbar_search) private RelativeLayout btnSearch;
    @ViewInject(id = R.id.actionbar_title) private TextView title;

    // Index in this list equals pager position; the adapter reads it directly and addView keeps it
    // trimmed to the current page plus one.
    private List<DetailItem> items = new ArrayList<DetailItem>();
    private DetailPagerAdapter adapter;
    private PopupMenu popupMenu;
    public boolean ancientModel;

    // Only updated from onPageSelected, so it holds the word of the last page the pager reported
    // as selected.
    private String curWords;
    // Boxed so that null can stand for "no tab"; every page created here receives the same value.
    private Integer tabId;
    private String pageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_old);
        FinalActivity.initInjectedView(this);

        ancientModel = getIntent().getBooleanExtra(IntentAncientModel, false);
        tabId = getIntent().getIntExtra(IntentTabId, -1);
        // The -1 default for a missing extra becomes null; an intent carrying tabId 2 keeps 2.
        tabId = tabId == -1 ? null : (Integer) tabId;
        String word = getIntent().getStringExtra(IntentWords);

        actionBarView = getLayoutInflater().inflate(R.layout.detail_actionbar, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setElevation(0);
        // Action bar views are injected from the custom view, so btnBack, btnMenu, btnSearch and
        // title are null before this call.
        FinalActivity.initInjectedView(this, actionBarView);

        btnBack.setOnClickListener(backClick);
        btnMenu.setOnClickListener(menuClick);
        btnSearch.setOnClickListener(searchClick);
        popupMenu = new PopupMenu(this, btnMenu);
        // Uses reflection to find PopupMenu's "mPopup" field and call setForceShowIcon(true) on
        // the helper it holds; if any step fails, the trace is printed and the menu still works
        // without forced icons.
        changePopupWindowField();
        MenuInflater inflater = popupMenu.getMenuInflater();
        // Word-mode and normal detail pages inflate different menus, chosen by ancientModel.
        inflater.inflate(ancientModel ? R.menu.detail_popup_classical_words : R.menu.detail_popup_normal, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuChoose);

        title.setText(word);

        adapter = new DetailPagerAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChange);

        // The adapter and listener must already be set, since addView notifies the adapter and
        // moves the pager.
        addView(word);

        // Page name feeds the analytics log and every later event in this activity.
        pageName = ancientModel ? "DetailGuhanyuPage" : "DetailCidianPage" ;
        Stats.log("page", pageName, "other", "network", "type", Env.agent().network());
    }

    // Forces the popup menu to show item icons through its internal helper.
    private void changePopupWindowField() {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    @SuppressWarnings("rawtypes")
                    Class classPopupHelper = null;
                    classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    @SuppressWarnings("unchecked")
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (DetailItem item : items) item.onResume();
    }

    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps back one page while any earlier page exists, and only finishes from the first
            // page.
            if (pager.getCurrentItem() > 0) {
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            } else {
                finish();
            }
            Stats.doEventStatistics(pageName, "icon up_click");
        }
    };

    private View.OnClickListener menuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.show();
            Stats.doEventStatistics(pageName, "icon overflow_click");
        }
    };

    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DetailActv.this, InputActv.class);
            intent.putExtra("clean_input", true);
            startActivity(intent);
            // The detail screen closes once the search screen has been started.
            finish();
            Stats.doEventStatistics(pageName, "icon search_click");
        }
    };

    private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.index_bushou:
                    Intent bushou = new Intent(DetailActv.this, IndexActv.class);
                    bushou.putExtra("type", 0);
                    startActivity(bushou);
                    Stats.doEventStatistics(pageName, "overflow menu item_click", "overflow menu_Bushou");
                    break;
                case R.id.index_huashu:
                    Intent huashu = new Intent(DetailActv.this, IndexActv.class);
                    huashu.putExtra("type", 1);
                    startActivity(huashu);
                    Stats.doEventStatistics(pageName, "overflow menu item_click", "overflow menu_Bihuashu");
                    break;
                case R.id.index_pinyin:
                    Intent pinyin = new Intent(DetailActv.this, IndexActv.class);
                    pinyin.putExtra("type", 2);
                    startActivity(pinyin);
                    Stats.doEventStatistics(pageName, "overflow menu item_click", "overflow menu_Pinyin");
                    break;
                case R.id.feedback:
                    Intent feedback = new Intent(DetailActv.this, IdeaFeedBack.class);
                    feedback.putExtra("from", pageName);
                    feedback.putExtra("q", title.getText());
                    startActivity(feedback);
                    Stats.doEventStatistics(pageName, "overflow menu item_click", "overflow menu_Feedback");
                    break;
            }
            // Returning false for every item, including unmatched ids, only the listed ids start
            // anything.
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Every scroll-state change locks scrolling in all pages, not only in the visible one.
            for (DetailItem item : items) {
                item.scrollLock();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            DetailItem curItem = items.get(position);
            curWords = curItem.getWords();

            title.setText(curItem.getWords());
            Stats.doEventStatistics(pageName, "detailpage_flip over");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors backClick: the back key pages back first and falls through to the default
        // handling only on the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Pages stop listening for network changes as soon as the activity finishes.
        for (DetailItem item : items) {
            NetStateReceiver.removeListener(item);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the unregistering for destructions that never went through finish().
        for (DetailItem item : items) {
            NetStateReceiver.removeListener(item);
        }
        super.onDestroy();
    }

    public void addView(String word) {
        // Example: with 4 pages and page 1 current, pages 3 and 2 are removed, leaving 2, so the
        // new page lands at index 2.
        while (items.size() > pager.getCurrentItem() + 1) {
            DetailItem item = items.get(items.size() - 1);
            NetStateReceiver.removeListener(item);
            items.remove(item);
        }
        DetailItem item = new DetailItem(this, word, ancientModel, tabId);
        items.add(item);
        NetStateReceiver.registerListener(item);
        // Notifying before setCurrentItem lets the pager know the new count, so the new index is
        // in range.
        adapter.notifyDataSetChanged();
        item.searchStart();
        // Selects the appended page; it is also the last page, so backing up from it walks through
        // the earlier lookups.
        pager.setCurrentItem(items.size() - 1);
    }

    private class DetailPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is itself the view added to the pager.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DetailItem item = items.get(position);
            container.addView(item);
            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages dropped by addView report POSITION_NONE, so the pager destroys their views
            // after notifyDataSetChanged.
            return items.contains(object) ? POSITION_UNCHANGED: POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            DetailItem item = (DetailItem) object;
            container.removeView(item);
        }
    }

    @Override
    public String getPageName(){
        return super.getPageName();
    }

    public String getCurWords(){
        return curWords;
    }
}
