/*
 * A lazily created singleton that plays spoken pinyin. The constructor loads a JSON table from the
 * assets that maps each syllable to pronunciation text. playPhones then works on a new thread: it
 * joins the mapped text, builds an encoded request URL for a remote voice service, and streams the
 * audio through one shared static MediaPlayer. Completion and errors reach the supplied
 * PlayListener.
 */
package com.youdao.hanyu.com.youdao.hanyu.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.fenridor.basic.TStream;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.YuwenApplication;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.utils.ToastUtils;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PlayerClient {
	private PlayerClient() {
		try {
			// 1.读取单字音标表
			String phonePronunMapPath = "K/phonePronunMap.json";
			InputStream is = YuwenApplication.app.getResources().getAssets().open(phonePronunMapPath);
			String json = TStream.read2Str(is);
			phonePronunMap = new JSONObject(json);
		} catch (Exception e) {
			// Rethrowing makes getInstance fail outright on a missing or malformed asset, instead
			// of leaving phonePronunMap null.
			throw new RuntimeException(e);
		}
	}
	
	private static PlayerClient mInstance;
	private static Object obj = new Object();
	
	public static PlayerClient getInstance(){
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both passed the first test from each building an instance.
		if(mInstance == null){
			synchronized (obj) {
				if(mInstance == null){
					mInstance = new PlayerClient();
				}
			}
		}
		return mInstance;
	}
	
	public static JSONObject phonePronunMap;// 单字发音映射表
	public static MediaPlayer mediaPlayer = new MediaPlayer();// 发音播放器
	public static final String UrlDictVoice = "http://dict.youdao.com/dictvoice?le=chn&word=";//播放链接
	
	
	public static final int PHONE_PLAY_READY=0;
	public static final int PHONE_PLAY_BUSY=1;
	
	public synchronized void playPhones(final String[] phones, final PlayListener listener){
		new Thread(new Runnable() {
			@Override
			public void run() {
					//根据音标表,将汉字拼音转化为发音文本
					StringBuilder pronun = new StringBuilder();
					for(String phone : phones){
						// optString yields an empty string for a syllable missing from the table,
						// so an unknown syllable adds nothing instead of throwing.
						pronun.append(phonePronunMap.optString(phone));
					}
					//如果是测试模式,通知服务器不使用播放音频缓存
					if(LocalStorage.isTestMode.getBoolean()){
						YuwenClient.cleanPhoneServerCache(pronun.toString());
					}
					
					try {
						//生成播放链接
						String url = UrlDictVoice + URLEncoder.encode(pronun.toString(), "utf8");
						
						// Locking the shared player stops concurrent playback threads from
						// interleaving these calls. reset must precede setDataSource, because a
						// player that already has a source rejects a new one.
						synchronized (mediaPlayer) {
						mediaPlayer.setOnCompletionListener(listener);
						mediaPlayer.setOnErrorListener(listener);
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setDataSource(url);
						// prepare blocks while the remote audio is fetched, which is why all of
						// this runs off the main thread.
						mediaPlayer.prepare();
						mediaPlayer.start();
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							// The toast needs a Looper, so it is shown on the main thread and
							// this background thread can end.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToastLong("发音数据获取失败，请检查网络连接");
								}
							});
							// Failure is reported through the same hook as normal completion.
							listener.onPlayFinish();
						} catch (Exception e1) {
							//静默失败
						}
					}
					
			}
		}).start();
	}
}
