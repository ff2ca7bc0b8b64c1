/*
 * Describes each downloadable offline dictionary with its version, download details and decoder,
 * and carries the runtime state Datar sets on it. Datar.init opens an existing file read-only and
 * sets isOutDate when the stored version differs from ver. Datar.offlineDictRebuild swaps in a new
 * file and clears that flag, and searchOfflineDict reads only dictionaries marked available.
 */
package com.zalleren.k12yuwen.data;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 可下载的离线词典,每个词典为一个key/val结构的SQLite数据库
 */
public enum OfflineDict{
	hh("现代汉语大词典", 2, "http://files.dictapp.example/k12dict/offlineDict/hh/2",113845,17390291L,57208832L, DecrypteHandler.hh),
	idiom("成语词典", 2, "http://files.dictapp.example/k12dict/offlineDict/idiom/2",43369,9764050L,26869760L, DecrypteHandler.def),
	wordNet("网络释义(字)", 1, "http://files.dictapp.example/k12dict/offlineDict/wordNet/1",21423,1735869L,13018112L, DecrypteHandler.def),
	wordsNet("网络释义(词)", 1, "http://files.dictapp.example/k12dict/offlineDict/wordsNet/1",68811,7326471L,42134528L, DecrypteHandler.def),
	wordBasic("词组", 1, "http://files.dictapp.example/k12dict/offlineDict/wordBasic/1",12117,3481432L,9762816L, DecrypteHandler.def),
	wordsBasic("近反义词", 1, "http://files.dictapp.example/k12dict/offlineDict/wordsBasic/1",23740,1117657L,2721792L, DecrypteHandler.def),
	;
	
	/**
	 * Turns a stored val back into JSON text; def returns it unchanged.
	 */
	public interface DecrypteHandler{
		DecrypteHandler def = new DecrypteHandler() {
			@Override
			public String decrypt(String cipherText) {return cipherText;}
		};
		DecrypteHandler hh = new DecrypteHandler() {
			@Override
			public String decrypt(String cipherText) {
				// Subtracts one from every char, so 'b' becomes 'a'. Any exception, such as a null
				// input, yields null, which then fails JSON parsing in searchOfflineDict.
				String s = null;
				try {
					char[] cipherBs = cipherText.toCharArray();
					char[] plainBs = new char[cipherBs.length];
					for(int i=0;i<cipherBs.length;i++){
						plainBs[i] = (char)(cipherBs[i]-1);
					}
					s = new String(plainBs);
				} catch (Exception e) {
				}
				return s;
			}
		};
		String decrypt(String cipherText);
	}
	
	public final String name;
	public final int ver;
	public final String url;
	
	public final int recNum;//总记录数
	public final long compressedSize;//总压缩字节数
	public final long unCompressedSize;//总非压缩字节数
	public final DecrypteHandler decrypteHandler;//解密实现代码
	
	/**
	 * Mutable state written by Datar: isAvailable once the file opens, and isOutDate when the
	 * stored version differs from ver.
	 */
	public boolean isAvailable;
	public boolean isOutDate;
	
	public SQLiteDatabase db;
	public File dbFile;
	
	OfflineDict(String name,int ver, String downloadUrl,int recNum,long compressedSize,long unCompressedSize,DecrypteHandler decrypteHandler) {
		this.name = name;
		this.ver = ver;
		this.url = downloadUrl;
		this.recNum = recNum;
		this.compressedSize = compressedSize;
		this.unCompressedSize = unCompressedSize;
		this.decrypteHandler = decrypteHandler;
	}
	
	/**
	 * Looks a dictionary up by constant name, returning null instead of throwing for an unknown or
	 * null name.
	 */
	public static OfflineDict get(String name){
		OfflineDict dict = null;
		try {
			dict = OfflineDict.valueOf(name);
		} catch (Exception e) {
		}
		return dict;
	}
}
