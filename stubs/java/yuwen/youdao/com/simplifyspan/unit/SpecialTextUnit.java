// Stand-in for SimplifySpan's SpecialTextUnit (not served): text in its own colour and size (sp), optionally centred.
package yuwen.youdao.com.simplifyspan.unit;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpecialTextUnit extends BaseSpecialUnit {
    private Integer textColor;
    private final float textSize;

    public SpecialTextUnit(String text, float textSize) {
        super(text);
        this.textSize = textSize;
    }

    public SpecialTextUnit(String text, int textColor, float textSize) {
        this(text, textSize);
        this.textColor = textColor;
    }

    public SpecialTextUnit(String text, int textColor, float textSize, int gravity) {
        this(text, textColor, textSize);
        this.gravity = gravity;
    }

    @Override
    public Object[] createSpans(Context context, TextView textView) {
        List<Object> spans = new ArrayList<>();
        if (textColor != null) spans.add(new ForegroundColorSpan(textColor));
        if (textSize > 0) spans.add(new SizeSpan(sp(context, textSize), centered()));
        return spans.toArray();
    }

    /** Sets the text size; when centred, shifts the baseline so the text's middle meets the line's. */
    static class SizeSpan extends MetricAffectingSpan {
        private final float px;
        private final boolean centered;

        SizeSpan(float px, boolean centered) {
            this.px = px;
            this.centered = centered;
        }

        private void apply(TextPaint tp) {
            Paint.FontMetrics around = tp.getFontMetrics();
            tp.setTextSize(px);
            if (centered) {
                Paint.FontMetrics own = tp.getFontMetrics();
                tp.baselineShift += (int) ((own.ascent + own.descent) / 2 - (around.ascent + around.descent) / 2);
            }
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            apply(tp);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            apply(tp);
        }
    }
}
