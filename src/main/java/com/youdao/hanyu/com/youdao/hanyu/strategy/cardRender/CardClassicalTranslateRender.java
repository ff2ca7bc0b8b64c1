/*
 * Renders one classical-text card from JSON in one of several modes and makes it interactive.
 * renderViews inflates a BodyLayout once, lazily builds the shared paints and sizes, then either
 * fills the body with custom elements or, for the plain-origin mode, replaces everything with a
 * selectable TextView. In the combined mode each paragraph becomes a classical Div, a translation
 * label and a modern Div. Each classical/modern segment pair shares one list of MatchableChar, so
 * a tap on either side marks the whole pair. Explanation ids link classical chars into
 * per-explanation lists, and keyword positions mark chars for highlighting, while touch callbacks
 * change flags on these chars, repaint the body and use the TouchHolder to undo the previous
 * selection.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;
import com.youdao.hanyu.com.youdao.hanyu.utils.DimenUtils;
import com.youdao.hanyu.com.youdao.hanyu.utils.PaintUtils;
import com.youdao.hanyu.com.youdao.hanyu.view.selectHelper.SelectTextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the body, paints and mode across calls. checkAndInitStyle must run before any
 * MatchableChar is built, because the char constructors read the paints and padding sizes.
 */
public class CardClassicalTranslateRender implements ICardRender{
    /**
     * Render mode values for setRenderMode. LANDSCAPE_RENDER has no case of its own in renderViews
     * and is drawn like ORIGIN_TRANSLATE_RENDER.
     */
    public static final int ORIGIN_TRANSLATE_RENDER = 0;
    public static final int ORIGIN_RENDER = 1;
    public static final int TRANSLATE_RENDER = 2;
    public static final int LANDSCAPE_RENDER = 3;

    /**
     * Inflated on the first renderViews call and reused afterwards; getBody returns null until
     * then.
     */
    private BodyLayout body;
    private Context mContext;
    private SelectTextHelper selectTextHelper;
    private int renderMode = ORIGIN_TRANSLATE_RENDER;
    /**
     * An empty keyword makes keywordPos return an empty set, so no char is highlighted.
     */
    private String keyWord = "";
    private String title = "";
    private String author = "";
    private OnClassical2_0Listener classical2_0Listener;
    /**
     * These pixel sizes and the paints below are filled once by checkAndInitStyle.
     */
    private int divMarginBottom;
    private int charPadBottom;
    private int matchRadius;
    private Paint classicalNormalPaint, classicalHoverPaint, matchPaint, matchBgPaint;
    private Paint modernNormalPaint;
    private Paint tranLblPaint, tranLblBgPaint;
    private Paint explanUnderlinePaint;
    private Paint dashedLinePaint;
    private Paint hightlightPaint;
    private int dashedLineEleWidth, dashedLineHeight;
    private float tranLblRadius;
    private int tranLblPadTop, tranLblPadLeftRight, tranLblInnerpad;


    /**
     * Callbacks from the char elements. onHightLightEle fires while a keyword char is being
     * constructed, onClassicalTap fires on a long press of a classical char, and onExplanTap fires
     * on a tap of a char linked to explanations.
     */
    public interface OnClassical2_0Listener{
        void onHightLightEle(Ele ele);
        void onClassicalTap(String text, Rect locationInBody);
        void onExplanTap(Rect textLocationInBody, List<JSONObject> explan);
    }

    /**
     * title and author are used only when the plain-origin TextView is registered with
     * selectTextHelper.
     */
    public CardClassicalTranslateRender(String title, String author, SelectTextHelper selectTextHelper) {
        this.selectTextHelper = selectTextHelper;
        this.title = title;
        this.author = author;
    }
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setOnClassicalListener(OnClassical2_0Listener classical2_0Listener) {
        this.classical2_0Listener = classical2_0Listener;
    }

    public BodyLayout getBody() {
        return body;
    }

