/*
 * Models one search suggestion as a row of the "history" table, holding its type, its words, the
 * query q, a rendered html string and a time. A suggestion is built with type-specific extras. The
 * first getHtml call runs html(), which renders the display markup by type and caches it. For the
 * word, wordS and classical types, html() also copies the query out of extras into q.
 * defComparator, equals and hashCode all work from type and words.
 */
package com.zalleren.k12yuwen.data.model;

import android.text.TextUtils;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索提示
 */
@Table(name = "history")
public class Suggest {
	
	public static final String Cols = "q,words,type,html,time";
	
	public static final Comparator<Suggest> defComparator = new Comparator<Suggest>() {
		@Override
		public int compare(Suggest ls, Suggest rs) {
			// Subtraction cannot overflow because the type constants stay within 0..10. Lower
			// types sort first, and equal types fall back to the natural String order of words.
			int result = ls.type - rs.type;
			if(result==0) result = ls.words.compareTo(rs.words);
			return result;
		}
	};
	
	public static final int def=0, phone=1, phone2=2, radical=3,
			radical2=4, stroke=5, stroke2=6, settings=7, word=8, wordS=9, classical=10;
	/**
	 * Types collected here as one group; the list from Arrays.asList is fixed-size.
	 */
	public static final List<Integer> historicals = Arrays.asList(def, word, wordS, classical);
	/** 搜索主体 */
	@Col private String q;
	/** 提示内容 */
	private transient Object[] extras;
	/**文字或者拼音*/
	@Col private String words;
	/** 类型 */
	@Col private int type;
	/** html */
	@Col private String html;
	@Col private Date time;
	
	public Suggest() {
	}
	
	public Suggest(String words, int type, Object... extras) {
		this.words = words;
		this.type = type;
		this.extras = extras;
	}
	
	public String getWords() {
		return words;
	}
	
