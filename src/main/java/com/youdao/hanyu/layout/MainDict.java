/*
 * Builds the dictionary home tab: the first init() inflates the layout, binds the annotated views
 * and wires buttons that open search, camera, handwriting and index screens through a popup menu.
 * It also fills a daily-idiom card and may show a survey banner. The daily idiom comes either from
 * a cached operations list, stepped through by the stored index Prop.operationdailyIdiomId, or
 * from Datar.dailyIdiomGet. After each display, OperationDailyIdiomHandle compares cached
 * timestamps while the network is up and may rewind that index. The survey request is sent once,
 * from the first init(), and its reply decides whether the banner shows.
 */
package com.youdao.hanyu.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.R;
import com.youdao.hanyu.activity.DetailActv;
import com.youdao.hanyu.activity.IndexActv;
import com.youdao.hanyu.activity.InputActv;
import com.youdao.hanyu.activity.MainActv;
import com.youdao.hanyu.activity.OcrCameraActv;
import com.youdao.hanyu.activity.WebActv;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.player.PlayerClient;

import cz.msebera.android.httpclient.Header;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainDict extends FrameLayout implements MainActv.MainTabCnt {

	public MainDict(Context context) {
		super(context);
	}

	public MainDict(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainDict(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@ViewInject(id = R.id.main_dict_search_bar)
	private View btnSearch;

	@ViewInject(id = R.id.main_dict_btn_camera)
	private View btnCamera;

	@ViewInject(id = R.id.main_dict_btn_handwrite)
	private View btnHandwrite;

	@ViewInject(id = R.id.main_dict_btn_menu)
	private View btnMenu;

	@ViewInject(id = R.id.main_dict_btn_radical)
	private View btnRadical;

	@ViewInject(id = R.id.main_dict_btn_stroke)
	private View btnStroke;

	@ViewInject(id = R.id.main_dict_btn_phone)
	private View btnPhone;

	@ViewInject(id = R.id.main_dict_daily_base_idiom)
	private TextView dailyIdiom;

	@ViewInject(id = R.id.main_dict_daily_refresh)
	private View dailyRefresh;

	@ViewInject(id = R.id.main_dict_daily_player)
	private View dailyPlayer;

	@ViewInject(id = R.id.main_dict_daily_paraphrase)
	private TextView dailyParaphrase;

	@ViewInject(id = R.id.main_dict_daily_base_phone)
	private TextView dailyPhone;

	@ViewInject(id = R.id.main_dict_daily_container)
	private ViewGroup dailyContainer;

	@ViewInject(id = R.id.main_dict_survey_container)
	private View surveyContainer;

	@ViewInject(id = R.id.main_dict_survey_txt)
	private TextView surveyTxt;

	@ViewInject(id = R.id.main_dict_survey_close)
	private View surveyClose;

	/**
	 * Set on the first init(); later calls only log the page view and return, so views, listeners
	 * and requests are set up once.
	 */
	private boolean isInitialized;

	@Override
	public void init() {
		// Logged before the guard so every init() call counts a page view.
		Stats.log("page", "Homepage");
		if (isInitialized)
			return;

		isInitialized = true;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with this view as root attaches the main_dict views directly inside this
		// FrameLayout, and the injection below resolves ids against them.
		View rootView = inflater.inflate(R.layout.main_dict, this);
		FinalActivity.initInjectedView(this, rootView);
		btnSearch.setOnClickListener(searchClick);
		btnCamera.setOnClickListener(cameraClick);
		btnHandwrite.setOnClickListener(handwriteClick);
		btnMenu.setOnClickListener(menuClick);

		menuView = inflater.inflate(R.layout.main_dict_menu, null);
		// A second injection pass against the unattached menu view; the phone, radical and stroke
		// listeners are attached only after it, so fields bound by either pass are set by then.
		FinalActivity.initInjectedView(this, menuView);

		btnPhone.setOnClickListener(phoneClick);
		btnRadical.setOnClickListener(radicalClick);
		btnStroke.setOnClickListener(strokeClick);

		popupMenu = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets the focusable popup close on outside touches on older
		// platform versions.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());

		dailyRefresh.setOnClickListener(dailyRefreshClick);
		dailyPlayer.setOnClickListener(dailyPlayerClick);
		dailyIdiom.setOnClickListener(dailyClick);
		dailyPhone.setOnClickListener(dailyPlayerClick);
		dailyParaphrase.setOnClickListener(dailyClick);

		surveyContainer.setOnClickListener(surveyClick);
		surveyClose.setOnClickListener(surveyCloseClick);

		// The callback expects getobjs() as logo URL, share base URL and an Integer version, and
		// stores all three in Prop before updateShareLogo runs.
		YuwenClient.callForShareConfig(new CallBack() {
			@Override
			public void run() {
				Object[] data = getobjs();
				String logo_url = (String) data[0];
				String share_base_url = (String) data[1];
				int share_version = (Integer) data[2];
				Prop.shareLogoUrl.setStr(logo_url);
				Prop.shareBaseUrl.setStr(share_base_url);
				Prop.shareVersion.setInt(share_version);
				YuwenClient.updateShareLogo();
			}
		});

		// 有运营数据时从本地缓存取每日一词，否则走常规获取
		if (Prop.operationdailyIdiomId.getInt() != -1) {
			// -1 means no operations list is active; any other value counts the cached entries
			// already shown.
			Datar.cacheLocalGet("dailyIdiom", operationLocalDailyGetCallback, "param");
		} else {
			Datar.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
		}

		survey();
	}

	@Override
	public void onResume() {
		if (!isInitialized)
			return;
	}

	private OnClickListener searchClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), InputActv.class);
			intent.putExtra("ancientModel", false);
			getContext().startActivity(intent);

			Stats.log("action", "area search_click");
		}
	};

	private OnClickListener cameraClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Stats.log("action", "photo_homepage");
			if (TK12yuwen.toastInvalidNet()) {
				Intent intent = new Intent(getContext(), OcrCameraActv.class);
				intent.putExtra("ancientModel", false);
				getContext().startActivity(intent);
			}
		}
	};

	private OnClickListener handwriteClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Stats.log("action", "write_homepage");
			if (TK12yuwen.toastInvalidNet()) {
				Intent intent = new Intent();
				intent.setClass(getContext(), InputActv.class);
				intent.putExtra("input_open_handwrite", true);
				getContext().startActivity(intent);
			}
		}
	};

	private OnClickListener menuClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Stats.log("action", "menu_homepage");
			// The width is set after showing: the menu button's width plus the main_dict_btn_pad
			// dimension.
			popupMenu.showAsDropDown(btnMenu, 0, 20);
			TK12yuwen.setWidth(menuView, btnMenu.getWidth() + (int) getResources().getDimension(R.dimen.main_dict_btn_pad));
		}
	};

	/**
	 * IndexActv's type extra is 0 here, 2 for phone and 1 for stroke; each entry closes the popup
	 * after starting the activity.
	 */
	private View.OnClickListener radicalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), IndexActv.class);
			intent.putExtra("type", 0);
			getContext().startActivity(intent);
			popupMenu.dismiss();
		}
	};

	private View.OnClickListener phoneClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), IndexActv.class);
			intent.putExtra("type", 2);
			getContext().startActivity(intent);
			popupMenu.dismiss();
		}
	};

	private View.OnClickListener strokeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), IndexActv.class);
			intent.putExtra("type", 1);
			getContext().startActivity(intent);
			popupMenu.dismiss();
		}
	};

	/**
	 * Repeats the choice made in init(), so each tap moves the operations index on by one entry.
	 */
	private OnClickListener dailyRefreshClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//日常新数据逻辑
			if (Prop.operationdailyIdiomId.getInt() != -1) {
				Datar.cacheLocalGet("dailyIdiom", operationLocalDailyGetCallback, "param");
			} else {
				Datar.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
			}
			Stats.log("action", "daily_change");
		}
	};

	private OnClickListener dailyPlayerClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TK12yuwen.toastInvalidNet()) {
				// The displayed reading is split on spaces, so a text with three spaces plays four
				// syllables.
				PlayerClient.getInstance().playPhones(dailyPhone.getText().toString().split(" "), null);
				Stats.log("action", "daily_pronounce");
			}
		}
	};

	private OnClickListener dailyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), DetailActv.class);
			// Passes whatever idiom text is currently shown, including the layout's own text if no
			// daily data has arrived yet.
			intent.putExtra("word", dailyIdiom.getText().toString());
			intent.putExtra("tabId", 0);
			getContext().startActivity(intent);
			Stats.log("action", "daily_click");
		}
	};

	private OnClickListener surveyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getContext(), WebActv.class);
			i.putExtra("title", "");
			i.putExtra("url", (String) surveyContainer.getTag());
			getContext().startActivity(i);

			surveyContainer.setVisibility(View.GONE);
			// Two is above the limit of 1 checked in surveyCallback, so the banner stays hidden
			// until a higher survey version resets the count to 0.
			Prop.surveyClearTime.setInt(2);
		}
	};

	private OnClickListener surveyCloseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			surveyContainer.setVisibility(View.GONE);
			// Starting from 0, the first close makes 1 and the banner can still show on the next
			// load; the second close makes 2 and hides it.
			Prop.surveyClearTime.setInt(Prop.surveyClearTime.getInt() + 1);
		}
	};

	private View menuView;

	private PopupWindow popupMenu;

	/**
	 * Reads the cached param.dailyIdiom array and shows the entry at the stored index before
	 * increasing it. With a length of 3 and an index of 0, the index becomes 1 and element 0 is
	 * shown. With an index of 3, the code falls back to the regular fetch and resets the index to
	 * -1.
	 */
	private CallBack operationLocalDailyGetCallback = new CallBack() {
		@Override
		public void run() {
			try {
				Object[] objs = getobjs();
				JSONObject json = (JSONObject) objs[1];
				JSONObject jsonAll = json.optJSONObject("param");
				JSONArray dailyIdiomArr = jsonAll.optJSONArray("dailyIdiom");
				int dailyIdiomId = Prop.operationdailyIdiomId.getInt();

				if (dailyIdiomId < dailyIdiomArr.length()) {
					dailyIdiomId += 1;
					JSONObject dailyData = dailyIdiomArr.optJSONObject(dailyIdiomId - 1);
					Prop.operationdailyIdiomId.setInt(dailyIdiomId);

					// An entry that is not a JSON object still uses up its index, and fetched data
					// is shown instead.
					if (dailyData == null) {
						Datar.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
					} else {
						dailyGetCallback.handle(dailyData);
					}

				} else {
					Datar.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
					Prop.operationdailyIdiomId.setInt(-1);
				}
			} catch (Exception ex) {
				// On any parse failure, such as a missing param or array, the regular fetch runs
				// but the stored index is left unchanged.
				Datar.dailyIdiomGet(dailyGetCallback, dailyReplaceCallback);
			}
		}
	};

	/**
	 * Expects a JSON object with "idiom" plus optional "phones" (only the first entry's "phone" is
	 * used) and "paraphrase". Missing optional keys leave the previous text in place. A missing
	 * idiom throws, is caught, and leaves all three views unchanged.
	 */
	private CallBack dailyGetCallback = new CallBack() {

		@Override
		public void run() {
			try {
				JSONObject dailyIdiom = (JSONObject) getobjs()[0];
				MainDict.this.dailyIdiom.setText(dailyIdiom.getString("idiom"));
				if (dailyIdiom.has("phones")) {
					JSONArray phones = dailyIdiom.getJSONArray("phones");
					if (phones.length() > 0) {
						JSONObject phone = phones.getJSONObject(0);
						if (phone.has("phone")) {
							dailyPhone.setText(phone.getString("phone"));
						}
					}

				}

				if (dailyIdiom.has("paraphrase"))
					dailyParaphrase.setText(dailyIdiom.getString("paraphrase"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The expiry check runs after every display attempt while online, even if parsing
			// failed.
			if (TK12yuwen.isNetAvaiable()) {
				operationDailyIdiomHandle.compare();
			}

		}
	};

	private CallBack dailyReplaceCallback = new CallBack() {
		@Override
		public void run() {
			// The Boolean reports whether the daily-idiom data was replaced, and it picks which
			// toast is shown.
			boolean rst = (Boolean) getobjs()[0];

			if (rst) {
				Toast.makeText(getContext(), "更新每日一词数据成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getContext(), "更新每日一词数据失败", Toast.LENGTH_SHORT).show();
			}

			Stats.log("action", "daily_replace");
		}
	};

	//日常检查过期处理
	private OperationDailyIdiomHandle operationDailyIdiomHandle = new OperationDailyIdiomHandle();

	/**
	 * Two chained cache reads. First the local timestamp is stored, then the online one is read
	 * and compared. If online is newer, the operations index goes back to 0, so the next refresh
	 * starts the new list at its first entry. For example, local 100 and online 120 resets the
	 * index, while equal values do nothing.
	 */
	class OperationDailyIdiomHandle {
		/**
		 * Shared between the two callbacks; it is always set by the local read before the online
		 * read is started.
		 */
		private Long operationLocalDailyVersion = null;

		void compare() {
			Datar.cacheLocalGet("dailyIdiom", operationLocalDailyGet, "param");
		}

		private CallBack operationLocalDailyGet = new CallBack() {
			@Override
			public void run() {
				Object[] data = getobjs();
				JSONObject json = (JSONObject) data[1];
				// -1 when there is no local cache, and 0 when param has no "ts". So an online
				// param without "ts" (0) still counts as newer than a missing local cache.
				operationLocalDailyVersion = -1L;
				if (json != null) {
					JSONObject obj = json.optJSONObject("param");

					if (obj != null) {
						operationLocalDailyVersion = obj.optLong("ts", 0);
					}
				}
				Datar.cacheGet("dailyIdiom", operationOnlineDailyGet, "param");
			}
		};

		private CallBack operationOnlineDailyGet = new CallBack() {
			@Override
			public void run() {
				Object[] data = getobjs();
				JSONObject json = (JSONObject) data[1];
				Long operationOnlineDailyVersion = null;
				if (json != null) {
					JSONObject obj = json.optJSONObject("param");

					if (obj != null) {
						operationOnlineDailyVersion = obj.optLong("ts", 0);
					}

					// This is null only when the online cache has no param. The local value is
					// then used, so the comparison below is false and nothing resets.
					if (operationOnlineDailyVersion == null) {
						operationOnlineDailyVersion = operationLocalDailyVersion;
					}

					if (operationOnlineDailyVersion > operationLocalDailyVersion) {
						Prop.operationdailyIdiomId.setInt(0);
						Log.d("k12", "OperationdailyIdiom refresh");
					}
				}
			}
		};
	}

	private void survey() {
		AsyncHttpClient client = new AsyncHttpClient();
		// With a 2000 ms timeout and empty failure handling, a slow or failed request just leaves
		// the banner as laid out.
		client.setTimeout(2000);
		client.post(Datar.Url.survey.getUrl(), null, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					surveyCallback.handle(new JSONObject(new String(responseBody)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reads "version", "url" and "description". A version above the stored one saves the new
	 * version and sets the dismissal count to 0. For example, stored 3 and received 4 shows the
	 * banner if url is non-empty. The url goes into the container's tag for surveyClick. A missing
	 * key throws and is caught.
	 */
	private CallBack surveyCallback = new CallBack() {
		@Override
		public void run() {
			try {
				JSONObject re = (JSONObject) getobjs()[0];
				int version = re.getInt("version");
				if (Prop.surveyVer.getInt() < version) {
					Prop.surveyVer.setInt(version);
					Prop.surveyClearTime.setInt(0);
				}

				String url = re.getString("url");
				if (!TextUtils.isEmpty(url) && Prop.surveyClearTime.getInt() <= 1) {
					surveyContainer.setVisibility(View.VISIBLE);
					String description = re.getString("description");
					surveyTxt.setText(description);
					surveyContainer.setTag(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
