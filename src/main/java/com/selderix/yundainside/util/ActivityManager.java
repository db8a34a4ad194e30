package com.selderix.yundainside.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every live activity of the app (through ActivityLifecycleCallbacks registered once on the
 * Application) so that finishAllActivity can close them all.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

	private static final ActivityManager instance = new ActivityManager();

	private final List<Activity> activities = new ArrayList<Activity>();
	private Application application;

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	/** Registers the callbacks on the application; a second call for the same application does nothing. */
	public synchronized void registerSelf(Application app) {
		if (app == null || app == application) {
			return;
		}
		if (application != null) {
			application.unregisterActivityLifecycleCallbacks(this);
		}
		activities.clear();
		application = app;
		app.registerActivityLifecycleCallbacks(this);
	}

	/** Finishes every live activity, on the main thread (callers may be on a worker thread). */
	public void finishAllActivity() {
		final List<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activities);
		}
		Runnable finishAll = new Runnable() {
			@Override
			public void run() {
				for (Activity activity : copy) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishAll.run();
		} else {
			new Handler(Looper.getMainLooper()).post(finishAll);
		}
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
