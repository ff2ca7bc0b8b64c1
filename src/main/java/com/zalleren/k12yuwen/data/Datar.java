/*
 * Central static data layer for the app. init prepares three sets of SQLite databases under the
 * app's external files folder: the DB databases, which are reset per version; inner dictionaries,
 * rebuilt from asset chunks; and optional read-only offline dictionaries. Only after all of these
 * are open does init raise isAvailable. Every query method runs on its own thread, or as an
 * asynchronous request on the shared FinalHttp instance, and hands results to CallBack.handle
 * instead of returning them. Background readers wait in waitDataAvaiable until init has finished,
 * so they may be started before or during initialisation. Every online request carries the
 * clientInfo map through ajaxParams.
 */
package com.zalleren.k12yuwen.data;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenridor.android.TAndroid;
import com.fenridor.android.TSQLite4Android;
import com.fenridor.basic.TCollection;
import com.youdao.hanyu.com.youdao.hanyu.db.model.DailyIdiom;
import com.youdao.hanyu.com.youdao.hanyu.db.model.KeyVal;
import com.zalleren.k12yuwen.data.model.Suggest;
import com.zalleren.k12yuwen.data.model.WordBasic;
import com.zalleren.k12yuwen.data.model.WordsBasic;
import com.youdao.common.CallBack;
import com.youdao.hanyu.data.DB;
import com.youdao.hanyu.Prop;
import com.youdao.common.TK12yuwen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class Datar {
	
	/**
	 * Endpoints, plus type lists that are sent as the comma-separated types parameter;
	 * searchOnline picks WordSearchTypes for a one-character query and WordsSearchTypes otherwise.
	 */
	public static final class Url{
		public static final String suggest = "http://api.dictapp.example/k12yuwen/suggest.v";
		public static final String search = "http://api.dictapp.example/k12yuwen/search.v";
		public static final String dailyIdiom = "http://api.dictapp.example/k12yuwen/dailyIdiom.v";
		public static final String ocr = "http://api.dictapp.example/k12yuwen/ocr/cropUpload.v";
		
		public static final String[] WordSearchTypes = new String[]{"ancientWord","wordBasic","wordNet","hh","baike"};
		public static final String[] WordsSearchTypes = new String[]{"ancientWords","wordsBasic","wordsNet","idiom","hh","baike","classicalHint"};
		/**
		 * Refers to ClassicalSuggestTypes, declared below. This works because the reference is
		 * qualified and the field is a compile-time constant string, so its value is inlined and
		 * never read uninitialised.
		 */
		public static final String[] ClassicalSearchTypes = new String[]{Datar.Url.ClassicalSuggestTypes};
		public static final String ClassicalSuggestTypes = "classical";
	}
	
	private static Application app;
	/**
	 * Extra request parameters set by init and merged into every online request by ajaxParams, so
	 * online calls depend on init having run.
	 */
	private static Map<String, String> clientInfo;
	private static File dbFolder;
	private static File innerDictFolder;
	private static File offlineDictFolder;
	/**
	 * One HTTP client shared by all online requests; its onSuccess and onFailure handlers turn
	 * responses into CallBack calls.
	 */
	private static FinalHttp fh = new FinalHttp();
	
	/**
	 * Set to true only as the last step of init. It is volatile so that threads polling it in
	 * waitDataAvaiable see the write, and with it the databases opened before it.
	 */
	public static volatile boolean isAvailable;
	/**
	 * Must be called once, before any online call. It does disk I/O and asset copying on the
	 * calling thread, opening the DB, InnerDict and OfflineDict sets in that order.
	 */
	public static void init(Application app,Map clientInfo){
		Datar.app = app;
		Datar.clientInfo = clientInfo;
		
		//初始化用户数据库(如果程序升级,则删除重建)
		dbFolder = new File(app.getExternalFilesDir(""),"db");
		// mkdirs returns false when the folder already exists, and that result is ignored.
		dbFolder.mkdirs();
		for(DB db:DB.values()){
			db.dbFile = new File(dbFolder,db.toString());
			String propVerKey = "db_"+db.toString()+"_ver";
			// A user database is discarded whenever its stored version differs from ver. A missing
			// key reads as 0, so on a first run with ver 1 the code deletes a nonexistent file and
			// records 1. Its data is lost on every version change.
			if(!db.dbFile.exists() || db.ver!=Prop.getInt(propVerKey, 0)){
				db.dbFile.delete();
				Prop.setInt(propVerKey, db.ver);
			}
			// After a delete, openOrCreateDatabase makes a fresh empty file, and the create
			// statement built from modelCls is then run against it.
			db.db = SQLiteDatabase.openOrCreateDatabase(db.dbFile, null);
			TSQLite4Android.create(db.modelCls).in(db.db).execute();
		}
		
		//初始化内置词典(程序首次运行,程序更新后第一次运行,都需要从assets中解析内置词典)
		innerDictFolder = new File(app.getExternalFilesDir(""),"innerDict");
		innerDictFolder.mkdirs();
		for(InnerDict innerDict:InnerDict.values()){
			innerDict.dbFile = new File(innerDictFolder,innerDict.toString());
			String propVerKey = "innerDict_"+innerDict.toString()+"_ver";
			// Same version rule as above, but a stale or missing inner dictionary is rebuilt by
			// concatenating packNum asset chunks. For example, wordBasic with packNum 14 reads
			// innerDict/wordBasic/wordBasic.0 through wordBasic.13.
			if(!innerDict.dbFile.exists() || innerDict.ver!=Prop.getInt(propVerKey, 0)){
				innerDict.dbFile.delete();
				extractAssetDB(innerDict.dbFile, "innerDict/"+innerDict.toString()+"/"+innerDict.toString()+".", innerDict.packNum);
				// The version is recorded only after extraction returns. If extraction throws, it
				// leaves init before this line, so the next start deletes the partial file and
				// extracts again.
				Prop.setInt(propVerKey, innerDict.ver);
			}
			innerDict.db = SQLiteDatabase.openOrCreateDatabase(innerDict.dbFile, null);
		}
		
		//初始化离线词典
		offlineDictFolder = new File(app.getExternalFilesDir(""),"offlineDict");
		offlineDictFolder.mkdirs();
		for (OfflineDict offlineDict:OfflineDict.values()) {
			offlineDict.dbFile = new File(offlineDictFolder, offlineDict.toString());
			String propVerKey = "offlineDict_"+offlineDict.toString()+"_ver";
			boolean dbFileExist = offlineDict.dbFile.exists();
			// Offline dictionaries are never downloaded or deleted here. A version mismatch only
			// sets isOutDate, and an existing file is still opened read-only.
			offlineDict.isOutDate = offlineDict.ver!=Prop.getInt(propVerKey, 0);
			// A failure to open is printed and leaves isAvailable false for that dictionary, so
			// searchOfflineDict skips it.
			if(dbFileExist)try {
				offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				offlineDict.isAvailable = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		isAvailable = true;
	}
	
	/**
	 * Writes the assets prefix+0 through prefix+(num-1) one after another into dest in 1 KB reads,
	 * so the chunks must be numbered from 0 and split in byte order. A num of 0 leaves an empty
	 * dest file, and any I/O error is rethrown unchecked.
	 */
	private static void extractAssetDB(File dest,String assetPathPrefix,int num){
		try{
			FileOutputStream fos = new FileOutputStream(dest);
			byte[] buf  = new byte[1024];
			int len = 0;
			for(int i=0;i<num;i++){
				InputStream is = app.getAssets().open(assetPathPrefix+i);
				while(true){
					len = is.read(buf);
					if(len==-1){
						break;
					}
					fos.write(buf,0,len);
				}
				is.close();
			}
			fos.close();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Replaces an offline dictionary with a freshly built file: the old file is deleted and
	 * tmpDBFile takes its path. The new file is then opened read-only and marked available, and
	 * its version is recorded so isOutDate stays false now and on later inits.
	 */
	public static void offlineDictRebuild(OfflineDict offlineDict,File tmpDBFile){
		offlineDict.dbFile.delete();
		tmpDBFile.renameTo(offlineDict.dbFile);
		offlineDict.db = SQLiteDatabase.openDatabase(offlineDict.dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		offlineDict.isAvailable = true;
		String propVerKey = "offlineDict_"+offlineDict.toString()+"_ver";
		Prop.setInt(propVerKey, offlineDict.ver);
		offlineDict.isOutDate = false;
	}
	
	/**
	 * Delivers all history rows, newest first, as a List of Suggest through callBack.handle on a
	 * background thread.
	 */
	public static void historyQuery(final CallBack callBack){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDataAvaiable();
				List<Suggest> suggests = TSQLite4Android.select("select q,words,type,html,time from history order by time desc")
									.in(DB.history.db)
									.execute(Suggest.class,"q,words,type,html,time");
				callBack.handle(suggests);
			}
		}).start();
	}
	
	public static void historyAdd(final Suggest suggest){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Deleting rows with the same words before inserting keeps one entry per words
				// value, so re-adding an entry moves it to the top of historyQuery's time-ordered
				// list.
				TSQLite4Android.delete(Suggest.class)
								.in(DB.history.db)
								.where("words=?", suggest.getWords())
								.execute();
				// The time is stamped here, overwriting any time the caller set.
				suggest.setTime(new Date());
				TSQLite4Android.insert(suggest)
								.in(DB.history.db)
								.execute();
			}
		}).start();
	}
	
	public static void historyClean(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDataAvaiable();
				TSQLite4Android.delete(Suggest.class)
								.in(DB.history.db)
								.execute();
			}
		}).start();
	}
	
	/**
	 * Local prefix suggestions. A one-character query first yields the exact wordBasic entry as
	 * type 8. Then every wordsBasic row starting with q is added as type 9, and the list is handed
	 * back with q.
	 */
	public static void suggestInner(final String q,final CallBack callBack,final Integer limit){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDataAvaiable();
				
				List<Suggest> suggests = new ArrayList<Suggest>();
				
				if(q.length()==1){
					List<WordBasic> wordBasics = 
							TSQLite4Android.select("select "+WordBasic.Cols+" from wordBasic where word=?", q)
										.in(InnerDict.wordBasic.db)
										.execute(WordBasic.class, WordBasic.Cols);
					if(wordBasics.size()>0){
						Suggest suggest = new Suggest(wordBasics.get(0).getWord(),8,q,wordBasics.get(0));
						suggests.add(suggest);
					}
				}
				
				// For example, q "天" becomes the LIKE pattern "天%", matching words that begin with
				// 天; a % or _ inside q also acts as a wildcard.
				final String likeQ = q+"%";
				// With limit 10 the SQL ends in "limit 0,10", meaning offset 0 and 10 rows; a null
				// limit leaves the query unbounded.
				List<WordsBasic> wordsBasics = 
						TSQLite4Android.select("select words,phones from wordsBasic where words like ? "+(limit!=null?"limit 0,"+limit:""),likeQ)
									.in(InnerDict.wordsBasic.db)
									.execute(WordsBasic.class,"words,phones");
				for (WordsBasic data:wordsBasics) {
					Suggest suggest = new Suggest(data.getWords(),9,q,data);
					suggests.add(suggest);
				}
				
				callBack.handle(q, suggests);
			}
		}).start();
	}
	
	/**
	 * Asks the server for classical suggestions only. For a one-character query, or when no
	 * network is reported, nothing is sent and callBack is never called. A parse error or a
	 * request failure calls handle with a null list.
	 */
	public static void suggestOnline(final String q,final CallBack callBack){
		if(q.length()>1 && TAndroid.isNetAvaiable(app)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("q", q);
			params.put("types", Url.ClassicalSuggestTypes);
			fh.get(Url.suggest, ajaxParams(params),new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String jsonStr) {
					List<Suggest> suggests = new ArrayList<Suggest>();
					try {
						JSONObject rst = new JSONObject(jsonStr);
						// The q echoed in the response is used, not the local parameter, so the
						// callback receives the query the server answered.
						String q = rst.getString("q");
						JSONArray lists = rst.getJSONArray("lists");
						for(int i=0;i<lists.length();i++){
							JSONObject list = lists.getJSONObject(i);
							if(Url.ClassicalSuggestTypes.equals(list.getString("type"))){
								String search = list.getString("search");
								String shortCut = list.getString("shortCut");
								Suggest suggest = new Suggest(search,10,q,shortCut);
								suggests.add(suggest);
							}
						}
						callBack.handle(q, suggests);
					} catch (Exception e) {
						callBack.handle(q,null);
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					callBack.handle(q,null);
				}
			});
		}
	}
	
	/**
	 * Builds two lists from recognised text. The first holds one type-8 suggestion per character
	 * found in wordBasic, in text order and including repeats. The second holds one type-9
	 * suggestion per related word of those characters that appears whole in q and exists in
	 * wordsBasic. Any exception, including malformed related-word JSON, is printed and the
	 * callback is then never called.
	 */
	public static void suggestInnerOcr(final String q,final CallBack callBack){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					waitDataAvaiable();
					List<Suggest> suggestWord = new ArrayList<Suggest>();
					Map<String, Suggest> qChars = new HashMap<String, Suggest>();
					TCollection.TDistinctList<String> relates = new TCollection.TDistinctList<String>();
					for(char c:q.toCharArray()){
						String Q = String.valueOf(c);
						// A repeated character reuses the cached Suggest without a second lookup,
						// so q "好好" gives two entries for 好 but runs only one query. Characters
						// that are not found are not cached and are looked up again each time.
						if(qChars.containsKey(Q)){
							suggestWord.add(qChars.get(Q));
							continue;
						}
						List<WordBasic> wordBasics = 
								TSQLite4Android.select("select "+ WordBasic.Cols +" from wordBasic where word=?", Q)
											.in(InnerDict.wordBasic.db)
											.execute(WordBasic.class, WordBasic.Cols);
						if(wordBasics.size()==0){
							continue;
						}
						WordBasic wordBasic = wordBasics.get(0);
						Suggest suggest = new Suggest(wordBasic.getWord(),8,Q,wordBasic);
						suggestWord.add(suggest);
						qChars.put(Q, suggest);
						String relateStr = wordBasic.getRelatedWords();
						if(relateStr==null)continue;
						JSONArray relatedWords = new JSONArray(relateStr);
						for(int i=0;i<relatedWords.length();i++){
							String words = relatedWords.getString(i);
							// Only related words that occur as a substring of the whole text are
							// kept; for example, related word 你好 is kept for q "你好吗".
							if(q.contains(words)){
								relates.add(words);
							}
						}
					}
					
					List<Suggest> suggestWords = new ArrayList<Suggest>();
					for(String words:relates){
						List<WordsBasic> wordsBasics = 
								TSQLite4Android.select("select words,phones from wordsBasic where words=?", words)
											   .in(InnerDict.wordsBasic.db)
											   .execute(WordsBasic.class, "words,phones");
						if(wordsBasics.size()==0){
							continue;
						}
						WordsBasic wordsBasic = wordsBasics.get(0);
						// Here the query stored in the suggestion is the word itself, not q.
						Suggest suggest = new Suggest(words,9,words,wordsBasic);
						suggestWords.add(suggest);
					}
					
					callBack.handle(q, suggestWord,suggestWords);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Exact lookup: one character goes to wordBasic, longer text to wordsBasic, and the first row
	 * found is stored under that table's name. When nothing matches or the lookup throws, an empty
	 * JSONObject is delivered, so the callback always runs.
	 */
	public static void searchInnerDict(final String q,final CallBack  callBack){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDataAvaiable();
				JSONObject json = new JSONObject();
				try {
					if(q.length()==1){
						List<WordBasic> wordBasics = 
								TSQLite4Android.select("select "+ WordBasic.Cols +" from wordBasic where word=?", q)
											   .in(InnerDict.wordBasic.db)
											   .execute(WordBasic.class, WordBasic.Cols);
						if(wordBasics.size()>0){
							JSONObject data = wordBasics.get(0).toJson();
							json.put("wordBasic", data);
						}
					}else{
						List<WordsBasic> wordsBasics = 
								TSQLite4Android.select("select words,phones from wordsBasic where words=?",q)
											   .in(InnerDict.wordsBasic.db)
											   .execute(WordsBasic.class,"words,phones");
						if(wordsBasics.size()>0){
							JSONObject data = wordsBasics.get(0).toJson();
							json.put("wordsBasic", data);
						}
					}
				} catch (Exception e) {
				}
				callBack.handle(q, json);
			}
		}).start();
	}
	
	/**
	 * Looks q up in every available offline dictionary and collects each hit's decoded JSON under
	 * the dictionary's name, for example {"hh":{...},"idiom":{...}}. A dictionary whose value
	 * fails to decode or parse is left out silently.
	 */
	public static void searchOfflineDict(final String q,final CallBack callBack){
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDataAvaiable();
				JSONObject json = new JSONObject();
				for(OfflineDict offlineDict:OfflineDict.values()){
					if(!offlineDict.isAvailable)continue;
					try {
						List<KeyVal> keyVals = 
								TSQLite4Android.select("select key,val from data where key=?", q)
											   .in(offlineDict.db)
											   .execute(KeyVal.class, "key,val");
						if(keyVals.size()!=0){
							// Values are stored encoded per dictionary, and decrypteHandler turns
							// them back into JSON text before parsing.
							String val = offlineDict.decrypteHandler.decrypt(keyVals.get(0).getVal());
							JSONObject data = new JSONObject(val);
							json.put(offlineDict.toString(), data);
						}
					} catch (Exception e) {
					}
				}
				callBack.handle(q, json);
			}
		}).start();
	}
	
	/**
	 * Types come from the arguments, or from the defaults chosen by query length. With no grade, q
	 * "天" sends "ancientWord,wordBasic,wordNet,hh,baike," including the trailing comma. A set
	 * grade that does not start with "o" appends "exercise" and adds a grade parameter. The parsed
	 * response, or null on failure or bad JSON, goes to the callback.
	 */
	public static void searchOnline(final String q,final CallBack  callBack,final String... types){
		Map<String, String> params = new HashMap<String, String>();
		params.put("q", q);
		StringBuilder qTypes = new StringBuilder();
		String[] allTypes = types;
		// Varargs called with no arguments gives an empty array rather than null, so both checks
		// are needed to also cover an explicit null.
		if(allTypes==null || allTypes.length==0){
			if(q.length()==1){
				allTypes = Url.WordSearchTypes;
			}else{
				allTypes = Url.WordsSearchTypes;
			}
		}
		for(int i=0;i<allTypes.length;i++){
			qTypes.append(allTypes[i]).append(',');
		}
		
		String grade = Prop.grade.getStr();
		if(!TextUtils.isEmpty(grade) && !grade.startsWith("o")){
			params.put("grade", grade);
			qTypes.append("exercise");
		}
		
		params.put("types", qTypes.toString());
		fh.get(Url.search, ajaxParams(params), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String str) {
				try {
					JSONObject json = new JSONObject(str);
					callBack.handle(q,json);
				} catch (Exception e) {
					callBack.handle(q, null);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				callBack.handle(q, null);
			}
		});
	}
	
	/**
	 * Stops a second download from starting while one is in flight; it is set before the request
	 * and cleared on both success and failure.
	 */
	private static boolean isGettingOnlineDailyIdiom = false;
	/**
	 * Shows one stored idiom per call, cycling through rows by a persisted counter, and once the
	 * counter reaches 100 replaces all rows with a list downloaded from the server.
	 * dailyGetCallback receives the idiom JSON, and dailyReplaceCallback receives true or false
	 * for the download outcome.
	 */
	public static void dailyIdiomGet(final CallBack dailyGetCallback,final CallBack dailyReplaceCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				waitDataAvaiable();
				//读取内置dailyIdiom
				int dailyIdiomId = (Prop.dailyIdiomId.getInt())%100;
				List<DailyIdiom> dailyIdioms = 
						TSQLite4Android.select("select id,val from data where id=?", dailyIdiomId)
									   .in(InnerDict.dailyIdiom.db)
									   .execute(DailyIdiom.class, "id,val");
				
				try {
					JSONObject dailyIdiom = new JSONObject(dailyIdioms.get(0).getVal());
					dailyGetCallback.handle(dailyIdiom);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//准备下次内置dailyIdiom
				int id = Prop.dailyIdiomId.getInt();
				id++;
				Prop.dailyIdiomId.setInt(id);
				//重新到网络获取dailyIdiom
				if(Prop.dailyIdiomId.getInt()>=100 && !isGettingOnlineDailyIdiom && TK12yuwen.isNetAvaiable()){
					isGettingOnlineDailyIdiom = true;
					CallBack getDailyIdiomCallback = new CallBack(){
						@Override
						public void run() {
							final CallBack dailyReplaceCallback = (CallBack) getobjs()[0];
							fh.get(Url.dailyIdiom, ajaxParams(new HashMap<String, String>()),new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String jsonArrStr) {
									try {
										// Old rows are removed before parsing, so on a parse error
										// the table stays empty and false is reported. New rows
										// get ids from 0 upward in response order.
										TSQLite4Android.delete(DailyIdiom.class).in(InnerDict.dailyIdiom.db).execute();
										
										JSONArray jsonArr = new JSONArray(jsonArrStr);
										TSQLite4Android.Insert insert = new TSQLite4Android.Insert();
										insert.in(InnerDict.dailyIdiom.db);
										for(int i=0;i<jsonArr.length();i++){
											JSONObject idiomJson = jsonArr.getJSONObject(i);
											DailyIdiom dailyIdiom = new DailyIdiom();
											dailyIdiom.setId(i);
											dailyIdiom.setVal(idiomJson.toString());
											insert.insert(dailyIdiom);
										}
										insert.execute();
										
										dailyReplaceCallback.handle(true);
										// The counter is reset only after a successful insert, so
										// the next call reads row 0 of the new list.
										Prop.dailyIdiomId.setInt(0);
									} catch (Exception e) {
										e.printStackTrace();
										dailyReplaceCallback.handle(false);
									}
									isGettingOnlineDailyIdiom = false;
								}
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									Log.e("datar", errorNo+","+strMsg);
									dailyReplaceCallback.handle(false);
									isGettingOnlineDailyIdiom = false;
								}
							});
						}
					};
					getDailyIdiomCallback.handle(dailyReplaceCallback);
				}
			}
		}).start();
	}
	
	/**
	 * Copies clientInfo into the caller's map, changing that map, and then copies every entry into
	 * a new AjaxParams. A clientInfo key overrides a request parameter of the same name, so a q in
	 * clientInfo would replace the query.
	 */
	private static AjaxParams ajaxParams(Map<String, String> map){
		AjaxParams ajaxParams = new AjaxParams();
		map.putAll(clientInfo);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			ajaxParams.put(entry.getKey(), entry.getValue());
		}
		return ajaxParams;
	}
	
	/**
	 * Polls every 200 ms until init sets isAvailable; an interruption is swallowed and polling
	 * continues.
	 */
	private static void waitDataAvaiable(){
		while(!isAvailable){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
	}
}
