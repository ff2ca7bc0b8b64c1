/*
 * Builds and draws a portrait layout of classical Chinese text into a BodyLayout from a JSON
 * object: its "text" array holds paragraphs of segments, each with a classical part "c" and a
 * modern part "m", and its "explanation" object maps ids to explanation entries. render picks one
 * of three modes: classical only, modern only, or both. In the last mode each paragraph becomes a
 * classical div, a translation label, a modern div and, between paragraphs, a dashed divider.
 * Every character becomes a MatchableChar that joins lists shared with the other characters of its
 * segment or explanation, so a tap on one sets flags on the whole group and redraws it. The
 * listener hears of explanation taps, long presses on classical characters and keyword highlights,
 * and paints and sizes load once on the first render.
 */
package com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;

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

public class RenderClassical2_0Portrait implements Renderer.Render {

    /**
     * Values for the ArgMode entry; render switches on them to choose which of the three builders
     * runs.
     */
    public static final int ModeOnlyClassical = 0;
    public static final int ModeOnlyModern = 1;
    public static final int ModeBoth = 2;

    /**
     * Keys of the args map passed to render: the JSON object, the listener, the Integer mode and
     * the keyword string.
     */
    public static final int ArgClassical2_0 = 1;
    public static final int ArgListener = 2;
    public static final int ArgMode = 3;
    public static final int ArgKeyword = 4;

    /**
     * Bottom spacing used between divs; ParagraphDivider also adds it to its own measured height.
     */
    private int divMarginBottom;
    private int charPadBottom;
    private int matchRadius;

    /**
     * Paints built together in checkAndInitStyle; a null classicalNormalPaint means none of these
     * are loaded yet.
     */
    private Paint classicalNormalPaint, classicalHoverPaint, matchPaint, matchBgPaint, modernNormalPaint, tranLblPaint,
            tranLblBgPaint, explanUnderlinePaint, dashedLinePaint, hightlightPaint;

    private float tranLblRadius;
    private int tranLblPadLeftRight, tranLblPadTop, tranLblInnerpad;

    private int dashedLineEleWidth, dashedLineHeight;

    /**
     * Reads its inputs from the args map, builds the element list for the chosen mode and hands it
     * to the body for layout. ArgMode must be present, because unboxing a missing Integer throws.
     */
    @Override
    public void render(BodyLayout body, Map<Integer, Object> args) {
        JSONObject classical2_0 = (JSONObject) args.get(ArgClassical2_0);
        int mode = (Integer) args.get(ArgMode);
        OnClassical2_0Listener onClassical2_0Listener = (OnClassical2_0Listener) args.get(ArgListener);
        String keyword = (String) args.get(ArgKeyword);

        // Must run before any builder, since MatchableChar constructors and margins read the
        // paints and sizes it loads.
        checkAndInitStyle();

        List<Ele> divs = null;
        switch (mode) {
            case ModeOnlyClassical:
                divs = renderOnlyClassical(classical2_0, onClassical2_0Listener, keyword);
                break;
            case ModeOnlyModern:
                divs = renderOnlyModern(classical2_0);
                break;
            case ModeBoth:
                divs = renderBoth(classical2_0, onClassical2_0Listener, keyword);
                break;
        }
        // The body takes the new element list and is asked to measure it again before the next
        // draw.
        body.setEles(divs);
        body.requestLayout();
    }

