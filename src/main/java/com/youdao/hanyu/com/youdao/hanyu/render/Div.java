/*
 * A container Ele that lays its children out in rows inside its own padding, either flowing from
 * the left or packed against the right edge, then forwards drawing and touches to them. Children
 * are placed in body coordinates, offset by the Div's own location, so the point BodyLayout passes
 * down can be tested against them directly. origWidth picks the width: fill the offered width, fit
 * the widest row, or a fixed pixel value. Measuring is skipped while width and location are
 * unchanged, and each setter and append resets lastMeasureWidth to -1 to force the next pass.
 */
package com.youdao.hanyu.com.youdao.hanyu.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Div extends Ele {

    /**
     * Any other align value makes onMeasure skip layout and keep the previous width and height.
     */
    public final static int AlignLeft = 0;
    public final static int AlignRight = 1;

    /**
     * Negative sentinels for origWidth; any other value is taken as a fixed width in pixels.
     */
    public final static int MatchParent = -1;
    public final static int WrapContent = -2;

    private int align = AlignLeft;
    private int origWidth = WrapContent;

    private List<Ele> eles = new LinkedList<>();

    /**
     * Width offered at the last measure; -1 marks the cache as stale.
     */
    private int lastMeasureWidth = -1;

    public Div(){}

    public Div(int origWidth){
        this.origWidth = origWidth;
    }

    public Div(int align, int origWidth) {
        this.align = align;
        this.origWidth = origWidth;
    }

    public Div setAlign(int align){
        this.align = align;
        lastMeasureWidth = -1;
        return this;
    }

    public Div setOrigWidth(int origWidth){
        this.origWidth = origWidth;
        lastMeasureWidth = -1;
        return this;
    }

    public Div append(@NonNull Ele ele){
        eles.add(ele);
        lastMeasureWidth = -1;
        return this;
    }

    /**
     * Adds one Span per character so rows can break between any two characters; Rect.set copies
     * charPad and charMargin into each Span's own rects, so later changes to them do not reach
     * spans already added.
     */
    public Div append(@NonNull String string , @Nullable Paint paint , @Nullable Rect charPad , @Nullable Rect charMargin){
        Span span;
        for (int i=0 ; i<string.length() ; i+=1){
            span = new Span(String.valueOf(string.charAt(i)), paint);
            if (charMargin != null) {
                span.margin.set(charMargin);
            }
            if (charPad != null) {
                span.padding.set(charPad);
            }
            eles.add(span);
        }
        lastMeasureWidth = -1;
        return this;
    }


    @Override
    public void onMeasure(int l, int t, int maxWidth) {
        // Skips re-layout when the offered width and the location are both unchanged.
        if (lastMeasureWidth != maxWidth || locationInBody.left != l || locationInBody.top != t) {
            lastMeasureWidth = maxWidth;
            switch (align) {
                case AlignLeft:
                    measureAlignLeft(l, t, maxWidth);
                    break;
                case AlignRight:
                    measureAlignRight(l, t, maxWidth);
                    break;
                default:
                    break;
            }
            // Runs after the branch has set width and height, since the Div's own rect is built
            // from width() and height().
            caculateLocationInBody(l, t);
        }
    }

    private void measureAlignLeft(int leftInBody , int topInBody , int maxWidth){
        switch (origWidth) {
            case MatchParent:
                measureAlignLeftMatchParent(leftInBody, topInBody, maxWidth);
                break;
            case WrapContent:
                measureAlignLeftWrapContent(leftInBody, topInBody, maxWidth);
                break;
            default:
                measureAlignLeftCustom(leftInBody, topInBody, maxWidth);
                break;
        }
    }

    /**
     * Same row flow as BodyLayout.onMeasure, with l and t measured from this Div's padding box and
     * each child placed at leftInBody/topInBody plus that offset. The content width is set so
     * width() equals maxWidth, e.g. maxWidth 200 with padding 10 on each side gives width 180 and
     * width() 200.
     */
    private void measureAlignLeftMatchParent(int leftInBody , int topInBody , int maxWidth){
        int l = padding.left;
        int maxL = maxWidth - padding.right;
        int t = padding.top;
        int rowMaxHeight = 0;
        {
            for (Ele ele : eles) {
                if ( l >= maxL && !ele.isLineFeed() && !ele.isLineSufferPunctuation()) {
                    l = padding.left;
                    t += rowMaxHeight;
                    rowMaxHeight = 0;
                }
                ele.onMeasure(leftInBody + l + ele.margin.left, topInBody + t + ele.margin.top, maxL - l - ele.margin.left - ele.margin.right);
                if (ele.isLineFeed() || (l + ele.fullWidth()) > maxL && !ele.isLineSufferPunctuation()) {
                    l = padding.left;
                    t += rowMaxHeight;
                    rowMaxHeight = 0;
                    ele.caculateLocationInBody(leftInBody + l + ele.margin.left, topInBody + t + ele.margin.top);
                }
                l += ele.fullWidth();
                if (rowMaxHeight < ele.fullHeight()) {
                    rowMaxHeight = ele.fullHeight();
                }
            }
        }
        width = maxWidth - padding.left - padding.right;
        height = t + rowMaxHeight + padding.bottom;
    }

    /**
     * Rows break only at line feeds, never on overflow, and maxL records the right end of the
     * widest row rather than a limit: for rows ending at 50 and 80, maxL ends at 80.
     */
    private void measureAlignLeftWrapContent(int leftInBody , int topInBody , int maxWidth){
        int l = padding.left;
        int maxL = padding.left;
        int t = padding.top;
        int rowMaxHeight = 0;
        {
            for (Ele ele : eles) {
                ele.onMeasure(leftInBody + l + ele.margin.left, topInBody + t + ele.margin.top, maxL - l - ele.margin.left - ele.margin.right);
                if (ele.isLineFeed()) {
                    // The row is recorded before the line feed starts the next one, so the feed's
                    // own width counts toward the next row.
                    if (maxL < l) {
                        maxL = l;
                    }
                    l = padding.left;
                    t += rowMaxHeight;
                    rowMaxHeight = 0;
                    ele.caculateLocationInBody(leftInBody + l + ele.margin.left, topInBody + t + ele.margin.top);
                }
                l += ele.fullWidth();
                if (rowMaxHeight < ele.fullHeight()) {
                    rowMaxHeight = ele.fullHeight();
                }
            }
        }
        // The last row has no line feed after it, so it is checked here.
        if (maxL < l) {
            maxL = l;
        }
        width = maxL + padding.right;
        height = t + rowMaxHeight + padding.bottom;
    }

    /**
     * Same flow as MatchParent, but the right limit is origWidth minus the right padding, whatever
     * width was offered.
     */
    private void measureAlignLeftCustom(int leftInBody , int topInBody , int maxWidth){
        int l = padding.left;
        int maxL = origWidth - padding.right;
        int t = padding.top;
        int rowMaxHeight = 0;
        {
            for (Ele ele : eles) {
                if ( l >= maxL && !ele.isLineFeed() && !ele.isLineSufferPunctuation() ) {
                    l = padding.left;
                    t += rowMaxHeight;
                    rowMaxHeight = 0;
                }
                ele.onMeasure(leftInBody + l + ele.margin.left, topInBody + t + ele.margin.top, maxL - l - ele.margin.left - ele.margin.right);
                if (ele.isLineFeed() || (l + ele.fullWidth() > maxL && !ele.isLineSufferPunctuation() )) {
                    l = padding.left;
                    t += rowMaxHeight;
                    rowMaxHeight = 0;
                    ele.caculateLocationInBody(leftInBody + l + ele.margin.left, topInBody + t + ele.margin.top);
                }
                l += ele.fullWidth();
                if (rowMaxHeight < ele.fullHeight()) {
                    rowMaxHeight = ele.fullHeight();
                }
            }
        }
        width = origWidth ;
        height = t + rowMaxHeight + padding.bottom;
    }

    /**
     * Children are measured first with no position (0, 0, WrapContent), then placed a row at a
     * time: r moves left by each child's fullWidth, and when a line feed comes or the next child
     * would cross the left padding, the pending row is placed left to right starting from r, so it
     * ends flush with the right content edge. For maxWidth 100, no padding and two 30-wide
     * children, r goes 100, 70, 40 and the children land at 40 and 70.
     */
    private void measureAlignRight(int leftInBody , int topInBody , int maxWidth){
        int r = maxWidth - padding.right;
        int t = padding.top;
        int minR = padding.left;
        int rowMaxHeight = 0;
        List<Ele> rowElesArr = new ArrayList<>();

        for (Ele ele : eles) {
            ele.onMeasure(0,0,WrapContent);
            // Punctuation never starts a new row, even when it pushes r below minR.
            if (ele.isLineFeed() || ( (r - ele.fullWidth()) < minR && !ele.isLineSufferPunctuation() ) ) {
                for (Ele rowEle : rowElesArr){
                    rowEle.caculateLocationInBody(leftInBody + r + rowEle.margin.left, topInBody + t + rowEle.margin.top);
                    r += rowEle.fullWidth();
                }
                r = maxWidth - padding.right;
                t += rowMaxHeight;
                rowMaxHeight = 0;
                rowElesArr.clear();
            }
            r -= ele.fullWidth();
            if (rowMaxHeight < ele.fullHeight()) {
                rowMaxHeight = ele.fullHeight();
            }
            rowElesArr.add(ele);
        }
        // The last row has nothing after it to trigger placement, so it is placed here.
        if (!rowElesArr.isEmpty()) {
            for (Ele rowEle : rowElesArr){
                rowEle.caculateLocationInBody(leftInBody + r + rowEle.margin.left, topInBody + t + rowEle.margin.top);
                r += rowEle.fullWidth();
            }
        }

        // Right-aligned Divs always take the full offered width; width() adds the padding back.
        width = maxWidth - padding.left - padding.right;
        height = t + rowMaxHeight + padding.bottom;
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (Ele ele : eles) {
            ele.onDraw(canvas);
        }
    }

    /**
     * Touches go to the first child containing the point; with no such child, down and tap are not
     * consumed.
     */
    @Override
    public boolean onTouchDown(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
        Ele ele;
        ele = touchedEle(point);
        return ele != null && ele.onTouchDown(body, point, touchHolder);
    }

    @Override
    public void onShowPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
        Ele ele;
        ele = touchedEle(point);
        if (ele != null) {
            ele.onShowPress(body, point, touchHolder);
        }
    }

    @Override
    public boolean onSingleTapUp(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
        Ele ele;
        ele = touchedEle(point);
        return ele != null && ele.onSingleTapUp(body, point, touchHolder);

    }

    @Override
    public void onLongPress(BodyLayout body, Point point, BodyLayout.TouchHolder touchHolder) {
        Ele ele;
        ele = touchedEle(point);
        if (ele != null) {
            ele.onLongPress(body, point, touchHolder);
        }
    }

    /**
     * Same first-match scan as BodyLayout's lookup, over this Div's children.
     */
    private Ele touchedEle(Point point){
        Ele touchedEle = null;
        for (Ele ele : eles){
            if (ele.locationInBody.contains(point.x,point.y)){
                touchedEle = ele;
                break;
            }
        }
        return touchedEle;
    }

    @Override
    public String toString() {
        // Debug dump: size with padding, child count and rect, then each child on its own line.
        StringBuilder builder = new StringBuilder(
                "div["+width()+","+height()+"],"+eles.size()+","+locationInBody.toString());
        builder.append('\n');
        for (Ele ele : eles){
            builder.append(ele.toString()).append('\n');
        }
        return builder.toString();
    }
}
