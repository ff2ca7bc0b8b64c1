/*
 * Wraps every server request the client makes: searches and suggestions, daily content, article
 * lists, favorites, user profile updates, feedback, log upload and account login. Each static
 * method builds a parameter map, usually adds device and app fields through
 * appendClientInfoParams, fires an asynchronous GET or POST, and reports back through a
 * YuwenCallBack instead of a return value. Several flows keep state in LocalStorage between calls.
 * initURS stores an id and key that loginURS later needs. callForAppInitEvent stores a share-logo
 * address that updateShareLogo reads back. Favorite changes made offline sit in the
 * UserUnsyncTable until pushUnsyncTableDataToServer replays them.
 */
package com.youdao.hanyu.com.youdao.hanyu.network;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nis.bugrpt.CrashHandler;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.db.DBClient;
import com.youdao.hanyu.com.youdao.hanyu.db.DBManager;
import com.youdao.hanyu.com.youdao.hanyu.db.model.Suggest;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.DaoSession;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserUnsyncTable;
import com.youdao.hanyu.com.youdao.hanyu.db.model.entity.UserUnsyncTableDao;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.com.youdao.hanyu.fragment.SuggestResultFragment;
import com.youdao.hanyu.com.youdao.hanyu.utils.EnCodingUtil;
import com.youdao.hanyu.com.youdao.hanyu.utils.ImageUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.JsonUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.SystemUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.greenrobot.greendao.query.Query;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the class holds no instance state; its shared state lives in
 * LocalStorage and the database. Callbacks created here read getobjs(), where index 0 holds the
 * STATE and index 1 the payload (a response string or a Bitmap).
 */
public class YuwenClient extends BaseYuwenClient {
	/**
	 * These three type names are the only suggestion types suggestOnline keeps; entries of any
	 * other type in the server's "lists" array are dropped.
	 */
	public static final String TextbookQueryType = "textbook";
	public static final String ClassicalQueryType = "classical3_0";
	public static final String AuthorType = "author";

