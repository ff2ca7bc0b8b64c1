/*
 * Lays out a classical Chinese text beside its modern translation for a landscape screen. It turns
 * each character of a JSON document into a tappable MatchableChar and places them in two Divs per
 * paragraph. The public render reads the JSON and listener from the argument map, creates the
 * shared paints once, builds the element list and hands it to BodyLayout. Each classical/modern
 * pair of segments shares one list of chars, so a tap highlights that whole pair across both
 * columns; characters tagged with explanation ids also share per-explanation lists, and tapping
 * them marks all chars of those explanations instead. A TouchHolder passed in by BodyLayout
 * remembers the last tapped and long-pressed chars, so cancelLast can clear their state before the
 * next selection is shown.
 */
package com.youdao.hanyu.com.youdao.hanyu.render;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.youdao.hanyu.R;
import com.youdao.hanyu.YuwenApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 古文2.0渲染(手机横屏情况)
 */
public class RenderClassical2_0Lanscape {

    /**
     * Key in the argument map given to render whose value is the classical 2.0 JSONObject, read
     * for its "text" array and optional "explanation" object.
     */
    public static final int ArgClassical2_0 = 1;
    /**
     * Key whose value is the OnClassical2_0Listener; if it is absent, taps still highlight chars
     * but nothing is reported.
     */
    public static final int ArgListener = 2;

    /**
     * Refetched on every render call before the paints are built, because paint, linePaint and
     * dimenPx read from this field.
     */
    private Resources res;

    /**
     * Pixel sizes loaded once in checkAndInitStyle: the gap under each paragraph Div (skipped
     * after the last), the gap under each char, and the corner radius of the match highlight.
     */
    private int divPadBottom;
    private int charPadBottom;
    private int matchRadius;

    private static final float classicalRate = 0.35f;//古文部分占的比重
    private static final float centerPadRate = 0.05f;//古文与现代文中间空出的距离的比重

    /**
     * Paints shared by every MatchableChar; onDraw swaps a char's paint among these by state, and
     * classicalNormalPaint doubles as the sign that they have been created.
     */
    private Paint classicalNormalPaint;
    private Paint classicalHoverPaint;
    private Paint matchPaint;
    private Paint matchBgPaint;
    private Paint modernNormalPaint;
    private Paint explanUnderlinePaint;
    private Paint hightlightPaint;

    /**
     * @param args key:ArgClassical2_0 value:JSONObject. key:ArgListener value:OnClassical2_0Listener
     */
    public void render(BodyLayout body, Map<Integer, Object> args){
        JSONObject classical2_0 = (JSONObject) args.get(ArgClassical2_0);
        OnClassical2_0Listener onClassical2_0Listener = (OnClassical2_0Listener) args.get(ArgListener);
        res = YuwenApplication.app.getResources();
        // Must run before the private render, since MatchableChar's constructor reads
        // classicalNormalPaint, modernNormalPaint and charPadBottom.
        checkAndInitStyle();
        List<Ele> divs = render(body, classical2_0, onClassical2_0Listener);
        // The list alternates classical and modern Divs, two per paragraph, in reading order.
        body.setEles(divs);
        body.requestLayout();
    }


