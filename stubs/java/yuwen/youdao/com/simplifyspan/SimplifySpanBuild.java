// Stand-in for SimplifySpan's builder (the code's renamed copy of the library, not served): appends units into real spans.
package yuwen.youdao.com.simplifyspan;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import yuwen.youdao.com.simplifyspan.unit.BaseSpecialUnit;
import yuwen.youdao.com.simplifyspan.unit.SpecialClickableUnit;

public class SimplifySpanBuild {
    private final Context context;
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) builder.append(text);
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(BaseSpecialUnit unit) {
        int start = builder.length();
        builder.append(unit.getText());
        for (Object span : unit.createSpans(context, textView)) {
            builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SimplifySpanBuild appendMultiClickableSpecialUnit(SpecialClickableUnit clickable, BaseSpecialUnit... units) {
        int start = builder.length();
        for (BaseSpecialUnit unit : units) {
            appendSpecialUnit(unit);
        }
        String clickText = builder.subSequence(start, builder.length()).toString();
        builder.setSpan(clickable.createSpan(clickText), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!(textView.getMovementMethod() instanceof PressMovementMethod)) {
            textView.setMovementMethod(new PressMovementMethod());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }

    /** LinkMovementMethod that marks the touched clickable unit as pressed while the finger is down. */
    static class PressMovementMethod extends LinkMovementMethod {
        private SpecialClickableUnit.PressableSpan pressed;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                    SpecialClickableUnit.PressableSpan[] spans = buffer.getSpans(off, off, SpecialClickableUnit.PressableSpan.class);
                    if (spans.length > 0) {
                        pressed = spans[0];
                        pressed.setPressed(true);
                        widget.invalidate();
                    }
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed != null) {
                pressed.setPressed(false);
                pressed = null;
                widget.invalidate();
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
