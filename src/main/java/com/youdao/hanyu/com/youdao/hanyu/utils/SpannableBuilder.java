/*
 * Assembles styled text from segments kept in two parallel lists, texts and spans, where index i
 * of each belongs to the same segment. append and remove grow or shrink both lists together, and
 * replaceText swaps out a tail. build joins the texts and applies each segment's style over its
 * own character range. append without a style uses the shared static defSpan.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;

import java.util.ArrayList;
import java.util.List;

public class SpannableBuilder {
    
    /**
     * defSpan is created when the class loads, so YuwenApplication.app must already be set by
     * then.
     */
    public static ForegroundColorSpan defSpan = new ForegroundColorSpan(YuwenApplication.app.getResources().getColor(R.color.app_content_main_color));
    List<String> texts = new ArrayList<String>();
    List<CharacterStyle> spans = new ArrayList<CharacterStyle>();
    
    public static SpannableBuilder create(){
        return new SpannableBuilder();
    }
    
    public SpannableBuilder append(String text){
        texts.add(text);
        spans.add(defSpan);
        return this;
    }
    
    public SpannableBuilder append(String text, CharacterStyle span){
        texts.add(text);
        spans.add(span);
        return this;
    }
    
    /**
     * Drops the last segment; on an empty builder, texts.remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public SpannableBuilder remove(){
        int len = texts.size();
        texts.remove(len-1);
        spans.remove(len-1);
        return this;
    }
    
    public int charCount(){
        int totalCharNum = 0;
        for (String string : texts) {
            totalCharNum = totalCharNum + string.length();
        }
        return totalCharNum;
    }
    
    public int wordCount(){
        return texts.size();
    }
    
    /**
     * Returns the live list, so changes made through it bypass the matching spans list.
     */
    public List<String> getTexts(){
        return texts;
    }
    
    /**
     * Returns 0 for an index outside 0 to wordCount()-1.
     */
    public int getWordChars(int index){
        return (index >= 0 && index < texts.size()) ? texts.get(index).length() : 0;
    }
    
    public List<CharacterStyle> getSpans(){
        return spans;
    }
    
    /**
     * Keeps the segments before startIndex and replaces the rest: texts [a,b,c] with startIndex 1
     * and replaceText [x] becomes [a,x]. If the two replacement lists differ in size, or
     * startIndex is outside the current segments, nothing changes.
     */
    public synchronized SpannableBuilder replaceText(int startIndex, List<String> replaceText, List<CharacterStyle> replaceStyle){
        if(replaceText.size() == replaceStyle.size()
                && startIndex < texts.size() && startIndex >= 0){
            for(int i=texts.size()-1; i>=startIndex; i--){
                texts.remove(texts.size()-1);
                spans.remove(spans.size()-1);
            }
            texts.addAll(replaceText);
            spans.addAll(replaceStyle);
        }
        return this;
    }
    
    public int getLength(){
        return texts.size();
    }
    
    public synchronized SpannableString build(){
        
        // starts and ends record each segment's offsets in the joined string: ["ab","c"] gives
        // starts [0,2] and ends [2,3].
        int[] starts = new int[texts.size()];
        int[] ends = new int[texts.size()];
        StringBuilder sb = new StringBuilder();
        int start = 0, end = 0;
        for(int i=0; i<texts.size(); i++){
            String text = texts.get(i);
            end = end + text.length();
            starts[i] = start;
            ends[i] = end;
            sb.append(text);
            start += text.length();
        }
        SpannableString ss = new SpannableString(sb.toString());
        // Indexing starts and ends by the spans index relies on both lists staying the same
        // length.
        for(int i=0; i<spans.size(); i++){
            ss.setSpan(spans.get(i), starts[i], ends[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
    
    public synchronized SpannableString buildWithAppendString(String appendTxt, CharacterStyle span){
        int[] starts = new int[texts.size()];
        int[] ends = new int[texts.size()];
        StringBuilder sb = new StringBuilder();
        int start = 0, end = 0;
        for(int i=0; i<texts.size(); i++){
            String text = texts.get(i);
            end = end + text.length();
            starts[i] = start;
            ends[i] = end;
            sb.append(text);
            start += text.length();
        }
        sb.append(appendTxt);
        SpannableString ss = new SpannableString(sb.toString());
        for(int i=0; i<spans.size(); i++){
            ss.setSpan(spans.get(i), starts[i], ends[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The appended text is styled over the last appendTxt.length() characters and is not
        // stored in the builder.
        ss.setSpan(span, ss.length()-appendTxt.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    
    /**
     * Subclasses supply onClick; every instance draws in app_aid_red_color with no underline.
     */
    public static abstract class MyClickableSpan extends ClickableSpan {
        
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(YuwenApplication.app.getResources().getColor(R.color.app_aid_red_color));
            ds.setUnderlineText(false);
        }
    }
    
}
