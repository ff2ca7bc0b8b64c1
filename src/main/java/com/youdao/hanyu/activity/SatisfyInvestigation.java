/*
 * Collects a satisfaction score from a single-choice list and posts it in a background task, with
 * a progress dialog shown meanwhile. The send button turns the checked row into a score.
 * SendNPSTask reports success, failure or no network as a toast. On success a score of 10 offers a
 * rating prompt, and any other score closes the screen. sendValue carries the score from sendNPS
 * to onPostExecute.
 */
package com.youdao.hanyu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.HttpClientUtils;
import com.youdao.hanyu.util.UserTask;
import com.youdao.hanyu.util.Utils;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SatisfyInvestigation extends ActionBarActv implements
		AdapterView.OnItemClickListener {
	protected static final int DLG_WAIT = 1;
	protected static final int DLG_SCORE = 2;
	private static final String PAGE_NAME = "SatisfactionSurveyPage";
	private static final String NPS_URL = "http://dict.example/hanyu/nps/?c=MOBILE_CNDICT_NPS&nps=%s";

	@ViewInject(id = R.id.actionbar_title)
	private TextView title;

	@ViewInject(id = R.id.actionbar_back)
	public View btnBack;

	@ViewInject(id = R.id.anctionbar_send)
	private RelativeLayout btnSend;

	ListView listView;

	/**
	 * The score last sent; read on success to decide whether to show the rating prompt.
	 */
	private int sendValue;
	private HttpClientUtils.HttpApnSetting apnSetting;

	private AlertDialog scoreGuideDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.satisfy_investigation_view);
		actionBarView = getLayoutInflater().inflate(
				R.layout.satisfy_investigation_actionbar_view, null);
		actionBar.setCustomView(actionBarView);
		FinalActivity.initInjectedView(this, actionBarView);

		title.setText(getString(R.string.satisfactory_degree));

		btnBack.setOnClickListener(backClick);
		btnSend.setOnClickListener(sendClick);

		listView = (ListView) findViewById(R.id.list);

		ArrayAdapter<String> arrayAdpter = new ArrayAdapter<String>(this,
				R.layout.satisfy_investigation_list_item, getResources()
						.getStringArray(R.array.investigation_entries));

		listView.setAdapter(arrayAdpter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);

		apnSetting = new HttpClientUtils.HttpApnSetting(this);
	}

	private View.OnClickListener sendClick = new View.OnClickListener() {
		public void onClick(View v) {
			int position = listView.getCheckedItemPosition();
			// getCheckedItemPosition returns a negative value when no row is checked, so the user
			// is asked to choose first.
			if (position < 0) {
				Toast.makeText(SatisfyInvestigation.this,
						getString(R.string.nps_check_msg), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Rows run from the highest score down: row 0 sends 10 and row 3 sends 7.
				sendNPS(10 - position);
				Stats.doEventStatistics(PAGE_NAME, "icon send_click");
			}
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Checking the row explicitly makes it the one getCheckedItemPosition returns when send is
		// tapped.
		listView.setItemChecked(position, true);
	}

	void sendNPS(int value) {
		sendValue = value;
		SendNPSTask task = new SendNPSTask();
		task.execute(value);
		showWait();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DLG_WAIT:
			ProgressDialog progDlg = new ProgressDialog(this);
			dialog = progDlg;
			progDlg.setMessage(getString(R.string.wait_dlg_msg2));
			progDlg.setIndeterminate(true);

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void showWait() {
		showDialog(DLG_WAIT);
	}

	protected void hideWait() {
		try {
			dismissDialog(DLG_WAIT);
		} catch (Exception e) {
			// We've probably tried to dismiss a dialog that hasn't been
			// created.
		}
	}

	class SendNPSTask extends UserTask<Integer, Void, Integer> {
		@Override
		public Integer doInBackground(Integer... params) {
			// The result starts as failure, so any exception, including one from the HTTP call, is
			// swallowed and reports nps_failed. A missing ConnectivityManager or an unavailable
			// network reports nps_error instead.
			int result = R.string.nps_failed;
			try {
				ConnectivityManager cnmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cnmgr == null) {
					result = R.string.nps_error;
				} else if (cnmgr.getActiveNetworkInfo().isAvailable()) {
					// With a score of 8 the query ends with nps=8, followed by the common client
					// info from Env.
					String url = String.format(NPS_URL, params[0]);
					url += Env.agent().getCommonInfo();
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					apnSetting.setApn(client); // 添加APN
					// The response body is never read, so success means only that execute returned
					// without throwing.
					client.execute(post);
					result = R.string.nps_succeed;
				} else {
					result = R.string.nps_error;
				}
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		public void onPostExecute(Integer result) {
			hideWait();
			Toast.makeText(SatisfyInvestigation.this, result,
					Toast.LENGTH_SHORT).show();
			// Failure toasts leave the screen open so the user can send again.
			if (result == R.string.nps_succeed) {
				if (sendValue == 10) {
					scoreGuideDialog = new AlertDialog.Builder(
							SatisfyInvestigation.this)
							.setTitle("亲，帮忙去应用市场给个好评吧！")
							.setItems(new String[] { "没问题", "以后再说" },
									scoreGuideClick).show();
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Row 0 opens the rating flow and row 1 does nothing; in both cases the dialog is dismissed
	 * and the screen closes.
	 */
	private DialogInterface.OnClickListener scoreGuideClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Utils.scoreGuide(SatisfyInvestigation.this);
				break;
			case 1:
				break;
			}
			scoreGuideDialog.dismiss();
			finish();
		}
	};

}
