/*
 * Shows a view for a limited time and then hides it, pushing the deadline later each time it is
 * shown again. makeVisible posts the show to the UI thread, moves goneTime forward and starts one
 * background watcher thread if none is running. The watcher sleeps until the deadline, rechecks it
 * under this object's lock, and posts the hide to the UI thread. goneTime and thread are shared
 * between callers and the watcher.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.view.View;

public class TemporaryVisibility {

	public static final String TAG = TemporaryVisibility.class.toString();
	
	private Activity activity;
	private View view;
	private Thread thread;
	/**
	 * -1 means no deadline is pending; the watcher stops waiting once this is not above zero.
	 */
	private long goneTime = -1;
	private long showDurationInMs = 4000;
	
	public TemporaryVisibility(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
		view.setVisibility(View.GONE);
	}

	public TemporaryVisibility setShowDuration(long showDurationInMs) {
		this.showDurationInMs = showDurationInMs;
		return this;
	}
	
	public void makeVisible() {
		synchronized (this) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					view.setVisibility(View.VISIBLE);
				}
			});
			// With the default 4000 ms, a call at t=10000 sets 14000; a second call at 12000 moves
			// it to 16000, and the running watcher reads that when it next wakes.
			goneTime = System.currentTimeMillis() + showDurationInMs;
			// Only one watcher thread runs at a time, so later calls just move the deadline.
			if (thread == null) {
				thread = new Thread() {
					public void run() {
						long sleepTime = goneTime - System.currentTimeMillis();
						while (true) {
							while (sleepTime > 0 && goneTime > 0) {
								try {
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {}
								synchronized (TemporaryVisibility.this) {
									sleepTime = goneTime - System.currentTimeMillis();
								}
							}
							synchronized (TemporaryVisibility.this) {
								// A call that arrived after the last check keeps the view shown.
								sleepTime = goneTime - System.currentTimeMillis();
								if (sleepTime > 0 && goneTime > 0) {
									continue;
								}
								goneTime = -1;
								activity.runOnUiThread(new Runnable() {
									public void run() {
										view.setVisibility(View.GONE);
									}
								});
								// Cleared under the lock so the next makeVisible starts a fresh
								// watcher.
								thread = null;
								return;
							}
						}
					}
				};
				thread.start();
			}
		}
	}
	
	public void makeGone() {
		goneTime = -1;
		view.setVisibility(View.GONE);
	}
	
}
