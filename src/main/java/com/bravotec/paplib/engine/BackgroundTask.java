/*
 * Runs a Task on a new thread each time execute is called. Calling it twice runs the same task
 * twice at once. A TaskCanceledException is only logged. An OutOfMemoryError marks the task
 * canceled and then calls onCancel. Any other exception or error leaves the thread after the
 * finally block. The two constructors fill either the log message or the dialog, never both, so
 * only one of them is ever non-null.
 */
package com.bravotec.paplib.engine;

import android.app.Activity;
import android.app.ProgressDialog;

import com.bravotec.util.Log;

/**
 * Runs a Task on its own thread. With a ProgressDialog, the dialog is dismissed on the UI thread
 * when the task ends.
 */
public class BackgroundTask {
    public static final String TAG = BackgroundTask.class.toString();

    protected final Activity activity;
    protected final Task task;
    protected final ProgressDialog progressDialog;
    protected final String message;

    public BackgroundTask(Activity activity, Task task, String message) {
        this.activity = activity;
        this.task = task;
        this.message = message;
        this.progressDialog = null;
    }

    public BackgroundTask(Activity activity, Task task, ProgressDialog progressDialog) {
        this.activity = activity;
        this.task = task;
        this.message = null;
        this.progressDialog = progressDialog;
    }

    public void execute() {
        new Thread() {
            @Override
            public void run() {
                // The message is appended only when the message constructor was used. With a
                // dialog, the log line names just the task.
                Log.d(TAG, "running task " + task + (message != null ? " : " + message : ""));
                try {
                    task.run();
                } catch (TaskCanceledException e) {
                    Log.d(TAG, "task canceled " + task);
                } catch (OutOfMemoryError e) {
                    // Canceling first means isCanceled() is already true inside onCancel, and any
                    // later reportProgress on this task throws.
                    task.cancel();
                    task.onCancel("OOM_ERROR");
                } finally {
                    // This runs whatever the outcome, including an uncaught RuntimeException, so a
                    // shown dialog is always closed.
                    if (progressDialog != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog may already have been closed by the time this runs on
                                // the UI thread, so it is only dismissed while still showing.
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }.start();
    }
}
