/*
 * Shows the user's saved favorites of one kind in a list and lets them open or delete each entry.
 * The kind code comes from the fragment arguments, set by newFragment and read in onCreate.
 * onCreateView binds the views and asks DBClient for the matching favorites, and
 * dbFavoriteCallback turns them into FavoriteItem rows before building a FavoriteAdapter; for
 * classical texts, authors and articles it first fetches extra details online. Taps open a detail
 * screen and send a log event. Long presses open a shared delete dialog, whose button handler
 * delClick writes the change through DBClient and then calls update() to run the same query again.
 */
package com.youdao.hanyu.com.youdao.hanyu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.activity.AuthorDetailActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.ClassicalActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DatalineWordsActivity;
import com.youdao.hanyu.com.youdao.hanyu.activity.DetailActivity;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.com.youdao.hanyu.adapter.SimpleBaseAdapter;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Favorite;
import com.youdao.hanyu.com.youdao.hanyu.glidetansformations.ColorFilterTransformation;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.statistics.ActionLog;
import com.youdao.hanyu.com.youdao.hanyu.statistics.YuwenServerLog;
import com.youdao.hanyu.com.youdao.hanyu.updator.SyncUpdator;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.ClassicalTextView;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FavoriteFragment extends AbstractSimpleFragment {
    /**
     * Kinds of favorite, each with a numeric code and a display title. The code is what goes into
     * the fragment arguments, the database query and the delete call. The codes are not in
     * declaration order: article is 4 and author is 5.
     */
    public enum TypeItem {
        word(0, "字词"),
        classical(2, "古文"),
        knowledge(3, "易考知识点"),
        author(5, "作者"),
        article(4, "文章");

        private String title;
        private int favoriteType;

        TypeItem(int type, String title) {
            this.title = title;
            this.favoriteType = type;
        }

        public String getTitle() {
            return title;
        }

        public int getFavoriteType() {
            return favoriteType;
        }

    }

    /**
     * Background drawables for the knowledge book tiles, picked cyclically by row position plus
     * column so that neighbouring rows start on different images.
     */
    private static final int[] bookBgs = new int[]{
            R.drawable.book_new_bg_01,
            R.drawable.book_new_bg_02,
            R.drawable.book_new_bg_03,
            R.drawable.book_new_bg_04,
            R.drawable.book_new_bg_05
    };

    @ViewId(R.id.listview)
    ListView mListView;

    /**
     * Favorite kind code (0, 2, 3, 4 or 5, from TypeItem); it selects the branch in
     * dbFavoriteCallback and the grouping in sortForFavorite.
     */
    private int type = 0;

    /**
     * Created by the first long press and reused after that. delBtn's tag is replaced on every
     * long press, so delClick acts on the item chosen most recently.
     */
    private View delBtn;
    private Dialog delDialog;


    /**
     * One list row. Word, classical, author and article rows use the title/key constructor and
     * then get their kind-specific fields set by dbFavoriteCallback. A knowledge row uses the
     * array constructor and holds up to four entries in parallel arrays.
     */
    public class FavoriteItem {
        public FavoriteItem(TypeItem type, String title, String key) {
            this.type = type;
            this.title = title;
            this.key = key;
        }

        public FavoriteItem(TypeItem type, String[] titles, String[] keys, String[] knowledgeTypes) {
            this.type = type;
            this.titles = titles;
            this.keys = keys;
            this.knowledgeTypes = knowledgeTypes;
        }

        public String key;
        public TypeItem type;
        public String title;

        /**
         * Set only for classical rows (classicalType, edition, author, shortCut) and author rows
         * (dynasty, shortCut).
         */
        public String classicalType;
        public String dynasty;
        public String shortCut;
        public String edition;
        public String author;

        /**
         * The article fields are set only for article rows. The three arrays are set only for
         * knowledge rows, and they share one length.
         */
        public String articleImgUrl;
        public String articleContentUrl;
        public String articleType;
        public String[] titles;
        public String[] keys;
        public String[] knowledgeTypes;
    }

    public class FavoriteAdapter extends SimpleBaseAdapter<FavoriteItem> {

        public FavoriteAdapter(Context context, List<FavoriteItem> data) {
            super(context, data);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the kind code to a view type in 0..4. Word (0) stays 0 and the others drop by
            // one, so classical 2→1, knowledge 3→2, article 4→3 and author 5→4. The result must
            // stay below getViewTypeCount, so a new code above 5 needs both methods changed.
            return data.get(position).type.favoriteType == 0 ? 0 : data.get(position).type.favoriteType - 1;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemResource(int position) {
            // -1 is only a default, since each of the five TypeItem values has a case below.
            int resid = -1;

            switch (data.get(position).type) {
                case word:
                    resid = R.layout.input_suggest_item;
                    break;
                case classical:
                    resid = R.layout.input_suggest_classical_item;
                    break;
                case author:
                    resid = R.layout.input_suggest_author_item;
                    break;
                case article:
                    resid = R.layout.find_article_item;
                    break;
                case knowledge:
                    resid = R.layout.favorite_knowledge_item_layout;
                    break;
            }

            return resid;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
            FavoriteItem item = data.get(position);
            switch (item.type) {
                case word:
                    TextView wordTextview = (TextView) holder.getView(R.id.word);
                    wordTextview.setText(item.title);
                    break;
                case classical:
                    TextView classicalTitle = (TextView) holder.getView(R.id.classical_title);
                    TextView classicalAuthor = (TextView) holder.getView(R.id.classical_author);
                    TextView classicalEdition = (TextView) holder.getView(R.id.classical_edition);
                    TextView classicalShortCut = (TextView) holder.getView(R.id.classical_shorcut);

                    classicalTitle.setText(item.title);
                    classicalAuthor.setText(item.author);
                    // INVISIBLE rather than GONE keeps the edition view's space, so rows without
                    // an edition keep the same layout as rows that have one.
                    if (item.edition == null || item.edition.length() == 0) {
                        classicalEdition.setVisibility(View.INVISIBLE);
                    } else {
                        classicalEdition.setVisibility(View.VISIBLE);
                        classicalEdition.setText(item.edition);
                    }

                    classicalShortCut.setText(item.shortCut);

                    break;
                case author:
                    TextView authorTitle = (TextView) holder.getView(R.id.author_title);
                    TextView authorDynasty = (TextView) holder.getView(R.id.author_dynasty);
                    TextView authorShortCut = (TextView) holder.getView(R.id.author_shorcut);


                    authorTitle.setText(item.title);
                    authorDynasty.setText(item.dynasty);
                    authorShortCut.setText(item.shortCut);
                    break;
                case article:
                    ImageView articleImg = (ImageView) holder.getView(R.id.artitle_img);
                    TextView articleTitle = (TextView) holder.getView(R.id.artitle_title);
                    TextView articleType = (TextView) holder.getView(R.id.artitle_type);
                    // The article layout carries a favorite count and an icon; both are hidden in
                    // this list.
                    holder.getView(R.id.artitle_favorite_count).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.article_favorite_ic).setVisibility(View.INVISIBLE);

                    // Loads the cover at a fixed 330 by 220 size, center-cropped, with a colour
                    // filter from main_find_img_back laid over it and the default image shown
                    // until the load finishes.
                    Glide.with(mContext)
                            .load(item.articleImgUrl)
                            .placeholder(R.drawable.img_find_default)
                            .crossFade()
                            .override(330, 220)
                            .centerCrop()
                            .bitmapTransform(new ColorFilterTransformation(mContext, ContextCompat.getColor(mContext, R.color.main_find_img_back)))
                            .dontAnimate()
                            .into(articleImg);

                    articleTitle.setText(item.title);
                    articleType.setText(item.articleType);
                    break;
                case knowledge:
                    String[] titles = item.titles;
                    String[] keys = item.keys;
                    String[] knowledgeTypes = item.knowledgeTypes;
                    // The row's arrays hold one to four entries; slots past data_size are hidden
                    // below.
                    int data_size = titles.length;

                    // Four matches knowledge_columns_per_row. convertView must be the inflated
                    // knowledge row whose first four children are view groups, each containing
                    // book_content and book_layout_bg.
                    for (int i = 0; i < 4; i++) {
                        ViewGroup bookLayout = (ViewGroup) ((ViewGroup) convertView).getChildAt(i);
                        ClassicalTextView classicalTextView = (ClassicalTextView) bookLayout.findViewById(R.id.book_content);
                        View bookLayoutBg = bookLayout.findViewById(R.id.book_layout_bg);
                        // Example: in row 1, column 3 takes bookBgs[4]; in row 2, column 3 wraps
                        // around to bookBgs[0].
                        bookLayoutBg.setBackgroundResource(bookBgs[(position + i) % bookBgs.length]);
                        if (i < data_size) {
                            bookLayout.setVisibility(View.VISIBLE);
                            // break the title into lines of five characters
                            StringBuilder sb = new StringBuilder();
                            int len = titles[i].length();
                            int size = len / 5;
                            int size_mod = len % 5;
                            // size_n counts the five-character chunks that end with a newline.
                            // When the length is an exact multiple of five, the last chunk is held
                            // back for the tail step so no trailing newline appears. Length 10
                            // gives size 2 and size_n 1, so the output is "abcde\n" then "fghij".
                            // Length 12 gives size_n 2 and a two-character tail. Length 3 gives
                            // size_n 0, so the whole title becomes the tail.
                            int size_n = size_mod == 0 && size > 0 ? size - 1 : size;

                            for (int k = 0; k < size_n; k++) {
                                sb.append(titles[i].substring(k * 5, k * 5 + 5)).append('\n');
                            }
                            // Appends the last chunk of at most five characters with no newline
                            // after it. An empty title leaves size_n at 0, so the loop is skipped
                            // and nothing is appended.
                            if (size_n * 5 < len) {
                                sb.append(titles[i].substring(size_n * 5));
                            }
                            classicalTextView.setText(sb.toString());
                            // The key, the unbroken title and the content type ride on the view as
                            // tags, so the shared click and long-click listeners know which entry
                            // was touched.
                            classicalTextView.setTag(R.id.tag_key, keys[i]);
                            classicalTextView.setTag(R.id.tag_title, titles[i]);
                            classicalTextView.setTag(R.id.tag_contenttype, knowledgeTypes[i]);
                            classicalTextView.setOnClickListener(knowLedgeItemClick);
                            classicalTextView.setOnLongClickListener(knowLedgeItemLongClick);
                        } else {
                            // INVISIBLE keeps the width of empty slots, so a short last row keeps
                            // the same column positions as a full one.
                            bookLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * Number of knowledge entries per row. dbFavoriteCallback groups favorites by it, and
     * getItemView fills four slots to match.
     */
    public static final int knowledge_columns_per_row = 4;

    /**
     * Stores the kind code in the arguments under "type". onCreate reads it back, so the fragment
     * must be created with these arguments.
     */
    public static FavoriteFragment newFragment(TypeItem type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type.getFavoriteType());

        FavoriteFragment fragment = new FavoriteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which newFragment guarantees.
        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.article_fragment_layout, null);
        // Binds the @ViewId fields, mListView among them, before the query below is started,
        // because dbFavoriteCallback writes to mListView.
        Injector.inject(this, root);
        // The kind code is passed as a string, and the result arrives in dbFavoriteCallback.
        DBClient.favoritePaural(dbFavoriteCallback, "" + type);
        return root;
    }

    /**
     * Receives the favorites list as getobjs()[0] and builds rows by kind. Word and knowledge rows
     * come straight from the database. Classical, author and article rows each need one network
     * call per favorite, and they are shown only once every expected callback has run.
     */
    private YuwenCallBack dbFavoriteCallback = new YuwenCallBack() {
        @Override
        public void run() {
            ArrayList<Favorite> favorites = (ArrayList<Favorite>) getobjs()[0];

            final List<FavoriteItem> list = new ArrayList<>();
            final int size = favorites.size();
            // With no favorites, the existing adapter is emptied. The switch below then sets
            // nothing for word, classical, article and author, so that cleared adapter stays in
            // place; knowledge sets a new empty adapter.
            if (size == 0) {
                if (mSimpleAdapter != null) {
                    mSimpleAdapter.clear();
                    mSimpleAdapter.notifyDataSetChanged();
                }

            }
            // One-element array so the anonymous callbacks can increment a shared count. It counts
            // every finished favorite, whether or not it produced a row, and the adapter is built
            // once it reaches size.
            final int[] count = {0};
            switch (type) {
                case 0:
                    // Word rows keep database order and are not sorted. The adapter and listeners
                    // are set once the last favorite has been added.
                    for (Favorite favorite : favorites) {
                        FavoriteItem item = new FavoriteItem(TypeItem.word, favorite.getWords(), favorite.getKey());
                        list.add(item);
                        count[0]++;

                        if (count[0] >= size) {
                            mSimpleAdapter = new FavoriteAdapter(getActivity(), list);
                            mListView.setAdapter(mSimpleAdapter);
                            mListView.setOnItemClickListener(itemClickListener);
                            mListView.setOnItemLongClickListener(itemLongClickListener);
                        }
                    }
                    break;
                case 2:
                    for (final Favorite favorite : favorites) {
                        // Sends one searchOnLine request per favorite, with the favorite's
                        // classical type as the last argument. The response at getobjs()[1] is
                        // read under that same type name. A favorite whose entry is missing is
                        // counted but produces no row.
                        YuwenClient.searchOnLine(favorite.getKey(), new YuwenCallBack() {
                            @Override
                            public void run() {
                                JSONObject obj = (JSONObject) getobjs()[1];
                                if (obj != null) {
                                    if (obj.optJSONObject(favorite.getClassicaltype()) != null) {
                                        JSONObject classicalData = obj.optJSONObject(favorite.getClassicaltype());
                                        FavoriteItem item = new FavoriteItem(TypeItem.classical, favorite.getWords(), favorite.getKey());
                                        item.classicalType = favorite.getClassicaltype();
                                        item.edition = classicalData.optString("edition");
                                        item.author = classicalData.optString("author");
                                        // shortCut is the text of the first entry in the "pretty"
                                        // array.
                                        item.shortCut = classicalData.optJSONArray("pretty").optJSONObject(0).optString("text");
                                        list.add(item);
                                    }
                                }

                                count[0]++;
                                if (count[0] >= size) {
                                    // Rows are added in the order the callbacks complete, so
                                    // sortForFavorite puts them in a fixed order before display.
                                    mSimpleAdapter = new FavoriteAdapter(getActivity(), sortForFavorite(list));
                                    mListView.setAdapter(mSimpleAdapter);
                                    mListView.setOnItemClickListener(itemClickListener);
                                    mListView.setOnItemLongClickListener(itemLongClickListener);
                                }

                            }
                        }, favorite.getClassicaltype());
                    }

                    break;
                case 3:
                    // Groups favorites into rows of four. The loop takes a group only when more
                    // entries remain after it, so whenever there is at least one favorite, the
                    // last group, full or partial, goes through the tail branch. Example: 6
                    // favorites give a row of 0–3 and a tail of 4–5; 8 favorites give a row of 0–3
                    // and a tail of 4–7.
                    int i = 0;
                    for (i = 0; i + knowledge_columns_per_row < favorites.size(); i += knowledge_columns_per_row) {
                        String[] titles = new String[knowledge_columns_per_row];
                        String[] keys = new String[knowledge_columns_per_row];
                        String[] knowledgeTypes = new String[knowledge_columns_per_row];
                        for (int k = 0; k < knowledge_columns_per_row; k++) {
                            titles[k] = favorites.get(i + k).getWords();
                            keys[k] = favorites.get(i + k).getKey();
                            knowledgeTypes[k] = favorites.get(i + k).getClassicaltype();
                        }
                        FavoriteItem item = new FavoriteItem(TypeItem.knowledge, titles, keys, knowledgeTypes);
                        list.add(item);
                    }
                    if (i < favorites.size()) {
                        String[] titles = new String[favorites.size() - i];
                        String[] keys = new String[favorites.size() - i];
                        String[] knowledgeTypes = new String[favorites.size() - i];
                        // Tail entries are stored in reverse, because index size - i - 1 runs from
                        // the array's last slot down to 0. With 6 favorites, favorite 4 lands in
                        // slot 1 and favorite 5 in slot 0.
                        for (; i < favorites.size();i++) {
                            titles[favorites.size() - i - 1] = favorites.get(i).getWords();
                            keys[favorites.size() - i - 1] = favorites.get(i).getKey();
                            knowledgeTypes[favorites.size() - i - 1] = favorites.get(i).getClassicaltype();
                        }
                        FavoriteItem item = new FavoriteItem(TypeItem.knowledge, titles, keys, knowledgeTypes);
                        list.add(item);
                    }
                    // No list-level item listeners are set for knowledge rows. Taps and long
                    // presses are handled per book tile by the listeners set in getItemView.
                    mSimpleAdapter = new FavoriteAdapter(getActivity(), list);
                    mListView.setAdapter(mSimpleAdapter);
                    break;
                case 4:
                    for (final Favorite favorite : favorites) {
                        YuwenClient.getArticleDetail(favorite.getKey(), new YuwenCallBack() {
                            @Override
                            public void run() {
                                final Object[] objs = getobjs();
                                // The toast shows only when the network is up but the request
                                // failed. The response is still parsed below. A missing or
                                // unparsable "val" object produces no row, but the favorite is
                                // still counted.
                                if (SystemUtils.isNetAvaiable() && objs[0] == BaseYuwenClient.STATE.FAIL) {
                                    ToastUtils.showToast("文章信息拉取失败");
                                }
                                String response = (String) objs[1];
                                JSONObject obj = JsonUtils.jsonObj(response);

                                if (obj != null && obj.optJSONObject("val") != null) {
                                    JSONObject data = obj.optJSONObject("val");
                                    FavoriteItem item = new FavoriteItem(TypeItem.article, favorite.getWords(), favorite.getKey());
                                    // The img, url and type values of "val" supply the cover
                                    // image, the page opened on tap and the label.
                                    item.articleImgUrl = data.optString("img");
                                    item.articleContentUrl = data.optString("url");
                                    item.articleType = data.optString("type");
                                    list.add(item);
                                }

                                count[0]++;
                                if (count[0] >= size) {
                                    mSimpleAdapter = new FavoriteAdapter(getActivity(), sortForFavorite(list));
                                    mListView.setAdapter(mSimpleAdapter);
                                    mListView.setOnItemClickListener(itemClickListener);
                                    mListView.setOnItemLongClickListener(itemLongClickListener);
                                }
                            }
                        });
                    }
                    break;
                case 5:
                    for (final Favorite favorite : favorites) {
                        // Author details come from the "author" object of the searchOnLine
                        // response, whose dynasty and introduction fill the row. A favorite
                        // without that object is counted but produces no row.
                        YuwenClient.searchOnLine(favorite.getKey(), new YuwenCallBack() {
                            @Override
                            public void run() {
                                JSONObject obj = (JSONObject) getobjs()[1];
                                if (obj != null) {
                                    if (obj.optJSONObject("author") != null) {
                                        JSONObject author = obj.optJSONObject("author");
                                        FavoriteItem item = new FavoriteItem(TypeItem.author, favorite.getWords(), favorite.getKey());
                                        item.dynasty = author.optString("dynasty");
                                        item.shortCut = author.optString("introduction");
                                        list.add(item);
                                    }
                                }

                                count[0]++;
                                if (count[0] >= size) {
                                    mSimpleAdapter = new FavoriteAdapter(getActivity(), sortForFavorite(list));
                                    mListView.setAdapter(mSimpleAdapter);
                                    mListView.setOnItemClickListener(itemClickListener);
                                    mListView.setOnItemLongClickListener(itemLongClickListener);
                                }
                            }
                        }, "author");
                    }
                    break;

            }
        }
    };

    /**
     * Runs the same database query as onCreateView. delClick calls it after each deletion so the
     * list is rebuilt from the stored favorites.
     */
    public void update() {
        DBClient.favoritePaural(dbFavoriteCallback, "" + type);
    }

    /**
     * Orders rows by title using a collator for Locale.CHINA, comparing the collation keys built
     * for each pair.
     */
    private Comparator<FavoriteItem> sortComparator = new Comparator<FavoriteItem>() {
        @Override
        public int compare(FavoriteItem lhs, FavoriteItem rhs) {
            String wordsA = lhs.title;
            String wordsB = rhs.title;
            Collator collatorChinese = Collator.getInstance(Locale.CHINA);
            CollationKey keyA = collatorChinese.getCollationKey(wordsA);
            CollationKey keyB = collatorChinese.getCollationKey(wordsB);
            return keyA.compareTo(keyB);
        }
    };

    /**
     * For classical rows (type 2), splits by classicalType: "textbook" rows come first, then all
     * other classical rows, including those whose classicalType is null. Every other kind goes to
     * the third group. Each group is sorted by title, and the groups are appended to the textbook
     * list, which is returned.
     */
    public List<FavoriteItem> sortForFavorite(List<FavoriteItem> list) {
        List<FavoriteItem> classicalFavorites = new ArrayList<>();
        List<FavoriteItem> textbookFavorites = new ArrayList<>();
        List<FavoriteItem> wordsFavorites = new ArrayList<>();

        for (FavoriteItem item : list) {
            if (type == 2) {
                if (item.classicalType != null && item.classicalType.equals("textbook")) {
                    textbookFavorites.add(item);
                } else {
                    classicalFavorites.add(item);
                }
            } else {
                wordsFavorites.add(item);
            }
        }
        Collections.sort(classicalFavorites, sortComparator);
        Collections.sort(textbookFavorites, sortComparator);
        Collections.sort(wordsFavorites, sortComparator);

        textbookFavorites.addAll(classicalFavorites);
        textbookFavorites.addAll(wordsFavorites);

        return textbookFavorites;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mSimpleAdapter is the adapter last set by dbFavoriteCallback, so position indexes
            // the list it was built from.
            FavoriteItem item = (FavoriteItem) mSimpleAdapter.getItem(position);

            HashMap<String, String> logmap = new HashMap<>();
            // Classical and author screens receive the row's key, while word and article screens
            // receive its title. The same value is logged as "q" together with the kind.
            switch (item.type) {
                case word:
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("ancientModel", false);
                    intent.putExtra("word", item.title);
                    startActivity(intent);

                    logmap.put("q", item.title);
                    logmap.put("type", "word");
                    break;
                case classical:
                    Intent intent1 = new Intent(getActivity(), ClassicalActivity.class);
                    intent1.putExtra("title", item.key);
                    intent1.putExtra("dataType", item.classicalType);
                    startActivity(intent1);

                    logmap.put("q", item.key);
                    logmap.put("type", "classical");
                    break;
                case author:
                    Intent intent3 = new Intent(getActivity(), AuthorDetailActivity.class);
                    intent3.putExtra("author_key", item.key);
                    startActivity(intent3);

                    logmap.put("q", item.key);
                    logmap.put("type", "author");
                    break;
                case article:
                    Intent intent4 = new Intent(getContext(), WebActv.class);
                    intent4.putExtra("title", item.title);
                    intent4.putExtra("url", item.articleContentUrl);
                    intent4.putExtra("id", item.key);
                    startActivity(intent4);

                    logmap.put("q", item.title);
                    logmap.put("type", "article");
                    break;
            }

            YuwenServerLog.logForAction(ActionLog.favorite_detail_click, logmap);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Shows the delete dialog for every kind except knowledge, whose tiles have their own
            // long-click handler. It returns true so the press is consumed.
            mSimpleAdapter.notifyDataSetChanged();
            FavoriteItem item = (FavoriteItem) mSimpleAdapter.getItem(position);
            if (item.type != TypeItem.knowledge) {
                if (delDialog == null) {
                    // The dialog is built once, with its window stretched to full width. Its
                    // content is inflated from SyncUpdator.mContext.
                    delDialog = new Dialog(getActivity(), R.style.full_screen_mask);
                    delBtn = LayoutInflater.from(SyncUpdator.mContext).inflate(R.layout.settings_favorite_del, null);
                    delDialog.setContentView(delBtn);
                    Window window = delDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                }

                // The listener and tag are reset on every press because the dialog is shared with
                // knowLedgeItemLongClick.
                delBtn.setOnClickListener(delClick);
                delBtn.setTag(item);
                delDialog.show();
            }
            return true;
        }
    };

    private View.OnClickListener knowLedgeItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens DatalineWordsActivity for one book tile using the tags set in getItemView. The
            // title passed is the displayed text, which carries the line breaks added for the
            // tile, not the tag_title value.
            String key = (String) v.getTag(R.id.tag_key);
            String contentType = (String) v.getTag(R.id.tag_contenttype);
            String title = ((ClassicalTextView) v).getText().toString();

            Intent intent = new Intent(getActivity(), DatalineWordsActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("title", title);
            intent.putExtra("content", contentType);
            startActivity(intent);

            HashMap<String, String> logmap = new HashMap<>();
            logmap.put("q", title);
            logmap.put("type", "knowledge");
            YuwenServerLog.logForAction(ActionLog.favorite_detail_click, logmap);
        }

    };

    private View.OnLongClickListener knowLedgeItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Builds a single-entry knowledge FavoriteItem from the tile's tags so delClick can
            // write it with its title and key. Its classicalType stays null.
            String key = (String) v.getTag(R.id.tag_key);
            String title = (String) v.getTag(R.id.tag_title);
            FavoriteItem item = new FavoriteItem(TypeItem.knowledge, title, key);

            if (delDialog == null) {
                delDialog = new Dialog(getActivity(), R.style.full_screen_mask);
                delBtn = LayoutInflater.from(SyncUpdator.mContext).inflate(R.layout.settings_favorite_del, null);
                delDialog.setContentView(delBtn);
                Window window = delDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }

            delBtn.setOnClickListener(delClick);
            delBtn.setTag(item);
            delDialog.show();
            return true;
        }
    };

    private View.OnClickListener delClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the chosen row's kind back to its numeric code (the same values TypeItem holds)
            // and writes it through DBClient.favoriteSet with the flag false. A null tag means no
            // row was chosen, and nothing happens.
            FavoriteItem curChoose = (FavoriteItem) v.getTag();
            if (curChoose != null) {
                int type = 0;
                String classcialType = null;
                switch (curChoose.type) {
                    case word:
                        type = 0;
                        break;
                    case classical:
                        type = 2;
                        classcialType = curChoose.classicalType;
                        break;
                    case author:
                        type = 5;
                        break;
                    case article:
                        type = 4;
                        break;
                    case knowledge:
                        type = 3;
                        break;
                }
                // Only classical rows can carry a classicalType. Every other kind, and a classical
                // row whose classicalType is null, is written with an empty type.
                if (classcialType == null) {
                    DBClient.favoriteSet(curChoose.title, "", curChoose.key, "", false, type, 0);
                } else {
                    DBClient.favoriteSet(curChoose.title, "", curChoose.key, classcialType, false, type, 0);
                }

                // update() reruns the query, so the list changes only after dbFavoriteCallback
                // runs again.
                FavoriteFragment.this.update();
                delDialog.dismiss();
            }
        }
    };
}
