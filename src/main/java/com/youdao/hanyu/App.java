/*
 * Starts the application. After the parent start-up it records the package name, makes the shared
 * HTTP client, sets up the renderers and the download and debug folders under the external files
 * dir, then on a background thread gathers device info and initializes both data layers. init,
 * called later, blocks until the first data layer is available, loads its built-in dictionaries
 * once, then runs the parent's init. datarStarted tells it whether there is anything to wait for.
 */
package com.youdao.hanyu;

import android.text.format.Formatter;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.render.Renderer;
import com.youdao.hanyu.util.CallBack;

import net.tsz.afinal.FinalHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The app's Application: after v3's and the Dict generation's start-ups, starts the Actv generation (Prop, renderers, Datar). */
public class App extends DictApplication {

	public static File debugFolder;
	public static String AppPackageName;
	public static FinalHttp fh;
	private static Tencent tencent;
	/** Set when onCreate has started Datar.init; v3's init, when YuwenApplication.onCreate runs it, comes before. */
	private static volatile boolean datarStarted;

	public static App getApp() {
		return (App) app;
	}

	public static void handlePost(Runnable r) {
		handler.post(r);
	}

	/**
	 * Created on first call with the app id and the application context, then reused.
	 */
	public static Tencent getTencent() {
		if (tencent == null) {
			tencent = Tencent.createInstance(ShareConsts.QQ_APP_ID, app);
		}
		return tencent;
	}

	/** v3's start-up after the permissions; first the Actv generation's copy of the built-in dictionaries (the same files), which its screens that v3 opens read through Datar. */
	@Override
	public synchronized void init() {
		// Polls every 50 ms, and an interrupt ends the wait early. If Datar.init was never started
		// there is nothing to wait for. Being synchronized, concurrent callers wait their turn.
		while (datarStarted && !Datar.isAvailable) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (Datar.isAvailable && Datar.isNeedLoadInnerDictFromAsset) {
			// The flag is cleared before loading, so a repeated init does not load the
			// dictionaries twice.
			Datar.isNeedLoadInnerDictFromAsset = false;
			Datar.initInnerDictInGuideActv();
		}
		super.init();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppPackageName = getPackageName();
		fh = new FinalHttp();
		Renderer.init(this);

		File appFolder = getExternalFilesDir("");
		downloadFolder = new File(appFolder, "download");
		downloadFolder.mkdirs();
		debugFolder = new File(appFolder, "debug");
		debugFolder.mkdirs();

		// Made here, so that CallBack's handler binds to the main thread.
		final CallBack initCallback = new CallBack() {
			@Override
			public void run() {
				// The first callback argument is the number of bytes still needed, shown in a
				// toast formatted as a file size.
				long needSpace = (Long) getobjs()[0];
				Toast.makeText(App.this, "SD卡空间不足，还需:" + Formatter.formatFileSize(App.this, needSpace), Toast.LENGTH_SHORT).show();
			}
		};
		// Set before the thread starts, so an init that runs meanwhile already sees that it must
		// wait.
		datarStarted = true;
		new Thread() {
			@Override
			public void run() {
				Map<String, String> clientInfo = new HashMap<>();
				clientInfo.put("imei", Env.agent().imei());
				clientInfo.put("screen", Env.agent().screen());
				clientInfo.put("model", Env.agent().model());
				clientInfo.put("mid", Env.agent().mid());
				clientInfo.put("vendor", Prop.vendor.getStr());
				clientInfo.put("keyfrom", Env.agent().keyFrom());
				clientInfo.put("system", "Android");
				YuwenClient.setClientInfo(clientInfo);
				// Each data layer is started in its own try, so a failure in the first still lets
				// the second start.
				try {
					Datar.init(App.this, clientInfo, initCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// the data layer of the Dict screens' suggestions and word details
					com.zalleren.k12yuwen.data.Datar.init(App.this, clientInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
