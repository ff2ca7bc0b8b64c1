/*
 * Adapts the "hh" JSON object to the shared paraphrase renderer. It passes the "paraphrases" array
 * on unchanged, and takes the keyword to highlight from the first paraphrase's "words". A fresh
 * args map is built on each call, so the caller's map is not passed on.
 */
package com.youdao.hanyu.render;

import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders the 现代汉语大词典 ("hh") block: its "paraphrases" array has the shape RenderParaphrase
 * draws, and the examples highlight the entry's headword.
 */
public class RenderHH implements Renderer.Render {
	public static final int ArgHH = 1;

	@Override
	public void render(BodyLayout body, Map<Integer, Object> args) {
		JSONObject hh = (JSONObject)args.get(ArgHH);
		// A missing object or array is passed on as null rather than stopping here.
		JSONArray paraphrases = hh == null ? null : hh.optJSONArray("paraphrases");
		JSONObject first = paraphrases == null ? null : paraphrases.optJSONObject(0);

		Map<Integer, Object> paraphraseArgs = new HashMap<Integer, Object>();
		paraphraseArgs.put(RenderParaphrase.ArgParaphrase, paraphrases);
		// The null fallback gives no keyword when "words" is absent, instead of an empty string.
		paraphraseArgs.put(RenderParaphrase.ArgKeyword, first == null ? null : first.optString("words", null));
		Renderer.paraphrase.render(body, paraphraseArgs);
	}
}