    /**
     * The body is added to the container before the switch, and the ORIGIN_RENDER branch then
     * removes it along with any other children. The default label shares its group with
     * ORIGIN_TRANSLATE_RENDER, so LANDSCAPE_RENDER and unknown modes fall through to the combined
     * render. Styles are initialised only after mContext is stored, because checkAndInitStyle
     * reads it.
     */
    @Override
    public void renderViews(Context mContext, ViewGroup container, JSONObject data) {
        this.mContext = mContext;
        if (body == null) {
            body = (BodyLayout) LayoutInflater.from(mContext).inflate(R.layout.detail_item_card_body, container, false);
        }
        container.addView(body);
        checkAndInitStyle();
        switch (renderMode){
            case ORIGIN_RENDER:
                container.removeAllViews();
                renderOrigin(mContext, container, data);
                break;
            case TRANSLATE_RENDER:
                renderTranslate(mContext, container, data);
                break;
            default:
            case ORIGIN_TRANSLATE_RENDER:
                renderOriginTranslate(mContext, container, data);
                break;
        }
    }

    /**
     * Per paragraph this builds a classical Div, a label Div and a modern Div, with a dashed
     * divider between paragraphs but not after the last one. Keyword positions and the cCharPos
     * counter span all paragraphs, so char indexes are global across the whole text. A null data
     * or a missing text leaves the body's elements unchanged.
     */
    private void renderOriginTranslate(Context mContext, ViewGroup container, JSONObject data) {
        List<Ele> divs = new ArrayList<>();
        if(data != null){
            Set<Integer> keywordPos = keywordPos(data, keyWord);
            Pos cCharPos = new Pos();
            JSONArray text = data.optJSONArray("text");
            JSONObject explanation = data.optJSONObject("explanation");
            // explanJsons maps each explanation id to its JSON, and explanChars maps it to the
            // chars that cite it. Both are filled together, so an id in one map is always in the
            // other; values that are not JSONObjects are left out of both.
            Map<String, JSONObject> explanJsons = new HashMap<String, JSONObject>();
            Map<String, List<MatchableChar>> explanChars = new HashMap<String, List<MatchableChar>>();
            if(explanation != null){
                Iterator<String> explanIds = explanation.keys();
                while (explanIds.hasNext()){
                    String explanId = explanIds.next();
                    JSONObject explan = explanation.optJSONObject(explanId);
                    if(explan != null){
                        explanJsons.put(explanId, explan);
                        explanChars.put(explanId, new LinkedList<MatchableChar>());
                    }
                }
            }
            if(text != null){
                for(int i=0;i<text.length();i++){
                    JSONArray paragraph = text.optJSONArray(i);
                    if(paragraph != null){
                        Div cDiv = new Div(-1);
                        Div tranLblDiv = new Div(-2);
                        Div mDiv = new Div(-1);
                        for(int j=0;j<paragraph.length();j++){
                            JSONObject cm = paragraph.optJSONObject(j);
                            if(cm != null){
                                // A fresh list is made for each c/m pair. cJsonArr and mJsonArr
                                // both add their chars to it, which is what lets a tap on one side
                                // mark the other side too.
                                List<MatchableChar> matchableChars = new ArrayList<MatchableChar>();
                                JSONArray c = cm.optJSONArray("c");
                                cJsonArr(cDiv, c, matchableChars, explanJsons, explanChars, classical2_0Listener, cCharPos, keywordPos);
                                JSONArray m = cm.optJSONArray("m");
                                mJsonArr(mDiv, m, matchableChars);
                            }
                        }
                        // The classical Div gets a bottom gap, and the label is inset left, right
                        // and top. The modern Div gets a bottom gap except in the last paragraph,
                        // where no divider follows.
                        cDiv.margin.set(0,0,0,divMarginBottom);
                        divs.add(cDiv);
                        tranLblDiv.margin.set(tranLblPadLeftRight, tranLblPadTop, tranLblPadLeftRight, 0);
                        tranLblDiv.append(new TranLblChar());
                        divs.add(tranLblDiv);
                        mDiv.margin.set(0, 0,0, i == text.length() - 1 ? 0 : divMarginBottom);
                        divs.add(mDiv);
                        if(i < text.length() - 1){
                            ParagraphDivider dDiv = new ParagraphDivider();
                            dDiv.margin.set(0,0,0, divMarginBottom);
                            divs.add(dDiv);
                        }
                    }
                }
                // Replaces the body's elements and asks for a new layout, so char positions are
                // only meaningful after measuring.
                body.setEles(divs);
                body.requestLayout();
            }
        }
    }