    /**
     * Explanations are indexed before the text is parsed so that chars can link to them by id;
     * entries whose value is not a JSONObject are dropped and cannot be linked.
     */
    private List<Ele> render(BodyLayout body, JSONObject classical2_0, OnClassical2_0Listener onClassical20Listener) {
        List<Ele> divs = new ArrayList<>();

        JSONObject explanation = classical2_0.optJSONObject("explanation");
        Map<String, JSONObject> explanJsons = new HashMap<>();
        Map<String, List<MatchableChar>> explanChars = new HashMap<>();
        if(explanation != null){
            Iterator<String> explanIds = explanation.keys();
            while(explanIds.hasNext()){
                String explanId = explanIds.next();
                JSONObject explan = explanation.optJSONObject(explanId);
                if(explan != null){
                    explanJsons.put(explanId, explan);
                    // Each explanation starts with an empty list that cJsonArr fills with every
                    // char tagged with its id, across all paragraphs.
                    explanChars.put(explanId, new ArrayList<MatchableChar>());
                }
            }
        }

        JSONArray text = classical2_0.optJSONArray("text");
        if(text != null){
            Rect displayFrame = new Rect();
            body.getWindowVisibleDisplayFrame(displayFrame);
            // Column sizes follow the visible window width: for a 1920 px frame the classical Div
            // is (int)(1920*0.35)=672 px wide and the centre gap is (int)(1920*0.05)=96 px.
            int winWidth = displayFrame.width();
            int classicalWidth = (int) (winWidth * classicalRate);
            int centerPad = (int) (winWidth * centerPadRate);
            for(int i=0; i<text.length(); i++){
                JSONArray paragraph = text.optJSONArray(i);
                if(paragraph != null){
                    Div cDiv = new Div(classicalWidth);
                    Div mDiv = new Div(-1);
                    for(int j=0; j<paragraph.length(); j++){
                        JSONObject cm = paragraph.optJSONObject(j);
                        if(cm != null){
                            // A fresh list per c/m pair: the classical chars and then the modern
                            // chars of this pair add themselves to it, which is what lets one tap
                            // highlight the pair in both columns.
                            List<MatchableChar> matchableChars = new ArrayList<>();
                            JSONArray c = cm.optJSONArray("c");
                            cJsonArr(cDiv, c, matchableChars, explanJsons, explanChars, onClassical20Listener);
                            JSONArray m = cm.optJSONArray("m");
                            mJsonArr(mDiv, m, matchableChars);
                        }
                    }
                    // The centre gap is applied as a right margin on the classical Div and a left
                    // margin on the modern Div; the bottom gap is left off the last paragraph so
                    // nothing trails the text.
                    cDiv.margin.set(0, 0, centerPad, i == text.length()-1 ? 0 : divPadBottom);
                    divs.add(cDiv);
                    mDiv.margin.set(centerPad, 0, 0, i == text.length()-1 ? 0 : divPadBottom);
                    divs.add(mDiv);
                }
            }
        }
        return divs;
    }

