/*
 * Turns a JSON array of paraphrase entries into a flat list of layout elements and installs it in
 * a BodyLayout. The public render reads its inputs from the argument map and builds the paints and
 * pixel margins once. The private render then walks paraphrases, detailParas, paraItems and
 * examples, adding one Div for each heading, superscript, definition and example. A source line is
 * appended last when the entry is ancient. Paints and margins are instance fields reused by every
 * call; the tooltip flag only chooses which paint set is used, and margins are the same in both
 * modes.
 */
package com.youdao.hanyu.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.render.BodyLayout;
import com.youdao.hanyu.com.youdao.hanyu.render.Div;
import com.youdao.hanyu.com.youdao.hanyu.render.Ele;
import com.youdao.hanyu.com.youdao.hanyu.render.Span;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RenderParaphrase implements Renderer.Render {
	/**
	 * Keys into the args map given to render. ArgParaphrase must map to a JSONArray and ArgKeyword
	 * to a String, and either may be null. The two flags must be Boolean values and count as false
	 * when absent.
	 */
	public static final int ArgParaphrase = 1, ArgKeyword = 2, ArgIsAncient = 3, ArgIsTooltip = 4;

	@Override
	public void render(BodyLayout body, Map<Integer, Object> args) {
		JSONArray paraphrases = (JSONArray)args.get(ArgParaphrase);
		String keyword = (String)args.get(ArgKeyword);
		boolean isAncient = args.get(ArgIsAncient) != null && (Boolean)args.get(ArgIsAncient);
		boolean isTooltip = args.get(ArgIsTooltip) != null && (Boolean)args.get(ArgIsTooltip);

		// Must run before the private render, which reads the paint and margin fields; after the
		// first call it does nothing.
		checkAndInitStyle();

		List<Ele> divs = render(paraphrases, keyword, isTooltip);
		// Runs after the entries are built, so the source line, when present, is the last element.
		ancientCopyRight(divs, isAncient, isTooltip);

		body.setEles(divs);
		body.requestLayout();
	}

	private List<Ele> render(JSONArray paraphrases, String keyword, boolean isTooltip) {
		// Local names shadow the fields so the rest of the method reads the same in both modes;
		// attrPaint and hightlightPaint have no tooltip variant and are used as they are.
		Paint wordPaint = isTooltip ? tooltipWordPaint : this.wordPaint;
		Paint paraPaint = isTooltip ? tooltipParaPaint : this.paraPaint;
		Paint phonePaint = isTooltip ? tooltipPhonePaint : this.phonePaint;
		Paint exPaint = isTooltip ? tooltipExPaint : this.exPaint;

		List<Ele> divs = new LinkedList<Ele>();
		if (paraphrases != null) {
			for (int pI = 0; pI < paraphrases.length(); pI++) {
				JSONObject paraphrase = paraphrases.optJSONObject(pI);
				if (paraphrase == null)
					continue;
				// A heading with the words and phone is added only when there are two or more
				// entries; with a single entry the definitions start directly. The heading at
				// index 0 gets no top margin.
				if (paraphrases.length() > 1) {
					String words = paraphrase.optString("words");
					String phone = paraphrase.optString("phone");
					Div wDiv = new Div().setOrigWidth(-1);
					if (!TextUtils.isEmpty(words))
						wDiv.append(new Span(words, wordPaint));
					if (!TextUtils.isEmpty(phone)) {
						Span phoneSpan = new Span(phone, phonePaint);
						phoneSpan.margin.set(phoneMarginLeft, 0, 0, 0);
						wDiv.append(phoneSpan);
					}
					wDiv.margin.set(0, pI == 0 ? 0 : wordDivMarginTop, 0, wordDivMarginBottom);
					divs.add(wDiv);
				}

				JSONArray detailParas = paraphrase.optJSONArray("detailParas");
				if (detailParas == null)
					continue;
				for (int dpI = 0; dpI < detailParas.length(); dpI++) {
					JSONObject detailPara = detailParas.optJSONObject(dpI);
					if (detailPara == null)
						continue;
					String superScript = detailPara.optString("superScript");
					if (!TextUtils.isEmpty(superScript)) {
						// Superscript text uses the word paint and sits on its own line above the
						// items of this detail.
						Div superScriptDiv = new Div().setOrigWidth(-1).append(superScript, wordPaint, null, null);
						superScriptDiv.margin.set(0, 0, 0, wordDivMarginBottom);
						divs.add(superScriptDiv);
					}

					JSONArray paraItems = detailPara.optJSONArray("paraItems");
					if (paraItems == null)
						continue;
					for (int piI = 0; piI < paraItems.length(); piI++) {
						JSONObject paraItem = paraItems.optJSONObject(piI);
						if (paraItem == null)
							continue;

						String attr = paraItem.optString("wordsAttri");
						String para = paraItem.optString("para");
						boolean exampleSpace = false;			// examples 前是否需要空格
						// Set to false by a number or an attribute prefix, and also by the
						// single-entry, single-item case below; only while it stays true does the
						// definition text get a leading full-width space.
						boolean preSpace = true;
						Div paraDiv = new Div().setOrigWidth(-1);

						// Items are numbered 1., 2., and so on only when there are at least two,
						// and numbered items always indent their examples.
						if (paraItems.length() > 1) {
							Span numSpan = new Span((piI + 1) + ".", paraPaint);
							numSpan.margin.set(0, 0, 0, paraCharMarginBottom);
							paraDiv.append(numSpan);
							preSpace = false;
							exampleSpace = true;
						}
						if (!TextUtils.isEmpty(attr)) {
							Span attrSpan = new Span("<" + attr + ">", attrPaint);
							attrSpan.margin.set(0, attrCharMarginTop, 0, paraCharMarginBottom);
							paraDiv.append(attrSpan);
							preSpace = false;
						}
						if (!TextUtils.isEmpty(para)) {
							// Worked cases: one entry with one item and no attribute gives the
							// bare text and unindented examples; two entries with one item and no
							// attribute give the text with a leading full-width space, and its
							// examples get the same space.
							if (preSpace && paraphrases.length() == 1 && paraItems.length() == 1)
								preSpace = false;
							paraDiv.append((preSpace ? "　" : "") + para, paraPaint, new Rect(0, 0, 0, paraCharMarginBottom), null);
							if (preSpace)
								exampleSpace = true;
						}
						// The definition Div is added even when the number, attribute and text are
						// all empty.
						divs.add(paraDiv);

						JSONArray examples = paraItem.optJSONArray("examples");
						if (examples == null)
							continue;

						for (int eI = 0; eI < examples.length(); eI++) {
							String example = examples.optString(eI);
							if (TextUtils.isEmpty(example))
								continue;
							// The indent is added before highlighting, so it becomes part of the
							// first plain segment.
							example = exampleSpace ? "　" + example : example;
							Div exampleDiv = new Div().setOrigWidth(-1);
							if (TextUtils.isEmpty(keyword)) {
								exampleDiv.append(example, exPaint, new Rect(0, 0, 0, exCharMarginBottom), null);
							} else {
								try {
									// 高亮显示
									Pattern p = Pattern.compile("～|" + Pattern.quote(keyword));
									Matcher m = p.matcher(example);
									int start = 0;
									while (m.find()) {
										String exSplit = example.substring(start, m.start());
										exampleDiv.append(exSplit, exPaint, new Rect(0, 0, 0, exCharMarginBottom), null);
										if (start != example.length())
											exampleDiv.append(keyword, hightlightPaint, new Rect(0, 0, 0, exCharMarginBottom), null);
										start = m.end();
									}
									// Appends the text after the last match; with no match at all
									// this is the whole example.
									if (start != example.length()) {
										String exSplit = example.substring(start, example.length());
										exampleDiv.append(exSplit, exPaint, new Rect(0, 0, 0, exCharMarginBottom), null);
									}
								} catch (Exception e) {
									exampleDiv.append(example, exPaint, new Rect(0, 0, 0, exCharMarginBottom), null);
								}
							}
							divs.add(exampleDiv);
						}
					}
				}
			}
		}
		return divs;
	}

	/**
	 * Adds a fixed source line only for ancient entries, using the tooltip colour in tooltip mode.
	 */
	private void ancientCopyRight(List<Ele> divs, boolean isAncient, boolean isTooltip) {
		if (isAncient) {
			Div copyRightDiv = new Div(1, -1)
					.append("以上来源于：四川辞书出版社", isTooltip ? tooltipCopyRightPaint : copyRightPaint, null, null);
			copyRightDiv.margin.bottom = copyRightMarginBottom;
			copyRightDiv.setAlign(1);
			divs.add(copyRightDiv);
		}
	}

	/**
	 * Pixel sizes resolved in checkAndInitStyle; they stay zero until it first runs.
	 */
	int phoneMarginLeft, wordDivMarginTop, wordDivMarginBottom,
			attrCharMarginTop, paraCharMarginBottom,
			exCharMarginBottom, copyRightMarginBottom;
	Paint wordPaint, paraPaint, phonePaint, attrPaint, exPaint, copyRightPaint, hightlightPaint,
			tooltipWordPaint, tooltipParaPaint, tooltipPhonePaint, tooltipExPaint, tooltipCopyRightPaint;
	/**
	 * phonePaint serves as the initialization marker because every field is set in the same block.
	 */
	private void checkAndInitStyle() {
		if (phonePaint == null) {
			wordPaint = Renderer.paint(R.dimen.render_paraphrase_word, R.color.render_txt);
			paraPaint = Renderer.paint(R.dimen.render_paraphrase_para, R.color.render_txt);
			phonePaint = Renderer.paint(R.dimen.render_paraphrase_para, R.color.render_paraphrase_phone);
			attrPaint = Renderer.paint(R.dimen.render_paraphrase_attr, R.color.render_paraphrase_attr);
			exPaint = Renderer.paint(R.dimen.render_paraphrase_ex, R.color.render_paraphrase_ex);
			hightlightPaint = Renderer.paint(R.dimen.render_paraphrase_ex, R.color.render_paraphrase_highlight);
			copyRightPaint = Renderer.paint(R.dimen.render_paraphrase_copyright, R.color.render_paraphrase_copyright);

			tooltipWordPaint = Renderer.paint(R.dimen.render_paraphrase_word, R.color.render_paraphrase_tooltip_word);
			tooltipParaPaint = Renderer.paint(R.dimen.render_paraphrase_para, R.color.render_paraphrase_tooltip_word);
			tooltipPhonePaint = Renderer.paint(R.dimen.render_paraphrase_para, R.color.render_paraphrase_tooltip_tran);
			tooltipExPaint = Renderer.paint(R.dimen.render_paraphrase_ex, R.color.render_paraphrase_tooltip_tran);
			tooltipCopyRightPaint = Renderer.paint(R.dimen.render_paraphrase_copyright, R.color.render_paraphrase_tooltip_tran);

			phoneMarginLeft = Renderer.dimenPx(R.dimen.render_paraphrase_phone_marginleft);
			wordDivMarginTop = Renderer.dimenPx(R.dimen.render_paraphrase_word_div_margintop);
			wordDivMarginBottom = Renderer.dimenPx(R.dimen.render_paraphrase_word_div_marginbottom);
			attrCharMarginTop = Renderer.dimenPx(R.dimen.render_paraphrase_attr_char_margintop);
			paraCharMarginBottom = Renderer.dimenPx(R.dimen.render_paraphrase_para_char_marginbottom);
			exCharMarginBottom = Renderer.dimenPx(R.dimen.render_paraphrase_ex_char_marginbottom);
			copyRightMarginBottom = Renderer.dimenPx(R.dimen.render_paraphrase_copyright_marginbottom);
		}
	}
}
