/*
 * Shows a classical text, looked up by the key intent extra, as a list of paragraphs under a title
 * and author header, and lets the user pick paragraphs to recite. onCreate wires the views and
 * requests the data; classical2_0DataCallback then builds the header, the Paragraph list and the
 * ParagraphAdapter, and only after that do the list-related clicks act. The single mMode field
 * switches between showing and choosing: the choose button enters CHOOSE_PARAGRAPH_MODE and
 * reveals check icons, the check-all header and the go button, and back restores
 * SHOW_PARAGRAPH_MODE before it will leave. Selection lives in each Paragraph's checked flag,
 * shared between the adapter and the row holders through view tags. The go button sends the
 * checked texts as JSON to ReciteTestActivity, and the sentence button opens ReciteSentenceActv
 * with the key.
 */
package com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.layout.Waiting;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciteActv extends ActionBarActv {
	public static final String IntentKey = "key";
	public static final String IntentFrom = "from";
	public static final int RECITE_FLAG = 1;

	public static final int SHOW_PARAGRAPH_MODE = 0;
	public static final int CHOOSE_PARAGRAPH_MODE = 1;

	/**
	 * Used as the data lookup key, as the "q" value in every stats log, and as the title extra
	 * passed to the next screens.
	 */
	private String key;
	private ListView mListView;

	private View header;
	private TextView headerTitle;
	private TextView headerAuthor;
	private View headerCheckAllLayout;
	private ImageView headerCheckAllImg;
	private ParagraphAdapter adapter;

	private Button reciteSentenceBtn;
	private TextView reciteJParagraphBtn;
	private TextView reciteCount;
	private ImageView reciteIamgeView;

	/**
	 * Flips only on check-all header clicks; toggling a single paragraph leaves it unchanged.
	 */
	private boolean isCheckAll = false;

	public View btnBack;
	private String checkReciteTxt;
	private TextView titleTxt;
	/**
	 * Read by bindData to show or hide the check icons and by paragraphCheck to decide whether a
	 * tap toggles anything.
	 */
	private int mMode = SHOW_PARAGRAPH_MODE;

	private ViewGroup layout;
	private Waiting waiting;

	private LayoutInflater inflater;

	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		mContext = this;
		setContentView(R.layout.recite_demo);
		key = getIntent().getStringExtra(IntentKey);
		Stats.doPageViewStatistics("classicalRecitePage");

		layout = (ViewGroup) findViewById(R.id.layout);
		// Stays over the layout until the data callback either removes it on success or turns it
		// into an error message.
		waiting = new Waiting(mContext, layout);

		actionBarView = this.getLayoutInflater().inflate(R.layout.actionbar,
				null);
		actionBar.setCustomView(actionBarView);

		titleTxt = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		titleTxt.setText("背诵检测");
		btnBack = actionBarView.findViewById(R.id.actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so the back arrow first leaves choose mode, just as
				// the system back key does.
				onBackPressed();
			}
		});

		mListView = (ListView) findViewById(R.id.recite_paragraph_list);

		reciteJParagraphBtn = ((TextView) findViewById(R.id.recite_choose_paragraph));
		reciteSentenceBtn = ((Button) findViewById(R.id.recite_btn_sentence));

		reciteJParagraphBtn.setOnClickListener(recite_choose_lister);
		reciteSentenceBtn.setOnClickListener(reciteSentenceListener);

		reciteCount = (TextView) findViewById(R.id.time_count_view);

		reciteIamgeView = (ImageView) findViewById(R.id.recite_btn);

		reciteIamgeView.setOnClickListener(reciteGoListener);

		// The adapter and header exist only after this callback succeeds. Until then, the click
		// listeners that touch adapter or headerCheckAllLayout do nothing.
		Datar.cacheGet(key, classical2_0DataCallback, "classical2_0");
	}

	/**
	 * Takes the second element of getobjs() as the JSON result; any missing piece throws, the
	 * catch shows an error in the waiting view, and adapter stays null.
	 */
	private CallBack classical2_0DataCallback = new CallBack() {
		@Override
		public void run() {
			try {

				JSONObject json = (JSONObject) getobjs()[1];
				if (json == null) {
					throw new RuntimeException();
				}
				JSONObject obj = json.optJSONObject("classical2_0");

				if (obj == null) {
					throw new RuntimeException();
				}

				String title = obj.optString("title");
				String author = obj.optString("author");

				header = inflater.inflate(R.layout.recite_header_demo, mListView,
						false);
				headerTitle = (TextView) header.findViewById(R.id.recite_title);
				headerAuthor = (TextView) header
						.findViewById(R.id.recite_author);
				headerCheckAllLayout = header
						.findViewById(R.id.check_all_layout);
				headerCheckAllImg = (ImageView) header
						.findViewById(R.id.check_all_img);
				headerCheckAllLayout.setVisibility(View.INVISIBLE);
				headerCheckAllLayout.setOnClickListener(paragraphAllCheck);

				headerTitle.setText(title);

				// optString returns an empty string rather than null for a missing key, so this
				// label is always set, showing only the prefix when there is no author.
				if (author != null) {
					headerAuthor.setText("作者：" + author);
				}
				// The header is added before setAdapter, which older ListView releases require for
				// addHeaderView.
				mListView.addHeaderView(header);
				List<Paragraph> paragraphs = new ArrayList<Paragraph>();
				// getString throws when type is missing, and a missing pretty array makes jarr
				// null so jarr.length() throws; both end in the catch below.
				String type = obj.getString("type");
				JSONArray jarr = obj.optJSONArray("pretty");
				StringBuilder sb = new StringBuilder();
				if (type.equals("poem")) {
					// A poem is shown as one paragraph, one line per entry
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject item = jarr.optJSONObject(i);
						if (item != null) {
							sb.append(item.optString("text"));
							// Entries with text "A" and "B" give "A\nB\n", a trailing newline
							// included.
							sb.append('\n');
						}
					}
					Paragraph p = new Paragraph();
					p.type = "poem";
					p.txt = sb.toString();
					paragraphs.add(p);

				} else {
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jsonObject = jarr.optJSONObject(i);
						if (jsonObject != null) {
							// getString throws if an entry lacks text, which aborts the whole load
							// rather than skipping that entry.
							String itemTxt = jsonObject.getString("text");
							Paragraph p = new Paragraph();
							// Each prose entry becomes its own checkable paragraph with a
							// seven-space indent, so its position in pretty is the 1-based number
							// getCheckedNumbers reports.
							itemTxt = "       " + itemTxt;
							p.type = type;
							p.txt = itemTxt;
							paragraphs.add(p);
						}
					}
				}
				adapter = new ParagraphAdapter(paragraphs);

				mListView.setAdapter(adapter);
				mListView.setVisibility(View.VISIBLE);
				// Removed only once the adapter is in place, so the list never shows empty behind
				// the spinner.
				waiting.remove();

			} catch (Exception e) {
				e.printStackTrace();
				waiting.set(null, "数据异常", false);
			}
		}
	};

	class ParagraphAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list itself; changes to Paragraph.checked are seen by every method
		 * here.
		 */
		List<Paragraph> paragraphs;

		public ParagraphAdapter(List<Paragraph> data) {
			paragraphs = data;
		}

		@Override
		public int getCount() {
			return paragraphs.size();
		}

		@Override
		public Object getItem(int position) {
			return paragraphs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Paragraph declares no hashCode, so this is Object's identity hash.
			return paragraphs.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup item = (ViewGroup) convertView;
			Paragraph p = paragraphs.get(position);

			ParagraphViewHolder holder = null;
			// New rows inflate the layout and keep their holder in the tag; recycled rows read the
			// holder back from the tag.
			if (item == null) {
				item = (ViewGroup) inflater.inflate(
						R.layout.recite_list_paragraph_demo, parent, false);
				holder = new ParagraphViewHolder(item);
				item.setTag(holder);
			}

			if (holder == null) {
				holder = (ParagraphViewHolder) item.getTag();
			}
			holder.bindData(p);
			return item;
		}

		public boolean hasChecked() {
			for (Paragraph p : paragraphs) {
				if (p.checked) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Positions are 1-based with a trailing comma: with three paragraphs and the first and
		 * third checked the result is "1,3,".
		 */
		public String getCheckedNumbers() {
			int c = paragraphs.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= c; ++i) {
				Paragraph p = paragraphs.get(i - 1);

				if (p.checked) {
					sb.append(i + ",");
				}
			}
			return sb.toString();
		}

		public String getCheckedText() {
			StringBuilder sb = new StringBuilder();
			List<String> data = new ArrayList<String>();
			for (Paragraph p : paragraphs) {
				if (p.checked) {
					data.add(p.txt);
				}
			}

			// Gson turns the array of strings into a JSON array, for example ["first","third"];
			// with nothing checked it would be "[]", but the caller checks hasChecked first.
			return new Gson().toJson(data.toArray());
		}

		public void cleanCheck() {
			for (Paragraph p : paragraphs) {
				if (p.checked) {
					p.checked = false;
				}
			}
			// Redraws the rows so text colour and icons follow the cleared flags.
			notifyDataSetChanged();
		}

		public void checkAll() {
			for (Paragraph p : paragraphs) {
				if (!p.checked) {
					p.checked = true;
				}
			}
			notifyDataSetChanged();
		}
	}

	private View.OnClickListener paragraphAllCheck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only header clicks change isCheckAll, so after single toggles the next header click
			// still acts on its last value.
			if (isCheckAll) {
				// 全选已点击 -> 点击取消全选
				isCheckAll = false;
				adapter.cleanCheck();
				headerCheckAllImg
						.setImageResource(R.drawable.ic_shopping_controls_empty);
			} else {
				isCheckAll = true;
				adapter.checkAll();
				headerCheckAllImg
						.setImageResource(R.drawable.ic_shopping_controls_select);
			}

		}
	};

	private View.OnClickListener paragraphCheck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// In show mode the check icons are hidden, so taps on the text do nothing.
			if (mMode == SHOW_PARAGRAPH_MODE) {
				return;
			}
			// The tag is the Paragraph bound in bindData, so the toggle writes straight into the
			// adapter's data.
			Paragraph p = (Paragraph) v.getTag();
			p.checked = !p.checked;
			adapter.notifyDataSetChanged();
		}
	};

	class ParagraphViewHolder {
		TextView txt;
		ImageView imageState;
		CheckBox cbx;

		public ParagraphViewHolder(ViewGroup item) {
			txt = (TextView) item.findViewById(R.id.recite_paragraph_txt);
			imageState = (ImageView) item.findViewById(R.id.check_view);
			// Listeners are set once per inflated row; the tag, renewed on each bind, tells them
			// which paragraph was hit.
			txt.setOnClickListener(paragraphCheck);
			imageState.setOnClickListener(paragraphCheck);
		}

		void bindData(Paragraph p) {
			// Centring is applied to poem rows only; other rows keep the layout's gravity.
			if (p.type.equals("poem")) {
				txt.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
			}
			txt.setText(p.txt);
			txt.setTag(p);
			imageState.setTag(p);

			txt.setTextColor(p.checked ? getResources().getColor(
					R.color.actionbar_bg) : Color.BLACK);

			imageState
					.setImageResource(p.checked ? R.drawable.ic_shopping_controls_select
							: R.drawable.ic_shopping_controls_empty);

			// Visibility is reset on every bind, so notifyDataSetChanged after a mode change is
			// enough to show or hide the icons.
			imageState.setVisibility(mMode == SHOW_PARAGRAPH_MODE ? View.INVISIBLE
					: View.VISIBLE);

		}
	}

	class Paragraph {
		String txt;
		String type;
		boolean checked;
	}

	private View.OnClickListener reciteGoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Null until the data callback succeeds.
			if (adapter == null) {
				return;
			}
			if (adapter.hasChecked()) {
				Stats.log("action", "classical_voice_chooseclick", "q", key,
						"type", adapter.getCheckedNumbers());
				// The JSON array of checked texts is what ReciteTestActivity receives as "txt".
				checkReciteTxt = adapter.getCheckedText();
				Intent intent = new Intent(ReciteActv.this,
						ReciteTestActivity.class);
				intent.putExtra("txt", checkReciteTxt);
				intent.putExtra("title", key);
				startActivity(intent);
			} else {
				Toast.makeText(mContext, "请勾选背诵段落", Toast.LENGTH_SHORT).show();
			}
		}

	};

	private View.OnClickListener recite_choose_lister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged before the adapter check, so a click while data is still loading is counted
			// too.
			Stats.log("action", "classical_voice_click", "q", key);
			if (adapter == null) {
				return;
			}
			// The mode is set before notifying so rebinding rows see it and show their check
			// icons.
			mMode = CHOOSE_PARAGRAPH_MODE;
			adapter.notifyDataSetChanged();

			if (mMode == CHOOSE_PARAGRAPH_MODE) {
				titleTxt.setText("选择背诵段落");
				reciteCount.setVisibility(View.VISIBLE);
				reciteIamgeView.setVisibility(View.VISIBLE);
				reciteSentenceBtn.setVisibility(View.INVISIBLE);
				reciteJParagraphBtn.setVisibility(View.INVISIBLE);
				// Non-null here because a non-null adapter means the callback already built the
				// header.
				headerCheckAllLayout.setVisibility(View.VISIBLE);

			}

		}
	};

	private View.OnClickListener reciteSentenceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Stats.log("action", "classical_sentencecheck_click", "q", key);
			Intent intent = new Intent(ReciteActv.this, ReciteSentenceActv.class);
			// This screen receives the key under a different extra name than ReciteTestActivity.
			intent.putExtra("sentence_title", key);
			startActivity(intent);
		}
	};

	@Override
	public void onBackPressed() {
		if (mMode == SHOW_PARAGRAPH_MODE) {
			String from = getIntent().getStringExtra(IntentFrom);
			// When opened from home, the activity finishes and starts MainActv, and
			// super.onBackPressed still runs afterwards.
			if ("home".equals(from)) {
				this.finish();
				Intent intent = new Intent(ReciteActv.this, MainActv.class);
				startActivity(intent);
			}
			super.onBackPressed();
		} else {
			// Choose mode is entered only after the adapter check in recite_choose_lister, so
			// adapter and header exist here; checked flags are kept, only visibility and title are
			// restored.
			mMode = SHOW_PARAGRAPH_MODE;
			adapter.notifyDataSetChanged();
			titleTxt.setText("背诵检测");
			reciteCount.setVisibility(View.INVISIBLE);
			reciteIamgeView.setVisibility(View.INVISIBLE);
			reciteSentenceBtn.setVisibility(View.VISIBLE);
			reciteJParagraphBtn.setVisibility(View.VISIBLE);
			headerCheckAllLayout.setVisibility(View.INVISIBLE);

		}
	}
}
