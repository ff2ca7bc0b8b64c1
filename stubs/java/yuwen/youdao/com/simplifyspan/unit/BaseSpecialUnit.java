// Stand-in for SimplifySpan's unit base (not served): a piece of text and the spans that style it.
package yuwen.youdao.com.simplifyspan.unit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public abstract class BaseSpecialUnit {
    protected final String text;
    protected int gravity;

    protected BaseSpecialUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** The spans to set over this unit's text. */
    public abstract Object[] createSpans(Context context, TextView textView);

    /** Gravity 2 (as SimplifySpan's labels use it) or Gravity.CENTER_VERTICAL centre the unit on the line. */
    protected boolean centered() {
        return gravity == 2 || (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
    }

    protected static float sp(Context context, float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, context.getResources().getDisplayMetrics());
    }

    protected static float dp(Context context, float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }
}
