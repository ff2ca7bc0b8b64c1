/*
 * Builds a vertical list of explanation entries: for each JSON object in the list passed under
 * ArgExplan, a full-width Div with its word and, when there is one, a Div with its meaning. Paints
 * and the bottom margin are loaded on first use and reused after that.
 */
package com.youdao.hanyu.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RenderClassicalExplan implements Renderer.Render {
    Paint wPaint;
    Paint mPaint;
    int charMarginBottom;

    @Override
    public void render(BodyLayout body, Map<Integer, Object> args) {
        List<JSONObject> explans = (List<JSONObject>) args.get(ArgExplan);
        checkAndInitStyle();
        List<Ele> divs = render(explans);
        body.setEles(divs);
        body.requestLayout();
    }

    /**
     * A null list yields no elements. Each entry always gets a word row, even when "word" is
     * missing, while the meaning row is left out when the meaning is empty or missing.
     */
    private List<Ele> render(List<JSONObject> explans) {
        List<Ele> divs = new ArrayList<>();
        if (explans != null) {
            for (JSONObject explan : explans) {
                String word = explan.optString("word");
                Div wDiv = new Div(-1);
                wDiv.append(word, wPaint, null, new Rect(0, 0, 0, charMarginBottom));
                divs.add(wDiv);

                String meaning = explan.optString("meaning");
                if (!TextUtils.isEmpty(meaning)) {
                    Div mDiv = new Div(-1);
                    mDiv.append(meaning, mPaint, null, new Rect(0, 0, 0, charMarginBottom));

                    divs.add(mDiv);
                }
            }
        }

        return divs;
    }

    /**
     * Guarded by wPaint, so resources are read only on the first render.
     */
    private void checkAndInitStyle() {
        if (wPaint == null) {
            wPaint = Renderer.paint(R.dimen.render_txt, R.color.render_explan_w);
            mPaint = Renderer.paint(R.dimen.render_txt, R.color.render_explan_m);
            charMarginBottom = Renderer.dimenPx(R.dimen.render_explan_char_marginbottom);
        }
    }

    /**
     * Key in the args map under which render expects the List of explanation JSONObjects.
     */
    public static final int ArgExplan = 1;
}
