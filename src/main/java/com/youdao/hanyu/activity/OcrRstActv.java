/*
 * Shows a cropped photo, uploads it to an online OCR service, and lists the lookup suggestions as
 * tappable tags. onCreate builds the views and dialogs, starts the upload, and then takes over the
 * cropper screens collected in the static ocrActvStack. On a successful response the recognized
 * text is filtered with TChar and passed to Datar.suggestInnerOcr, whose CallBack renders the tags
 * through ocrShowRst. Errors show an alert instead. Tapping a tag opens DetailActv. The HTTP
 * client and the tag styling values are static and set up only by the first instance in the
 * process.
 */
package com.youdao.hanyu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.hanyu.util.TChar;
import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.view.FlowLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrRstActv extends ActionBarActv{
	public static final String CroppedPicPath = "CroppedPicPath";
	/**
	 * Synchronized static list that cropper screens join on create and leave on finish. Each
	 * result screen copies it into ocrActvs and then empties it.
	 */
	public static final List<Activity> ocrActvStack=Collections.synchronizedList(new ArrayList<Activity>());
	
	private View btnBack;
	private TextView resultHint;
	private ImageView img;
	/**
	 * Set once a response with err 0 has been parsed, whether or not it contained characters.
	 */
	private boolean hasRst;
	/**
	 * The cropper screens this instance took over; close finishes each of them.
	 */
	private List<Activity> ocrActvs = new ArrayList<Activity>();
	private ViewGroup resultView;
	private FlowLayout resultWord;
	private FlowLayout resultWords;
	private View btnRecapture;
	private ProgressDialog progress;
	private Dialog alert;
	private boolean ancientModel;
	/**
	 * Read from resources together with the creation of fh and reused by every later instance.
	 */
	private static Integer resultTagColor;
	private static Integer resultTagHeight;
	private static Integer resultTagPddding;
	
	private static FinalHttp fh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocr);
		ancientModel=getIntent().getBooleanExtra("ancientModel", false);

		View actionbarView=getLayoutInflater().inflate(R.layout.ocr_actionbar, null);
		actionBar.setCustomView(actionbarView);
		btnBack = actionbarView.findViewById(R.id.actionbar_back);
		btnRecapture = actionbarView.findViewById(R.id.ocr_recapture);
		View btnClose = actionbarView.findViewById(R.id.ocr_close);
		btnBack.setOnClickListener(backClick);
		btnRecapture.setOnClickListener(recaptureClick);
		btnClose.setOnClickListener(closeClick);
		img = (ImageView) findViewById(R.id.ocr_img);
		resultHint = (TextView) findViewById(R.id.ocr_result_hint);
		resultView = (ViewGroup) findViewById(R.id.ocr_result_view);
		resultWord = (FlowLayout) findViewById(R.id.ocr_result_word);
		resultWords = (FlowLayout) findViewById(R.id.ocr_result_words);
		
		progress=new ProgressDialog(this);
		alert=new Dialog(this);
		
		// Spacing dimensions are cast to int, which drops any fractional pixels.
		float resultTagIntervalHorizontal = getResources().getDimension(R.dimen.ocr_result_tag_interval_horizontal);
		float resultTagIntervalVertical = getResources().getDimension(R.dimen.ocr_result_tag_interval_vertical);
		resultWord.setIntervalHorizontal((int)resultTagIntervalHorizontal);
		resultWord.setIntervalVertical((int)resultTagIntervalVertical);
		resultWords.setIntervalHorizontal((int)resultTagIntervalHorizontal);
		resultWords.setIntervalVertical((int)resultTagIntervalVertical);
		
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("候选字获取中...");
		// The spinner can be dismissed with back; the request still runs and its callback still
		// updates the screen.
		progress.setCancelable(true);
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("候选字获取失败！");
		builder.setCancelable(true);
		// alert becomes this AlertDialog with a fixed failure message, and both failure paths show
		// it.
		alert=builder.create();
		
		// Only the first instance in the process runs this block. It reads the tag color, height
		// and padding that ocrShowRst needs, and creates the shared client with a 30000 ms
		// timeout.
		if (fh == null) {
			Resources res=getResources();
			resultTagColor=res.getColor(R.color.ocr_result_tag_txt);
			resultTagHeight=(int) res.getDimension(R.dimen.ocr_result_tag_height);
			resultTagPddding=(int) res.getDimension(R.dimen.ocr_result_tag_padding);
			fh=new FinalHttp();
			fh.configTimeout(30000);
		}
		
		// Path of the PNG the cropper wrote before starting this screen.
		File croppedPicFile=new File(getIntent().getStringExtra(CroppedPicPath));
		try {
			// A decode failure is only logged; the upload below still runs.
			Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),  
			Uri.fromFile(croppedPicFile));  
			img.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		doOnlineOcr(croppedPicFile);
		
		// The copy comes before the clear, so croppers pushed later belong to the next result
		// screen.
		ocrActvs.addAll(ocrActvStack);
		ocrActvStack.clear();
	}
	private View.OnClickListener backClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnClickListener recaptureClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the camera without finishing this screen, so it stays underneath.
			Intent i=new Intent(OcrRstActv.this, OcrCameraActv.class);
			startActivity(i);
		}
	};
	private View.OnClickListener closeClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes this screen and every cropper taken over in onCreate; each cropper's finish
			// also removes it from the static list.
			finish();
			for (Activity actv : ocrActvs) {
				actv.finish();
			}
		}
	};
	private View.OnClickListener galleryClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener itemClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only attached to the TextView tags built in ocrShowRst, so the cast holds.
			TextView txt = (TextView) v;
			Intent i=new Intent(OcrRstActv.this, DetailActv.class);
			String word = txt.getText().toString();
			i.putExtra("word", word);
			i.putExtra("ancientModel", ancientModel);
			startActivity(i);
			Stats.log("action", "photo_click", "q", word);
		}
	};
	private void picCrop(Uri uri) {
	}
	
	private CallBack innerDBSearchCallback =new CallBack() {
		@Override
		public void run() {
			// Expects objs[0] as the query string, objs[1] as the list for resultWord, and objs[2]
			// as the list for resultWords.
			Object[] objs = getobjs();
			String q = (String) objs[0];
			@SuppressWarnings("unchecked")
			List<String> suggestWord = (List<String>) objs[1];
			@SuppressWarnings("unchecked")
			List<String> suggestWords = (List<String>) objs[2];
			ocrShowRst(q, suggestWord, suggestWords);
		}
	};
	
	private void doOnlineOcr(File croppedPicFile) {
		Stats.log("page", "photo2stPage");
		progress.show();
		AjaxParams params = new AjaxParams();
		// 加入文件流
		try {
			// The file goes as the multipart part "crop". If it cannot be opened the error is only
			// logged and the request is sent without it.
			params.put("crop", new FileInputStream(croppedPicFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		resultHint.setText("候选字获取中...");
		// The one-argument URLEncoder.encode turns "ChinesePRC+English" into
		// "ChinesePRC%2BEnglish", so the plus survives as a literal character.
		fh.post(Datar.Url.ocr.getUrl()+"?language="+URLEncoder.encode("ChinesePRC+English")+"&level=image&detail_old=co"
				, params
				,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				Log.d("OCR", s);
				// A response arriving after the screen began finishing is dropped without touching
				// the views.
				if (OcrRstActv.this.isFinishing()) {
					return;
				}
				try {
					JSONObject rst=new JSONObject(s);
					// The expected shape is {"err":0,"ocr":{"result":[{"text":...},...]}}. Any
					// other err value shows the alert, and a missing key throws into the catch
					// below.
					if (rst.getInt("err") == 0){
						JSONArray result = rst.getJSONObject("ocr").getJSONArray("result");
						StringBuilder rStr=new StringBuilder();
						for (int i = 0; i < result.length(); i++) {
							String text = result.getJSONObject(i).getString("text");
							// The extracted text of every result entry is appended in order into
							// one query string.
							rStr.append(TChar.extract(text, TChar.CHINESE));
						}
						if (rStr.length() == 0) {
							// The hint shows a recapture link, and setUrlSpan binds it to
							// recaptureLinkClick. Progress is hidden here because no lookup
							// follows.
							resultHint.setText(Html.fromHtml("换个姿势再试试？<a href=\"recapture\">重拍</a>"));
							TK12yuwen.setUrlSpan(resultHint, recaptureLinkClick);
							progress.hide();
						} else {
							// Progress stays visible until ocrShowRst hides it when the lookup
							// callback fires.
							Datar.suggestInnerOcr(rStr.toString(), ancientModel, innerDBSearchCallback);
						}
						hasRst=true;
					}else {
						alert.show();
						progress.hide();
					}
				} catch (Exception e) {
					alert.show();
					e.printStackTrace();
					progress.hide();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.e("OCR", errorNo+strMsg);
				if (OcrRstActv.this.isFinishing()) {
					return;
				}
				progress.hide();
				alert.show();
			}
		});
	}
	/**
	 * Lets the link in the hint text behave exactly like the recapture button.
	 */
	private Runnable recaptureLinkClick =new Runnable() {
		@Override
		public void run() {
			recaptureClick.onClick(btnRecapture);
		}
	};
	private void ocrShowRst(String q, List<String> suggestWord, List<String> suggestWords) {
		resultHint.setText("您可能想查的内容");
		resultView.setVisibility(View.VISIBLE);
		// Old tags are cleared so a repeated call replaces the list instead of appending to it.
		resultWord.removeAllViews();
		resultWords.removeAllViews();
		for (String suggest : suggestWord) {
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			// Tags in the first group get a minimum width and height equal to the tag height,
			// while the second group sizes to its text.
			textView.setMinWidth(resultTagHeight);
			textView.setMinHeight(resultTagHeight);
			textView.setPadding(resultTagPddding, resultTagPddding, resultTagPddding, resultTagPddding);
			textView.setBackgroundResource(R.drawable.ocr_result_tag);
			textView.setText(suggest);
			textView.setTextColor(resultTagColor);
			textView.setOnClickListener(itemClick);
			resultWord.addView(textView);
		}
		for (String suggest : suggestWords) {
			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(resultTagPddding, resultTagPddding, resultTagPddding, resultTagPddding);
			textView.setBackgroundResource(R.drawable.ocr_result_tag);
			textView.setText(suggest);
			textView.setTextColor(resultTagColor);
			textView.setOnClickListener(itemClick);
			resultWords.addView(textView);
		}
		progress.hide();
	}
	/**
	 * Called by the cropper in onCreate; popOcrActv is called from its finish.
	 */
	public static void pushOcrActv(Activity actv){
		ocrActvStack.add(actv);
	}
	public static void popOcrActv(Activity actv){
		ocrActvStack.remove(actv);
	}
}
