/*
 * Keeps numbered skins, each mapping a slot number to a setter Method and its argument, plus a
 * list of views tied to slots. regView applies a view's slot from the current skin at once, and
 * setSkin switches skins and re-invokes each registered view's setter by reflection. All state is
 * static and shared.
 */
package com.fenridor.android;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fenridor.basic.TLog;
import com.fenridor.basic.TReflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TSkin {

	/**
	 * These setters are looked up once in the static block and are meant as the resPos argument of
	 * addSkinRes; a lookup that throws leaves its field null.
	 */
	public static Method TextColor;

	public static Method HintTextColor;

	public static Method BackgroundResource;

	public static Method BackgroundDrawable;

	static {
		try {
			TextColor = TReflect.method(TextView.class, "setTextColor", int.class);
		} catch (Exception e) {
		}
		try {
			HintTextColor = TReflect.method(TextView.class, "setHintTextColor", int.class);
		} catch (Exception e) {
		}
		try {
			BackgroundResource = TReflect.method(View.class, "setBackgroundResource", int.class);
		} catch (Exception e) {
		}
		try {
			BackgroundDrawable = TReflect.method(View.class, "setBackgroundDrawable",
					Drawable.class);
		} catch (Exception e) {
		}
	}

	/**
	 * No table is created for skin 0 up front.
	 */
	private static int curSkin = 0;

	private static Map<Integer, Map<Integer, Res>> skinRes = new HashMap<Integer, Map<Integer, Res>>();

	public static int addSkin() {
		// The key is a random number from 0 to 99, redrawn until it is unused.
		int skinNum = (int) (Math.random() * 100);
		while (skinRes.containsKey(skinNum)) {
			skinNum = (int) (Math.random() * 100);
		}
		Map<Integer, Res> res = new HashMap<Integer, Res>();
		skinRes.put(skinNum, res);
		return skinNum;
	}

	/**
	 * A skin number not made by addSkin gets a table here too, and reusing a slot replaces its
	 * earlier entry.
	 */
	public static void addSkinRes(int skin, int skinPos, Method resPos, Object res) {
		Map<Integer, Res> skinRes = TSkin.skinRes.get(skin);
		if (skinRes == null) {
			skinRes = new HashMap<Integer, Res>();
			TSkin.skinRes.put(skin, skinRes);
		}
		skinRes.put(skinPos, new Res(resPos, res));
	}

	/**
	 * A missing skin or slot ends in a NullPointerException here.
	 */
	public static Object getSkinRes(int skinPos) {
		return skinRes.get(curSkin).get(skinPos).res;
	}

	private static List<Reg> regViews = new ArrayList<Reg>();

	public static void regView(View v, int skinPos) {
		// The view stays registered even if applying the resource below fails, so the next
		// setSkin still gives it its look.
		regViews.add(new Reg(v, skinPos));

		try {
			// The stored setter is invoked on the view. A skin or entry not there yet, or an
			// exception thrown by the invocation, is only logged.
			Res res = skinRes.get(curSkin).get(skinPos);
			res.method.invoke(v, res.res);
		} catch (Exception e) {
			TLog.e("", e);
		}
	}

	/**
	 * Views are matched by identity, and the new slot takes effect on the next setSkin.
	 */
	public static void changeRegView(View v, int oldSkinPos, int newSkinPos) {
		for (Reg reg : regViews) {
			if (reg.view == v && reg.skinPos == oldSkinPos) {
				reg.skinPos = newSkinPos;
			}
		}
	}

	public static void removeRegView(View v) {
		for (Iterator<Reg> it = regViews.iterator(); it.hasNext();) {
			Reg reg = it.next();
			if (reg.view == v) {
				it.remove();
			}
		}
	}

	public static void removeRegView(View v, int skinPos) {
		for (Iterator<Reg> it = regViews.iterator(); it.hasNext();) {
			Reg reg = it.next();
			if (reg.view == v && reg.skinPos == skinPos) {
				it.remove();
			}
		}
	}

	/**
	 * A skin with no table makes the lookup below throw out of this method after curSkin has
	 * already changed. A missing slot fails only inside the try and is logged, so the other views
	 * are still updated.
	 */
	public static void setSkin(int skinNo) {
		curSkin = skinNo;
		Map<Integer, Res> skinRes = TSkin.skinRes.get(curSkin);
		for (Reg regView : regViews) {
			View view = regView.view;
			int skinPos = regView.skinPos;
			Res resType = skinRes.get(skinPos);
			try {
				resType.method.invoke(view, resType.res);
			} catch (Exception e) {
				TLog.e("", e);
			}
		}
	}

	public static void cleanRegS() {
		regViews.clear();
	}

	private static class Reg {
		private View view;

		private int skinPos;

		private Reg(View view, int skinPos) {
			this.view = view;
			this.skinPos = skinPos;
		}
	}

	/**
	 * For example, TextColor paired with a colour int.
	 */
	private static class Res {
		private Method method;

		private Object res;

		private Res(Method method, Object res) {
			this.method = method;
			this.res = res;
		}
	}

}
