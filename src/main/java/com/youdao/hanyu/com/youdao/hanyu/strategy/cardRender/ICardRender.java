/*
 * Contract for renderers that build views from a JSON object into a container.
 */
package com.youdao.hanyu.com.youdao.hanyu.strategy.cardRender;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface ICardRender {
    void renderViews(Context mContext, ViewGroup container, JSONObject data);
}