    public static void uploadCTLog(String logUrl, String data,
                                 final YuwenCallBack callBack) {
        // A null or empty log batch fails at once with STATE.FAIL and null, and no request is
        // sent.
        if(data == null || data.length() <= 0) {
            callBack.handle(STATE.FAIL, null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("batchLog", data);
        params.put("method","batchLog");
        params.put("imei", Env.agent().imei());
        params.put("screen", Env.agent().screen());
        params.put("model", Env.agent().model());
        params.put("mid", Env.agent().mid());
        params.put("vendor", LocalStorage.vendor.getStr());
        params.put("keyfrom", Env.agent().keyFrom());
        params.put("grade", LocalStorage.grade.getStr());
        // The log data goes in the batchLog field of a POST form with device identity fields;
        // appendClientInfoParams is not applied, so only the fields listed above are sent.
        OkHttpPostStringResponse(logUrl, params, callBack);

    }

    /**
     * Sends three independent requests at startup: share configuration, operation-event
     * configuration and URS initialisation. They are not chained, so their responses may arrive in
     * any order, and none of them depends on another.
     */
    public static void callForAppInitEvent() {
        //获取分享logo地址
        YuwenClient.callForShareConfig(new YuwenCallBack() {
            @Override
            public void run() {
                // A failed request leaves everything in LocalStorage unchanged, so the values from
                // the last successful run are kept.
                Object[] data = getobjs();
                if (data[0] == STATE.SUCCESS) {
                    String response = (String) data[1];
                    JSONObject jsonObj = JsonUtils.jsonObj(response);
                    if (jsonObj != null) {
                        JSONObject param = jsonObj.optJSONObject("param");
                        if (param != null) {
                            String logo_url = param.optString("logo_url");
                            String share_base_url = param.optString("share_url");
                            int versionCode = param.optInt("version");
                            // The stored share version acts as a gate. If version 3 is stored and
                            // the server reports 3, nothing changes; if it reports 4, the logo
                            // URL, base URL and version are all replaced and the logo is
                            // downloaded again.
                            if (logo_url != null && versionCode > LocalStorage.shareVersion.getInt()) {
                                // The URL has to be stored before updateShareLogo is called,
                                // because that method takes no parameter and reads the address
                                // back from LocalStorage.
                                LocalStorage.shareLogoUrl.setStr(logo_url);
                                LocalStorage.shareBaseUrl.setStr(share_base_url);
                                LocalStorage.shareVersion.setInt(versionCode);
                                //更新一次logo
                                updateShareLogo();
                            }
                        }
                    }
                }
            }
        });

        // 更新运营活动入口
        YuwenClient.callForOprationEventData(new YuwenCallBack() {
            @Override
            public void run() {
                Object[] data = getobjs();
                if (data[0] == STATE.SUCCESS) {
                    String response = (String) data[1];
                    JSONObject jsonObj = JsonUtils.jsonObj(response);
                    if (jsonObj != null) {
                        JSONObject param = jsonObj.optJSONObject("param");
                        if (param != null) {
                            int oprationVer = param.optInt("oprationVer");
                            String oprationPageURL = param.optString("oprationPageURL");
                            String oprationTitle = param.optString("oprationTitle");
                            // Works the same way as the share version. The entry is switched back
                            // on and its text and URL replaced only when the server's oprationVer
                            // is strictly greater than the stored one. A repeat of the same
                            // version therefore does not show the entry again.
                            if (LocalStorage.DictOprateVer.getInt() < oprationVer && oprationPageURL != null && oprationTitle != null) {
                                LocalStorage.isShowDictOprateLayout.setBoolean(true);
                                LocalStorage.DictOprateVer.setInt(oprationVer);
                                LocalStorage.homeOprateText.setStr(oprationTitle);
                                LocalStorage.homeoprateUrl.setStr(oprationPageURL);
                            }
                        }
                    }
                }
            }
        });

        //初始化URS，获取URS id和key
        initURS();
    }

    /**
     * The callback is called with three values: the query key, the parsed JSON result (or null on
     * a network error) and the original types array. The requested types are sent in one
     * comma-separated field.
     */
    public static void searchOnLine(final String key,
			final YuwenCallBack callBack, String... types) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("q", key);
        StringBuilder qTypes = new StringBuilder();
        // Joins the varargs without a trailing comma. For example ("textbook", "author") becomes
        // "textbook,author". A single type is sent unchanged, and no types gives an empty string.
        for (int i = 0; i < types.length; i++) {
            qTypes.append(types[i]);
            if (i < types.length - 1)
                qTypes.append(',');
        }
        params.put("types", qTypes.toString());

        OkHttpUtils.get().url(YuwenServerUrl.search.getUrl()).
                params(appendClientInfoParams(params)).build().
                execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure reports a null result with the same key and types, and nothing
                // is written to the cache.
                callBack.handle(key, null, types);
            }

            @Override
            public void onResponse(String response, int id) {
                JSONObject result = JsonUtils.jsonObj(response);
                if (result != null) {
                    callBack.handle(key, result, types);
                    // The cache is refreshed only after the caller has received the result, and
                    // only when the response parsed as a JSON object.
                    DBClient.cacheRefresh(key, result, types);
                }
            }
        });
	}

    /**
     * 获取每日一词
     */
    public static void queryDialyWord(final YuwenCallBack callBack) {
        // No parameters are sent and client info is not appended. The raw response string is
        // passed to the callback.
        OkHttpGetStringResponse(YuwenServerUrl.dailyIdiom.getUrl(), null, callBack);
	}

    public static void survey(final YuwenCallBack callBack) {
        OkHttpGetStringResponse(YuwenServerUrl.survey.getUrl(), null, callBack);
	}

    /**
     * Asks the server to remove the cached audio for one word, using le=chn and method=remove. No
     * callback is passed, so nothing reports the outcome.
     */
    public static void cleanPhoneServerCache(String word) {
        HashMap<String,String> map = new HashMap<>();
        map.put("le","chn");
        map.put("method","remove");
        map.put("audio",word);
        OkHttpGetStringResponse(YuwenServerUrl.cleanPhoneServerCache.getUrl(),map,null);
	}


	/**
	 * 联想
	 * 
	 * @param q
	 * @param page
	 * @param callBack
	 */
    public static void suggestOnline(final String q, int page, final YuwenCallBack callBack) {
		// An empty query or no network means no request and no callback call at all, so callers
		// must not wait for a reply in those cases.
		if (q.length() > 0 && SystemUtils.isNetAvaiable()) {
            Map<String, String> params = new HashMap<String, String>();
			params.put("q", q);
			params.put("types",
					"authorTextbookClassical3");
			params.put("page", page + "");
			String grade = LocalStorage.grade.getStr();
			params.put("grade", grade);
			// Only grades whose code starts with 'c' or 'g' also send the selected textbook
			// edition. Other grades are filtered by grade alone.
			if (grade != null && (grade.charAt(0) == 'c' || grade.charAt(0) == 'g'))
				params.put("edition", LocalStorage.book.getStr());
            OkHttpUtils.get().url(YuwenServerUrl.suggest.getUrl()).params(appendClientInfoParams(params)).build().
                    execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            callBack.handle(q, null);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                List<Suggest> suggests = new ArrayList<Suggest>();
                                JSONObject rst = new JSONObject(response);
                                // This local q hides the method parameter. On success the callback
                                // gets the query the server echoed back, but the catch block below
                                // sits outside the try scope and reports the caller's original q.
                                String q = rst.getString("q");
                                JSONArray lists = rst.getJSONArray("lists");
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject list = lists.getJSONObject(i);
                                    String type = list.optString("type");// 类型
                                    // Only classical, textbook and author entries become Suggest
                                    // objects. Anything else in the list is skipped without an
                                    // error.
                                    if (ClassicalQueryType.equals(type)
                                            || TextbookQueryType.equals(type)
                                            || AuthorType.equals(type)) {

                                        String search = list.optString("search");// 拼音
                                        String title;
                                        // 标题
                                        if (AuthorType.equals(type))
                                            title = list.getString("name");
                                        else
                                            title = list.getString("title");
                                        String shortCut = list
                                                .optString("shortCut");// 简缩写
                                        String dynasty = list.optString("dynasty");// 朝代
                                        String author = list.optString("author");// 作者
                                        String bookEdition = "";// 书籍版本
                                        if (TextbookQueryType.equals(type))
                                            bookEdition = list
                                                    .optString("edition");

                                        // Highlight positions are read from a JSON array of ints.
                                        // They are collected into a set here, but the Suggest
                                        // below is built from the array's JSON text instead.
                                        Boolean highLightSearch = list
                                                .optBoolean("highLightSearch");
                                        JSONArray highLightPosArr = list
                                                .optJSONArray("highLightPos");
                                        Set<Integer> highLightPos = new HashSet<Integer>();
                                        for (int posI = 0; posI < highLightPosArr
                                                .length(); posI++) {

                                            highLightPos.add(highLightPosArr
                                                    .getInt(posI));
                                        }
                                        // Authors get category 3 and the two work types get
                                        // category 2. suggestResultOnline uses the same numbers,
                                        // so both lists can be shown by the same code.
                                        int suggestCategory;
                                        if (AuthorType.equals(type)) {
                                            suggestCategory = 3;
                                        } else {
                                            suggestCategory = 2;
                                        }
                                        // The highlight positions are stored as the array's JSON
                                        // string, for example "[0,1]", and are decoded later by
                                        // whoever reads the Suggest.
                                        Suggest suggest = new Suggest(q, title,
                                                suggestCategory, search,
                                                shortCut,
                                                highLightPosArr.toString(),
                                                highLightSearch);

                                        suggest.setAuthor(author);
                                        suggest.setDynasty(dynasty);
                                        suggest.setEdition(bookEdition);
                                        suggest.setClassicaltype(type);
                                        suggests.add(suggest);
                                    }
                                }


                                // A response with an empty or fully filtered list still succeeds
                                // and delivers an empty list, not null.
                                callBack.handle(q, suggests);
                            } catch (Exception e) {
                                // Any parse failure lands here, such as a missing "lists", "q" or
                                // "title" field, or a missing highLightPos array. The caller gets
                                // null, as on a network error, and the exception is reported to
                                // the crash handler.
                                callBack.handle(q, null);
                                e.printStackTrace();
                                CrashHandler.uploadCatchedException(e);
                            }
                        }
                    });
		}

	}

	/***
	 * 联想搜索结果的搜索
	 * 
	 * @param q
	 *            搜索词
	 * @param type
	 *            搜索类型，有三值，分别是"author、title、origin"
	 * @param page
	 *            页数
	 * @param callBack
	 */
    public static void suggestResultOnline(final String q, String type,
			int page, final YuwenCallBack callBack) {
		// Same guard as suggestOnline: an empty query or no network sends nothing and never calls
		// the callback.
		if (q.length() > 0 && SystemUtils.isNetAvaiable()) {
            Map<String, String> params = new HashMap<String, String>();

			params.put("q", q);
			params.put("type", type);
			params.put("page", "" + page);

			String grade = LocalStorage.grade.getStr();
			params.put("grade", grade);
			if (grade != null && (grade.charAt(0) == 'c' || grade.charAt(0) == 'g'))
				params.put("edition", LocalStorage.book.getStr());

            OkHttpUtils.get().url(YuwenServerUrl.sresult.getUrl()).
                    params(appendClientInfoParams(params)).build().
                    execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            callBack.handle(q, null);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            JSONObject data = JsonUtils.jsonObj(response
                            );
                            // A body that is not JSON, or that has no "lists" array, is reported
                            // as null, the same as a network error.
                            if (data == null || data.optJSONArray("lists") == null) {
                                callBack.handle(q, null);
                                return;
                            }
                            String query = data.optString("q");
                            JSONArray lists = data.optJSONArray("lists");
                            List<Suggest> suggests = new ArrayList<Suggest>();
                            // The requested type decides how each entry is read. Title and origin
                            // results are works with category 2 and carry author, type and
                            // edition. Author results use "name" with category 3 and carry only
                            // the dynasty.
                            if (type.equals(SuggestResultFragment.TYPE_TITLE)
                                    || type.equals(SuggestResultFragment.TYPE_ORIGIN)) {

                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject obj = lists.optJSONObject(i);
                                    Suggest suggest = new Suggest(
                                            query,
                                            obj.optString("title"),
                                            2,
                                            obj.optString("search"),
                                            obj.optString("shortCut"),
                                            obj.optString("highLightPos"),
                                            obj.optBoolean("highLightSearch"));
                                    suggest.setAuthor(obj
                                            .optString("author"));
                                    suggest.setClassicaltype(obj
                                            .optString("type"));
                                    suggest.setEdition(obj
                                            .optString("edition"));
                                    suggests.add(suggest);
                                }
                            } else if (type
                                    .equals(SuggestResultFragment.TYPE_AUTHOR)) {
                                // Author entries come from the "name" field, not "title", which
                                // matches the author branch in suggestOnline.
                                for (int i = 0; i < lists.length(); i++) {
                                    JSONObject obj = lists.optJSONObject(i);
                                    Suggest suggest = new Suggest(
                                            query,
                                            obj.optString("name"),
                                            3,
                                            obj.optString("search"),
                                            obj.optString("shortCut"),
                                            obj.optString("highLightPos"),
                                            obj.optBoolean("highLightSearch"));
                                    suggest.setDynasty(obj
                                            .optString("dynasty"));
                                    suggests.add(suggest);
                                }
                            }
                            // Any type other than title, origin or author falls through both
                            // branches, so the callback gets an empty list.
                            callBack.handle(q, suggests);
                        }
                    });
		}
	}

	/**
	 * 请求作者-文章
	 * 
	 * @param q
	 * @param type
	 * @param page
	 * @param callBack
	 */
    public static void authorArticleOnline(final String q, String type,
            int page, final YuwenCallBack callBack) {
        // Uses the same endpoint and parameters as suggestResultOnline but skips parsing, so the
        // callback gets the raw response string. An empty query or no network sends nothing.
        if (q.length() > 0 && SystemUtils.isNetAvaiable()) {
            Map<String, String> params = new HashMap<String, String>();

            params.put("q", q);
            params.put("type", type);
            params.put("page", "" + page);

            String grade = LocalStorage.grade.getStr();
            params.put("grade", grade);
            if (grade != null && (grade.charAt(0) == 'c' || grade.charAt(0) == 'g'))
                params.put("edition", LocalStorage.book.getStr());
            OkHttpGetStringResponse(YuwenServerUrl.sresult.getUrl(), appendClientInfoParams(params), callBack);
        }
    }

    /**
     * 初始化URS
     */
    public static void initURS() {

        // Registers the app with the URS service and stores the returned id and key in
        // LocalStorage. loginURS needs both later, the key to decrypt its response and the id for
        // the follow-up check.
        final Map<String, String> param = new HashMap<String, String>();
        param.put("product", "yuwendaren");
        param.put("pdtVersion", "1.9.0");
        param.put("mac","00:16:E8:3E:DF:67");
        param.put("deviceType", "android");
        param.put("systemName", Env.agent().model());
        param.put("systemVersion", Env.agent().model());
        param.put("resolution", Env.agent().screen());
        param.put("uniqueID", Env.agent().imei());

        YuwenCallBack callBack = new YuwenCallBack() {
            @Override
            public void run() {
                Object[] objs = getobjs();
                String response = (String)objs[1];
                if(objs[0] == STATE.SUCCESS && response != null) {
                    // The reply is line-based. Only the fourth line (index 3) is read, and it must
                    // contain "&key=". Any other shape leaves the stored id and key unchanged.
                    String res[] = response.split("\n");
                    for (int i = 0; i < res.length; i++) {
                        if (i == 3) {
                            String[] part = res[i].split("&key=");
                            if (part != null && part.length > 1 && part[0].length() > 3) {
                                // For example, a line "id=abc&key=xyz" splits into "id=abc" and
                                // "xyz". The first three characters of the first part are removed,
                                // giving id "abc" and key "xyz". A first part of three characters
                                // or fewer is ignored.
                                String URSid = part[0].substring(3);// URSid为 part[0] 去掉最前面3个字符
                                String URSkey = part[1];
                                LocalStorage.UrsId.setStr(URSid);
                                LocalStorage.URsKey.setStr(URSkey);
                            }
                        }
                    }
                }
            }
        };
        // The callback also fires when the request fails, and it then only checks the state.
        // Nothing reports failure to the rest of the app.
        OkHttpGetStringResponse(YuwenServerUrl.initMobApp.getUrl(), param, callBack);
    }

    /**
     * Sends the same registration parameters, but the caller's StringCallback gets the raw
     * response and nothing is stored here. A null callback means no request is made.
     */
    public static void initURS(StringCallback URSLoginCallback) {


        if (URSLoginCallback != null) {
            final Map<String, String> param = new HashMap<String, String>();
            param.put("product", "yuwendaren");
            param.put("pdtVersion", "1.9.0");
            param.put("mac","00:16:E8:3E:DF:67");
            param.put("deviceType", "android");
            param.put("systemName", Env.agent().model());
            param.put("systemVersion", Env.agent().model());
            param.put("resolution", Env.agent().screen());
            param.put("uniqueID", Env.agent().imei());

            // Client info is not appended here, so the request carries only the fields listed
            // above.
            OkHttpUtils.get().url("https://reg.163.com/services/initMobApp").params(param).build().execute(URSLoginCallback);
        }

    }

    /**
     * 查询拼写错误的词
     * @param q
     * @param callBack
     */
    public static void typo(String q, YuwenCallBack callBack) {
        // Sends only the query plus client info. Interpreting the response is left to the
        // callback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", q);
        OkHttpGetStringResponse(YuwenServerUrl.typo.getUrl(), appendClientInfoParams(params), callBack);
    }


    /**
     * Downloads the logo at the stored share URL and saves it to the download folder as
     * "shareLogo". With no URL stored it returns without a request.
     */
    public static void updateShareLogo() {
        if (!TextUtils.isEmpty(LocalStorage.shareLogoUrl.getStr())) {
            YuwenCallBack callBack = new YuwenCallBack() {
                @Override
                public void run() {
                    Object[] obj = getobjs();
                    final Bitmap bitmap = (Bitmap) obj[1];

                    // The file write runs on a new thread so disk work stays off the callback's
                    // thread. A failed download or a null bitmap leaves any existing logo file
                    // untouched.
                    if (obj[0] == STATE.SUCCESS && bitmap != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    // Any existing file is deleted before the new one is written,
                                    // so a write that fails after this point leaves no logo file.
                                    File logoFile = new File(
                                            YuwenApplication.downloadFolder, "shareLogo");
                                    if (logoFile.exists())
                                        logoFile.delete();

                                    try {
                                        FileOutputStream out = new FileOutputStream(logoFile);
                                        // PNG is lossless, so the quality value 90 has no effect
                                        // on the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                        out.flush();
                                        out.close();
                                        // The bitmap is recycled once it has been written and must
                                        // not be used afterwards. If writing throws, this line is
                                        // skipped and the bitmap is not recycled.
                                        bitmap.recycle();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();

                    }
                }
            };

            OkHttpGetBitmapResponse(LocalStorage.shareLogoUrl.getStr(), appendClientInfoParams(new HashMap<String, String>()), callBack);
        }
    }

    /**
     * Fetches any image URL as a Bitmap with client info appended. The callback receives the
     * decoded image as its second object.
     */
    public static void thirdpartyShareImgGet(String url, final YuwenCallBack callBack) {

        OkHttpGetBitmapResponse(url, appendClientInfoParams(new HashMap<String, String>()), callBack);
    }

	/**
	 * Shares the search endpoint: type=param with q=share_config asks for a configuration block,
	 * which callForAppInitEvent reads from the "param" object of the response.
	 */
	public static void callForShareConfig(final YuwenCallBack callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "param");
		params.put("q", "share_config");
        OkHttpGetStringResponse(YuwenServerUrl.search.getUrl(),appendClientInfoParams(params),callback);
	}



	/**
	 * Sends n and d to the handWrite endpoint with c=0 and cs=utf8. The caller supplies and
	 * interprets both values.
	 */
	public static void queryOnline(int n, final String d, final YuwenCallBack callBack) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("c","0");
        params.put("n",String.valueOf(n));
        params.put("d",d);
        params.put("cs","utf8");

        OkHttpGetStringResponse(YuwenServerUrl.handWrite.getUrl(),appendClientInfoParams(params),callBack);
	}

	/**
	 * Same pattern as callForShareConfig, but q names the operation-event configuration. The
	 * response is read from its "param" object in callForAppInitEvent.
	 */
	public static void callForOprationEventData(final YuwenCallBack callBack) {
        Map<String,String> params = new HashMap<String, String>();
		params.put("type", "param");
		params.put("q", "opratation_event_config");

        OkHttpGetStringResponse(YuwenServerUrl.search.getUrl(),appendClientInfoParams(params),callBack);
	}

	/**
	 * 确定执行URS验证的callBack中进行下一步验证
	 * @param param
	 * @param callBack
	 */
	public static void loginURS(final HashMap<String, String> param, final YuwenCallBack callBack) {
        ((GetBuilder) OkHttpUtils.get()
                .url("https://reg.163.com/services/safeUserLoginForMob")).params(appendClientInfoParams(param)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error reports an empty code and null, so callers can tell it apart
                // from a server reply, which always carries a code.
                callBack.handle("", null);
            }

            @Override
            public void onResponse(String response, int id) {

                Log.e("urs test",response);
                String res[] = response.split("\n");
                if (res[0].equals("201")) {
                    String successData = res[3].substring(7);
                    try {
                        // The decrypted text is split on "&token=", and the part after it is the
                        // token returned to the caller. If decryption or splitting fails, the
                        // exception is only printed and the callback is never called.
                        String[] array = EnCodingUtil.Decrypt(successData, LocalStorage.URsKey.getStr()).split("&token=");

                        Log.e("urs test","username: " + array[0].substring(9));

                        HashMap<String, String> param2 = new HashMap<String, String>();
                        param2.put("id", LocalStorage.UrsId.getStr());
                        param2.put("token",array[1]);
                        param2.put("userip", SystemUtils.getIP(YuwenApplication.app));
                        // On success the callback gets the status code "201" and the token. The
                        // caller then passes the token to loginURSServerCheck.
                        callBack.handle(res[0], array[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Any other status sends the code and the second line of the body, which the
                    // caller can treat as an error description.
                    callBack.handle(res[0],res[1]);
                }

            }
        });
	}

	/*** 登录时服务端id-token验证
	 */
	public static void loginURSServerCheck(String email, String id, String token, String ip, final YuwenCallBack callBack) {
        // Checks the email, URS id and token with the app's own server. It reports avatar, user id
        // and nickname on success, and three nulls on any failure, including network errors,
        // unparsable bodies and a missing "val".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("id", id);
        params.put("token", token);
        params.put("ip", ip);
        ((GetBuilder) OkHttpUtils.get()
                .url(YuwenServerUrl.loginURS.getUrl())).params(appendClientInfoParams(params)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.handle(null, null, null);
            }

            @Override
            public void onResponse(String response, int id) {

                Log.e("urs test","~~~~~login data:" + response);

                JSONObject data = JsonUtils.jsonObj(response);
                if (data == null) {
                    callBack.handle(null, null, null);
                    return;
                }
                int errorCode = data.optInt("err");
                String msg = data.optString("msg");
                // Success needs both err 0 and msg exactly "ok". A body with err 0 but any other
                // message is treated as failure.
                if (errorCode == 0 && msg.equals("ok")) {
                    JSONObject val = data.optJSONObject("val");
                    if(val == null) {
                        callBack.handle(null, null, null);
                        return;
                    }
                    String avatar = val.optString("avatar");
                    String userid = val.optString("id");
                    String nickname = val.optString("nickname");

                    if (avatar == null || userid == null || nickname == null) {
                        callBack.handle(null, null, null);
                    } else {
                        callBack.handle(avatar, userid, nickname);
                    }
                } else {
                    callBack.handle(null, null, null);
                }
            }
        });

    }


    /*****
     * 添加收藏到收藏夹
     *
     * @param key
     * @param type
     * @param callBack
     */
    public static void favoriteAddToServer(String key, String type, YuwenCallBack callBack) {
        // The user id is read from YuwenApplication.userInfo at call time, so a user has to be
        // logged in before any of the favorite methods are called.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", YuwenApplication.userInfo.getUserId());
        params.put("key", key);
        params.put("type", type);
        OkHttpGetStringResponse(YuwenServerUrl.favoriteAdd.getUrl(), appendClientInfoParams(params), callBack);
    }

    /***
     * 删除收藏夹中收藏内容
     *
     * @param key
     * @param type
     * @param callBack
     */
    public static void favoriteDelToServer(String key, String type, YuwenCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", YuwenApplication.userInfo.getUserId());
        params.put("key", key);
        params.put("type", type);
        OkHttpGetStringResponse(YuwenServerUrl.favoriteDel.getUrl(), appendClientInfoParams(params), callBack);
    }

    /***
     * 获取收藏夹内容
     *
     * @param callBack
     */
    public static void favoriteGetFromServer(YuwenCallBack callBack) {
        // Sends only the user id. The whole favorite list comes back in the raw response string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user", YuwenApplication.userInfo.getUserId());
        OkHttpGetStringResponse(YuwenServerUrl.favoriteGet.getUrl(), appendClientInfoParams(params), callBack);
    }


    /***
     * 第三方登录验证
     * @param openid
     * @param accessToken
     * @param type
     * @param callBack
     */
    public static void loginOauth(String openid, String accessToken, String type, final YuwenCallBack callBack) {
        // Passes the third-party openid, access token and login type to the server. Interpreting
        // the response is left to the callback.
        HashMap<String, String> param = new HashMap<>();
        param.put("openid", openid);
        param.put("accessToken", accessToken);
        param.put("type", type);
        OkHttpGetStringResponse(YuwenServerUrl.loginOauth.getUrl(),appendClientInfoParams(param),callBack);
    }


	/**
	 * Client info is not appended. The device's imei and mid are added directly, and the app
	 * version comes from YuwenApplication.
	 */
	public static void userFeedback(String qq, String content,
			final YuwenCallBack callBack) {
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("platform","CNDictAndroid");
		params.put("ver", YuwenApplication.app.getApplicationVersion());
		params.put("reporter", "user");
		params.put("email", qq);   // 用户qq号
		params.put("comments", content);
		params.put("prodtype", "cndict.client");
		params.put("isSubmited", "true");
		// The refer field is the feedback form address with the agent's common info string
		// appended directly to its query.
		params.put("refer", "http://service.example/feedback/open/feedback/add?backurl=manual&prodtype=cndict.client"
						+ Env.agent().getCommonInfo());
		params.put("imei", Env.agent().imei());
		params.put("mid", Env.agent().mid());

        // Unlike most requests here, the map is sent without appendClientInfoParams.
        OkHttpGetStringResponse(YuwenServerUrl.feedback.getUrl(),params,callBack);
	}

	public static void userSatisfy(String value,YuwenCallBack callBack){
        // The score is appended directly to the URL query without encoding, and the POST carries
        // no form parameters.
        String URL = "http://service.example/hanyu/nps/?c=MOBILE_CNDICT_NPS&nps="+value;
        OkHttpPostStringResponse(URL,null,callBack);
	}


    /***
     * 请求后台文章列表
     * @param modelType 文章类别，为空时不限类别
     * @param size   一次请求个数
     * @param callBack
     */
	public static void latestArticles(String modelType, int size, YuwenCallBack callBack) {
        // An empty or null modelType leaves out the type filter, so articles of all types are
        // returned.
        HashMap<String, String> params = new HashMap<String, String>();
        if (modelType != null && modelType.length() != 0) {
            params.put("type", modelType);
        }

        // A size of zero or less falls back to 5. For example, size 0 sends "5" and size 12 sends
        // "12".
        params.put("size", "" + (size > 0 ? size : 5));
        OkHttpGetStringResponse(YuwenServerUrl.latestArticle.getUrl(), appendClientInfoParams(params), callBack);
	}

    /***
     * 查看历史回顾 根据 @pos & size
     * @param modelType 文章类别，为空时不限类别
     * @param pos 根据pos来筛选
     * @param size 每次取得数据个数
     * @param callBack
     */
    public static void historyArticle(String modelType, int pos, int size, YuwenCallBack callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (modelType != null && modelType.length() != 0) {

            params.put("type", modelType);
        }
        // pos is sent only when positive, so pos 0 asks for the first page. Size follows the same
        // fallback to 5 as latestArticles.
        if (pos > 0) {
            params.put("pos", "" + pos);
        }

        params.put("size", "" + (size > 0 ? size : 5));
        OkHttpGetStringResponse(YuwenServerUrl.historyArticlelist.getUrl(), appendClientInfoParams(params), callBack);
    }

    /***
     * 获取用户头像
     * @param imgUrl
     * @param callBack
     */
    public static void getUserAvatar(String imgUrl, final YuwenCallBack callBack) {

        // No parameters are sent, so the avatar URL must be complete on its own.
        OkHttpGetBitmapResponse(imgUrl, null, callBack);

    }

    /***
     * 更新收藏信息 -- unsyncTable
     */
    public static void pushUnsyncTableDataToServer(final YuwenCallBack callBack) {
        // Replays favorite additions and deletions recorded while offline. Each row is sent as its
        // own request, and a row is deleted only after the server confirms it.
        DaoSession daoSession = DBManager.daoMaster.newSession();
        final UserUnsyncTableDao userUnsyncTableDao = daoSession.getUserUnsyncTableDao();
        // Only rows with a non-null key are replayed.
        Query<UserUnsyncTable> query = userUnsyncTableDao.queryBuilder().where(UserUnsyncTableDao.Properties.Key.isNotNull()).build();
        List<UserUnsyncTable> list = query.list();
        // With nothing to replay, success is reported at once and no request is sent.
        if (list.size() == 0) {
            callBack.handle(STATE.SUCCESS);
        } else {
            // Requests for all rows go out without waiting for each other, so replies can arrive
            // in any order. An operation type of 1 means add, and every other value is sent as a
            // delete.
            for (final UserUnsyncTable item : list) {
                //判断当前的操作是add还是delete
                if (item.getOprateType() == 1) {
                    YuwenClient.favoriteAddToServer(item.getKey(), item.getType(), new YuwenCallBack() {
                        @Override
                        public void run() {

                            Object[] objs = getobjs();
                            if (objs[0] == STATE.SUCCESS) {
                                String response = (String) objs[1];
                                if (checkServerStatusCode(response)) {
                                    // The row is removed only after checkServerStatusCode accepts
                                    // the reply. Success is reported only when the table becomes
                                    // completely empty, so with several rows the last confirmed
                                    // reply is the one that reports it.
                                    userUnsyncTableDao.delete(item);
                                    if (userUnsyncTableDao.loadAll().size() == 0) {
                                        callBack.handle(STATE.SUCCESS);
                                    }
                                    return;
                                }
                            }
                            // A network error or a rejected status reports FAIL for this row and
                            // leaves it in the table for the next run. With several failing rows,
                            // FAIL can be reported more than once.
                            callBack.handle(STATE.FAIL);
                        }
                    });
                } else {
                    // The delete path follows the same rules as the add path: the row is removed
                    // only after the server confirms, and each failure reports FAIL separately.
                    YuwenClient.favoriteDelToServer(item.getKey(), item.getType(), new YuwenCallBack() {
                        @Override
                        public void run() {
                            Object[] objs = getobjs();
                            if (objs[0] == STATE.SUCCESS) {
                                String response = (String) objs[1];
                                if (checkServerStatusCode(response)) {
                                    userUnsyncTableDao.delete(item);
                                    if (userUnsyncTableDao.loadAll().size() == 0) {
                                        callBack.handle(STATE.SUCCESS);
                                    }
                                } else {
                                    callBack.handle(STATE.FAIL);
                                }
                            } else {
                                callBack.handle(STATE.FAIL);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Encodes the image file at path as a string with ImageUtils and sends it with the user id. It
     * is posted as a form rather than placed in the URL.
     */
    public static void updateUserAvatar(String path, YuwenCallBack callBack) {
        String imgBase64 = ImageUtils.bitmapToString(path);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id",YuwenApplication.userInfo.getUserId());
        param.put("avatar",imgBase64);

        OkHttpPostStringResponse(YuwenServerUrl.uploadUserAvatar.getUrl(), appendClientInfoParams(param), callBack);
    }

    /**
     * Sends the user id and new nickname as a GET with client info. The user must be logged in,
     * because the id comes from userInfo.
     */
    public static void updateUserNickname(String nickname, YuwenCallBack callBack) {

        HashMap<String, String> param = new HashMap<String, String>();
        YuwenApplication app = YuwenApplication.app;
        param.put("id", YuwenApplication.userInfo.getUserId());
        param.put("nickname", nickname);
        OkHttpGetStringResponse(YuwenServerUrl.uploadUserNickname.getUrl(), appendClientInfoParams(param), callBack);
    }

    /**
     * Sends the article id with client info. The callback receives the raw response string with
     * the article's details.
     */
    public static void getArticleDetail(String articleId, YuwenCallBack callBack) {
        HashMap<String,String> param = new HashMap<>();
        param.put("id", articleId);
        OkHttpGetStringResponse(YuwenServerUrl.getArticle.getUrl(),appendClientInfoParams(param),callBack);
    }
}
