/*
 * Sends the intent's word to CLASSICAL_SERVER's jsonsearch endpoint, lists the results, and opens
 * ClassicalArticleActv for a tapped row. The json field holds the response, and the adapter and
 * the click listener both index its "results" array by row position. A network failure, or a body
 * that is not a JSON object with a "results" array, hides the list and shows a retry message.
 */
package com.youdao.hanyu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youdao.hanyu.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassicalSearchActv extends BaseActv {

	// the full-text search server, named by the setting classical.server (the test setup points it at this machine)
	public static String CLASSICAL_SERVER = "http://" + System.getProperty("classical.server", "10.239.4.224:8080");
	public static final String PAGE_NAME = "ClassicalSearch";

	private String word;
	/**
	 * Stays null until onSuccess parses a response, and it is set before the adapter exists.
	 */
	private JSONObject json;
	private Adapter adapter;
	private AsyncHttpClient client;
	
	private ListView resultsList;
	private TextView msgText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.classical_search);
		
		word = getIntent().getStringExtra("word");
		
		resultsList = (ListView) findViewById(R.id.classical_search_results);
		msgText = (TextView) findViewById(R.id.classical_search_msg);
		
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A row position equals the index in "results", because the adapter shows the
					// results in array order.
					JSONObject item = json.getJSONArray("results").getJSONObject(position);
					Intent i = new Intent(ClassicalSearchActv.this, ClassicalArticleActv.class);
					i.putExtra("title", item.getString("title"));
					i.putExtra("paragraph", item.getInt("paragraph"));
					startActivity(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		client = new AsyncHttpClient();
		query(word);
	}
	
	private void query(String word) {
        // The word is appended to the query string as given.
        String url = CLASSICAL_SERVER + "/jsonsearch?q=" + word;
        
        client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body is decoded with the default charset. If it is not a JSON object, or
					// the Adapter constructor finds no "results" array, both throw JSONException
					// and lead to error().
					json = new JSONObject(new String(responseBody));
					
					adapter = new Adapter(ClassicalSearchActv.this, json);
					resultsList.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
					error();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error();
			}
			
			// Shared by the failure paths. It swaps the list for the message text.
			private void error() {
				resultsList.setVisibility(View.GONE);
				msgText.setVisibility(View.VISIBLE);
				msgText.setText("无法得到查询结果，请检查网络重试。");
			}
        	
        });
	}
	
	/**
	 * The row count is fixed when the adapter is built from the response.
	 */
	private static class Adapter extends BaseAdapter {

		JSONArray results;
		int count;
		LayoutInflater inflator;
		
		Adapter(Context context, JSONObject data) throws JSONException {
			results = data.getJSONArray("results");
			count = results.length();
			inflator  = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an element that is not an object, and getView then shows "..." for
			// that row.
			JSONObject object = null;
			try {
				object = results.getJSONObject(position);
			} catch (JSONException e) {}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflator.inflate(R.layout.classical_search_row, parent, false);
			}

			JSONObject item = (JSONObject) getItem(position);
			TextView text = (TextView) view.findViewById(R.id.classical_search_text);
			if (item != null) {
				try {
					// Each opening span tag, with any attributes, becomes a red font tag, and each
					// closing span becomes </font>, so highlights survive Html.fromHtml. For
					// example, "<span class='h'>学</span>而" becomes "<font
					// color='#c00000'>学</font>而", and the title is appended in book-title marks.
					String s = item.getString("orig").replaceAll("<span[^>]*>", "<font color='#c00000'>")
							.replaceAll("</span>", "</font>");
					text.setText(Html.fromHtml(s + " - 《" + item.getString("title") + "》"));
				} catch (JSONException e) {
					// Shown when the row has no "orig" or "title" string.
					text.setText("服务器返回结果格式不对");
				}
			} else {
				text.setText("...");
			}

			return view;
		}
		
	}

}