	public void setWords(String words) {
		this.words = words;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getHtml() {
		if(html==null){
			// The markup is built once and cached; a value set through setHtml is returned without
			// rebuilding.
			html = html(this);
		}
		return html;
	}
	
	public void setHtml(String html) {
		this.html = html;
	}
	
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing words and type together, e.g. words "好" with type 8 hashes the
		// string "好8".
		return (words + String.valueOf(type)).hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o.getClass()!=Suggest.class) return false;
		Suggest suggest = (Suggest) o;
		// Equality needs non-null words, so two instances whose words are null are never equal.
		return type==suggest.type
				&& words!=null && words.equals(suggest.words);
	}
	
	/**
	 * Writes suggest.html as a side effect and returns it. For word, wordS and classical the
	 * extras must hold at least two elements of the expected types, or the casts and indexing
	 * throw.
	 */
	public static String html(Suggest suggest) {
		switch (suggest.type) {
		case settings:
			suggest.html = String.format(
					"<font color=\"#777777\">跳转到“</font>"
					+ "<font color=\"#333333\">设置</font>"
					+ "<font color=\"#777777\">”界面</font>",
					suggest.words);
			break;
		case phone:
		case radical:
		case stroke:
			suggest.html = String.format(
					"<font color=\"#777777\">使用“</font>"
					+ "<font color=\"#333333\">%s</font>"
					+ "<font color=\"#777777\">”检索方式</font>",
					suggest.words);
			break;
		case phone2:
			suggest.html = String.format(
					"<font color=\"#777777\">搜索拼音是“</font>"
					+ "<font color=\"#333333\">%s</font>"
					+ "<font color=\"#777777\">”的汉字</font>",
					suggest.words);
			break;
		case radical2:
			suggest.html = String.format(
					"<font color=\"#777777\">搜索部首是“</font>"
					+ "<font color=\"#333333\">%s</font>"
					+ "<font color=\"#777777\">”的汉字</font>",
					suggest.words);
			break;
		case stroke2:
			suggest.html = String.format(
					"<font color=\"#777777\">搜索笔画数是“</font>"
					+ "<font color=\"#333333\">%s</font>"
					+ "<font color=\"#777777\">”的汉字</font>",
					suggest.words);
			break;
		case word:
			suggest.q = (String) suggest.extras[0];
			WordBasic wordBasic = (WordBasic) suggest.extras[1];
			// "%-6s" right-pads words to six characters and each pad space becomes a full-width
			// space, so "好" gets five full-width spaces; words of six or more characters get no
			// padding.
			String wordSearch = String.format("%-6s", suggest.words)
					.replaceAll(" ", "　");
			StringBuilder wordHtml = new StringBuilder(wordSearch);
			if (!TextUtils.isEmpty(wordBasic.getPhones())) {
				try {
					// phones holds a JSON array string, e.g. ["hǎo","hào"] appends "hǎo,hào". On a
					// parse error the html keeps only the padded words.
					JSONArray arr = new JSONArray(wordBasic.getPhones());
					for (int i = 0; i < arr.length(); i++) {
						wordHtml.append(arr.getString(i));
						if (i < arr.length() - 1)
							wordHtml.append(',');
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			suggest.html = wordHtml.toString();
			break;
		case  wordS:
			suggest.q = (String) suggest.extras[0];
			WordsBasic data = (WordsBasic) suggest.extras[1];
			wordSearch = String.format("%-6s", suggest.words)
					.replaceAll(" ", "　");
			wordHtml = new StringBuilder(wordSearch);
			if (!TextUtils.isEmpty(data.getPhones())) {
				try {
					JSONArray arr = new JSONArray(data.getPhones());
					for (int i = 0; i < arr.length(); i++) {
						wordHtml.append(arr.getString(i));
						if (i < arr.length() - 1)
							wordHtml.append(',');
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			suggest.html = wordHtml.toString();
			break;
		case classical:
			suggest.q = (String) suggest.extras[0];
			String shortCut = (String) suggest.extras[1];
			if(suggest.words.contains(suggest.q)){
				String search = suggest.words.replace(suggest.q,
						"<font color=\"#ff0000\">"+suggest.q+"</font>");
				// The snippet gets 15 minus the title length in characters with no key, e.g. a
				// 5-character title leaves 10 characters taken from the start.
				suggest.html = "《"+search+"》  "+classicalSuggestExtractShortCut(shortCut, null, 15-suggest.words.length());
			}else{
				int maxLen = 6;
				String search = suggest.words;
				// A title longer than five characters is cut to its first five plus "...".
				if(suggest.words.length()>maxLen-1){
					search = suggest.words.substring(0, maxLen-1)+"...";
				}
				// The snippet window is centred on the query and is at least six characters wide.
				shortCut = classicalSuggestExtractShortCut(shortCut, suggest.q, Math.max(suggest.q.length(), maxLen));
				shortCut = shortCut.replace(suggest.q,
						"<font color=\"#ff0000\">"+suggest.q+"</font>");
				suggest.html = shortCut+"  《"+search+"》";
			}
			break;
		default:
			suggest.html = suggest.words;
			break;
		}
		return suggest.html;
	}

	private static String classicalSuggestExtractShortCut(String text, String key, int maxLen) {
		// Every "..." and full-width space is removed before slicing, so offsets count only the
		// real text.
		boolean headW = text.startsWith("...");
		boolean endsW = text.endsWith("...");
		String realText = text.replaceAll("\\.\\.\\.", "").replaceAll("　", "").trim();
		// The outer max keeps end at zero when maxLen is negative, as when a title exceeds 15
		// characters.
		int begin=0, end=Math.max(0, Math.min(realText.length(), maxLen));
		if(key!=null){
			int idx = realText.indexOf(key);
			if(idx!=-1){
				// Centres the key, e.g. text "abcdefghij", key "e", maxLen 6: idx 4, begin 4-2=2,
				// end 8, giving "cdefgh".
				begin = Math.max(0, idx-(maxLen-key.length())/2);
				end = Math.min(begin+maxLen, realText.length());
			}
		}
		// "..." is appended when the source text ended with it or when the window stops before the
		// end, so the example above returns "cdefgh...".
		return realText.substring(begin, end) + (endsW||end!=realText.length() ? "..." : "");
	}
}
