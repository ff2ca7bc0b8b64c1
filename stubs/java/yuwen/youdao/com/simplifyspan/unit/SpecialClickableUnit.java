// Stand-in for SimplifySpan's SpecialClickableUnit (not served): a clickable range with normal and pressed colours.
package yuwen.youdao.com.simplifyspan.unit;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import yuwen.youdao.com.simplifyspan.other.OnClickableSpanListener;

public class SpecialClickableUnit {
    private final OnClickableSpanListener listener;
    private Integer normalTextColor;
    private Integer pressTextColor;

    public SpecialClickableUnit(OnClickableSpanListener listener) {
        this.listener = listener;
    }

    public SpecialClickableUnit setNormalTextColor(int color) {
        normalTextColor = color;
        return this;
    }

    public SpecialClickableUnit setPressTextColor(int color) {
        pressTextColor = color;
        return this;
    }

    public PressableSpan createSpan(String clickText) {
        return new PressableSpan(clickText);
    }

    public class PressableSpan extends ClickableSpan {
        private final String clickText;
        private boolean pressed;

        PressableSpan(String clickText) {
            this.clickText = clickText;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) listener.onClick((TextView) widget, clickText);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Integer color = pressed && pressTextColor != null ? pressTextColor : normalTextColor;
            if (color != null) ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
