/*
 * Shows one author, identified by the key passed in the launching intent, in two tabs. The life
 * tab holds an about card and an encyclopedia summary card; the works tab lists articles page by
 * page. initControls starts two requests together. The author search fills the header and title,
 * and only then starts the encyclopedia search by that title, so the two cards are added in that
 * order. The article callback builds the adapter and footer on its first successful reply and
 * appends later pages; an overscroll on the works tab or a tap on the footer asks for the next
 * page.
 */
package com.youdao.hanyu.com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.activity.base.BaseActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.fragment.SuggestResultFragment;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardAuthorAboutRender;
import com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender.CardBaikeSummaryRender;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.DetailCardView;
import com.youdao.hanyu.com.youdao.hanyu.view.ExpandListView;
import com.youdao.hanyu.com.youdao.hanyu.view.MyScrollView;
import com.youdao.hanyu.com.youdao.hanyu.view.ReboundableScrollView;
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作者详情页面
 */

public class AuthorDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key under which the launching intent carries the author key that readIntent reads.
     */
    public final static String INTENT_KEY = "author_key";

    @ViewId(R.id.scroll)
    MyScrollView myScrollView;
    @ViewId(R.id.toolbar_back)
    View toolbarBack;
    @ViewId(R.id.detail_wordsbox)
    TextView wordsBox;
    @ViewId(R.id.detail_dynasty)
    TextView authorDynasty;
    @ViewId(R.id.toolbar_favorite)
    View toolbarFavorite;
    @ViewId(R.id.toolbar_favorite_ic)
    View toolbarFavoriteIc;
    @ViewId(R.id.toolbar_menu)
    View toolbarMenu;
    @ViewId(R.id.detail_selector)
    TabHost tabSelecter;
    @ViewId(R.id.author_life)
    ViewGroup authorLifeContainer;
    @ViewId(R.id.author_artitle)
    ExpandListView listViewAuthorArticle;
    /**
     * Author name from the search reply. It stays null until searchCallback succeeds, and the menu
     * and favourite buttons return early while it is null or empty.
     */
    private String title;
    private String dynasty;
    private String authorKey;
    private SelectTextHelper selectTextHelper;
    private final static int TabIdLife = 0;
    private final static int TabIdWorks = 1;
    /**
     * Index of the tab on screen. The tab-change listener keeps it current by parsing the tab ids
     * "0" and "1" back into TabIdLife or TabIdWorks.
     */
    private int CurrentTab = TabIdLife;
    /**
     * Page index for the next article request. It starts at 0 for the first request and rises by
     * one after each successful reply, so a load-more asks for the following page.
     */
    private int authorArticlePage ;
    private PopupMenu popupMenu;
    /**
     * Footer row of the works list. It is created with the adapter on the first successful article
     * reply and is null before that, which the overscroll listener checks. Its clickable flag also
     * marks whether another page may be requested.
     */
    private View loadMoreView;
    private TextView tvloadMore;


    /**
     * 卡片视图
     */
    private DetailCardView cardAuthorAbout = new DetailCardView("作者生平");

    private DetailCardView cardAuthorBaike = new DetailCardView("百度百科");

    /**
     * Type list passed with the first searchOnLine call; searchCallback reads that call's reply
     * under the "author" key.
     */
    private static final String[] searchType = new String[]{"author"};

    //适配器，存储数据
    private AuthorArticleAdapter authorArticleAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_author_detail;
    }

    @Override
    protected void readIntent() {
        authorKey = this.getIntent().getStringExtra(INTENT_KEY);
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Reads the stored favourite state for this key, using the same second argument 5 as the
        // toggle in onClick. The icon background level is 1 when the author is favourited and 0
        // otherwise.
        boolean isFavorite = DBClient.favorite(authorKey, 5);
        toolbarFavoriteIc.getBackground().setLevel(isFavorite ? 1 : 0);
        //首先创建
        selectTextHelper = new SelectTextHelper();
        tabSelecter.setup();
        String[] tabLbls = new String[]{"作者简介", "作品列表"};
        int[] tabCnts = new int[]{R.id.author_life, R.id.author_artitle};
        // Builds the two tabs. Each tab id and indicator tag is its index as a string, which
        // onTabChanged parses back into CurrentTab, and each tab's content is one of the two
        // containers in the layout.
        for (int i = 0; i < 2; i++) {
            TabHost.TabSpec tab = tabSelecter.newTabSpec(String.valueOf(i));
            View taber = LayoutInflater.from(mContext).inflate(R.layout.detail_tab_item, null);
            taber.setTag(String.valueOf(i));
            ((TextView) taber.findViewById(R.id.detail_item_tab_text)).setText(tabLbls[i]);
            tab.setIndicator(taber);
            tab.setContent(tabCnts[i]);
            tabSelecter.addTab(tab);
        }
        tabSelecter.setCurrentTab(TabIdLife);
        // The popup is anchored to the menu button, and its icons are forced on by reflection
        // before the menu resource is inflated into it.
        popupMenu = new PopupMenu(this, toolbarMenu);
        changePopupWindowField();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_detail_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(menuChoose);

        myScrollView.setOnOverScrollListener(scrollListener);
        // Both requests start together and finish independently: searchCallback fills the header
        // and the life tab, and authorArticleCallback fills the works list starting with page 0.
        YuwenClient.searchOnLine(authorKey, searchCallback, searchType);
        YuwenClient.authorArticleOnline(authorKey, SuggestResultFragment.TYPE_AUTHOR_ARTICLE,authorArticlePage,authorArticleCallback);
    }

    @Override
    protected void setListeners() {
        toolbarBack.setOnClickListener(this);
        toolbarFavorite.setOnClickListener(this);
        toolbarMenu.setOnClickListener(this);

        tabSelecter.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are only "0" or "1", as set in initControls, so the parse cannot fail
                // here.
                int id = Integer.valueOf(tabId);
                CurrentTab = id;
            }
        });
    }

    /**
     * 设置弹出菜单样式
     */
    private void changePopupWindowField() {


        // Looks up the PopupMenu's declared field named mPopup and calls its
        // setForceShowIcon(true) so the menu items show their icons. If the field is absent or any
        // reflective step throws, the exception is printed and the menu keeps its default look.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_menu:
                // The title is set only once searchCallback has parsed the author, so the menu
                // cannot open before then.
                if (title == null || title.length() == 0) {
                    return;
                }
                popupMenu.show();
                break;
            case R.id.toolbar_favorite:
                if (title == null || title.length() == 0) {
                    return;
                }

                // Toggles the stored state by reading it and negating it, then writes it with the
                // author name and key; the icon and toast follow the new state. For example, an
                // author not yet saved reads false, so isFavorite becomes true, the icon goes to
                // level 1 and the success toast shows.
                boolean isFavorite = !DBClient.favorite(authorKey, 5);
                DBClient.favoriteSet(title, "", authorKey, "", isFavorite, 5, 0);
                toolbarFavoriteIc.getBackground().setLevel(isFavorite ? 1 : 0);
                ToastUtils.showToast(isFavorite ? "收藏成功" : "取消收藏");

                // When a user is signed in and the network is up, unsynced local rows are pushed
                // to the server right after the change.
                if (YuwenApplication.userInfo != null && SystemUtils.isNetAvaiable()) {
                    DBClient.pushUnsyncTableDataToServer(new YuwenCallBack() {
                        @Override
                        public void run() {
                            getobjs();
                        }
                    });
                }
                break;
        }
    }

    //弹窗菜单的点击事件
    private PopupMenu.OnMenuItemClickListener menuChoose = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the feedback item is handled: it opens the feedback screen and logs the click.
            // The method returns false for every item.
            switch (item.getItemId()) {
                case R.id.feedback:
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    startActivity(intent);
                    YuwenServerLog.logForAction(ActionLog.dict_detail_actionbar_item_feedback_click, null);
                    break;
            }
            return false;
        }
    };

    private YuwenCallBack searchCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // getobjs() returns the callback's result; a null second slot is reported as a network
            // error, and a reply without an "author" object is reported as a data error.
            Object[] objs = getobjs();
            JSONObject json = (JSONObject) objs[1];
            if (json == null) {
                ToastUtils.showToast("网络异常");
                return;
            }
            JSONObject data = json.optJSONObject("author");
            if (data == null) {
                ToastUtils.showToast("数据异常");
                return;
            }

            // optString turns a missing name or dynasty into an empty string, and an empty name
            // keeps the menu and favourite buttons inert.
            title = data.optString("name");
            dynasty = data.optString("dynasty");
            wordsBox.setText(title);
            authorDynasty.setText(dynasty);
            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", title);
            YuwenServerLog.logForPage(PageLog.AuthorDetailPage, logmap);

            CardAuthorAboutRender cardAuthorAboutRender = new CardAuthorAboutRender(selectTextHelper);
            cardAuthorAbout.setData(mContext, cardAuthorAboutRender, data);
            cardAuthorAbout.addTo(authorLifeContainer);

            // The encyclopedia search starts only here and is keyed by the author's name rather
            // than the key. Its card is therefore added to the life tab after the about card.
            YuwenClient.searchOnLine(title, baikeCallback, "baike");
        }
    };

    /**
     * 百科简介
     */
    private YuwenCallBack baikeCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // A failed request makes data null; the encyclopedia card is then skipped.
            JSONObject data = (JSONObject) getobjs()[1];
            if (data == null) {
                return;
            }
            JSONObject baike = data.optJSONObject("baike");
            CardBaikeSummaryRender cardBaikeSummaryRender = new CardBaikeSummaryRender(selectTextHelper);
            // The render's more link calls baikeMoreListener, which opens the encyclopedia detail
            // screen for the same title.
            cardBaikeSummaryRender.setBaikeListener(baikeMoreListener);
            cardAuthorBaike.setData(mContext, cardBaikeSummaryRender, baike);
            cardAuthorBaike.addTo(authorLifeContainer);
        }
    };
    /**
     * 作者相关文章
     */
     private YuwenCallBack authorArticleCallback = new YuwenCallBack(){
         @Override
         public void run() {
            //成功返回数据
             Object[] objs = getobjs();
             // Unlike the search callbacks, this one receives the raw response string and checks
             // the request state in the first slot. A failed or null reply leaves the page
             // counter, list and footer as they were.
             String response = (String) objs[1];
             if(objs[0]==BaseYuwenClient.STATE.SUCCESS && response != null){
                 JSONObject json = JsonUtils.jsonObj(response);
                 // The counter advances before parsing, so even a reply with an empty list moves
                 // the next request on to the following page.
                 authorArticlePage++;
                 List<AuthorArticleAdapter.AuthorArticleDetail> authorArticleDetails =  AuthorArticleAdapter.getObjectData(json);

                 // The first successful reply creates the adapter and the footer and attaches
                 // both; later replies only append to the existing adapter.
                 if(authorArticleAdapter == null){
                     authorArticleAdapter = new AuthorArticleAdapter(getApplicationContext(),authorArticleDetails);
                     authorArticleAdapter.setAutherArticleClick(articleListener);
                     getListViewFooter();
                     listViewAuthorArticle.addFooterView(loadMoreView);
                     listViewAuthorArticle.setAdapter(authorArticleAdapter);
                     authorArticleAdapter.notifyDataSetChanged();
                 }else{
                     authorArticleAdapter.addAll(authorArticleDetails);
                 }
                 //数量假设是5
                 int loadCount = 5;
                 // A page shorter than five items is taken as the last one and hides the footer; a
                 // full page restores the footer text and makes it clickable again. For example,
                 // replies of 5 and then 3 articles show the footer after the first and hide it
                 // after the second.
                 if(authorArticleDetails.size() < loadCount){
                    loadMoreView.setVisibility(View.GONE);
                 }else{
                     tvloadMore.setText("查看更多");
                     loadMoreView.setClickable(true);
                 }
             }
         }
     };

    /**
     * 点击相关文章调出新的界面
     */
     private AuthorArticleAdapter.AutherArticleClickListener articleListener = new AuthorArticleAdapter.AutherArticleClickListener() {
         @Override
         public void onAutherArticleClick(String key, String type) {
             // Opens the classical text screen, passing the row's search key as the title extra
             // and its type as the dataType extra.
             Intent intent = new Intent(mContext,ClassicalActivity.class);
             intent.putExtra("title",key);
             intent.putExtra("dataType",type);
             startActivity(intent);
         }
     };
    /**
     * 百科条目点击事件
     */
    private CardBaikeSummaryRender.BaikeMoreListener baikeMoreListener = new CardBaikeSummaryRender.BaikeMoreListener() {
        @Override
        public void toViewMoreAboutBaike() {
            // Passes the author name under BaikeDetailActivity.IntentWord, which that screen reads
            // as the word to look up.
            Intent intent = new Intent(mContext, BaikeDetailActivity.class);
            intent.putExtra(BaikeDetailActivity.IntentWord, title);
            mContext.startActivity(intent);
        }
    };

    /**
     * 在作品列表页越界滚动结束时加载更多
     */
    private ReboundableScrollView.OnOverScrollListener scrollListener = new ReboundableScrollView.OnOverScrollListener() {
        @Override
        public void overScroll(int deltaY) {

        }

        @Override
        public void endOverScroll() {
            // Loading more on overscroll happens only on the works tab, and only while the footer
            // is clickable. That means a full page has arrived and no request is in flight.
            if((CurrentTab == TabIdWorks) && loadMoreView != null && loadMoreView.isClickable()){
               loadMoreView.performClick();
            }
        }
    };

    /**
     * 加载下一页作品
     */
    private View.OnClickListener loadMoreClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The footer is made unclickable before the request, so further overscrolls or taps
            // cannot send a second request for the same page. authorArticleCallback makes it
            // clickable again after a full page arrives.
            tvloadMore.setText("正在加载...");
            loadMoreView.setClickable(false);
            YuwenClient.authorArticleOnline(authorKey,SuggestResultFragment.TYPE_AUTHOR_ARTICLE,authorArticlePage,authorArticleCallback);
        }
    };
    /**
     * 作者相关的文章点击更多
     */
    private void getListViewFooter(){
         // Inflates the footer with its arrow hidden and binds the load-more handler. The text
         // view reference is kept so the handlers can switch the footer between its loading and
         // more texts.
         loadMoreView = LayoutInflater.from(this).inflate(R.layout.loading_more_layout,null);
         tvloadMore = (TextView)loadMoreView.findViewById(R.id.loading_more_text);
         loadMoreView.findViewById(R.id.loading_more_arrow).setVisibility(View.GONE);
         loadMoreView.setOnClickListener(loadMoreClickListener);
    }
    /**
     * 自己定义的作者相关的诗文适配器
     */
   public static class AuthorArticleAdapter extends SimpleBaseAdapter<AuthorArticleAdapter.AuthorArticleDetail>{
       /**
        * Listener supplied by the activity; clicks on rows do nothing while it is null.
        */
       AutherArticleClickListener autherArticleClickListener;
       public AuthorArticleAdapter(Context context, List<AuthorArticleDetail> data) {
            super(context, data);
       }
        /**
         * 将网络上获取到的数据变为合适的list
         * @param data jsonObject
         * @return
         */
        public static List<AuthorArticleDetail> getObjectData(JSONObject data){
            // Maps each element of the reply's "lists" array to a detail object, using optString
            // so that missing fields become empty strings. A null reply gives an empty list.
            List<AuthorArticleDetail> authorArticleDetails =  new ArrayList<AuthorArticleDetail>();
            if(data != null){
                JSONArray arrayList = data.optJSONArray("lists");
                // If the response has no "lists" array, optJSONArray returns null and the list
                // stays empty.
                int length = arrayList == null ? 0 : arrayList.length();
                for(int i = 0;i<length;i++){
                    JSONObject oneArticleDetail = arrayList.optJSONObject(i);
                    AuthorArticleDetail authorArticleDetail =  new AuthorArticleDetail();
                    authorArticleDetail.setSearch(oneArticleDetail.optString("search"));

                    authorArticleDetail.setShortCut(oneArticleDetail.optString("shortCut"));

                    authorArticleDetail.setTitle(oneArticleDetail.optString("title"));

                    authorArticleDetail.setType(oneArticleDetail.optString("type"));
                    authorArticleDetails.add(authorArticleDetail);
                }
            }
            return authorArticleDetails;
        }
       /**
        * 点击事件
        */
       private View.OnClickListener articleClick = new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // A single listener serves every row and reads the key and type that getItemView
               // stored as tags on the clicked row view.
               String searchKey = (String) view.getTag(R.id.tag_key);
               String searchType = (String) view.getTag(R.id.tag_type);
               if(autherArticleClickListener != null){
                  autherArticleClickListener.onAutherArticleClick(searchKey,searchType);
               }
           }
       };
       /**
        * 设置对外的点击接口
        */
       public void setAutherArticleClick(AutherArticleClickListener clickListener){
           autherArticleClickListener = clickListener;
       }

       /**
        * 获取对应的资源文件
        * @param position
        * @return
        */
        @Override
        public int getItemResource(int position) {
            return R.layout.author_article_layout;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            // Row views are reused across positions, so the texts and both tags are set again on
            // every call to match the current position.
            TextView articleTitle = (TextView) ((ViewGroup)convertView).findViewById(R.id.article_title);
            TextView articleShortCut = (TextView) ((ViewGroup)convertView).findViewById(R.id.article_shortcut);
            articleTitle.setText(data.get(position).getTitle());
            articleShortCut.setText(data.get(position).getShortCut());

            convertView.setTag(R.id.tag_key,data.get(position).getSearch());
            convertView.setTag(R.id.tag_type,data.get(position).getType());

            convertView.setOnClickListener(articleClick);
            return convertView;
        }


        /**
        * 作者相关类似于诗文的javabean
        */
        public static class AuthorArticleDetail{
            /**
             * Key passed on as the title extra when the row is clicked.
             */
            private String search;

            private String shortCut;

            private String title;

            /**
             * Passed on as the dataType extra when the row is clicked.
             */
            private String type;

            public AuthorArticleDetail() {

            }

            public String getSearch() {
                return search;
            }

            public void setSearch(String search) {
                this.search = search;
            }

            public String getShortCut() {
                return shortCut;
            }

            public void setShortCut(String shortCut) {
                this.shortCut = shortCut;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        public interface AutherArticleClickListener{
            /**
             * Receives the clicked row's search key and type.
             */
            void onAutherArticleClick(String Key,String Type);
        }
    }
}
