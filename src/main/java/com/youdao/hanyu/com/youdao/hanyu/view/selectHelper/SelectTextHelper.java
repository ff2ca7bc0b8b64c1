/*
 * Adds sentence selection to TextViews. A touch listener records where each press lands. The
 * long-click listener turns that point into a character offset, and select() widens the offset to
 * the sentence bounded by SENTENCE_ENDS and highlights it with a BackgroundColorSpan. A popup then
 * offers to copy the sentence. selectedView, highlight, selectedText and window are shared by
 * every registered view, so only one selection exists at a time. clearSelectText() removes the
 * span, resets that state and dismisses the popup, and it runs before each new selection.
 */
package com.youdao.hanyu.com.youdao.hanyu.view.selectHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.R;

/** Long-pressing a registered TextView selects the sentence under the finger and offers to copy it. */
public class SelectTextHelper {
    /**
     * Characters that end a sentence. A closing punctuation mark is included in the selection, but
     * a newline is not.
     */
    private static final String SENTENCE_ENDS = "。！？；!?;\n";

    private TextView selectedView;
    private BackgroundColorSpan highlight;
    private String selectedText;
    private OprateWindow window;

    public void registerTextView(TextView textView) {
        registerTextView(textView, null, null);
    }

    /** With a title and author, the copied text ends with "——author《title》". */
    public void registerTextView(final TextView textView, final String title, final String author) {
        // An array, so that the two anonymous listeners of this one view can share and update the
        // last down position.
        final float[] down = new float[2];
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    down[0] = event.getX();
                    down[1] = event.getY();
                }
                // Returning false leaves the touch to the TextView's normal handling, which is
                // what detects the long click.
                return false;
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The previous selection, in any registered view, is removed before a new one is
                // made.
                clearSelectText();
                // A negative offset is ignored by select(), and that leaves selectedText null.
                int offset = textView.getOffsetForPosition(down[0], down[1]);
                select(textView, offset);
                if (selectedText == null) {
                    // With no sentence selected the long click is not consumed.
                    return false;
                }
                String copy = selectedText;
                if (title != null && author != null) {
                    // Text X with author A and title T is copied as "X——A《T》". When either value
                    // is missing, the sentence is copied alone.
                    copy = copy + "——" + author + "《" + title + "》";
                }
                window = new OprateWindow(textView, copy);
                window.show();
                return true;
            }
        });
    }

    public void clearSelectText() {
        if (selectedView != null && highlight != null && selectedView.getText() instanceof Spannable) {
            ((Spannable) selectedView.getText()).removeSpan(highlight);
        }
        selectedView = null;
        highlight = null;
        selectedText = null;
        // The field is nulled before dismissing. Dismissal calls the popup's onDismiss, which
        // clears the selection only while window is still this popup, so clearing does not run
        // twice.
        OprateWindow showing = window;
        window = null;
        if (showing != null && showing.isShowing()) {
            showing.dismiss();
        }
    }

    // highlights the sentence holding the offset
    private void select(TextView textView, int offset) {
        CharSequence text = textView.getText();
        if (offset < 0 || text.length() == 0) {
            return;
        }
        // A tap past the last character maps to the last character.
        offset = Math.min(offset, text.length() - 1);
        int start = offset;
        // start moves back until the previous character ends a sentence. For "AB。CD。" at offset 4,
        // start stops at 3.
        while (start > 0 && SENTENCE_ENDS.indexOf(text.charAt(start - 1)) < 0) {
            start--;
        }
        int end = offset;
        // end moves forward to the first sentence end at or after the offset. In the same example
        // it stops at 5, on the second 。.
        while (end < text.length() && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
            end++;
        }
        // The closing mark is included, so the example ends at 6 and selects "CD。". A newline is
        // left out.
        if (end < text.length() && text.charAt(end) != '\n') {
            end++;
        }
        // The range is empty when the offset lands on a newline that directly follows another
        // sentence end, or that is at the start of the text.
        if (end <= start) {
            return;
        }
        // Spans need a Spannable text, so a plain text is replaced by a spannable copy first.
        if (!(text instanceof Spannable)) {
            textView.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
        }
        highlight = new BackgroundColorSpan(ContextCompat.getColor(textView.getContext(), R.color.select_text_highlight));
        ((Spannable) textView.getText()).setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectedView = textView;
        selectedText = text.subSequence(start, end).toString();
    }

    /**
     * Popup with one copy button, placed above its anchor TextView. It copies the text it was
     * built with.
     */
    private class OprateWindow implements ISelectTextOprateWindow {
        private final TextView anchor;
        private final PopupWindow popup;

        OprateWindow(final TextView anchor, final String copy) {
            this.anchor = anchor;
            final Context context = anchor.getContext();
            TextView button = new TextView(context);
            button.setText("复制");
            button.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Padding is 10 dp across and 5 dp down. At density 2 that is 20 px and 10 px.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            button.setPadding(pad, pad / 2, pad, pad / 2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", copy));
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                    // Clearing after the copy also dismisses this popup.
                    clearSelectText();
                }
            });
            // -2 is the value of WRAP_CONTENT, so the popup takes the button's size.
            popup = new PopupWindow(button, -2, -2);
            popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.tooltip_background)));
            // A touch outside dismisses the popup, and its dismiss listener then clears the
            // highlight.
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A popup that is no longer the current one must not wipe the newer selection
                    // when it closes.
                    if (window == OprateWindow.this) {
                        clearSelectText();
                    }
                }
            });
        }

        @Override
        public void dismiss() {
            popup.dismiss();
        }

        @Override
        public void show() {
            // The popup is first shown at the screen origin, and update() then moves it into
            // place.
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
            update();
        }

        @Override
        public boolean isShowing() {
            return popup.isShowing();
        }

        @Override
        public void update() {
            int[] at = new int[2];
            anchor.getLocationOnScreen(at);
            // The popup is placed two line heights above the view's top and kept on screen. A view
            // at y = 300 with 40 px lines puts it at 220, and -1 keeps its current size.
            popup.update(at[0], Math.max(0, at[1] - anchor.getLineHeight() * 2), -1, -1);
        }
    }
}