    /**
     * Flattens the classical text of every paragraph into one string, one line per non-null
     * paragraph, and shows it in a TextView registered with selectTextHelper. Modern text and
     * explanations are ignored in this mode.
     */
    private void renderOrigin(Context mContext, ViewGroup container, JSONObject data) {
        TextView originTextView = new TextView(mContext);
        if(data != null){
            JSONArray text = data.optJSONArray("text");
            StringBuilder sb = new StringBuilder();
            // Assumes "text" is present; a missing one throws here. A
            // non-String entry is cast to JSONObject.
            for(int i=0;i<text.length();i++){
                JSONArray paragraph = text.optJSONArray(i);
                if(paragraph != null){
                    for(int j=0;j<paragraph.length();j++){
                        JSONObject cm = paragraph.optJSONObject(j);
                        if(cm != null){
                            JSONArray c = cm.optJSONArray("c");
                            for(int k=0;c != null && k<c.length();k++){
                                Object cObj = c.opt(k);
                                if(cObj instanceof String){
                                    sb.append((String) cObj);
                                }else{
                                    sb.append(((JSONObject) cObj).optString("t"));
                                }
                            }
                        }
                    }
                    // A newline ends each paragraph and the final one is removed below, so
                    // paragraphs AB and CD give AB, a newline, then CD.
                    sb.append('\n');
                }
            }
            if(sb.length()>0){
                sb.deleteCharAt(sb.length()-1);
            }
            // Uses fixed 16sp text with 1.5 line spacing. The side margins come from the app's
            // base dimensions, and the right-margin value is reused as the bottom margin.
            originTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            originTextView.setTextColor(mContext.getResources().getColor(R.color.app_content_main_color));
            originTextView.setLineSpacing(0, 1.5f);
            originTextView.setText(sb.toString());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DimenUtils.getPixelValue(mContext, R.dimen.app_base_left_margin), 0, DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin), DimenUtils.getPixelValue(mContext, R.dimen.app_base_right_margin));
            originTextView.setLayoutParams(params);
            container.addView(originTextView);
            selectTextHelper.registerTextView(originTextView, title, author);
        }

    }

    /**
     * Shows only the modern text, one Div per paragraph. Chars get no shared list and no listener,
     * so taps mark nothing and no highlight callbacks fire.
     */
    private void renderTranslate(Context mContext, ViewGroup container, JSONObject data) {
        List<Ele> divs = new ArrayList<>();
        if(data != null){
            JSONArray text = data.optJSONArray("text");
            if(text != null){
                for(int i=0;i<text.length();i++){
                    JSONArray paragraph = text.optJSONArray(i);
                    if(paragraph != null){
                        Div mDiv = new Div(-1);
                        for(int j=0;j<paragraph.length();j++){
                            JSONObject cm = paragraph.optJSONObject(j);
                            if(cm != null){
                                JSONArray m = cm.optJSONArray("m");
                                mJsonArr(mDiv, m, null);
                            }
                        }
                        mDiv.margin.set(0, 0,0, i == text.length() - 1 ? 0 : divMarginBottom);
                        divs.add(mDiv);
                    }
                }
                body.setEles(divs);
                body.requestLayout();
            }
        }
    }
    /**
     * The body runs once, keyed on classicalNormalPaint being null, and every other paint and size
     * is set in the same block, so they are ready together. It needs mContext to be set first.
     */
    private void checkAndInitStyle(){
        if(classicalNormalPaint == null){
            divMarginBottom = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_div_pad_bottom);
            charPadBottom = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_char_pad_bottom);
            matchRadius = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_match_radius);
            classicalNormalPaint = PaintUtils.paint(mContext, R.dimen.render_classical_portrait_txt, R.color.render_classical_portrait_classical);
            classicalHoverPaint = PaintUtils.paint(mContext, R.dimen.render_classical_portrait_txt, R.color.render_classical_portrait_hover);
            matchPaint = PaintUtils.paint(mContext, R.dimen.render_classical_portrait_txt, R.color.render_classical_portrait_match);
            matchBgPaint = PaintUtils.paint(mContext, null, R.color.render_classical_portrait_match_bg);
            modernNormalPaint = PaintUtils.paint(mContext, R.dimen.render_classical_portrait_txt, R.color.render_classical_portrait_modern);
            tranLblPaint = PaintUtils.paint(mContext, R.dimen.render_classical_portrait_tran_lbl, R.color.render_classical_portrait_tran_lbl);
            tranLblBgPaint = PaintUtils.paint(mContext, null, R.color.render_classical_portrait_tran_lbl_bg);
            tranLblRadius = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_tran_lbl_radius);
            tranLblPadLeftRight = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_tran_lbl_pad_left_right);
            tranLblPadTop = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_tran_lbl_pad_top);
            tranLblInnerpad = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_tran_lbl_inner_pad);
            explanUnderlinePaint = PaintUtils.linePaint(mContext, R.dimen.render_classical_portrait_underline_height, R.color.render_classical_portrait_hover);
            dashedLinePaint = PaintUtils.paint(mContext, null, R.color.render_classical_portrait_dashedline);
            dashedLineEleWidth = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_dashedline_ele_width);
            dashedLineHeight = DimenUtils.getPixelValue(mContext, R.dimen.render_classical_portrait_dashedline_height);
            hightlightPaint = PaintUtils.paint(mContext, R.dimen.render_classical_portrait_txt, R.color.render_classical_portrait_hightlight);
        }
    }
    /**
     * Concatenates the classical text of all paragraphs with no separators, in the same order and
     * with the same skipping rules as cJsonArr. This makes an index here equal to the cCharPos
     * value given to that char. Only the first occurrence is marked: text 学而时习之 with keyword 时习
     * gives start 2 and the set {2, 3}.
     */
    private Set<Integer> keywordPos(JSONObject classical2_0, String keyword){
        Set<Integer> pos = new HashSet<Integer>();
        if(!TextUtils.isEmpty(keyword)){
            StringBuilder origAll = new StringBuilder();
            JSONArray text = classical2_0.optJSONArray("text");
            for(int i=0;i<text.length();i++){
                JSONArray paragraph = text.optJSONArray(i);
                if(paragraph != null){
                    for(int j=0;j<paragraph.length();j++){
                        JSONObject cm = paragraph.optJSONObject(j);
                        if(cm != null){
                            JSONArray c = cm.optJSONArray("c");
                            if(c != null){
                                for(int cI=0;cI<c.length();cI++){
                                    Object cObj = c.opt(cI);
                                    if(cObj != null){
                                        String cW;
                                        if(cObj instanceof String){
                                            cW = (String) cObj;
                                            origAll.append(cW);
                                        }else if(cObj instanceof JSONObject){
                                            String t = ((JSONObject) cObj).optString("t");
                                            origAll.append(t);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // indexOf counts UTF-16 units, the same unit the per-char loops use when they advance
            // the counter.
            int start = origAll.indexOf(keyword);
            if(start != -1){
                for(int i=0;i<keyword.length();i++){
                    pos.add(start + i);
                }
            }
        }
        return pos;
    }
    /**
     * Turns one classical segment into chars, each advancing the shared position counter. A
     * JSONObject entry carries text "t" and a comma-separated list of explanation ids "e". Ids
     * with no entry in explanation are skipped, and if no id matches, null is passed instead of
     * the empty map, so the chars get no underline.
     */
    private void cJsonArr(Div cDiv, JSONArray c, List<MatchableChar> matchableChars, Map<String, JSONObject> explanJsons, Map<String, List<MatchableChar>> explanChars, OnClassical2_0Listener onClassical2_0Listener, Pos cCharPos, Set<Integer> keywordPos){
        if(c != null){
            for(int cI=0;cI<c.length();cI++){
                Object cObj = c.opt(cI);
                if(cObj != null){
                    String cW;
                    if(cObj instanceof String){
                        cW = (String) cObj;
                        for(int cWI=0;cWI<cW.length();cWI++){
                            // inc returns the value from before the increment, so the first
                            // classical char gets position 0. A keyword hit is reported to the
                            // listener by the MatchableChar constructor.
                            MatchableChar cChar = new MatchableChar(cW.charAt(cWI), keywordPos.contains(cCharPos.inc()), true, matchableChars, null, onClassical2_0Listener);
                            cDiv.append(cChar);
                        }
                    }else if(cObj instanceof JSONObject){
                        JSONObject cE = (JSONObject) cObj;
                        String t = cE.optString("t");
                        String[] es = cE.optString("e").split(",");
                        Map<JSONObject, List<MatchableChar>> relatedExplanationChars = new HashMap<JSONObject, List<MatchableChar>>();
                        for(String e:es) {
                            JSONObject explan = explanJsons.get(e);
                            List<MatchableChar> chars = explanChars.get(e);
                            if(explan != null && chars != null){
                                relatedExplanationChars.put(explan, chars);
                            }
                        }
                        for(int tI=0;tI<t.length();tI++){
                            // Every char of one entry shares the same map, so tapping any of them
                            // marks every char of every linked explanation.
                            MatchableChar cChar = new MatchableChar(t.charAt(tI), keywordPos.contains(cCharPos.inc()),true, matchableChars, relatedExplanationChars.isEmpty() ? null : relatedExplanationChars, onClassical2_0Listener);
                            cDiv.append(cChar);
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds modern chars that are never highlighted or classical and carry no explanation link or
     * listener. matchableChars may be null, as renderTranslate passes it, and then the chars join
     * no pair. These chars do not advance the position counter, so keyword highlighting covers
     * classical text only.
     */
    private void mJsonArr(Div mDiv, JSONArray m, List<MatchableChar> matchableChars){
        if(m != null){
            for(int mI=0;mI<m.length();mI++){
                Object mObj = m.opt(mI);
                if(mObj != null){
                    String mW;
                    if(mObj instanceof String){
                        mW = (String) mObj;
                        for(int mWI=0;mWI<mW.length();mWI++){
                            MatchableChar mChar = new MatchableChar(mW.charAt(mWI), false, false, matchableChars, null, null);
                            mDiv.append(mChar);
                        }
                    }else if(mObj instanceof JSONObject){
                        String t = ((JSONObject) mObj).optString("t");
                        for(int tI=0;tI<t.length();tI++){
                            MatchableChar mChar = new MatchableChar(t.charAt(tI), false,false, matchableChars, null, null);
                            mDiv.append(mChar);
                        }
                    }
                }
            }
        }
    }
    /**
     * One character element whose drawing depends on its flags. isMatched, isMatchedStart and
     * isMatchedEnd describe a run in a tapped pair, isExplaned marks the chars of a tapped
     * explanation, and isLongPress marks a long-pressed classical char. The lists it holds are
     * shared with other chars, so setting flags through them changes how those chars draw.
     */
    class MatchableChar extends Span{
        private boolean isHighlight, isClassical, isMatched, isMatchedStart, isMatchedEnd, isExplaned, isLongPress;
        private List<MatchableChar> relatedMatchableChars;
        private Map<JSONObject, List<MatchableChar>> relatedExplanationChars;
        private OnClassical2_0Listener onClassical2_0Listener;
        /**
         * The base paint is picked from classical or modern. The char then adds itself to every
         * linked explanation list and to its pair list, so list order follows construction order,
         * which is reading order.
         */
        public MatchableChar(char c, boolean isHighlight, boolean isClassical, List<MatchableChar> relatedMatchableChars, Map<JSONObject, List<MatchableChar>> relatedExplanationChars, OnClassical2_0Listener onClassical2_0Listener){
            super(c, isClassical ? classicalNormalPaint : modernNormalPaint);
            this.isHighlight = isHighlight;
            this.isClassical = isClassical;
            this.relatedMatchableChars = relatedMatchableChars;
            this.relatedExplanationChars = relatedExplanationChars;
            this.onClassical2_0Listener = onClassical2_0Listener;
            this.padding.set(0, 0, 0, charPadBottom);
            if(isHighlight){
                onClassical2_0Listener.onHightLightEle(this);
            }
            if(relatedExplanationChars != null){
                for(JSONObject explan : relatedExplanationChars.keySet()){
                    relatedExplanationChars.get(explan).add(this);
                }
            }
            if(relatedMatchableChars != null){
                relatedMatchableChars.add(this);
            }
        }
        /**
         * Draws the match background first so the glyph lands on top, then an underline below the
         * text for chars linked to explanations. The paint is reassigned on every draw in priority
         * order: highlight, then hover for explained or long-pressed classical chars, then match,
         * then normal. Modern chars never use the hover paint.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if(isMatched){
                drawMatchBg(canvas);
            }
            if(relatedExplanationChars != null){
                // The line y is the top of the text area plus its height plus the current text
                // paint's stroke width.
                float lineY = locationInBody.top + padding.top + height + paint.getStrokeWidth();
                canvas.drawLine(locationInBody.left, lineY, locationInBody.right, lineY, explanUnderlinePaint);
            }
            if(isHighlight){
                paint = hightlightPaint;
            }else if(isClassical) {
                if(isExplaned || isLongPress){
                    paint = classicalHoverPaint;
                }else{
                    paint = isMatched ? matchPaint : classicalNormalPaint;
                }
            }else{
                paint = isMatched ? matchPaint : modernNormalPaint;
            }
            super.onDraw(canvas);
        }

        /**
         * The background covers the char box inside its padding. A run's start or end char gets a
         * rounded rect, then a strip matchRadius wide fills the side that continues the run, so
         * only the run's outer corners stay round. A char that is both start and end stays fully
         * rounded, and chars in the middle of a run get a plain rect.
         */
        private void drawMatchBg(Canvas canvas){
            if(isMatchedStart || isMatchedEnd){
                canvas.drawRoundRect(new RectF(locationInBody.left + padding.left,
                        locationInBody.top + padding.top, locationInBody.right - padding.right,
                        locationInBody.bottom - padding.bottom), matchRadius, matchRadius, matchBgPaint);
                if(!isMatchedStart){
                    canvas.drawRect(locationInBody.left + padding.left, locationInBody.top + padding.top, locationInBody.left + padding.left + matchRadius, locationInBody.bottom - padding.bottom, matchBgPaint);
                }
                if(!isMatchedEnd){
                    canvas.drawRect(locationInBody.right - padding.right - matchRadius, locationInBody.top + padding.top, locationInBody.right - padding.right, locationInBody.bottom - padding.bottom, matchBgPaint);
                }
            }else {
                canvas.drawRect(locationInBody.left + padding.left,
                        locationInBody.top + padding.top, locationInBody.right - padding.right,
                        locationInBody.bottom - padding.bottom, matchBgPaint);
            }
        }

        /**
         * Records this element as the last one touched and returns true to claim the event.
         */
        @Override
        public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchEleHolder) {
            touchEleHolder.lastTouchDownEle = this;
            return true;
        }

        /**
         * Clears the previous selection first. A char linked to explanations marks all chars of
         * every linked explanation and reports their JSONs with its own absolute text rect.
         * Otherwise it marks the pair's chars as runs split by line, where a char whose left edge
         * does not meet the previous char's right edge starts a new run and closes the previous
         * one.
         */
        @Override
        public boolean onSingleTapUp(BodyLayout body, Point point, BodyLayout.TouchHolder touchEleHolder) {
            cancelLast(touchEleHolder);
            if(relatedExplanationChars != null){
                List<JSONObject> exlans = new ArrayList<JSONObject>();
                for(JSONObject explan : relatedExplanationChars.keySet()){
                    exlans.add(explan);
                    for(MatchableChar explanChar : relatedExplanationChars.get(explan)){
                        explanChar.isExplaned = true;
                    }
                }
                if(onClassical2_0Listener != null){
                    onClassical2_0Listener.onExplanTap(getTxtAbsoluteLocationInBody(body), exlans);
                }
                body.postInvalidate();
                touchEleHolder.lastSingleTapUpEle = this;
            }else{
                // Line-feed chars are skipped. Run ends are pulled back past trailing line-feed
                // and isLineSufferPunctuation chars, so the background never ends on them.
                if(relatedMatchableChars != null && !relatedMatchableChars.isEmpty()){
                    MatchableChar prevRelatedMatchalbeChar = null;
                    for(int i = 0;i < relatedMatchableChars.size();i++){
                        MatchableChar relatedMatchalbeChar = relatedMatchableChars.get(i);
                        if(relatedMatchalbeChar.isLineFeed()){
                            continue;
                        }
                        if(prevRelatedMatchalbeChar != null){
                            // a gap to the previous char means the match continues on a new line
                            if(relatedMatchalbeChar.locationInBody.left != prevRelatedMatchalbeChar.locationInBody.right){
                                // Walks back from the char before this one, unmarking line-feed
                                // and isLineSufferPunctuation chars until it reaches an ordinary
                                // char. That char is also unmarked here and then marked again
                                // below as the run's end.
                                if(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                    for(int j = i - 1;j >= 0;j--){
                                        prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                                        prevRelatedMatchalbeChar.isMatched = false;
                                        prevRelatedMatchalbeChar.isMatchedEnd = false;
                                        if(!prevRelatedMatchalbeChar.isLineFeed() && !prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                            break;
                                        }
                                    }
                                }
                                if(!prevRelatedMatchalbeChar.isLineFeed() && !prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                    prevRelatedMatchalbeChar.isMatched = true;
                                    prevRelatedMatchalbeChar.isMatchedEnd = true;
                                }
                                relatedMatchalbeChar.isMatchedStart = true;
                            }
                        }else{
                            // The first char that is not a line feed always opens a run.
                            relatedMatchalbeChar.isMatchedStart = true;
                        }
                        relatedMatchalbeChar.isMatched = true;
                        prevRelatedMatchalbeChar = relatedMatchalbeChar;
                    }
                    // Applies the same trimming to the last run. For example, pair chars A B on
                    // line one and C D on line two give A start, B end, C start and D end, so each
                    // line's run is rounded only at its two outer ends.
                    if(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                        for(int j = relatedMatchableChars.size() - 1;j >= 0;j--){
                            prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                            prevRelatedMatchalbeChar.isMatched = false;
                            prevRelatedMatchalbeChar.isMatchedEnd = false;
                            if(!prevRelatedMatchalbeChar.isLineFeed() && !prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                break;
                            }
                        }
                    }
                    if(!prevRelatedMatchalbeChar.isLineFeed() && !prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                        prevRelatedMatchalbeChar.isMatched = true;
                        prevRelatedMatchalbeChar.isMatchedEnd = true;
                    }
                }
                // Repaints so the changed flags show, and remembers this char so the next tap or
                // long press can clear its run.
                body.postInvalidate();
                touchEleHolder.lastSingleTapUpEle = this;
            }
            return true;
        }

        /**
         * Only classical chars react. The previous selection is cleared, this char draws with the
         * hover paint, and its text and absolute rect go to the listener. A long press on a modern
         * char leaves the current selection in place.
         */
        @Override
        public void onLongPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
            if(isClassical){
                cancelLast(touchHolder);
                isLongPress = true;
                if(isClassical && onClassical2_0Listener != null){
                    onClassical2_0Listener.onClassicalTap(txt, getTxtAbsoluteLocationInBody(body));
                }
                body.postInvalidate();
                touchHolder.lastLongPressEle = this;
            }
        }

        /**
         * Undoes the last tap by clearing every flag on the tapped char's pair list and the
         * explained flag on every char of its explanations, then clears the long-press flag of the
         * last long-pressed char. Both holder slots are reset to null, so a second call does
         * nothing.
         */
        private void cancelLast(BodyLayout.TouchHolder touchHolder){
            if(touchHolder.lastSingleTapUpEle != null && touchHolder.lastSingleTapUpEle instanceof MatchableChar){
                MatchableChar lastSingleTapUpMatchChar = (MatchableChar) touchHolder.lastSingleTapUpEle;
                if(lastSingleTapUpMatchChar.relatedMatchableChars != null){
                    for(MatchableChar relatedMatchalbeChar : lastSingleTapUpMatchChar.relatedMatchableChars){
                        relatedMatchalbeChar.isMatched = false;
                        relatedMatchalbeChar.isMatchedStart = false;
                        relatedMatchalbeChar.isMatchedEnd = false;
                        relatedMatchalbeChar.isLongPress = false;
                        relatedMatchalbeChar.isExplaned = false;
                    }
                }
                if(lastSingleTapUpMatchChar.relatedExplanationChars != null){
                    for(List<MatchableChar> explanChars : lastSingleTapUpMatchChar.relatedExplanationChars.values()){
                        for(MatchableChar explanChar : explanChars){
                            explanChar.isExplaned = false;
                        }
                    }
                }
                touchHolder.lastSingleTapUpEle = null;
            }
            if(touchHolder.lastLongPressEle != null && touchHolder.lastLongPressEle instanceof MatchableChar){
                MatchableChar lastLongPressMatchChar = (MatchableChar) touchHolder.lastLongPressEle;
                lastLongPressMatchChar.isLongPress = false;
                touchHolder.lastLongPressEle = null;
            }
        }

        /**
         * Debug text giving the char, its size and body rect, then one slot per flag that is empty
         * when the flag is off.
         */
        @Override
        public String toString() {
            return "matchChar:" + txt
                    + "[" + width() + "," + height() + "]"
                    + ",[" + locationInBody.left + "," + locationInBody.top + "," + locationInBody.right + "," + locationInBody.bottom + "],"
                    + (isClassical ? "c" : "") + ","
                    + (isHighlight ? "h" : "") + ","
                    + (isMatched ? "m" : "") + ","
                    + (isMatchedStart ? "mS" : "") + ","
                    + (isMatchedEnd ? "mE" : "") + ","
                    + (isExplaned ? "e" : "") + ","
                    + (isLongPress ? "l" : "");

        }
    }

    /**
     * A mutable counter object, so one classical char index can keep advancing across many
     * cJsonArr calls; a plain int argument could not carry the change back.
     */
    class Pos{
       int pos;
       int inc(){
           return pos++;
       }
    }

    /**
     * A dashed line between paragraphs; its measured height also includes divMarginBottom.
     */
    class ParagraphDivider extends Ele{
        public ParagraphDivider() {
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Drawing is skipped when either size is not positive, because a zero dash width would
            // stop i from advancing. Dashes and gaps are the same width: with width 100 and dash
            // width 10, dashes start at 0, 20, 40, 60 and 80.
            if(dashedLineEleWidth > 0 && dashedLineHeight > 0){
                Rect dst;
                for(int i=0;i<width;i+=dashedLineEleWidth * 2){
                    dst = new Rect();
                    dst.left = locationInBody.left + i;
                    dst.top = locationInBody.top + 0;
                    dst.right = locationInBody.left + i + dashedLineEleWidth;
                    dst.bottom = locationInBody.top + dashedLineHeight;
                    canvas.drawRect(dst, dashedLinePaint);
                }
            }
        }

        /**
         * Takes the full available width and places the element at l, t through
         * caculateLocationInBody.
         */
        @Override
        public void onMeasure(int l, int t, int maxWidth) {
            width = maxWidth;
            height = dashedLineHeight + divMarginBottom;
            caculateLocationInBody(l, t);
        }
    }

    /**
     * The label placed before each modern Div: the text 译 with equal inner padding on all four
     * sides.
     */
    class TranLblChar extends Span{

        public TranLblChar() {
            super("译", tranLblPaint);
            this.padding.set(tranLblInnerpad, tranLblInnerpad, tranLblInnerpad, tranLblInnerpad);
        }

        /**
         * Fills the whole element rect, padding included, with a rounded background, and the text
         * is drawn over it afterwards.
         */
        @Override
        public void onDraw(Canvas canvas) {
            RectF roundRect = new RectF(locationInBody);
            canvas.drawRoundRect(roundRect, tranLblRadius, tranLblRadius, tranLblBgPaint);
            super.onDraw(canvas);
        }
    }

}
