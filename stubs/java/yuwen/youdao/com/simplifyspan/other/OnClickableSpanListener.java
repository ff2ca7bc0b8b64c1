// Stand-in for SimplifySpan's click listener (the code's renamed copy of the library, not served).
package yuwen.youdao.com.simplifyspan.other;

import android.widget.TextView;

public interface OnClickableSpanListener {
    void onClick(TextView tv, String clickText);
}