    /**
     * Builds, for each paragraph, a classical div, a label div, a modern div and a divider after
     * every paragraph but the last. Characters of one segment's "c" and "m" parts share one list,
     * so tapping any of them marks the classical phrase and its modern translation together.
     */
    private List<Ele> renderBoth(JSONObject classical2_0, OnClassical2_0Listener onClassical2_0Listener, String
            keyword) {
        List<Ele> divs = new ArrayList<>();

        if (null != classical2_0) {
            // Offsets of the first keyword match, counted over all classical characters of the
            // whole text; cCharPos below counts in the same order, so each offset lands on the
            // matching character.
            Set<Integer> keywordPos = keywordPos(classical2_0, keyword);
            // One counter for the whole text rather than one per paragraph, since keywordPos
            // counts across paragraph boundaries.
            Pos cCharPos = new Pos();
            JSONArray text = classical2_0.optJSONArray("text");
            JSONObject explanation = classical2_0.optJSONObject("explanation");
            // explanJsons keeps the explanation entry for each id, and explanChars starts an empty
            // list per id that MatchableChar constructors fill with every character tied to that
            // explanation.
            Map<String, JSONObject> explanJsons = new HashMap<>();
            Map<String, List<MatchableChar>> explanChars = new HashMap<>();

            if (null != explanation) {
                Iterator<String> explanIds = explanation.keys();
                while (explanIds.hasNext()) {
                    String explanId = explanIds.next();
                    JSONObject explan = explanation.optJSONObject(explanId);
                    if (null != explan) {
                        explanJsons.put(explanId, explan);
                        explanChars.put(explanId, new LinkedList<MatchableChar>());
                    }
                }
            }

            if (null != text) {
                for (int i = 0; i < text.length(); i++) {
                    JSONArray paragraph = text.optJSONArray(i);
                    if (null != paragraph) {

                        // Classical div, translation-label div and modern div for this paragraph;
                        // all segments of the paragraph append into the same three divs.
                        Div cDiv = new Div(-1);
                        Div tranLblDiv = new Div(-2);
                        Div mDiv = new Div(-1);

                        for (int j = 0; j < paragraph.length(); j++) {
                            JSONObject cm = paragraph.optJSONObject(j);
                            if (null != cm) {
                                // A fresh list per segment, filled first with its classical
                                // characters and then with its modern ones, forming the group a
                                // tap marks.
                                List<MatchableChar> matchableChars = new ArrayList<>();
                                JSONArray c = cm.optJSONArray("c");
                                cJsonArr(cDiv, c, matchableChars, explanJsons,
                                        explanChars, onClassical2_0Listener, cCharPos, keywordPos);
                                // Modern characters join the same list after the classical ones,
                                // so a tap walks classical characters first.
                                JSONArray m = cm.optJSONArray("m");
                                mJsonArr(mDiv, m, matchableChars);
                            }
                        }

                        // The classical div always gets bottom spacing; only the modern div of the
                        // last paragraph drops it.
                        cDiv.margin.set(0, 0, 0, divMarginBottom);
                        divs.add(cDiv);
                        // The label div holds a single TranLblChar and is inset from the left, top
                        // and right.
                        tranLblDiv.margin.set(tranLblPadLeftRight, tranLblPadTop, tranLblPadLeftRight, 0);
                        tranLblDiv.append(new TranLblChar());
                        divs.add(tranLblDiv);
                        mDiv.margin.set(0, 0, 0, i == text.length() - 1 ? 0 : divMarginBottom);
                        divs.add(mDiv);

                        // A divider follows every paragraph but the last; for three paragraphs,
                        // two dividers are added.
                        if (i < text.length() - 1) {
                            ParagraphDivider dDiv = new ParagraphDivider();
                            dDiv.margin.set(0, 0, 0, divMarginBottom);
                            divs.add(dDiv);
                        }
                    }
                }
            }
        }

        return divs;
    }

    /**
     * Same traversal as renderBoth but only classical characters are built, with a null group
     * list, so a plain tap only redraws, while explanation taps, long presses and keyword
     * highlights still work.
     */
    private List<Ele> renderOnlyClassical(JSONObject classical2_0, OnClassical2_0Listener onClassical2_0Listener,
            String keyword) {
        List<Ele> divs = new ArrayList<>();

        if (null != classical2_0) {
            Set<Integer> keywordPos = keywordPos(classical2_0, keyword);
            Pos cCharPos = new Pos();
            JSONArray text = classical2_0.optJSONArray("text");
            JSONObject explanation = classical2_0.optJSONObject("explanation");
            Map<String, JSONObject> explanJsons = new HashMap<>();
            Map<String, List<MatchableChar>> explanChars = new HashMap<>();

            if (null != explanation) {
                Iterator<String> explanIds = explanation.keys();
                while (explanIds.hasNext()) {
                    String explanId = explanIds.next();
                    JSONObject explan = explanation.optJSONObject(explanId);
                    if (null != explan) {
                        explanJsons.put(explanId, explan);
                        explanChars.put(explanId, new LinkedList<MatchableChar>());
                    }
                }
            }

            if (null != text) {
                for (int i = 0; i < text.length(); i++) {
                    JSONArray paragraph = text.optJSONArray(i);
                    if (null != paragraph) {

                        Div cDiv = new Div(-1);

                        for (int j = 0; j < paragraph.length(); j++) {
                            JSONObject cm = paragraph.optJSONObject(j);
                            if (null != cm) {
                                JSONArray c = cm.optJSONArray("c");
                                cJsonArr(cDiv, c, null, explanJsons,
                                        explanChars, onClassical2_0Listener, cCharPos, keywordPos);
                            }
                        }

                        // Bottom spacing on every div except the last paragraph's.
                        cDiv.margin.set(0, 0, 0, i == text.length() - 1 ? 0 : divMarginBottom);
                        divs.add(cDiv);
                    }
                }
            }
        }

        return divs;
    }

