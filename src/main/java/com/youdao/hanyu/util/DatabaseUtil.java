/*
 * Static SQLite helpers for a history table opened through DatabaseHelper and for two prebuilt
 * databases, CNSUGGEST and OFFLINEDICT, opened directly from DB_PATH. Every method stores its
 * handles in the shared static dbHelper, sqliteDatabase and cursor fields, so each call replaces
 * what the previous one left there. updateDatabase rebuilds a prebuilt file from numbered asset
 * parts when DictApplication reports a newer version, and only then records that version in
 * PreferenceUtil. History rows carry getDatetime strings, which the "order by time" queries sort
 * as text.
 */
package com.youdao.hanyu.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.youdao.hanyu.DictApplication;
import com.youdao.hanyu.model.LocalDictSuggest;
import com.youdao.hanyu.com.youdao.hanyu.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DatabaseUtil {

	@SuppressLint("SdCardPath")
	// the app's databases folder: /data/data/com.youdao.hanyu/databases/ on a device, wherever the host keeps it
	public static final String DB_PATH = DictApplication.getInstance().getDatabasePath("db").getParent() + "/";
	
	/**
	 * Shared by all methods; each one overwrites them, and updateToFisrt depends on the dbHelper
	 * left by an earlier call.
	 */
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase sqliteDatabase = null;
	private static Cursor cursor = null;
	
    /**
     * Reused by every insert and cleared before each fill.
     */
    private static ContentValues values =new ContentValues();
    /**
     * The pattern is zero-padded and runs from year to second, so the text sorts in time order.
     */
    private static SimpleDateFormat formatter;
    
    static{
    	formatter= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    }
    
	public static void createDatabase(Context context){
		dbHelper = new DatabaseHelper(context);
		dbHelper.close();
	}
	  
	public static void insertHistory(Context context,String table,LocalDictSuggest data){
		dbHelper = new DatabaseHelper(context);
		sqliteDatabase = dbHelper.getWritableDatabase();
		
		// Rows come oldest first, so moveToFirst points at the oldest. With exactly 50 rows, one
		// pass deletes it and the insert below brings the table back to 50.
		cursor=sqliteDatabase.rawQuery("select * from "+table+" order by time", null);
		int count=cursor.getCount();
		
		while(count>=50){
			cursor.moveToFirst();
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			sqliteDatabase.execSQL("delete from "+table+" where id=?",new Integer[]{id});
			count--;
		}
		cursor.close();

		values.clear();
		values.put("word", data.word);
		values.put("type", data.type);
		values.put("time", getDatetime());
		
		sqliteDatabase.insert(table, null, values);
		sqliteDatabase.close();
		
		dbHelper.close();

	}
	
	public static ArrayList<LocalDictSuggest> getHistoryQuery(Context context,String table){
		
		ArrayList<LocalDictSuggest> list=null;
		
		dbHelper = new DatabaseHelper(context);
		sqliteDatabase = dbHelper.getReadableDatabase();
		
		// Newest first. An empty table returns null, not an empty list.
		cursor=sqliteDatabase.rawQuery("select * from "+table+" order by time desc", null);
		
		if(cursor!=null&&cursor.getCount()>=1){
			
			list=new ArrayList<LocalDictSuggest>(cursor.getCount());
			
			while(cursor.moveToNext()){
				String word = cursor.getString(cursor.getColumnIndex("word"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				
				list.add(new LocalDictSuggest(word, type));
	        }
			
			cursor.close();
			sqliteDatabase.close();
			dbHelper.close();
			
			return list;
		}
		
		return list;
	}
	
	public static boolean isExistedInDB(Context context,String table,String word){
		
		dbHelper = new DatabaseHelper(context);
		sqliteDatabase = dbHelper.getReadableDatabase();
		
		// Only rows of type 0 match, whatever type the caller later writes.
		cursor=sqliteDatabase.rawQuery("select * from "+table+" where word=? and type=?", new String[]{word,String.valueOf(0)});
		
		if(cursor.getCount()>0)
			return true;
		else
			return false;
	}
	
	/**
	 * Moves a word to the newest position by deleting its row and reinserting it with the current
	 * time. It needs dbHelper already set by an earlier call, such as isExistedInDB.
	 */
	public static void updateToFisrt(Context context,String table,LocalDictSuggest data){
		sqliteDatabase = dbHelper.getWritableDatabase();
		
		sqliteDatabase.execSQL("delete from "+table+" where word=? and type=?",new Object[]{data.word,data.type});
		
		values.clear();
		values.put("word", data.word);
		values.put("type", data.type);
		values.put("time", getDatetime());
		
		sqliteDatabase.insert(table, null, values);
		sqliteDatabase.close();
		
		dbHelper.close();
	}

	public static void deleteAll(Context context,String table){
		dbHelper = new DatabaseHelper(context);
		sqliteDatabase = dbHelper.getWritableDatabase();
		
		sqliteDatabase.execSQL("delete from "+table);
		sqliteDatabase.close();
		
		dbHelper.close();

	}

	public static String getSuggestContent(Context context,String id) {
		String content=null;
		// Opened by path, not through DatabaseHelper. Without OPEN_READONLY it opens read-write,
		// and NO_LOCALIZED_COLLATORS lets the prebuilt file lack the android_metadata locale
		// table. The result is null when no row has this id.
		sqliteDatabase = SQLiteDatabase.openDatabase(DB_PATH+"CNSUGGEST", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		cursor=sqliteDatabase.rawQuery("select content from suggest_list where id=?",new String[]{id});
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			content = cursor.getString(cursor.getColumnIndex("content"));
		}

		cursor.close();
		sqliteDatabase.close();
		return content;
	}

	/**
	 * Open or query failures surface as runtime exceptions; QueryLocalTask catches them.
	 */
	public static String getOfflineData(Context context,String id) throws RuntimeException{
		String content=null;
		sqliteDatabase = SQLiteDatabase.openDatabase(DB_PATH+"OFFLINEDICT", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		cursor=sqliteDatabase.rawQuery("select content from offline_dict where id=?",new String[]{id});
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			content = cursor.getString(cursor.getColumnIndex("content"));
	    }

		cursor.close();
		sqliteDatabase.close();
		return content;

	}

	public static void updateDatabase(Context context) {

		// Each database is checked and copied on its own. A version is stored only after its copy
		// succeeds, so an IOException leaves the old version and a later call tries again.
		if(DictApplication.getInstance().isNeedToUpdateSuggest()){
			try {
				// The second argument is the file name under DB_PATH; 4 and 55 are the part counts
				// passed as end.
				copyBigDataBase(context,"suggests/CNSUGGEST","CNSUGGEST",4);
				PreferenceUtil.setDBVersion(PreferenceUtil.SUGGEST_DB_VERSION, DictApplication.getInstance().getDBSuggestVersion());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(DictApplication.getInstance().isNeedToUpdateOffline()){
			try {
				copyBigDataBase(context,"offline_dict/OFFLINEDICT","OFFLINEDICT",55);
				PreferenceUtil.setDBVersion(PreferenceUtil.OFFLINE_DB_VERSION, DictApplication.getInstance().getDBOfflineVersion());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * True only when the file opens read-only; open errors are caught and printed instead of
	 * thrown.
	 */
	private static boolean checkDataBase(String dbName) {  
		SQLiteDatabase checkDB = null;
		String myPath = DB_PATH+dbName;  
		try{  
		    checkDB = SQLiteDatabase.openDatabase(myPath, null,  
		    		SQLiteDatabase.OPEN_READONLY);  
		}catch(SQLiteException e){  
			e.printStackTrace();
		  }  
		  if(checkDB != null){  
		    checkDB.close();  
		  }  
		  return checkDB != null ? true : false;  
		}  
	
	/**
	 * Copies one asset file to DB_PATH, replacing any existing file of that name.
	 */
	private static void copyDataBase(Context context,String path,String dbName) throws IOException {
		InputStream myInput = context.getAssets().open(path);

		String outFileName = DB_PATH+dbName;

		File file=new File(DB_PATH);
		if (!file.exists()) {
			file.mkdir();
		}

		File f = new File(outFileName);
		if (f.exists()) {
			f.delete();
		}

		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}  
	
	// Joins the numbered asset parts path.<postfix(1..end)> into a single database file
	private static void copyBigDataBase(Context context,String path,String dbName,int end) throws IOException{
		String outFileName = DB_PATH+dbName;
		
		File file=new File(DB_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		
		File f = new File(outFileName);
		if (f.exists()) {
			f.delete();
		}
		// One stream spans all parts, so parts 1 through end are appended in order into one file.
		OutputStream myOutput = new FileOutputStream(outFileName);
		int length;
		Log.d("lz", "start coping "+dbName);
		for(int i=1;i<=end;i++){
			InputStream myInput = context.getAssets().open(path+"."+StringUtils.postfix(i));
			byte[] buffer = new byte[1024];
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myInput.close();
		}
		myOutput.close();

	}
	
   /**
    * Current local time as "yyyy-MM-dd HH:mm:ss", stored in history rows.
    */
   public static String getDatetime() {
	    return formatter.format(new Date(System.currentTimeMillis()));
	  }
	
}
