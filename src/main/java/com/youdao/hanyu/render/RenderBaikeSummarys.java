/*
 * Turns a JSON array of baike summary entries into a vertical list of text blocks and hands them
 * to a BodyLayout. render(layout, arg) reads the array from arg under ArgSummarys and sets up
 * paints and margins once. It builds one Div for each entry's key and, when present, a second Div
 * for its summary. It then replaces the layout's elements and requests a new layout pass.
 */
package com.youdao.hanyu.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenderBaikeSummarys implements Renderer.Render {
    public static final int ArgSummarys = 1;
    Paint keyPaint, summaryPaint;
    int keyMarginBottom, summaryCharMarginBottom;

    @Override
    public void render(BodyLayout layout, Map<Integer, Object> arg) {
        // A missing entry yields null, which produces an empty element list rather than an error.
        JSONArray summarys = (JSONArray) arg.get(ArgSummarys);
        checkAndInitStyle();
        List<Ele> eles = render(summarys);
        layout.setEles(eles);
        layout.requestLayout();
    }

    private List<Ele> render(JSONArray summarys) {
        List<Ele> eles = new LinkedList<Ele>();
        if (summarys != null) {
            for (int i = 0; i < summarys.length(); i++) {
                JSONObject summaryJson = summarys.optJSONObject(i);
                if (summaryJson != null) {
                    String key = summaryJson.optString("key");
                    // Entries with an empty or missing key are skipped even if they carry a
                    // summary, so [{key:"",summary:"x"},{key:"a"}] produces one Div, for "a".
                    if (!TextUtils.isEmpty(key)) {
                        Div kDiv = new Div(-1).append(key, keyPaint, null, null);
                        kDiv.margin.set(0, 0, 0, keyMarginBottom);
                        eles.add(kDiv);

                        String summary = summaryJson.optString("summary");
                        if (!TextUtils.isEmpty(summary)) {
                            Div sDiv = new Div(-1).append(summary, summaryPaint, null, new Rect(0, 0, 0, summaryCharMarginBottom));
                            eles.add(sDiv);
                        }
                    }
                }
            }
        }

        return eles;
    }

    private void checkAndInitStyle() {
        // keyPaint acts as the initialised flag for all four style fields because they are always
        // set together.
        if (keyPaint == null) {
            keyPaint = Renderer.paint(R.dimen.render_baikesummary_key, R.color.render_txt);
            summaryPaint = Renderer.paint(R.dimen.render_baikesummary_summary, R.color.render_baikesummary_summary);
            keyMarginBottom = Renderer.dimenPx(R.dimen.render_baikesummary_key_marginbottom);
            summaryCharMarginBottom = Renderer.dimenPx(R.dimen.render_baikesummary_summary_char_marginbottom);
        }
    }
}
