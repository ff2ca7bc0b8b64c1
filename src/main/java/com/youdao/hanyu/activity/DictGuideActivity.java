/*
 * Shows a swipeable guide whose pages are the ViewPager's own child views from the layout, with a
 * dot indicator beneath. The guide ends through the enter button, a long leftward swipe on the
 * last page, or back on the last page. All three go through onGuideFinish, which shows a progress
 * dialog and re-checks Datar.isAvailable every second until it is true, then opens
 * DictMainActivity and finishes. A public static handler lets other code cut that wait short while
 * the dialog is showing. onDestroy clears the handler.
 */
package com.youdao.hanyu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;

import com.zalleren.k12yuwen.data.Datar;
import com.viewpagerindicator.CirclePageIndicator;
import com.youdao.hanyu.R;
import com.youdao.hanyu.statistics.Stats;

@SuppressLint("HandlerLeak")
public class DictGuideActivity extends Activity {
	private static final String PAGE_NAME = "GuidePage";

	private ViewPager pager;

	private CirclePageIndicator indicator;

	private ImageView enterDict;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dict_guide_activity);

		pager = (ViewPager) findViewById(R.id.pager);

		// Keeps every page alive offscreen, since all pages are children already inflated inside
		// the pager.
		pager.setOffscreenPageLimit(pager.getChildCount());

		pager.setAdapter(new GuidePagerAdapter());

		// Returns false, so the pager still handles the gesture itself; the listener only watches
		// for the exit swipe.
		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					xDistance = yDistance = 0f;
					xLast = event.getX();
					yLast = event.getY();  
					break;				
				case MotionEvent.ACTION_UP:		    
					final float xNow = event.getX();  
					final float yNow = event.getY();  

					xDistance = xNow - xLast;  
				    yDistance = Math.abs(yNow - yLast); 

				    // a mostly horizontal swipe left on the last page leaves the guide
				    if(xDistance < -200 && yDistance < Math.abs(xDistance)/2){
				    	// Example: a touch down at x=500, y=300 and up at x=250, y=400 gives
				    	// xDistance -250 and yDistance 100. That is below -200, and 100 is less
				    	// than 125, so the guide ends if this is the last page.
				    	if (pager.getCurrentItem() == pager.getChildCount() - 1) {
				    		Log.d("lz", "moving to enter cndict");			
							onGuideFinish();						
				    	}
					}

					break;
				default:
					break;				
				}
				return false;
			}
		});

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// With one page or none the dots add nothing, so the indicator is hidden.
		if(pager.getChildCount() <=1)
			indicator.setVisibility(View.GONE);

		this.enterDict = (ImageView) findViewById(R.id.guide_enter);
		this.enterDict.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onGuideFinish();
			}
		});

		// Any message ends the wait, but only while the progress dialog is showing, which means
		// onGuideFinish already found the data unavailable. Otherwise the message is ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(progressDialog != null && progressDialog.isShowing()) {
					startActivity(new Intent(
							DictGuideActivity.this, DictMainActivity.class));
					overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
					progressDialog.dismiss();
					finish();
				}
			}
		};
	}

	@Override
	public void onBackPressed(){
		// On earlier pages back does nothing, because super is never called.
		if (pager.getCurrentItem() == pager.getChildCount() - 1)
			onGuideFinish();
	}

	/**
	 * The progress dialog is created only on the first miss and is reused. Each miss schedules
	 * another call in 1000 ms, so the check repeats once a second until the data is ready.
	 */
	private void onGuideFinish(){
		if(!Datar.isAvailable){
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(this,
						getString(R.string.initing),getString(R.string.wait_please), true, false);
			}

			// data not ready yet, check again in a second
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onGuideFinish();
				}
			}, 1000);
		}else{
			startActivity(new Intent(this, DictMainActivity.class));
			overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			finish();
		}
	}

	/**
	 * Serves the pager's existing layout children instead of creating views. The page count tracks
	 * how many children the pager has.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(View collection, int position) {
			return pager.getChildAt(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public int getCount() {
			return pager.getChildCount();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Stats.doPageViewStatistics(PAGE_NAME);
	}

	private float xLast, xDistance, yDistance, yLast;  
	public static Handler handler = null;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onDestroy() {
		// Drops the static reference so it no longer points at this destroyed activity.
		handler = null;
		super.onDestroy();
	}
}
