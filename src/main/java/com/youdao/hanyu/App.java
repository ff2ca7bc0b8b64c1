package com.youdao.hanyu;

import android.text.format.Formatter;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.youdao.common.TK12yuwen;
import com.youdao.hanyu.com.youdao.hanyu.env.Env;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.network.YuwenClient;
import com.youdao.hanyu.render.Renderer;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.CallBack;

import net.tsz.afinal.FinalHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The app's Application: after v3's start-up, starts the Actv generation (Prop, renderers, statistics, Datar). */
// extends DictApplication once the Dict generation compiles
public class App extends YuwenApplication {

	public static File debugFolder;
	public static String AppPackageName;
	public static FinalHttp fh;
	private static Tencent tencent;

	public static App getApp() {
		return (App) app;
	}

	public static void handlePost(Runnable r) {
		handler.post(r);
	}

	public static Tencent getTencent() {
		if (tencent == null) {
			tencent = Tencent.createInstance(ShareConsts.QQ_APP_ID, app);
		}
		return tencent;
	}

	/** v3's start-up after the permissions; first the Actv generation's copy of the built-in dictionaries (the same files), which its screens that v3 opens read through Datar. */
	@Override
	public synchronized void init() {
		while (!Datar.isAvailable) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (Datar.isNeedLoadInnerDictFromAsset) {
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
		Prop.init(this);
		Renderer.init(this);
		Env.init(this);
		TK12yuwen.init(this);
		Stats.init(this);

		File appFolder = getExternalFilesDir("");
		downloadFolder = new File(appFolder, "download");
		downloadFolder.mkdirs();
		debugFolder = new File(appFolder, "debug");
		debugFolder.mkdirs();

		// Made here, so that CallBack's handler binds to the main thread.
		final CallBack initCallback = new CallBack() {
			@Override
			public void run() {
				long needSpace = (Long) getobjs()[0];
				Toast.makeText(App.this, "SD卡空间不足，还需:" + Formatter.formatFileSize(App.this, needSpace), Toast.LENGTH_SHORT).show();
			}
		};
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
				try {
					Datar.init(App.this, clientInfo, initCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
