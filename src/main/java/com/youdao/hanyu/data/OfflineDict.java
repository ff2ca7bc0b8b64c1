/*
 * Enumerates the downloadable dictionaries, each pairing a display name, version, download URL,
 * description string, compressed and uncompressed byte sizes, a text handler and a logMsg tag. The
 * handler is picked per dictionary: hh gets the character-shifting handler, and every other entry
 * passes text through unchanged. Each entry also carries mutable availability and staleness flags
 * plus a database handle and file, shared by all callers through the enum singleton. get maps a
 * stored name back to an entry without throwing.
 */
package com.youdao.hanyu.data;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public enum OfflineDict {

	hh("现代汉语大词典", 3, "http://offline-dict.example/k12dict/offlineDict/hh/3", "收录 113845 个词条", 17388803l, 57208832l, DecrypteHandler.hh, "have_xdhydcd"),
	idiom("成语词典", 3, "http://offline-dict.example/k12dict/offlineDict/idiom/3", "收录 43369 个成语  ", 9737385l, 26980352l, DecrypteHandler.def, "have_cycd"),
	wordNet("网络释义(字)", 1, "http://offline-dict.example/k12dict/offlineDict/wordNet/1", "收录 21423 个汉字  ", 1735869l, 13018112l, DecrypteHandler.def, "have_wlsyzi"),
	wordsNet("网络释义(词)", 2, "http://offline-dict.example/k12dict/offlineDict/wordsNet/2", "收录 68811 个词语  ", 7326471l, 42134528l, DecrypteHandler.def, "have_wlsyci"),
	wordBasic("词组", 1, "http://offline-dict.example/k12dict/offlineDict/wordBasic/1", "收录 12117 个汉字", 3481432l, 9762816l, DecrypteHandler.def, "have_cz"),
	wordsBasic("近反义词", 1, "http://offline-dict.example/k12dict/offlineDict/wordsBasic/1", "收录 23740 个词语", 1117657l, 2721792l, DecrypteHandler.def, "have_jfyc");

	public final String name;
	public final int ver;
	public final String url;
	public final String recMsg;
	public final long compressedSize;
        public final long unCompressedSize;
	public final DecrypteHandler decrypteHandler;
	public final String logMsg;

	public boolean isAvailable;
	public boolean isOutDate;

	public SQLiteDatabase db;

	public File dbFile;

	private OfflineDict(String name, int ver, String url, String recMsg, long compressedSize, long unCompressedSize, DecrypteHandler decrypteHandler, String logMsg
			) {
		this.name = name;
		this.ver = ver;
		this.url = url;
		this.recMsg = recMsg;
		this.compressedSize = compressedSize;
                this.unCompressedSize = unCompressedSize;
		this.decrypteHandler = decrypteHandler;
		this.logMsg = logMsg;
	}

	/**
	 * valueOf throws on a null or unmatched name, and both cases are swallowed here, so get("foo")
	 * returns null instead of failing.
	 */
	public static OfflineDict get(String value){
		try{
			return OfflineDict.valueOf(value);
		}catch(Exception e){
		}
		return null;
	}

	//字典解密器
	public static interface DecrypteHandler{

		public String decrypt(String string);

		public static final DecrypteHandler def = new DecrypteHandler() {

			@Override
			public String decrypt(String string) {
				return string;
			}
		};

		/**
		 * Subtracts one from every char code, so "b" becomes "a"; a null input throws inside the
		 * try and the method returns null.
		 */
		public static final DecrypteHandler hh = new DecrypteHandler() {

			@Override
			public String decrypt(String string) {
				try{
					char[] chars = string.toCharArray();
					char[] totalString_array= new char[chars.length];
					for (int i = 0; i < chars.length; i++) {//解密算法
						totalString_array[i] = (char)(chars[i]-1);
					}
					return new String(totalString_array);
				}catch(Exception e){

				}
				return null;
			}
		};

	}

}
