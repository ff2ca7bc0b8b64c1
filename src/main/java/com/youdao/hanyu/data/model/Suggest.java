/*
 * Models a suggestion or history row keyed by words and a type code. html(Suggest) renders it by
 * type, reading a per-type extras array passed to the three-argument constructor, and getHtml runs
 * that lazily and caches the result. Equality, hashing and defComparator all use words plus type,
 * so the same text under the same type counts once.
 */
package com.youdao.hanyu.data.model;

import android.text.TextUtils;

import com.fenridor.android.TSQLite4Android.Col;
import com.fenridor.android.TSQLite4Android.Table;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

@Table(name = "history")
public class Suggest {

	public static final String Cols = "q,words,type,html,time";

	/**
	 * Type codes stored in type; each search-mode prompt (phone, radical, stroke) is one below its
	 * 2-variant.
	 */
	public static final int def = 0;
	public static final int phone = 1;
	public static final int phone2 = 2;
	public static final int radical = 3;
	public static final int radical2 = 4;
	public static final int stroke = 5;
	public static final int stroke2 = 6;

	public static final int word = 8;
	public static final int wordS = 9;
	public static final int classical = 10;
	public static final int ancientWord = 11;
	public static final int ancientWords = 12;
	public static final int ancientDef = 13;

	/**
	 * Modern codes are def, word and wordS; classical ones are ancientDef, classical, ancientWord
	 * and ancientWords.
	 */
	public static final String InModern = "0,8,9";//在现代
	public static final String InClassical = "13,10,11,12";

	/**
	 * Every type code except the six search-mode prompts.
	 */
	public static final List<Integer> historicals = Arrays.asList(new Integer[]{def, ancientDef, word, wordS, classical, ancientWord, ancientWords});

	@Col
	private String words;
	@Col
	private int type;
	@Col
	private String html;
	@Col
	private Date time;
	
	@Col
	private String q;

	public Suggest(){
	}

