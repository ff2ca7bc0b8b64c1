/*
 * Tracks whether the app has activities in the foreground. On API 14 and above it registers
 * ActivityCallbacks on the Application so that activityCount follows activity starts and stops. A
 * stack-trace check, which looks for frames of android.app.Activity, serves as a second signal.
 * The callbacks are held in a static field shared by all instances, and unregisterCallbacks
 * removes them using any Context of the app.
 */
package com.netease.nis.bugrpt.lifecycle;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public final class ActivityTracker {
	// 生命周期回调需要 API 14 及以上
	private static Application.ActivityLifecycleCallbacks callbacks = null;
	
	/**
	 * Changed only by ActivityCallbacks: up on start, down on stop.
	 */
	public int activityCount = 0;
	private Context context = null;

	public ActivityTracker(Context c){
		context = c;
		// Lifecycle callbacks exist only from API 14, so on older devices nothing is registered
		// and the count stays 0.
		if(Build.VERSION.SDK_INT >= 14){
			registerCallbacks();
		}
	}
	
    private void registerCallbacks()
    {
    Application application = null;

    if (Build.VERSION.SDK_INT >= 14)
    {
        // Registration needs the Application object; any other application context leaves it null,
        // and then nothing is registered.
        if (context.getApplicationContext() instanceof Application)
        {
            application = (Application) context.getApplicationContext();
        }

        if (application != null)
        {
            try
            {
                
                // The static callbacks are created once and bound to the first tracker; later
                // trackers register that same object, so only the first tracker's activityCount
                // changes.
                if(callbacks == null) {
                    callbacks = new ActivityCallbacks(this);
                }//end of if

                application.registerActivityLifecycleCallbacks(callbacks);
            }
            catch (Exception e)
            {
            }
        }//end of if
    }//end of if
    }//end of method registerCallbacks

    /**
     *
     * 注销已注册的生命周期回调
     *
     */
    public static void unregisterCallbacks(Context context)
    {
    if (Build.VERSION.SDK_INT >= 14)
    {
        Application application = null;

        if (context.getApplicationContext() instanceof Application)
        {
            application = (Application) context.getApplicationContext();
        }
        
        try
        {
            if (application != null && callbacks != null)
            {
                application.unregisterActivityLifecycleCallbacks(callbacks);
            }//end of if
        }
        catch (Exception e)
        {

        }
        }//end of if
    }

	
	/**
	 * 当前调用栈中有android.app.Activity时返回true，否则返回false
	 * 
	 * @return boolean 
	 * */
	public static boolean isInActivity() {
		StackTraceElement[] stes = (Thread.currentThread().getStackTrace());
		boolean returnFlag = false;
		for(int i = 0;i<stes.length;i++){
			//android.app.Activity.performCreate(Activity.java:5255)
			if(stes[i].getClassName().equals("android.app.Activity")){
				returnFlag = true;
			}//end if
		}//end of for
		
		return returnFlag;
	}
	
	//判断后台
	private boolean isInBackground(){
		boolean returnFlag = true;
		
		// With no started activity, a call made from inside an Activity method (e.g. during
		// creation, before the start callback adds one) still counts as foreground.
		if(activityCount == 0){
			StackTraceElement[] stes = (Thread.currentThread().getStackTrace());
			boolean hasActivity = false;
			for(int i = 0;i<stes.length;i++){
				//android.app.Activity.performCreate(Activity.java:5255)
				if(stes[i].getClassName().equals("android.app.Activity")){
					hasActivity = true;
				}
			}
			if(!hasActivity) {
				return returnFlag;
			}else {
				returnFlag = false; //不处于后台，有Activity
			}
			
		}else {
			returnFlag = false; //不处于后台，有Activity
		}
		
		return returnFlag;
	}
}
