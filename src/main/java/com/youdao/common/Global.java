/*
 * Process-wide shared Gson, FinalHttp client and Handler, the Handler bound to the class-loading
 * thread's Looper; res starts null until something assigns it.
 */
package com.youdao.common;

import android.content.res.Resources;
import android.os.Handler;

import com.google.gson.Gson;

import net.tsz.afinal.FinalHttp;

public class Global {
	public static Gson gson = new Gson();
	public static FinalHttp fh = new FinalHttp();
	public static Handler handler = new Handler();
	public static Resources res;
}