    /**
     * One-time setup keyed on classicalNormalPaint; later render calls reuse the same paints and
     * sizes.
     */
    private void checkAndInitStyle() {
        if(classicalNormalPaint == null){
            divPadBottom = dimenPx(R.dimen.render_classical_landscape_div_pad_bottom);
            charPadBottom = dimenPx(R.dimen.render_classical_landscape_char_pad_bottom);
            matchRadius = dimenPx(R.dimen.render_classical_landscape_match_radius);
            classicalNormalPaint = paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_classical);
            classicalHoverPaint = paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_hover);
            matchPaint = paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_match);
            // The match background paint gets no text size because it only fills shapes.
            matchBgPaint = paint(null, R.color.render_classical_landscape_match_bg);
            modernNormalPaint = paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_modern);
            // Underline paint takes its stroke width from resources and shares the hover colour
            // used by explained chars.
            explanUnderlinePaint = linePaint(R.dimen.render_classical_landscape_underline_height, R.color.render_classical_landscape_hover);
            hightlightPaint = paint(R.dimen.render_classical_portrait_txt, R.color.render_classical_landscape_hightlight);
        }
    }

    /**
     * Appends classical chars to cDiv. A plain string becomes chars with no explanation; an object
     * gives its text in "t" and comma-separated explanation ids in "e", and every char of that
     * text shares one explanation-to-chars map.
     */
    private void cJsonArr(Div cDiv, JSONArray c, List<MatchableChar> matchableChars,
                          Map<String, JSONObject> explanJsons, Map<String, List<MatchableChar>> explanChars,
                          OnClassical2_0Listener onClassical20Listener) {
        if(c != null){
            for(int cI=0; cI<c.length(); cI++){
                Object cObj = c.opt(cI);
                if(cObj != null){
                    if(cObj instanceof String){
                        String cW = (String) cObj;
                        for(int cWI=0; cWI<cW.length(); cWI++){
                            MatchableChar cChar = new MatchableChar(cW.charAt(cWI), false, true, matchableChars, null, onClassical20Listener);
                            cDiv.append(cChar);
                        }
                    }else if(cObj instanceof JSONObject){
                        JSONObject cE = (JSONObject) cObj;
                        String t = cE.optString("t");
                        String[] es = cE.optString("e").split(",");
                        // If none of the ids resolve, this map stays empty and null is passed
                        // instead, so the char gets no underline and a tap does pair matching.
                        Map<JSONObject, List<MatchableChar>> relatedExplanationChars = new HashMap<>();
                        // Ids with no explanation are skipped; a repeated id resolves to the same
                        // explanation JSONObject and so adds no second map entry.
                        for(String e : es){
                            JSONObject explan = explanJsons.get(e);
                            List<MatchableChar> chars = explanChars.get(e);
                            if(explan != null && chars != null){
                                relatedExplanationChars.put(explan, chars);
                            }
                        }
                        for(int tI=0; tI<t.length(); tI++){
                            // Because all chars of "t" receive the same map, each char's
                            // constructor adds itself to every linked explanation list.
                            MatchableChar cChar = new MatchableChar(t.charAt(tI), false, true, matchableChars, relatedExplanationChars.isEmpty() ? null : relatedExplanationChars, onClassical20Listener);
                            cDiv.append(cChar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends modern chars to mDiv, into the same pair list as the classical chars; they never get
     * explanations or a listener, so only pair matching applies to them, and object entries
     * contribute only their "t" text.
     */
    private void mJsonArr(Div mDiv, JSONArray m, List<MatchableChar> matchableChars) {
        if(m != null){
            for(int mI=0; mI<m.length(); mI++){
                Object mObj = m.opt(mI);
                if(mObj != null){
                    if(mObj instanceof String){
                        String mW = (String) mObj;
                        for(int mWI=0; mWI<mW.length(); mWI++){
                            MatchableChar mChar = new MatchableChar(mW.charAt(mWI), false, false, matchableChars, null, null);
                            mDiv.append(mChar);
                        }
                    }else if(mObj instanceof JSONObject){
                        JSONObject mE = (JSONObject) mObj;
                        String t = mE.optString("t");
                        for(int tI=0; tI<t.length(); tI++){
                            MatchableChar mChar = new MatchableChar(t.charAt(tI), false, false, matchableChars, null, null);
                            mDiv.append(mChar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a left-aligned, anti-aliased text paint; a null id leaves that property at Paint's
     * default.
     */
    public Paint paint(Integer txtSizeResId, Integer colorResId){
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        if (txtSizeResId != null) {
            paint.setTextSize(res.getDimension(txtSizeResId));
        }
        if (colorResId != null) {
            paint.setColor(res.getColor(colorResId));
        }
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Paint for the explanation underline; only stroke width and colour are set, and anti-aliasing
     * is left off.
     */
    public Paint linePaint(Integer lineWidthResId, Integer colorResId){
        Paint paint = new Paint();
        if (lineWidthResId != null) {
            paint.setStrokeWidth(res.getDimension(lineWidthResId));
        }
        if (colorResId != null) {
            paint.setColor(res.getColor(colorResId));
        }
        return paint;
    }

    /**
     * Converts a dimension resource to a whole pixel size for margins, padding and the highlight
     * radius.
     */
    public int dimenPx(int dimenResId){
        return res.getDimensionPixelSize(dimenResId);
    }

    /**
     * One character of either column. It holds two groups: the pair list shared with its matching
     * classical or modern text, and, for tagged classical chars, a map from each linked
     * explanation JSON to all chars carrying it. Flags set by the touch handlers choose its paint
     * and background in onDraw.
     */
    class MatchableChar extends Span {
        private boolean isHighlight;
        private boolean isClassical;

        /**
         * isMatched marks chars of the tapped pair; isMatchedStart and isMatchedEnd mark where a
         * horizontal run of them begins or ends, so drawMatchBg can round those ends.
         */
        private boolean isMatched;
        private boolean isMatchedStart;
        private boolean isMatchedEnd;
        /**
         * Set on chars of a tapped explanation (isExplaned) or on a long-pressed classical char
         * (isLongPress); both draw with the hover paint.
         */
        private boolean isExplaned;
        private boolean isLongPress;

        private List<MatchableChar> relatedMatchableChars;
        private Map<JSONObject, List<MatchableChar>> relatedExplanationChars;
        private OnClassical2_0Listener onClassical2_0Listener;
        public MatchableChar(char c, boolean isHighlight, boolean isClassical,
                             List<MatchableChar> relatedMatchableChars, Map<JSONObject, List<MatchableChar>> relatedExplanationChars,
                             OnClassical2_0Listener onClassical2_0Listener) {
            // Span measures only once, with this initial paint, so later paint swaps in onDraw do
            // not change the char's size.
            super(c, isClassical ? classicalNormalPaint : modernNormalPaint);
            this.isHighlight = isHighlight;
            this.isClassical = isClassical;
            this.relatedMatchableChars = relatedMatchableChars;
            this.relatedExplanationChars = relatedExplanationChars;
            this.onClassical2_0Listener = onClassical2_0Listener;
            // Bottom padding spaces the lines apart; drawMatchBg insets its shapes by the padding,
            // so the highlight stops above this gap.
            this.padding.set(0, 0, 0, charPadBottom);
            // The lists passed in are shared with sibling chars, so once parsing ends each list
            // holds its whole group in document order.
            if(relatedExplanationChars != null){
                for(JSONObject explan : relatedExplanationChars.keySet()){
                    relatedExplanationChars.get(explan).add(this);
                }
            }
            if(relatedMatchableChars != null){
                relatedMatchableChars.add(this);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The background is drawn first so the text and underline land on top of it.
            if(isMatched){
                drawMatchBg(canvas);
            }
            if(relatedExplanationChars != null){
                // The underline sits just below the text height inside the top padding, offset by
                // the stroke width of this char's own text paint rather than the underline paint.
                float lineY = locationInBody.top + padding.top + height + paint.getStrokeWidth();
                canvas.drawLine(locationInBody.left, lineY, locationInBody.right, lineY, explanUnderlinePaint);
            }
            // Paint priority: highlight, then hover for an explained or long-pressed classical
            // char, then the match paint, then the column's normal paint. The choice is stored in
            // the field and used by super.onDraw.
            if(isHighlight){
                paint = hightlightPaint;
            }else if(isClassical){
                if(isExplaned || isLongPress){
                    paint = classicalHoverPaint;
                }else {
                    paint = isMatched ? matchPaint : classicalNormalPaint;
                }
            }else {
                paint = isMatched ? matchPaint : modernNormalPaint;
            }
            super.onDraw(canvas);
        }

        /**
         * Draws the highlight inside the padding so neighbouring chars join edge to edge. Middle
         * chars fill a plain rect and run ends get a rounded rect. A char that is only one end has
         * its inner side squared off with a radius-wide rect, so it meets its neighbour without a
         * notch; a char that is both start and end stays fully rounded.
         */
        private void drawMatchBg(Canvas canvas) {
            if(isMatchedStart || isMatchedEnd){
                canvas.drawRoundRect(
                        new RectF(
                                locationInBody.left + padding.left,
                                locationInBody.top + padding.top,
                                locationInBody.right - padding.right,
                                locationInBody.bottom - padding.bottom
                        ),
                        matchRadius,
                        matchRadius,
                        matchBgPaint
                );
                if(!isMatchedStart){
                    canvas.drawRect(
                            locationInBody.left + padding.left,
                            locationInBody.top + padding.top,
                            locationInBody.left + padding.left + matchRadius,
                            locationInBody.bottom - padding.bottom,
                            matchBgPaint
                    );
                }
                if(!isMatchedEnd){
                    canvas.drawRect(
                            locationInBody.right - padding.right - matchRadius,
                            locationInBody.top + padding.top,
                            locationInBody.right - padding.right,
                            locationInBody.bottom - padding.bottom,
                            matchBgPaint
                    );
                }
            }else {
                canvas.drawRect(
                        locationInBody.left + padding.left,
                        locationInBody.top + padding.top,
                        locationInBody.right - padding.right,
                        locationInBody.bottom - padding.bottom,
                        matchBgPaint
                );
            }
        }

        @Override
        public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchEleHolder) {
            // Records the element under the finger and returns true to claim the touch.
            touchEleHolder.lastTouchDownEle = this;
            return true;
        }

        /**
         * The previous selection is cleared first, then either the explanation branch or the
         * pair-match branch runs; both record this char so the next cancelLast can undo it.
         */
        @Override
        public boolean onSingleTapUp(BodyLayout body, Point point, BodyLayout.TouchHolder touchEleHolder) {
            cancelLast(touchEleHolder);
            // A char with linked explanations marks every char of those explanations for the hover
            // paint and reports the explanation JSONs with this char's location, instead of
            // highlighting its pair.
            if(relatedExplanationChars != null){
                List<JSONObject> exlans = new ArrayList<>();
                for(JSONObject explan : relatedExplanationChars.keySet()){
                    exlans.add(explan);
                    for(MatchableChar explanChar : relatedExplanationChars.get(explan)){
                        explanChar.isExplaned = true;
                    }
                }
                if(onClassical2_0Listener != null){
                    onClassical2_0Listener.onExplanTap(body.getEleAbsoluteLocationInnerPad(this), exlans);
                }
                body.postInvalidate();
                touchEleHolder.lastSingleTapUpEle = this;
            }else {
                // Walks the group in order, classical chars then modern, skipping line feeds. A
                // new run starts at the first char and wherever a char's left edge differs from
                // the previous char's right edge, which happens at a line wrap or at the jump to
                // the other column.
                if(relatedMatchableChars != null && !relatedMatchableChars.isEmpty()){
                    MatchableChar prevRelatedMatchalbeChar = null;
                    for(int i=0; i<relatedMatchableChars.size(); i++){
                        MatchableChar relatedMatchalbeChar = relatedMatchableChars.get(i);
                        if(!relatedMatchalbeChar.isLineFeed()){
                            if(prevRelatedMatchalbeChar == null){
                                relatedMatchalbeChar.isMatchedStart = true;
                            }else if(relatedMatchalbeChar.locationInBody.left != prevRelatedMatchalbeChar.locationInBody.right){
                                // When the run being closed ends in trailing punctuation, the
                                // backward walk clears the match on that punctuation and on any
                                // line feeds before it, stopping at the first ordinary char, which
                                // then becomes the run end. Example: for classical chars 学而，
                                // followed by modern chars, the jump to the modern column clears
                                // '，' and re-marks '而' as the end.
                                if(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                    for(int j=i-1; j>=0; j--){
                                        prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                                        prevRelatedMatchalbeChar.isMatched = false;
                                        prevRelatedMatchalbeChar.isMatchedEnd = false;
                                        if(!prevRelatedMatchalbeChar.isLineFeed() && !prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                            break;
                                        }
                                    }
                                }
                                // If the backward walk reached the start of the list without
                                // finding an ordinary char, no run end is marked.
                                if(!prevRelatedMatchalbeChar.isLineFeed() && !prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                                    prevRelatedMatchalbeChar.isMatched = true;
                                    prevRelatedMatchalbeChar.isMatchedEnd = true;
                                }
                                relatedMatchalbeChar.isMatchedStart = true;
                            }
                            relatedMatchalbeChar.isMatched = true;
                            prevRelatedMatchalbeChar = relatedMatchalbeChar;
                        }
                    }
                    // The last run is closed the same way after the loop, trimming its trailing
                    // punctuation and line feeds.
                    if(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation()){
                        for(int j=relatedMatchableChars.size()-1; j>=0; j--){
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
                body.postInvalidate();
                touchEleHolder.lastSingleTapUpEle = this;
            }
            return true;
        }

        @Override
        public void onLongPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
            // Only classical chars react to a long press; on a modern char the current selection
            // stays as it is.
            if(isClassical){
                cancelLast(touchHolder);
                isLongPress = true;
                if(isClassical && onClassical2_0Listener != null){
                    // The listener gets this char's text and its location from BodyLayout, whereas
                    // a tap reports explanation JSONs.
                    onClassical2_0Listener.onClassicalTap(txt, body.getEleAbsoluteLocationInnerPad(this));
                }
                body.postInvalidate();
                touchHolder.lastLongPressEle = this;
            }

        }

        /**
         * Undoes the last tap and long press recorded in the holder: clears all match, hover and
         * explanation flags on the tapped char's pair group, clears isExplaned on its explanation
         * groups, and clears the long-press flag. The holder fields are nulled, so a second call
         * does nothing; redrawing is left to the caller.
         */
        private void cancelLast(BodyLayout.TouchHolder touchHolder) {
            if(touchHolder.lastSingleTapUpEle != null && touchHolder.lastSingleTapUpEle instanceof MatchableChar){
                MatchableChar lastSingleTapUpEle = (MatchableChar) touchHolder.lastSingleTapUpEle;
                if(lastSingleTapUpEle.relatedMatchableChars != null){
                    for(MatchableChar relatedMatchalbeChar : lastSingleTapUpEle.relatedMatchableChars){
                        relatedMatchalbeChar.isMatched = false;
                        relatedMatchalbeChar.isMatchedStart = false;
                        relatedMatchalbeChar.isMatchedEnd = false;
                        relatedMatchalbeChar.isLongPress = false;
                        relatedMatchalbeChar.isExplaned = false;
                    }
                }
                if(lastSingleTapUpEle.relatedExplanationChars != null){
                    for(List<MatchableChar> explanChars : lastSingleTapUpEle.relatedExplanationChars.values()){
                        for(MatchableChar explanChar : explanChars){
                            explanChar.isExplaned = false;
                        }
                    }
                }
                touchHolder.lastSingleTapUpEle = null;
            }
            if(touchHolder.lastLongPressEle != null && touchHolder.lastLongPressEle instanceof MatchableChar){
                MatchableChar lastLongPressEle = (MatchableChar) touchHolder.lastLongPressEle;
                lastLongPressEle.isLongPress = false;
                touchHolder.lastLongPressEle = null;
            }
        }

        /**
         * Debug form: text, size and location, then one comma-separated slot per flag, left empty
         * when that flag is off.
         */
        @Override
        public String toString() {
            return "matchChar:" +
                    txt +
                    "[" + width() + "," + height() + "]," + "["+locationInBody.left+","+locationInBody.top+","+locationInBody.right+","+locationInBody.bottom+"]," +
                    (isClassical ? "c" : "") + "," +
                    (isHighlight ? "h" : "") + "," +
                    (isMatched ? "m" : "") + "," +
                    (isMatchedStart ? "mS" : "") + "," +
                    (isMatchedEnd ? "mE" : "") + "," +
                    (isExplaned ? "e" : "") + "," +
                    (isLongPress ? "l" : "") + "";
        }
    }

    /**
     * Callbacks to the host: onClassicalTap on a long press of a classical char, onExplanTap on a
     * tap of an underlined char, passing the linked explanation objects.
     */
    public interface OnClassical2_0Listener {
        void onClassicalTap(String txt, Rect location);

        void onExplanTap(Rect location, List<JSONObject> explans);
    }

}
