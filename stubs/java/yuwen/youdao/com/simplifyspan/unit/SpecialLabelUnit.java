// Stand-in for SimplifySpan's SpecialLabelUnit (not served): text drawn on a rounded, coloured label.
package yuwen.youdao.com.simplifyspan.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

public class SpecialLabelUnit extends BaseSpecialUnit {
    private final int textColor;
    private final float textSize;
    private final int bgColor;
    private float radius;
    private int padding;

    public SpecialLabelUnit(String text, int textColor, float textSize, int bgColor) {
        super(text);
        this.textColor = textColor;
        this.textSize = textSize;
        this.bgColor = bgColor;
    }

    public SpecialLabelUnit setLabelBgRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public SpecialLabelUnit setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public SpecialLabelUnit setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public Object[] createSpans(Context context, TextView textView) {
        return new Object[]{new LabelSpan(sp(context, textSize), dp(context, padding), dp(context, radius))};
    }

    class LabelSpan extends ReplacementSpan {
        private final float sizePx, padPx, radiusPx;

        LabelSpan(float sizePx, float padPx, float radiusPx) {
            this.sizePx = sizePx;
            this.padPx = padPx;
            this.radiusPx = radiusPx;
        }

        private Paint labelPaint(Paint base) {
            Paint p = new Paint(base);
            p.setTextSize(sizePx);
            return p;
        }

        @Override
        public int getSize(Paint paint, CharSequence s, int start, int end, Paint.FontMetricsInt fm) {
            Paint p = labelPaint(paint);
            if (fm != null) {
                Paint.FontMetricsInt line = paint.getFontMetricsInt();
                Paint.FontMetricsInt own = p.getFontMetricsInt();
                int half = (int) ((own.descent - own.ascent) / 2f + padPx);
                int mid = centered() ? (line.ascent + line.descent) / 2 : (own.ascent + own.descent) / 2;
                fm.ascent = Math.min(line.ascent, mid - half);
                fm.descent = Math.max(line.descent, mid + half);
                fm.top = Math.min(line.top, fm.ascent);
                fm.bottom = Math.max(line.bottom, fm.descent);
            }
            return (int) Math.ceil(p.measureText(s, start, end) + 2 * padPx);
        }

        @Override
        public void draw(Canvas canvas, CharSequence s, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint p = labelPaint(paint);
            Paint.FontMetrics own = p.getFontMetrics();
            float baseline = y;
            if (centered()) {
                Paint.FontMetrics line = paint.getFontMetrics();
                baseline = y + (line.ascent + line.descent) / 2 - (own.ascent + own.descent) / 2;
            }
            float w = p.measureText(s, start, end) + 2 * padPx;
            RectF rect = new RectF(x, baseline + own.ascent - padPx, x + w, baseline + own.descent + padPx);
            p.setColor(bgColor);
            p.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, radiusPx, radiusPx, p);
            p.setColor(textColor);
            canvas.drawText(s, start, end, x + padPx, baseline, p);
        }
    }
}
