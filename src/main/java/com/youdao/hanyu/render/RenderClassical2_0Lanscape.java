/*
 * Lays out paragraphs of a classical text and their modern rendering side by side in landscape,
 * and handles taps on the characters. The public render takes the JSON and a listener out of the
 * args map, builds the paints once, turns each paragraph into a fixed-width classical Div and a
 * modern Div, and hands them to the BodyLayout. Every character becomes a MatchableChar that joins
 * shared lists when it is built: one list per c/m pair holding the characters of both columns, and
 * one list per explanation id. Taps and long presses set flags across these lists, clear the
 * previous selection through the TouchHolder and repaint, and onDraw reads the flags to pick
 * colors and backgrounds.
 */
package com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenderClassical2_0Lanscape implements Renderer.Render {
    /**
     * Share of the visible window width used as the gap between the two columns, split into the
     * classical Div's right margin and the modern Div's left margin.
     */
    private static final float centerPadRate = 0.05f;
    /**
     * Share of the visible window width given to the classical column; the modern Div takes
     * whatever width is left.
     */
    private static final float classicalRate = 0.35f;
    private Paint classicalNormalPaint;
    private Paint classicalHoverPaint;
    private Paint matchPaint;
    private Paint matchBgPaint;
    private Paint modernNormalPaint;
    private Paint explanUnderlinePaint;
    private Paint hightlightPaint;
    private int divPadBottom;
    private int charPadBottom;
    private int matchRadius;

    @Override
    public void render(BodyLayout body, Map<Integer, Object> args) {
        JSONObject classical2_0 = (JSONObject) args.get(ArgClassical2_0);
        OnClassical2_0Listener onClassical2_0Listener = (OnClassical2_0Listener) args.get(ArgListener);
        checkAndInitStyle();
        List<Ele> divs = render(body, classical2_0, onClassical2_0Listener);
        body.setEles(divs);
        body.requestLayout();
    }

    /**
     * Explanations are indexed first so that character entries in "text" can link to them by id
     * while the paragraphs are walked.
     */
    private List<Ele> render(BodyLayout body, JSONObject classical2_0, OnClassical2_0Listener onClassical2_0Listener) {
        List<Ele> divs = new ArrayList<>();
        JSONObject explanation = classical2_0.optJSONObject("explanation");
        // Both maps use the same ids. The char lists start empty and are filled by MatchableChar
        // constructors, so every character tied to one explanation ends up in one list.
        Map<String, JSONObject> explanJsons = new HashMap<>();
        Map<String, List<MatchableChar>> explanChars = new HashMap<>();
        // Entries whose value is not a JSON object are dropped, so their ids resolve to nothing
        // later.
        if (explanation != null) {
            Iterator<String> explanIds = explanation.keys();
            while (explanIds.hasNext()) {
                String explanId = explanIds.next();
                JSONObject explan = explanation.optJSONObject(explanId);
                if (explan != null) {
                    explanJsons.put(explanId, explan);
                    explanChars.put(explanId, new ArrayList<>());
                }
            }
        }

        JSONArray text = classical2_0.optJSONArray("text");
        if (text != null) {
            Rect displayFrame = new Rect();
            // Widths come from the visible display frame. For example, with a 1080 px frame the
            // classical column is (int)(1080 × 0.35) = 378 px and the gap is (int)(1080 × 0.05) =
            // 54 px.
            body.getWindowVisibleDisplayFrame(displayFrame);
            int winWidth = displayFrame.width();
            int classicalWidth = (int) (winWidth * classicalRate);
            int centerPad = (int) (winWidth * centerPadRate);
            for (int i = 0; i < text.length(); i++) {
                JSONArray paragraph = text.optJSONArray(i);
                if (paragraph != null) {
                    Div cDiv = new Div(classicalWidth);
                    Div mDiv = new Div(-1);
                    for (int j = 0; j < paragraph.length(); j++) {
                        JSONObject cm = paragraph.optJSONObject(j);
                        if (cm != null) {
                            // One list per c/m pair, shared by the classical and modern characters
                            // of that pair, so tapping either side highlights both.
                            List<MatchableChar> matchableChars = new ArrayList<>();
                            JSONArray c = cm.optJSONArray("c");
                            cJsonArr(cDiv, c, matchableChars, explanJsons, explanChars, onClassical2_0Listener);
                            JSONArray m = cm.optJSONArray("m");
                            mJsonArr(mDiv, m, matchableChars);
                        }
                    }
                    // The last paragraph gets no bottom padding; the test uses the array length,
                    // so it applies only when the last item is itself an array.
                    cDiv.margin.set(0, 0, centerPad, i == (text.length() - 1) ? 0 : divPadBottom);
                    divs.add(cDiv);
                    mDiv.margin.set(centerPad, 0, 0, i == (text.length() - 1) ? 0 : divPadBottom);
                    divs.add(mDiv);
                }
            }

        }

        return divs;
    }

    /**
     * Runs its body only while classicalNormalPaint is null, so dimensions and paints are read
     * from resources on the first render and reused after that.
     */
    private void checkAndInitStyle() {
        if (classicalNormalPaint == null) {
            divPadBottom = Renderer.dimenPx(R.dimen.render_classical_landscape_div_pad_bottom);
            charPadBottom = Renderer.dimenPx(R.dimen.render_classical_landscape_char_pad_bottom);
            matchRadius = Renderer.dimenPx(R.dimen.render_classical_landscape_match_radius);
            classicalNormalPaint = Renderer.paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_classical);
            classicalHoverPaint = Renderer.paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_hover);
            matchPaint = Renderer.paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_match);
            matchBgPaint = Renderer.paint(null, R.color.render_classical_landscape_match_bg);
            modernNormalPaint = Renderer.paint(R.dimen.render_classical_landscape_txt, R.color.render_classical_landscape_modern);
            explanUnderlinePaint = Renderer.linePaint(R.dimen.render_classical_landscape_underline_height, R.color.render_classical_landscape_hover);
            hightlightPaint = Renderer.paint(R.dimen.render_classical_portrait_txt, R.color.render_classical_landscape_hightlight);
        }
    }

    /**
     * Each item in "c" is either a plain string, whose characters carry no explanation, or an
     * object whose "t" text is linked to the explanations named by its comma-separated "e" ids.
     * Items of other types are ignored.
     */
    private void cJsonArr(Div cDiv, JSONArray c, List<MatchableChar> matchableChars, Map<String, JSONObject> explanJsons, Map<String, List<MatchableChar>> explanChars, OnClassical2_0Listener onClassical2_0Listener) {

        if (c != null) {
            for (int cI = 0; cI < c.length(); cI++) {
                Object cObj = c.opt(cI);
                if (cObj != null) {
                    if (cObj instanceof String) {
                        String cW = (String) cObj;
                        for (int cWI = 0; cWI < cW.length(); cWI++) {
                            MatchableChar cChar = new MatchableChar(cW.charAt(cWI), false, true, matchableChars, null, onClassical2_0Listener);
                            cDiv.append(cChar);
                        }
                    } else if (cObj instanceof JSONObject) {
                        JSONObject cE = (JSONObject) cObj;
                        String t = cE.optString("t");
                        String[] es = cE.optString("e").split(",");
                        // Ids with no known explanation are skipped, so the map holds only
                        // resolvable explanations.
                        Map<JSONObject, List<MatchableChar>> relatedExplanationChars = new HashMap<>();
                        for (String e : es) {
                            JSONObject explan = explanJsons.get(e);
                            List<MatchableChar> chars = explanChars.get(e);
                            if (explan != null && chars != null) {
                                relatedExplanationChars.put(explan, chars);
                            }
                        }
                        for (int tI = 0; tI < t.length(); tI++) {
                            // An empty map is passed as null, so a character with no resolvable
                            // explanation gets no underline and acts as a match character when
                            // tapped. All characters of one "t" share this same map.
                            MatchableChar cChar = new MatchableChar(t.charAt(tI), false, true, matchableChars, relatedExplanationChars.isEmpty() ? null : relatedExplanationChars, onClassical2_0Listener);
                            cDiv.append(cChar);
                        }

                    }
                }
            }
        }

    }

    /**
     * Builds the modern side: like cJsonArr, but objects contribute only their "t" text, and
     * characters get no explanation link and no listener, so they can be matched but never
     * explained or long-pressed.
     */
    private void mJsonArr(Div mDiv, JSONArray m, List<MatchableChar> matchableChars) {
        if (m != null) {
            for (int mI = 0; mI < m.length(); mI++) {
                Object mObj = m.opt(mI);
                if (mObj != null) {
                    if (mObj instanceof String) {
                        String mW = (String) mObj;
                        for (int mWI = 0; mWI < mW.length(); mWI++) {
                            MatchableChar mChar = new MatchableChar(mW.charAt(mWI), false, false, matchableChars, null, null);
                            mDiv.append(mChar);
                        }
                    } else if (mObj instanceof JSONObject) {
                        JSONObject me = (JSONObject) mObj;
                        String t = me.optString("t");
                        for (int tI = 0; tI < t.length(); tI++) {
                            MatchableChar mChar = new MatchableChar(t.charAt(tI), false, false, matchableChars, null, null);
                            mDiv.append(mChar);
                        }
                    }
                }
            }
        }
    }

    /**
     * One character cell; its flags select the paint and background in onDraw and are changed by
     * touch handlers on whole groups of characters at once.
     */
    class MatchableChar extends Span {
        private boolean isMatched;
        private boolean isMatchedStart;
        private boolean isMatchedEnd;
        private boolean isClassical;
        private boolean isHighlight;
        private List<MatchableChar> relatedMatchableChars;
        private Map<JSONObject, List<MatchableChar>> relatedExplanationChars;
        private OnClassical2_0Listener onClassical2_0Listener;
        private boolean isLongPress;
        private boolean isExplaned;

        /**
         * The character registers itself in every list it is given, so list order follows
         * construction order: all classical characters of a pair first, then its modern ones.
         */
        public MatchableChar(char c, boolean isHighlight, boolean isClassical, List<MatchableChar> relatedMatchableChars, Map<JSONObject, List<MatchableChar>> relatedExplanationChars, OnClassical2_0Listener onClassical2_0Listener) {
            super(c, isClassical ? classicalNormalPaint : modernNormalPaint);
            this.isHighlight = isHighlight;
            this.isClassical = isClassical;
            this.relatedMatchableChars = relatedMatchableChars;
            this.relatedExplanationChars = relatedExplanationChars;
            this.onClassical2_0Listener = onClassical2_0Listener;
            padding.set(0, 0, 0, charPadBottom);
            if (relatedExplanationChars != null) {
                for (JSONObject explan : relatedExplanationChars.keySet()) {
                    relatedExplanationChars.get(explan).add(this);
                }
            }
            if (relatedMatchableChars != null) {
                relatedMatchableChars.add(this);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            if (isMatched) {
                drawMatchBg(canvas);
            }
            if (relatedExplanationChars != null) {
                // The underline sits just below the glyph area, offset by the stroke width of the
                // paint the cell currently holds.
                float lineY = locationInBody.top + padding.top + height + paint.getStrokeWidth();
                canvas.drawLine(locationInBody.left, lineY, locationInBody.right, lineY, explanUnderlinePaint);
            }
            // Paint priority: highlight first; then, for classical characters, explanation or
            // long-press hover beats match color; modern characters only switch between match and
            // normal.
            if (isHighlight) {
                paint = hightlightPaint;
            } else if (isClassical) {
                if (isExplaned || isLongPress) {
                    paint = classicalHoverPaint;
                } else if (isMatched) {
                    paint = matchPaint;
                } else {
                    paint = classicalNormalPaint;
                }
            } else {
                paint = isMatched ? matchPaint : modernNormalPaint;
            }

            super.onDraw(canvas);

        }

        /**
         * A run of matched characters on one line is drawn as one pill: start and end cells get
         * rounded rects, and a cell that is both start and end stays fully rounded.
         */
        private void drawMatchBg(Canvas canvas) {
            if (isMatchedStart || isMatchedEnd) {
                canvas.drawRoundRect(new RectF(
                                locationInBody.left + padding.left,
                                locationInBody.top + padding.top,
                                locationInBody.right - padding.right,
                                locationInBody.bottom - padding.bottom),
                        matchRadius, matchRadius,
                        matchBgPaint);
                // An end cell that is not also a start squares off its left corners with a plain
                // rect one radius wide, so it joins the preceding cell.
                if (!isMatchedStart) {
                    canvas.drawRect(
                            locationInBody.left + padding.left,
                            locationInBody.top + padding.top,
                            locationInBody.left + padding.left + matchRadius,
                            locationInBody.bottom - padding.bottom,
                            matchBgPaint);
                }
                // Likewise, a start cell that is not also an end squares off its right corners so
                // it joins the next cell.
                if (!isMatchedEnd) {
                    canvas.drawRect(
                            locationInBody.right - padding.right - matchRadius,
                            locationInBody.top + padding.top,
                            locationInBody.right - padding.right,
                            locationInBody.bottom - padding.bottom,
                            matchBgPaint);
                }

            } else {
                // Cells inside a run are plain rects, so they line up with their neighbours
                // without rounded gaps.
                canvas.drawRect(
                        locationInBody.left + padding.left,
                        locationInBody.top + padding.top,
                        locationInBody.right - padding.right,
                        locationInBody.bottom - padding.bottom,
                        matchBgPaint);
            }
        }

        @Override
        public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchEleHolder) {
            touchEleHolder.lastTouchDownEle = this;
            return true;
        }

        @Override
        public boolean onSingleTapUp(BodyLayout body, Point point, final BodyLayout.TouchHolder touchEleHolder) {
            cancelLast(touchEleHolder);
            // A character linked to explanations marks every character of all its explanations as
            // explained, and reports this cell's rect with the explanation objects.
            if (relatedExplanationChars != null) {
                List<JSONObject> exlans = new ArrayList<>();
                for (JSONObject explan : relatedExplanationChars.keySet()) {
                    exlans.add(explan);
                    for (MatchableChar matchableChar : relatedExplanationChars.get(explan)) {
                        matchableChar.isExplaned = true;
                    }
                }
                if (onClassical2_0Listener != null) {
                    onClassical2_0Listener.onExplanTap(body.getEleAbsoluteLocationInnerPad(this), exlans);
                }
                body.postInvalidate();
                touchEleHolder.lastSingleTapUpEle = this;
            } else {
                //match
                if (relatedMatchableChars != null && !relatedMatchableChars.isEmpty()) {
                    MatchableChar prevRelatedMatchalbeChar = null;

                    for (int i = 0; i < relatedMatchableChars.size(); i++) {
                        MatchableChar relatedMatchalbeChar = relatedMatchableChars.get(i);
                        // Line feeds are skipped entirely, so they never get matched and never
                        // become the previous character.
                        if (!relatedMatchalbeChar.isLineFeed()) {
                            if (prevRelatedMatchalbeChar == null) {
                                relatedMatchalbeChar.isMatchedStart = true;
                            } else if (relatedMatchalbeChar.locationInBody.left != prevRelatedMatchalbeChar.locationInBody.right) {
                                // Trailing characters for which isLineSufferPunctuation() is true
                                // are unmarked back to the last ordinary character. Example: for
                                // X, Y, a comma at line end, then Z on the next line, the comma
                                // and Y are cleared, and Y is then marked again as the end.
                                if (prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                                    for (int j = i - 1; j >= 0; j--) {
                                        prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                                        prevRelatedMatchalbeChar.isMatched = false;
                                        prevRelatedMatchalbeChar.isMatchedEnd = false;
                                        if (!(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation())) {
                                            break;
                                        }
                                    }

                                }
                                if (!(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation())) {
                                    prevRelatedMatchalbeChar.isMatched = true;
                                    prevRelatedMatchalbeChar.isMatchedEnd = true;
                                }
                                relatedMatchalbeChar.isMatchedStart = true;
                            }
                            relatedMatchalbeChar.isMatched = true;
                            prevRelatedMatchalbeChar = relatedMatchalbeChar;
                        }

                    }

                    // The same trimming is applied to the tail of the final run, walking back from
                    // the end of the list.
                    if (prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                        for (int j = relatedMatchableChars.size() - 1; j >= 0; j--) {
                            prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                            prevRelatedMatchalbeChar.isMatched = false;
                            prevRelatedMatchalbeChar.isMatchedEnd = false;
                            if (!(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation())) {
                                break;
                            }
                        }

                    }
                    if (!(prevRelatedMatchalbeChar.isLineFeed() || prevRelatedMatchalbeChar.isLineSufferPunctuation())) {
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
            // Only classical characters react: the cell is shown in the hover color and its text
            // and rect are passed to onClassicalTap.
            if (isClassical) {
                cancelLast(touchHolder);
                isLongPress = true;
                if (isClassical && onClassical2_0Listener != null) {
                    onClassical2_0Listener.onClassicalTap(txt, body.getEleAbsoluteLocationInnerPad(this));
                }
                body.postInvalidate();
                touchHolder.lastLongPressEle = this;
            }
        }

        /**
         * Undoes the selection recorded in the TouchHolder: every flag of the last tapped
         * character's pair, the explained flag of all its explanation groups, and the long-press
         * flag of the last long-pressed cell.
         */
        private void cancelLast(BodyLayout.TouchHolder touchHolder) {
            if (touchHolder.lastSingleTapUpEle != null && touchHolder.lastSingleTapUpEle instanceof MatchableChar) {
                MatchableChar lastSingleTapUpEle = (MatchableChar) touchHolder.lastSingleTapUpEle;
                if (lastSingleTapUpEle.relatedMatchableChars != null) {
                    for (MatchableChar relatedMatchalbeChar : lastSingleTapUpEle.relatedMatchableChars) {
                        relatedMatchalbeChar.isMatched = false;
                        relatedMatchalbeChar.isMatchedStart = false;
                        relatedMatchalbeChar.isMatchedEnd = false;
                        relatedMatchalbeChar.isLongPress = false;
                        relatedMatchalbeChar.isExplaned = false;
                    }
                }
                if (lastSingleTapUpEle.relatedExplanationChars != null) {
                    for (List<MatchableChar> explanChars : lastSingleTapUpEle.relatedExplanationChars.values()) {
                        for (MatchableChar explanChar : explanChars) {
                            explanChar.isExplaned = false;
                        }
                    }
                }
                touchHolder.lastSingleTapUpEle = null;
            }
            if (touchHolder.lastLongPressEle != null && touchHolder.lastLongPressEle instanceof MatchableChar) {
                MatchableChar lastLongPressEle = (MatchableChar) touchHolder.lastLongPressEle;
                lastLongPressEle.isLongPress = false;
                touchHolder.lastLongPressEle = null;
            }
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("matchChar:").append(txt)
                    .append("[").append(width()).append(",").append(height()).append("],")
                    .append("[").append(locationInBody.left).append(",").append(locationInBody.top).append(",").append(locationInBody.right).append(",").append(locationInBody.bottom).append("],")
                    .append(isClassical ? "c" : "").append(",").append(isHighlight ? "h" : "").append(",")
                    .append(isMatched ? "m" : "").append(",").append(isMatchedStart ? "mS" : "").append(",").append(isMatchedEnd ? "mE" : "").append(",")
                    .append(isExplaned ? "e" : "").append(",").append(isLongPress ? "l" : "").toString();
        }
    }

    /**
     * Keys into the args map read by render.
     */
    public static final int ArgClassical2_0 = 1;
    public static final int ArgListener = 2;

    /**
     * Callbacks with the cell's rect from getEleAbsoluteLocationInnerPad: onClassicalTap for a
     * long press on a classical character, onExplanTap for a tap on a character linked to
     * explanations.
     */
    public interface OnClassical2_0Listener {
        void onClassicalTap(String txt, Rect rect);

        void onExplanTap(Rect rect, List<JSONObject> explans);
    }
}
