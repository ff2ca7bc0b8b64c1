/*
 * Keeps ActivityTracker.activityCount equal to the number of activities that are started but not
 * yet stopped, by adding one on each start and subtracting one on each stop; all other lifecycle
 * events are ignored.
 */
package com.netease.nis.bugrpt.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

	final ActivityTracker tracker;

	ActivityCallbacks(ActivityTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		tracker.activityCount++;
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		// The count falls back to zero once every started activity has been stopped.
		tracker.activityCount--;
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
	}

}