	/**
	 * extras layout by type: word, wordS, ancientWord and ancientWords take [query, InnerWord or
	 * InnerWords]; classical takes [query, Boolean highlight flag, _s, _t, Set<Integer> highlight
	 * positions].
	 */
	public Suggest(String words, int type, Object... extras){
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
	/**
	 * Renders once and caches; if rendering throws, e.g. a null extras after the no-arg
	 * constructor for a type that needs it, words is cached instead.
	 */
	public String getHtml() {
		if(html == null){
			try{
				html = html(this);
			}catch(Exception e){
				html = words;
			}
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

	/**
	 * Hashes words plus the type digits, e.g. "山" with type 8 hashes "山8", so equal suggestions
	 * share a hash.
	 */
	@Override
	public int hashCode(){
		return (words + String.valueOf(type)).hashCode();
	}

	@Override
	public boolean equals(Object o){
		// Only exact Suggest instances match, and only when this words is non-null and both text
		// and type agree.
		if(o.getClass() == Suggest.class){
			Suggest suggest = (Suggest) o;
			return type == suggest.type && words != null && words.equals(suggest.words);
		}
		return false;
	}

	/**
	 * Per-type render payload; transient keeps it out of serialization.
	 */
	private transient Object[] extras;

	/**
	 * Sets suggest.q and suggest.html as side effects and returns the html.
	 */
	public static String html(Suggest suggest){
		switch(suggest.type){
		case word:
			suggest.q = (String) suggest.extras[0];
			InnerWord innerWord = (InnerWord)suggest.extras[1];
			// Pads words to six chars, then turns every space into a full-width U+3000 one; e.g.
			// "山" gets five full-width spaces, while six or more chars get none.
			String _word = String.format("%-6s", suggest.words).replaceAll(" ", "　");
			StringBuilder builder = new StringBuilder(_word);
			if(!TextUtils.isEmpty(innerWord.getModernPhones())){
				try{
					// Phones must parse as a JSON array; each reading gets its own grey tag with
					// the comma inside it, e.g. ["a","b"] gives <font ...>a,</font><font
					// ...>b</font>; a parse error leaves just the padded word.
					JSONArray ps = new JSONArray(innerWord.getModernPhones());
					for (int j = 0; j < ps.length(); j++) {
						builder.append("<font color='#999999'>").append(ps.getString(j));
						if(j < ps.length()-1) builder.append(',');
						builder.append("</font>");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			suggest.html = builder.toString();
			break;
		case ancientWord:
			suggest.q = (String) suggest.extras[0];
			InnerWord ancientWord = (InnerWord)suggest.extras[1];
			_word = String.format("%-6s", suggest.words).replaceAll(" ", "　");
			builder = new StringBuilder(_word);
			if(!TextUtils.isEmpty(ancientWord.getClassicalPhones())){
				try{
					JSONArray ps = new JSONArray(ancientWord.getClassicalPhones());
					for (int j = 0; j < ps.length(); j++) {
						builder.append("<font color='#999999'>").append(ps.getString(j));
						if(j < ps.length()-1) builder.append(',');
						builder.append("</font>");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			suggest.html = builder.toString();
			break;
		case wordS:
			suggest.q = (String) suggest.extras[0];
			InnerWords innerWords = (InnerWords)suggest.extras[1];
			_word = String.format("%-6s", suggest.words).replaceAll(" ", "　");
			builder = new StringBuilder(_word);
			if(!TextUtils.isEmpty(innerWords.getModernPhones())){
				try{
					JSONArray ps = new JSONArray(innerWords.getModernPhones());
					for (int j = 0; j < ps.length(); j++) {
						builder.append("<font color='#999999'>").append(ps.getString(j));
						if(j < ps.length()-1) builder.append(',');
						builder.append("</font>");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			suggest.html = builder.toString();
			break;
		case ancientWords:
			suggest.q = (String) suggest.extras[0];
			InnerWords ancientWords = (InnerWords)suggest.extras[1];
			_word = String.format("%-6s", suggest.words).replaceAll(" ", "　");
			builder = new StringBuilder(_word);
			if(!TextUtils.isEmpty(ancientWords.getClassicalPhones())){
				try{
					JSONArray ps = new JSONArray(ancientWords.getClassicalPhones());
					for (int j = 0; j < ps.length(); j++) {
						builder.append("<font color='#999999'>").append(ps.getString(j));
						if(j < ps.length()-1) builder.append(',');
						builder.append("</font>");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			suggest.html = builder.toString();
			break;
		case classical://古文中的解释项
			suggest.q = (String) suggest.extras[0];
			boolean highLightSearch = (Boolean)suggest.extras[1];
			String _s = (String)suggest.extras[2];
			String _t = (String)suggest.extras[3];
			@SuppressWarnings("unchecked")
			Set<Integer> highLightPos = (Set<Integer>) suggest.extras[4];
			builder = new StringBuilder();
			if(!highLightSearch){//如果不是高亮搜索，这里是带缩写的
				// An _s over five chars is cut to five plus "...", so aim, the room left out of
				// fifteen, is at least seven chars of _t; e.g. a seven-char _s becomes eight and
				// aim is 7.
				int st_maxlen = 15;
				int q_maxlen = 5;
				if(_s.length() > q_maxlen) _s = _s.substring(0, q_maxlen) + "...";
				int aim = st_maxlen - _s.length();
				boolean rec = false;
				int len = 0;
				// Copying begins at the first highlighted index of _t and counts every char from
				// there on; with no positions, nothing of _t is added.
				for(int i=0; i<_t.length(); i++){
					if(!rec){//从第一个高亮字开始拼接
						if(highLightPos.contains(i)) rec = true;
					}
					if(rec){
						if(highLightPos.contains(i)){
							builder.append("<font color='#ff0000'>").append(_t.charAt(i)).append("</font>");
						}else{
							builder.append(_t.charAt(i));
						}
						if(++len == aim) break;
					}
				}
				builder
				.append("　《").append(_s).append("》");
			}else{//如果是高亮搜索，这里是带关键词高亮
				// Here the positions index _s, and _t is appended whole.
				builder.append("《");
				for(int i=0; i<_s.length(); i++){
					if(highLightPos.contains(i)){
						builder.append("<font color='#ff0000'>").append(_s.charAt(i)).append("</font>");
					}else{
						builder.append(_s.charAt(i));
					}
				}
				builder.append("》　").append(_t);
			}
			suggest.html = builder.toString();
			break;
		case phone:
		case radical:
		case stroke:
			suggest.html = String.format("<font color=\"#777777\">使用“</font><font color=\"#333333\">%s</font><font color=\"#777777\">”检索方式</font>", suggest.words);
			break;
		case phone2:
			suggest.html = String.format("<font color=\"#777777\">搜索拼音是“</font><font color=\"#333333\">%s</font><font color=\"#777777\">”的汉字</font>", suggest.words);
			break;
		case radical2:
			suggest.html = String.format("<font color=\"#777777\">搜索部首是“</font><font color=\"#333333\">%s</font><font color=\"#777777\">”的汉字</font>", suggest.words);
			break;
		case stroke2:
			suggest.html = String.format("<font color=\"#777777\">搜索笔画数是“</font><font color=\"#333333\">%s</font><font color=\"#777777\">”的汉字</font>", suggest.words);
			break;
		// def, ancientDef and unknown codes show the raw words.
		default:
			suggest.html = suggest.words;
			break;
		}
		return suggest.html;
	}

	/**
	 * Strips every "..." and full-width space, trims, and takes a guessLen window placing the
	 * first q match near its middle, adding "..." unless the input had no trailing "..." and the
	 * window reaches the end; e.g. "abcdefghij", q "f", guessLen 5 gives start 3, end 8 and
	 * "defgh...".
	 */
	private static String classicalSuggestExtractShortCut(String shortCut, String q, int guessLen){
		boolean startw = shortCut.startsWith("...");
		boolean endw = shortCut.endsWith("...");
		shortCut = shortCut.replaceAll("\\.\\.\\.", "");
		shortCut = shortCut.replaceAll("　", "").trim();
		int start = 0, end = Math.max(0, Math.min(shortCut.length(), guessLen));
		if(q != null){
			int idx = shortCut.indexOf(q);
			if(idx != -1){
				start = Math.max(0, idx-(guessLen - q.length())/2);
				end = Math.min(start+guessLen, shortCut.length());
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append(shortCut.substring(start, end))
		.append(!endw && end == shortCut.length()?"":"...");
		return builder.toString();
	}

	/**
	 * Sorts by type ascending, then words lexicographically; words must be non-null.
	 */
	public static final Comparator<Suggest> defComparator = new Comparator<Suggest>() {
		public int compare(Suggest ls, Suggest rs) {
			int ret = ls.type - rs.type;
			if(ret == 0){
				ret = ls.words.compareTo(rs.words);
			}
			return ret;
		}
	};

}
