/*
 * A tab view that lists reading sections, filtered by the user's stored grade and, for textbook
 * sections, by the stored textbook edition. init inflates the layout once, then on every call
 * requests two cached configs. One callback fills textbookDataArr; the other sorts and stores
 * datalineArray and builds the list adapter. getAncientDatalineItemFromJson turns both arrays into
 * title rows, each followed by content rows, and onResume rebuilds those rows when the stored
 * grade changes. The click listeners read tags from the clicked view to open search, detail, word,
 * recite or reading screens.
 */
package com.youdao.hanyu.com.youdao.hanyu.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.ClassicalActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineTextbookDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineWordsActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.InputActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.MainActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.ReciteActivity;
import com.youdao.hanyu.com.youdao.hanyu.adapter.AncientDatalineListViewAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDataLineType;
import com.youdao.hanyu.com.youdao.hanyu.model.AncientDatalineItem;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.PageLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAncient extends FrameLayout implements MainActivity.MainTabCnt {
    /**
     * Set on the first init call so the layout is inflated and injected only once; later init
     * calls only reload the two cached configs.
     */
    private boolean isInitialized;

    /**
     * Textbook config "param" array of objects carrying "edition" and a nested grade-filtered
     * "list"; it stays null until textbookCallback runs, and while it is null textbook sections
     * add no rows at all.
     */
    private JSONArray textbookDataArr;
    /**
     * Dataline "param" array after sortDatalineData; refreshData rebuilds rows from it without
     * re-sorting, so row order keeps the weights computed when it was loaded.
     */
    private JSONArray datalineArray;

    /**
     * Filled from the inflated layout through Injector in init; onResume checks searchBtn for null
     * because it can run before that.
     */
    @ViewId(R.id.main_ancient_btn_search)
    View searchBtn;
    @ViewId(R.id.list)
    ListView listView;

    /**
     * Snapshot used by the substring grade filters when building rows; onResume compares it with
     * LocalStorage to detect a change, and it must be non-null because String.contains throws on
     * null.
     */
    private String grade;//当前年级

    public MainAncient(Context context) {
        super(context);
    }

    public MainAncient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainAncient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Logs a page view on every call. The first call inflates main_ancient into this FrameLayout,
     * injects views, snapshots the grade and wires search, then both branches request the same two
     * caches. Whichever callback runs second sees the other's data: if textbook data comes first
     * there is no adapter yet, so the dataline callback builds rows that include it; if dataline
     * comes first, textbook rows stay absent until textbookCallback calls refreshData.
     */
    @Override
    public void init() {
        YuwenServerLog.logForPage(PageLog.ClassicalHomePage, null);
        if (isInitialized) {
            //课文相关信息
            DBClient.cacheLocalGet("textbook_config", textbookCallback, "param");
            //经典背诵
            DBClient.cacheLocalGet("classical_dataline_2", datalineCallback, "param");
        } else {
            isInitialized = true;

            View view = LayoutInflater.from(getContext()).inflate(R.layout.main_ancient, this);
            Injector.inject(this, view);

            // Read before the caches are requested because the row filters in the callbacks depend
            // on it.
            grade = LocalStorage.grade.getStr();

            searchBtn.setOnClickListener(searchClick);

            //课文相关信息
            DBClient.cacheLocalGet("textbook_config", textbookCallback, "param");
            //经典背诵
            DBClient.cacheLocalGet("classical_dataline_2", datalineCallback, "param");
        }
    }

    @Override
    public void onResume() {
        // Re-measures the search button each time the tab resumes.
        if (searchBtn != null) {
            searchBtn.requestLayout();
        }

        // Only after init has run: if the stored grade differs from the snapshot, the snapshot is
        // updated and rows are rebuilt; with no adapter yet, datalineCallback will later build
        // rows using the new snapshot.
        if (isInitialized) {
            if (!LocalStorage.grade.getStr().equals(grade)) {
                grade = LocalStorage.grade.getStr();
                if (listAdapter != null) {
                    refreshData();
                }
            }
        }
    }

    /**
     * Opens the search input screen with input_search_type 1; it needs no tags from the clicked
     * view.
     */
    private View.OnClickListener searchClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), InputActivity.class);
            intent.putExtra("input_search_type", 1);
            getContext().startActivity(intent);
        }
    };


    /**
     * Needs listAdapter non-null, which each caller checks, and datalineArray set; rows are
     * rebuilt from the current grade snapshot, stored edition and textbook data.
     */
    private void refreshData() {
        listAdapter.replaceAll(getAncientDatalineItemFromJson(datalineArray));
    }

    private View.OnClickListener bookClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every target screen is chosen and fed from tags on the clicked view: tag_type picks
            // the screen and tag_key is the id handed to it.
            String title = (String) v.getTag(R.id.tag_title);
            String key = (String) v.getTag(R.id.tag_key);
            AncientDataLineType type = (AncientDataLineType) v.getTag(R.id.tag_type);

            String cnt = (String) v.getTag(R.id.tag_cnt);
            if (cnt != null) {
                // Line breaks are removed because cnt becomes the title of the words screen.
                cnt = cnt.replaceAll("\n", "");
            }

            // classical and textbook both open ClassicalActivity with the key under "title",
            // differing only in dataType; words passes the cleaned cnt as its title; recite passes
            // the key with "datatype". Any other type does nothing.
            switch (type) {
                case classical:
                    Intent intent = new Intent(getContext(), ClassicalActivity.class);
                    intent.putExtra("title", key);
                    intent.putExtra("dataType", "classical3_0");
                    getContext().startActivity(intent);
                    break;
                case words:
                    Intent wordIntent = new Intent(getContext(), DatalineWordsActivity.class);
                    wordIntent.putExtra("key", key);
                    wordIntent.putExtra("title", cnt);
                    getContext().startActivity(wordIntent);
                    break;
                case textbook:
                    Intent textbookIntent = new Intent(getContext(), ClassicalActivity.class);
                    textbookIntent.putExtra("title", key);
                    textbookIntent.putExtra("dataType", "textbook");
                    getContext().startActivity(textbookIntent);
                    break;
                case recite:
                    Intent reciteIntent = new Intent(getContext(), ReciteActivity.class);
                    reciteIntent.putExtra("key", key);
                    reciteIntent.putExtra("datatype", "classical3_0");
                    getContext().startActivity(reciteIntent);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener moreClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject dataline = (JSONObject) v.getTag(R.id.dataline_data);
            AncientDataLineType datalinetype = (AncientDataLineType) v.getTag(R.id.datalineT_type);

            // Textbook sections open their detail screen with no extras; every other type passes
            // the section's full JSON from the dataline_data tag as a string.
            if(datalinetype == AncientDataLineType.textbook){
                Intent intent = new Intent(getContext(), DatalineTextbookDetailActivity.class);
                getContext().startActivity(intent);
            }else {
                Intent intent = new Intent(getContext(), DatalineDetailActivity.class);
                intent.putExtra("json_data", dataline.toString());
                getContext().startActivity(intent);
            }

        }
    };



    private YuwenCallBack textbookCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // Element 1 of getobjs() holds the JSON result; a missing "param" leaves
            // textbookDataArr null, and textbook sections are then skipped.
            Object[] objs = getobjs();
            JSONObject json = (JSONObject) objs[1];

            textbookDataArr = json.optJSONArray("param");

            // Before datalineCallback has built the adapter there is nothing to refresh; that
            // callback reads textbookDataArr itself when it builds rows.
            if (listAdapter != null) {
                refreshData();
            }

            // With a network, the same key is also requested online, with
            // datalineCacheRefreshCallback as the handler.
            if (SystemUtils.isNetAvaiable()) {
                YuwenClient.searchOnLine("textbook_config", datalineCacheRefreshCallback, "param");
            }
        }
    };




    //经典背诵
    private YuwenCallBack datalineCallback = new YuwenCallBack() {
        @Override
        public void run() {
            // Any failure in this block, including the missing-array case below, is printed and
            // leaves any earlier adapter on the list; the online request after the try still runs.
            try {
                Object[] objs = getobjs();
                JSONObject json = (JSONObject) objs[1];


                datalineArray = json.optJSONArray("param");

                // A missing array is turned into an exception so the catch skips sorting and
                // adapter creation.
                if (datalineArray == null) {
                    throw new RuntimeException();
                }

                datalineArray = sortDatalineData(datalineArray);

                // A new adapter is made on each dataline load, so repeated init calls replace the
                // list contents; bookClick and moreClick are handed to it for the rows.
                listAdapter = new AncientDatalineListViewAdapter(getContext(), getAncientDatalineItemFromJson(datalineArray), bookClick,moreClick);
                listView.setAdapter(listAdapter);


            } catch (Exception e) {
                e.printStackTrace();
            }
            if (SystemUtils.isNetAvaiable()) {
                YuwenClient.searchOnLine("classical_dataline_2", datalineCacheRefreshCallback, "param");
            }
        }
    };

    private YuwenCallBack datalineCacheRefreshCallback = new YuwenCallBack() {
        @Override
        public void run() {

        }
    };


    /**
     * Walks the sections in order and keeps those whose "type" maps to a known AncientDataLineType
     * and whose "grade" string contains the grade snapshot as a substring. Each kept section adds
     * a title row and then content rows whose keys, froms and contents lists are filled together,
     * so index i in each list belongs to the same entry. Example: a section with grade field
     * "x1x2" and snapshot "x2" is kept, while one with "c1" is dropped.
     */
    private List<AncientDatalineItem> getAncientDatalineItemFromJson(JSONArray array) {
        List<AncientDatalineItem> items = new ArrayList<>();

        for (int index = 0; index < array.length(); index++) {
            JSONObject dataline = array.optJSONObject(index);

            if (dataline != null) {
                AncientDataLineType type = AncientDataLineType.get(dataline.optString("type"));
                if (type != null) {
                    String grades = dataline.optString("grade");
                    if (grades != null && grades.contains(grade)) {
                        //教材的推荐独立处理
                        if (type == AncientDataLineType.textbook) {
                            // Textbook sections take their entries from textbookDataArr instead of
                            // their own list, so not even the title row is added while it is null.
                            String textbookTitle = dataline.optString("title");
                            if (textbookDataArr != null) {
                                String edition = LocalStorage.book.getStr();
                                // With no stored edition, the edition of the first textbook config
                                // object is used.
                                if (edition == null || edition.length() == 0) {
                                    edition = textbookDataArr.optJSONObject(0).optString("edition");
                                }

                                AncientDatalineItem titleListItem = new AncientDatalineItem();
                                titleListItem.setType(AncientDatalineItem.ListItemType.title);
                                titleListItem.setTitle(textbookTitle);
                                titleListItem.setDataline(dataline);
                                titleListItem.setDataLineType(type);

                                items.add(titleListItem);

                                // Every config object whose edition matches adds its own content
                                // row, so two objects with the same edition would give two content
                                // rows under one title.
                                for (int k = 0; k < textbookDataArr.length(); k++) {
                                    JSONObject obj = textbookDataArr.optJSONObject(k);
                                    if (edition.equals(obj.optString("edition"))) {
                                        JSONArray jsonList = obj.optJSONArray("list");
                                        if (jsonList != null) {
                                            List<String> keys = new ArrayList<>();
                                            List<String> froms = new ArrayList<>();
                                            List<String> cnts = new ArrayList<>();

                                            for (int j = 0; j < jsonList.length(); j++) {
                                                JSONObject subData = jsonList.optJSONObject(j);

                                                if (subData != null) {
                                                    grades = subData.optString("grade");
                                                    // Sub-groups pass the same grade substring test as
                                                    // sections; textbook entries take their key from
                                                    // "id", while other section types read "key".
                                                    if (grades != null && grades.contains(grade)) {
                                                        JSONArray subList = subData.optJSONArray("list");
                                                        if (subList != null) {
                                                            for (int m = 0; m < subList.length(); m++) {
                                                                JSONObject bookData = subList.optJSONObject(m);
                                                                if (bookData != null) {
                                                                    keys.add(bookData.optString("id"));
                                                                    froms.add(bookData.optString("author"));
                                                                    cnts.add(bookData.optString("title"));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Unlike the rows built for other section types, this
                                            // content row carries no dataline JSON.
                                            AncientDatalineItem cntListItem = new AncientDatalineItem();
                                            cntListItem.setTitle(textbookTitle);
                                            cntListItem.setDataLineType(type);
                                            cntListItem.setType(AncientDatalineItem.ListItemType.content);
                                            cntListItem.setKeys(keys);
                                            cntListItem.setFroms(froms);
                                            cntListItem.setContents(cnts);

                                            items.add(cntListItem);
                                        }
                                    }
                                }

                            }
                        } else {
                            AncientDatalineItem titleListItem = new AncientDatalineItem();
                            titleListItem.setType(AncientDatalineItem.ListItemType.title);
                            String title = dataline.optString("title");
                            titleListItem.setTitle(title);
                            titleListItem.setDataline(dataline);
                            titleListItem.setDataLineType(type);

                            items.add(titleListItem);

                            // Without a "list" array the section shows only its title row.
                            JSONArray jsonList = dataline.optJSONArray("list");
                            if (jsonList != null) {
                                List<String> keys = new ArrayList<>();
                                List<String> froms = new ArrayList<>();
                                List<String> cnts = new ArrayList<>();

                                for (int j = 0; j < jsonList.length(); j++) {
                                    JSONObject subData = jsonList.optJSONObject(j);

                                    if (subData != null) {
                                        grades = subData.optString("grade");
                                        if (grades != null && grades.contains(grade)) {
                                            JSONArray subList = subData.optJSONArray("list");
                                            if (subList != null) {
                                                for (int k = 0; k < subList.length(); k++) {
                                                    JSONObject bookData = subList.optJSONObject(k);
                                                    if (bookData != null) {
                                                        keys.add(bookData.optString("key"));
                                                        froms.add(bookData.optString("author"));
                                                        cnts.add(bookData.optString("title"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The content row is added even when no sub-group matched the
                                // grade, giving a row with empty lists.
                                AncientDatalineItem cntListItem = new AncientDatalineItem();
                                cntListItem.setTitle(title);
                                cntListItem.setDataline(dataline);
                                cntListItem.setType(AncientDatalineItem.ListItemType.content);
                                cntListItem.setKeys(keys);
                                cntListItem.setFroms(froms);
                                cntListItem.setContents(cnts);
                                cntListItem.setDataLineType(type);

                                items.add(cntListItem);
                            }
                        }
                    }
                }
            }
        }


        return items;
    }

    /**
     * Created only in datalineCallback, so it is null until the first successful dataline load,
     * which is why the refresh paths check it.
     */
    private AncientDatalineListViewAdapter listAdapter;

    /**
     * Weighs each section by its "order" string, a dash-separated list whose position is picked by
     * the first of "x", "c", "g", "o" found in the stored grade, then sorts in ascending order.
     * Example: order "3-1-7-2" with a grade containing "c" gives weight 1; a grade with none of
     * those letters, a list that is too short or a non-number keeps the default 5. The weight is
     * written into each section object, and the returned array holds those same objects.
     */
    private JSONArray sortDatalineData(JSONArray array) {

        ArrayList<JSONObject> arrayList = new ArrayList<>();

        for (int index = 0; index < array.length(); index++) {
            JSONObject obj = array.optJSONObject(index);

            String order = obj.optString("order");
            int weight = 5;
            // Reads the stored grade on each pass rather than the grade field, which this local
            // variable shadows.
            String grade = LocalStorage.grade.getStr();

            String[] splitStr = order.split("-");

            // Index and parse errors are swallowed so a bad order string only falls back to weight
            // 5.
            try {
                if (grade.contains("x")) {
                    weight = Integer.parseInt(splitStr[0]);
                } else if (grade.contains("c")) {
                    weight = Integer.parseInt(splitStr[1]);
                } else if (grade.contains("g")) {
                    weight = Integer.parseInt(splitStr[2]);
                } else if (grade.contains("o")) {
                    weight = Integer.parseInt(splitStr[3]);
                }
            } catch (Exception e) {

            }

            try {
                obj.put("weight", weight);
                arrayList.add(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Collections.sort is stable, so sections with equal weights keep their incoming order.
        Collections.sort(arrayList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                int weight1 = lhs.optInt("weight");
                int weight2 = rhs.optInt("weight");
                return weight1 - weight2;
            }
        });

        // The sorted objects are copied into a new JSONArray, which datalineCallback stores as
        // datalineArray.
        JSONArray sortArray = new JSONArray();

        for (JSONObject obj : arrayList) {
            sortArray.put(obj);
        }


        return sortArray;
    }




}