    /**
     * Builds only modern characters, with no group, explanation, highlight or listener, so taps on
     * them mark nothing and long presses are ignored.
     */
    private List<Ele> renderOnlyModern(JSONObject classical2_0) {
        List<Ele> divs = new ArrayList<>();

        if (null != classical2_0) {
            JSONArray text = classical2_0.optJSONArray("text");
            if (null != text) {
                for (int i = 0; i < text.length(); i++) {
                    JSONArray paragraph = text.optJSONArray(i);
                    if (null != paragraph) {

                        Div mDiv = new Div(-1);

                        for (int j = 0; j < paragraph.length(); j++) {
                            JSONObject cm = paragraph.optJSONObject(j);
                            if (null != cm) {
                                JSONArray m = cm.optJSONArray("m");
                                mJsonArr(mDiv, m, null);
                            }
                        }

                        mDiv.margin.set(0, 0, 0, i == text.length() - 1 ? 0 : divMarginBottom);
                        divs.add(mDiv);
                    }
                }
            }
        }

        return divs;
    }

    /**
     * Returns the character offsets covered by the first occurrence of keyword in the classical
     * text, or an empty set when keyword is null, empty or not found. Example: if the joined text
     * is "学而时习之" and keyword is "时习", indexOf gives 2 and the set is {2, 3}.
     */
    private Set<Integer> keywordPos(JSONObject classical2_0, String keyword) {
        Set<Integer> pos = new HashSet<>();

        if (!TextUtils.isEmpty(keyword)) {
            // Joins every classical string and every object's "t" value with no separators,
            // skipping nulls exactly as cJsonArr does, so offsets here match the order in which
            // characters are built; a match can therefore run across a paragraph boundary.
            StringBuilder orig = new StringBuilder();

            JSONArray text = classical2_0.optJSONArray("text");
            for (int i = 0; null != text && i < text.length(); i++) {
                JSONArray paragraph = text.optJSONArray(i);
                if (null != paragraph) {
                    for (int j = 0; j < paragraph.length(); j++) {
                        JSONObject cm = paragraph.optJSONObject(j);
                        if (null != cm) {
                            JSONArray c = cm.optJSONArray("c");
                            if (null != c) {
                                for (int cI = 0; cI < c.length(); cI++) {
                                    Object cObj = c.opt(cI);
                                    if (null != cObj) {
                                        if (cObj instanceof String) {
                                            String cW = (String) cObj;
                                            orig.append(cW);
                                        } else if (cObj instanceof JSONObject) {
                                            String t = ((JSONObject) cObj).optString("t");
                                            orig.append(t);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only the first match is used; later occurrences of the keyword are not highlighted.
            int start = orig.indexOf(keyword);
            if (start != -1) {
                for (int i = 0; i < keyword.length(); i++) {
                    pos.add(start + i);
                }
            }
        }

        return pos;
    }

    /**
     * Loads dimensions and paints from resources once per instance; later calls find
     * classicalNormalPaint set and return at once.
     */
    private void checkAndInitStyle() {
        if (null == classicalNormalPaint) {
            divMarginBottom = Renderer.dimenPx(R.dimen.render_classical_portrait_div_pad_bottom);

            charPadBottom = Renderer.dimenPx(R.dimen.render_classical_portrait_char_pad_bottom);

            matchRadius = Renderer.dimenPx(R.dimen.render_classical_portrait_match_radius);

            classicalNormalPaint = Renderer.paint(R.dimen.render_classical_portrait_txt,
                    R.color.render_classical_portrait_classical);
            classicalHoverPaint = Renderer.paint(R.dimen.render_classical_portrait_txt,
                    R.color.render_classical_portrait_hover);
            matchPaint = Renderer.paint(R.dimen.render_classical_portrait_txt,
                    R.color.render_classical_portrait_match);
            matchBgPaint = Renderer.paint(null, R.color.render_classical_portrait_match_bg);
            modernNormalPaint = Renderer.paint(R.dimen.render_classical_portrait_txt,
                    R.color.render_classical_portrait_modern);
            tranLblPaint = Renderer.paint(R.dimen.render_classical_portrait_tran_lbl,
                    R.color.render_classical_portrait_tran_lbl);
            tranLblBgPaint = Renderer.paint(null, R.color.render_classical_portrait_tran_lbl_bg);
            tranLblRadius = Renderer.dimenFloat(R.dimen.render_classical_portrait_tran_lbl_radius);
            tranLblPadLeftRight = Renderer.dimenPx(R.dimen.render_classical_portrait_tran_lbl_pad_left_right);
            tranLblPadTop = Renderer.dimenPx(R.dimen.render_classical_portrait_tran_lbl_pad_top);
            tranLblInnerpad = Renderer.dimenPx(R.dimen.render_classical_portrait_tran_lbl_inner_pad);

            explanUnderlinePaint = Renderer.linePaint(R.dimen.render_classical_portrait_underline_height,
                    R.color.render_classical_portrait_hover);
            dashedLinePaint = Renderer.paint(null, R.color.render_classical_portrait_dashedline);

            dashedLineEleWidth = Renderer.dimenPx(R.dimen.render_classical_portrait_dashedline_ele_width);
            dashedLineHeight = Renderer.dimenPx(R.dimen.render_classical_portrait_dashedline_height);

            hightlightPaint = Renderer.paint(R.dimen.render_classical_portrait_txt,
                    R.color.render_classical_portrait_hightlight);

        }
    }


    /**
     * Mutable counter shared through one render so every classical character gets the next offset.
     */
    class Pos {
        int pos;

        /**
         * Post-increment: returns the current value and then advances, so the first character gets
         * offset 0.
         */
        int inc() {
            return pos++;
        }
    }

    /**
     * One drawn character that carries its tap state and the shared lists linking it to its
     * segment group and to its explanations.
     */
    class MatchableChar extends Span {
        /**
         * Shared list of every character in the same segment, classical and modern; null in
         * single-mode renders.
         */
        private List<MatchableChar> relatedMatchableChars;
        /**
         * Maps each explanation entry tied to this character to the list of all characters tied to
         * that entry; the map itself is shared by every character of one JSON object, and null
         * means the character has no explanation.
         */
        private Map<JSONObject, List<MatchableChar>> relatedExplanationChars;
        private OnClassical2_0Listener onClassical2_0Listener;


        /**
         * Flags that choose the paint and background in onDraw: isMatches marks membership in a
         * tapped group, and isMatchedStart and isMatchedEnd mark the first and last character of
         * each run on a line.
         */
        private boolean isMatchedStart;
        private boolean isMatches;
        private boolean isMatchedEnd;
        private boolean isHighlight;
        private boolean isExplaned;
        private boolean isClassical;
        private boolean isLongPress;

        /**
         * Picks the starting paint by kind and registers itself in every shared list it was given,
         * so after construction each list holds its characters in build order.
         */
        public MatchableChar(char c, boolean isHighlight, boolean isClassical,
                List<MatchableChar> relatedMatchableChars,
                Map<JSONObject, List<MatchableChar>> relatedExplanationChars,
                OnClassical2_0Listener onClassical2_0Listener) {
            super(c, isClassical ? classicalNormalPaint : modernNormalPaint);
            this.isHighlight = isHighlight;
            this.isClassical = isClassical;
            this.relatedMatchableChars = relatedMatchableChars;
            this.relatedExplanationChars = relatedExplanationChars;
            this.onClassical2_0Listener = onClassical2_0Listener;

            // Bottom padding gives room for the explanation underline drawn below the text.
            padding.set(0, 0, 0, charPadBottom);
            // A highlighted character needs a non-null listener here, since the listener is called
            // without a null check.
            if (isHighlight) {
                onClassical2_0Listener.onHightLightEle(this);
            }
            if (null != relatedExplanationChars) {
                for (JSONObject explan : relatedExplanationChars.keySet()) {
                    relatedExplanationChars.get(explan).add(this);
                }
            }

            if (null != relatedMatchableChars) {
                relatedMatchableChars.add(this);
            }
        }

        /**
         * Draws the match background first so the text lands on top, then the underline, then the
         * text in a paint chosen fresh on every draw.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (isMatches) {
                drawMatchBg(canvas);
            }

            if (relatedExplanationChars != null) {
                // The underline sits just below the text area: top of location, plus top padding,
                // plus height, plus the stroke width of the current text paint.
                float lineY = locationInBody.top + padding.top + height + paint.getStrokeWidth();
                canvas.drawLine(locationInBody.left, lineY, locationInBody.right, lineY,
                        explanUnderlinePaint);
            }

            // Order of precedence: keyword highlight, then hover for an explained or long-pressed
            // classical character, then match colour, then the normal colour of its kind.
            if (isHighlight) {
                paint = hightlightPaint;
            } else if (isClassical) {
                if (isExplaned || isLongPress) {
                    paint = classicalHoverPaint;
                } else {
                    paint = isMatches ? matchPaint : classicalNormalPaint;
                }
            } else {
                paint = isMatches ? matchPaint : modernNormalPaint;
            }
            super.onDraw(canvas);
        }


        /**
         * Draws one piece of a pill-shaped background across a run. Example: a run of three
         * characters on one line gives a left piece rounded only on the left, a plain middle rect
         * and a right piece rounded only on the right; a one-character run is rounded on both
         * sides.
         */
        private void drawMatchBg(Canvas canvas) {
            if (isMatchedStart || isMatchedEnd) {
                canvas.drawRoundRect(
                        new RectF(locationInBody.left + padding.left, locationInBody.top + padding.top,
                                locationInBody.right - padding.right, locationInBody.bottom - padding.bottom),
                        matchRadius,
                        matchRadius,
                        matchBgPaint);

                // When a run continues to the right, a rect as wide as matchRadius squares off the
                // right corners; the branch below does the same on the left when a run continues
                // leftward.
                if (!isMatchedStart)
                    canvas.drawRect(locationInBody.left + padding.left, locationInBody.top + padding.top,
                            locationInBody.left + padding.left + matchRadius,
                            locationInBody.bottom - padding.bottom, matchBgPaint);

                if (!isMatchedEnd)
                    canvas.drawRect(locationInBody.right - padding.right - matchRadius,
                            locationInBody.top + padding.top, locationInBody.right - padding.right,
                            locationInBody.bottom - padding.bottom, matchBgPaint);

            } else {
                // Characters inside a run get a plain rect so the pieces join without gaps.
                canvas.drawRect(locationInBody.left + padding.left, locationInBody.top + padding.top,
                        locationInBody.right - padding.right, locationInBody.bottom - padding.bottom,
                        matchBgPaint);
            }
        }

        /**
         * Records the touched character for the holder and consumes the touch so the later tap or
         * long press reaches it.
         */
        @Override
        public boolean onTouchDown(BodyLayout body, Point touchPoint, BodyLayout.TouchHolder touchEleHolder) {
            touchEleHolder.lastTouchDownEle = this;
            return true;
        }

        /**
         * Clears the last selection, then either marks every character of the tapped character's
         * explanations or marks its segment group as runs of matched characters, and redraws.
         * Explanation characters take this path even when they also belong to a group.
         */
        @Override
        public boolean onSingleTapUp(BodyLayout body, Point touchPoint, BodyLayout.TouchHolder touchEleHolder) {
            // Must run first; otherwise the flags of the previous group stay set and both groups
            // would show as matched.
            cancelLast(touchEleHolder);

            // Every character of each linked explanation gets the hover paint, and the listener
            // receives the tapped character's bounds and all linked explanation entries.
            if (null != relatedExplanationChars) {
                List<JSONObject> exlans = new ArrayList<>();
                for (JSONObject explan : relatedExplanationChars.keySet()) {
                    exlans.add(explan);
                    Iterator<MatchableChar> explanCharIt = relatedExplanationChars.get(explan).iterator();
                    while (explanCharIt.hasNext()) {
                        explanCharIt.next().isExplaned = true;
                    }
                }

                if (null != onClassical2_0Listener)
                    onClassical2_0Listener.onExplanTap(getTxtAbsoluteLocationInBody(body), exlans);

                body.postInvalidate();

                touchEleHolder.lastSingleTapUpEle = this;
            } else {
                // Walks the group in build order and splits it into runs of characters that touch
                // on screen; each run gets one start and one end, so each line of a phrase and its
                // translation draws its own pill.
                if (null != relatedMatchableChars && !relatedMatchableChars.isEmpty()) {
                    MatchableChar prevRelatedMatchalbeChar = null;
                    for (int i = 0; i < relatedMatchableChars.size(); i++) {
                        MatchableChar relatedMatchalbeChar = relatedMatchableChars.get(i);

                        // Line-feed characters are skipped and never become prev, so they never
                        // start or end a run.
                        if (relatedMatchalbeChar.isLineFeed()) {
                            continue;
                        }

                        if (null == prevRelatedMatchalbeChar) {
                            relatedMatchalbeChar.isMatchedStart = true;
                        } else {
                            // Touching characters continue the run; any gap means a line break or
                            // the move from the classical div to the modern div. Example: with A,
                            // B on one line and C wrapped, C's left differs from B's right, so B
                            // ends a run and C starts another.
                            if (relatedMatchalbeChar.locationInBody.left == prevRelatedMatchalbeChar
                                    .locationInBody.right) {
                                // no matter
                            } else {
                                // line feed happens

                                if (prevRelatedMatchalbeChar.isLineFeed()
                                        || prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                                    // If the run would end on a character for which
                                    // isLineSufferPunctuation is true, walk back and unmark such
                                    // characters until an ordinary one is reached; that one is
                                    // then marked again as the run's end.
                                    for (int j = i - 1; j >= 0; j--) {
                                        prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                                        prevRelatedMatchalbeChar.isMatches = false;
                                        prevRelatedMatchalbeChar.isMatchedEnd = false;
                                        if (!prevRelatedMatchalbeChar.isLineFeed()
                                                && !prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                                            break;
                                        }
                                    }
                                }

                                if (!prevRelatedMatchalbeChar.isLineFeed()
                                        && !prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                                    prevRelatedMatchalbeChar.isMatches = true;
                                    prevRelatedMatchalbeChar.isMatchedEnd = true;
                                }

                                // The current character opens the next run.
                                relatedMatchalbeChar.isMatchedStart = true;
                            }
                        }

                        relatedMatchalbeChar.isMatches = true;
                        prevRelatedMatchalbeChar = relatedMatchalbeChar;
                    }

                    // The same trimming for the final run after the loop, so the last end mark
                    // also falls on an ordinary character.
                    if (prevRelatedMatchalbeChar.isLineFeed()
                            || prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                        for (int j = relatedMatchableChars.size() - 1; j >= 0; j--) {
                            prevRelatedMatchalbeChar = relatedMatchableChars.get(j);
                            prevRelatedMatchalbeChar.isMatches = false;
                            prevRelatedMatchalbeChar.isMatchedEnd = false;
                            if (!prevRelatedMatchalbeChar.isLineFeed()
                                    && !prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                                break;
                            }
                        }
                    }

                    if (!prevRelatedMatchalbeChar.isLineFeed()
                            && !prevRelatedMatchalbeChar.isLineSufferPunctuation()) {
                        prevRelatedMatchalbeChar.isMatches = true;
                        prevRelatedMatchalbeChar.isMatchedEnd = true;
                    }
                }

                body.postInvalidate();

                touchEleHolder.lastSingleTapUpEle = this;
            }

            return true;
        }

        /**
         * Only classical characters react; the press clears the last selection, marks this
         * character with the hover paint, reports its text and bounds, and is kept so the next
         * gesture can clear it.
         */
        @Override
        public void onLongPress(BodyLayout body, Point touchPoint, BodyLayout.TouchHolder touchHolder) {
            if (isClassical) {
                cancelLast(touchHolder);

                isLongPress = true;
                if (isClassical && null != onClassical2_0Listener)
                    onClassical2_0Listener.onClassicalTap(txt, getTxtAbsoluteLocationInBody(body));

                body.postInvalidate();

                touchHolder.lastLongPressEle = this;
            }
        }

        /**
         * Clears the marks left by the last tap and the last long press and forgets both; holder
         * entries that are not a MatchableChar are left as they are.
         */
        private void cancelLast(BodyLayout.TouchHolder touchHolder) {
            if (null != touchHolder.lastSingleTapUpEle && touchHolder.lastSingleTapUpEle instanceof MatchableChar) {
                MatchableChar lastSingleTapUpMatchChar = (MatchableChar) touchHolder.lastSingleTapUpEle;
                // Resets every flag on the last tapped group, including long-press and explained
                // marks of its members.
                if (null != lastSingleTapUpMatchChar.relatedMatchableChars) {
                    for (MatchableChar relatedMatchalbeChar : lastSingleTapUpMatchChar.relatedMatchableChars) {
                        relatedMatchalbeChar.isMatches = false;
                        relatedMatchalbeChar.isMatchedStart = false;
                        relatedMatchalbeChar.isMatchedEnd = false;
                        relatedMatchalbeChar.isLongPress = false;
                        relatedMatchalbeChar.isExplaned = false;
                    }
                }

                // Resets the explained mark on every character of every explanation tied to the
                // last tapped character.
                if (null != lastSingleTapUpMatchChar.relatedExplanationChars) {
                    for (List<MatchableChar> explanChars : lastSingleTapUpMatchChar.relatedExplanationChars
                            .values()) {
                        for (MatchableChar explanChar : explanChars) {
                            explanChar.isExplaned = false;
                        }
                    }
                }
                touchHolder.lastSingleTapUpEle = null;
            }

            // A long-pressed character is only un-hovered; its group is not touched.
            if (null != touchHolder.lastLongPressEle && touchHolder.lastLongPressEle instanceof MatchableChar) {
                MatchableChar lastLongPressMatchChar = (MatchableChar) touchHolder.lastLongPressEle;
                lastLongPressMatchChar.isLongPress = false;
                touchHolder.lastLongPressEle = null;
            }
        }


        /**
         * Debug text with the character, its size, its location and one short letter code per flag
         * that is set.
         */
        @Override
        public String toString() {
            return new StringBuilder()
                    .append("matchChar:").append(txt)
                    .append("[").append(width())
                    .append(",").append(height())
                    .append("],")
                    .append("[").append(locationInBody.left).append(",")
                    .append(locationInBody.top).append(",")
                    .append(locationInBody.right).append(",")
                    .append(locationInBody.bottom).append("]")
                    .append(",").append(isClassical ? "c" : "")
                    .append(",").append(isHighlight ? "h" : "")
                    .append(",").append(isMatches ? "m" : "")
                    .append(",").append(isMatchedStart ? "mS" : "")
                    .append(",").append(isMatchedEnd ? "mE" : "")
                    .append(",").append(isExplaned ? "e" : "")
                    .append(",").append(isLongPress ? "l" : "")
                    .toString();
        }

    }

    /**
     * The translation label: a single character drawn in the label paint on a rounded background.
     */
    class TranLblChar extends Span {

        public TranLblChar() {
            super("译", tranLblPaint);

            // Equal inner padding on all sides leaves room between the text and the edge of the
            // rounded background.
            padding.set(tranLblInnerpad, tranLblInnerpad, tranLblInnerpad, tranLblInnerpad);
        }

        /**
         * The background fills the whole location, padding included, and is drawn before the text
         * so the text stays visible.
         */
        @Override
        public void onDraw(Canvas canvas) {
            RectF roundRect = new RectF(locationInBody);
            canvas.drawRoundRect(roundRect, tranLblRadius, tranLblRadius, tranLblBgPaint);

            super.onDraw(canvas);
        }
    }

    /**
     * A dashed horizontal line drawn across the full width between paragraphs.
     */
    class ParagraphDivider extends Ele {
        @Override
        public void onDraw(Canvas canvas) {
            // Without this check a zero segment width would make the loop step by zero and never
            // end.
            if (dashedLineEleWidth <= 0 || dashedLineHeight <= 0) {
                return;
            }

            // Segments are dashedLineEleWidth wide with equal gaps, so the step is twice that
            // width. Example: width 100 and segment width 4 give segments starting at 0, 8, …, 96,
            // which is 13 segments.
            for (int x = 0; x < width; x += (dashedLineEleWidth * 2)) {
                Rect dst = new Rect();
                dst.left = locationInBody.left + x;
                dst.top = locationInBody.top + 0;
                dst.right = locationInBody.left + x + dashedLineEleWidth;
                dst.bottom = locationInBody.top + dashedLineHeight;

                canvas.drawRect(dst, dashedLinePaint);
            }
        }

        /**
         * Takes all of the width offered; its height is the line height plus divMarginBottom.
         */
        @Override
        public void onMeasure(int l, int t, int maxWidth) {
            width = maxWidth;
            height = dashedLineHeight + divMarginBottom;
            caculateLocationInBody(l, t);
        }
    }

    /**
     * Turns one segment's classical array into characters: plain strings give plain classical
     * characters, and objects give the characters of "t" tied to the explanations named in "e".
     * Each character takes the next offset from cCharPos, which must stay in step with the joining
     * order in keywordPos.
     */
    private void cJsonArr(Div cDiv, JSONArray c, List<MatchableChar> matchableChars,
            Map<String, JSONObject> explanJsons,
            Map<String, List<MatchableChar>> explanChars,
            OnClassical2_0Listener onClassical20Listener,
            Pos cCharPos,
            Set<Integer> keywordPos) {
        if (null != c) {
            for (int cI = 0; cI < c.length(); cI++) {
                Object cObj = c.opt(cI);
                if (null != cObj) {
                    if (cObj instanceof String) {
                        String cW = (String) cObj;
                        for (int cWI = 0; cWI < cW.length(); cWI++) {
                            MatchableChar cChar = new MatchableChar(cW.charAt(cWI),
                                    keywordPos.contains(cCharPos.inc()), true,
                                    matchableChars, null, onClassical20Listener);
                            cDiv.append(cChar);
                        }
                    } else if (cObj instanceof JSONObject) {
                        JSONObject cE = (JSONObject) cObj;
                        String t = cE.optString("t");
                        // "e" holds comma-separated explanation ids; ids with no explanation entry
                        // or char list are dropped.
                        String[] es = cE.optString("e").split(",");
                        Map<JSONObject, List<MatchableChar>> relatedExplanationChars = new HashMap<>();
                        for (String e : es) {
                            JSONObject explan = explanJsons.get(e);
                            List<MatchableChar> chars = explanChars.get(e);
                            if (null != explan && null != chars) {
                                relatedExplanationChars.put(explan, chars);
                            }
                        }

                        // All characters of this object share one map; if no id resolved they get
                        // null, so they draw no underline and a tap marks their segment group
                        // instead.
                        for (int tI = 0; tI < t.length(); tI++) {
                            MatchableChar cChar = new MatchableChar(t.charAt(tI),
                                    keywordPos.contains(cCharPos.inc()), true,
                                    matchableChars, relatedExplanationChars.isEmpty() ? null : relatedExplanationChars, onClassical20Listener);
                            cDiv.append(cChar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns one segment's modern array into characters that are never highlighted, have no
     * listener and no explanations, and join the segment group when one is given.
     */
    private void mJsonArr(Div mDiv, JSONArray m, List<MatchableChar> matchableChars) {
        if (null != m) {
            for (int mI = 0; mI < m.length(); mI++) {
                Object mObj = m.opt(mI);
                if (null != mObj) {
                    if (mObj instanceof String) {
                        String mW = (String) mObj;
                        for (int mWI = 0; mWI < mW.length(); mWI++) {
                            MatchableChar mChar = new MatchableChar(mW.charAt(mWI),
                                    false, false,
                                    matchableChars,
                                    null, null);
                            mDiv.append(mChar);
                        }
                    } else if (mObj instanceof JSONObject) {
                        String t = ((JSONObject) mObj).optString("t");
                        for (int tI = 0; tI < t.length(); tI++) {
                            MatchableChar mChar = new MatchableChar(t.charAt(tI),
                                    false, false,
                                    matchableChars,
                                    null, null);
                            mDiv.append(mChar);
                        }
                    }
                }
            }
        }
    }


    /**
     * Callbacks from MatchableChar: onExplanTap on a tap on an explained character, onClassicalTap
     * on a long press of a classical character, and onHightLightEle once per keyword character
     * while it is built.
     */
    public interface OnClassical2_0Listener {
        /**
         * bounds come from the tapped character's getTxtAbsoluteLocationInBody; explans holds
         * every explanation entry tied to it.
         */
        void onExplanTap(Rect bounds, List<JSONObject> explans);

        /**
         * hanzi is the long-pressed character's text.
         */
        void onClassicalTap(String hanzi, Rect bounds);

        /**
         * Called from the MatchableChar constructor, before layout, for each character at a
         * keyword offset.
         */
        void onHightLightEle(Ele ele);
    }
}
