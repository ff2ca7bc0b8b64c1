// Stand-in for zhy's percent-support-extends helper (not served): sizes children's top margin and text size by percent of the parent.
package com.zhy.android.percent.support;

import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /** A percent of the parent's width ("..%w") or, by default, of its height ("..%h" or "..%"). */
    public static class PercentVal {
        public float percent = -1;
        public boolean isBaseWidth;

        static PercentVal parse(String value) {
            PercentVal v = new PercentVal();
            if (value == null) return v;
            String s = value.trim();
            v.isBaseWidth = s.endsWith("w");
            int pct = s.indexOf('%');
            try {
                v.percent = Float.parseFloat(pct >= 0 ? s.substring(0, pct) : s) / 100f;
            } catch (NumberFormatException e) {
                v.percent = -1;
            }
            return v;
        }

        float of(int width, int height) {
            return percent * (isBaseWidth ? width : height);
        }
    }

    public static class PercentLayoutInfo {
        public PercentVal topMarginPercent = new PercentVal();
        public PercentVal textSizePercent = new PercentVal();
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Reads the percent attributes by name, whatever namespace the layout gives them. */
    public static PercentLayoutInfo getPercentLayoutInfo(AttributeSet attrs) {
        PercentLayoutInfo info = new PercentLayoutInfo();
        if (attrs == null) return info;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            // Only the top-margin and text-size percents are read; the library's helper also reads
            // width, height, the other margins and more, which are ignored here.
            if ("layout_marginTopPercent".equals(name)) {
                info.topMarginPercent = PercentVal.parse(attrs.getAttributeValue(i));
            } else if ("layout_textSizePercent".equals(name)) {
                info.textSizePercent = PercentVal.parse(attrs.getAttributeValue(i));
            }
        }
        return info;
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof PercentLayoutParams)) continue;
            PercentLayoutInfo info = ((PercentLayoutParams) lp).getPercentLayoutInfo();
            if (info == null) continue;
            if (info.topMarginPercent.percent >= 0 && lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = (int) info.topMarginPercent.of(width, height);
            }
            if (info.textSizePercent.percent >= 0 && child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSizePercent.of(width, height));
            }
        }
    }
}
