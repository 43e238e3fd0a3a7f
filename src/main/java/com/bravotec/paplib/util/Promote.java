/*
 * Shows dialogs that invite the user to install another app from the store. proposeAction builds
 * an AlertDialog on the activity's UI thread and shows it, and it hands each button click to a
 * Runnable from the caller. The proposeAppOnce overloads wrap that in a RunOnce.run call keyed by
 * package name and skip the dialog when the package is already installed. They send an analytics
 * event when the question is shown and when either button is pressed, and the positive button
 * opens the app through the activity's showApp.
 */
package com.bravotec.paplib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravotec.paplib.R;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.gui.AndroidUtils;
import com.bravotec.util.RunOnce;

public class Promote
{

    /**
     * Same as the layout variant with layoutId 0, so the dialog shows only the title, the message
     * and the two buttons.
     */
    public static void proposeAction(final Activity activity, final String title, final String question,
                                     final String positiveAction, final String negativeAction,
                                     final Runnable ask, final Runnable ignore)
    {
        proposeAction(activity, title, question, positiveAction, negativeAction, ask, ignore, 0);
    }

    /**
     * As above; a non-zero layoutId is inflated as the dialog's content view.
     */
    public static void proposeAction(final Activity activity, final String title, final String question,
                                     final String positiveAction, final String negativeAction,
                                     final Runnable ask, final Runnable ignore, final int layoutId)
    {
        // Posting to the UI thread lets callers invoke this from any thread; the dialog is built
        // and shown later, so the method returns before the user answers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Zero means no custom content; any other value is passed to setView as a layout
                // resource, shown together with the title and message.
                if (layoutId != 0) builder.setView(layoutId);
                builder
                        .setTitle(title)
                        .setMessage(question)
                        .setPositiveButton(positiveAction, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Runs on the UI thread when the button is pressed; cancelling the
                                // dialog in another way runs neither ask nor ignore, as no cancel
                                // listener is set.
                                ask.run();
                            }

                        })
                        .setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ignore.run();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Proposes the app with the layout layoutId as the proposal's content (no title, no message).
     */
    public static void proposeAppOnce(final PapActivity activity, final String packageName, final int layoutId)
    {
        // Title and question are null here, so the layout is the only content besides the two
        // buttons.
        proposeAppOnce(activity, null, packageName, null, layoutId);
    }

    public static void proposeAppOnce(final PapActivity activity, final String appTitle, final String packageName, final String question)
    {
        proposeAppOnce(activity, appTitle, packageName, question, 0);
    }

    private static void proposeAppOnce(final PapActivity activity, final String appTitle, final String packageName, final String question, final int layoutId)
    {
        // The RunOnce key comes from the package name with dots turned to underscores, so
        // com.example.app gives propose_app_com_example_app and each promoted package has its own
        // key.
        RunOnce.run("propose_app_" + packageName.replace('.', '_'), activity, new Runnable() {
            @Override
            public void run() {
                // An app that is already installed gets no dialog and no analytics event.
                if (AndroidUtils.isPackageInstalled(activity, packageName)) {
                    // don't show
                } else {
                    // The question, yes and no events share category and action and all carry the
                    // current session count as value, so the three can be matched up per package.
                    activity.sendGoogleAnalyticsEvent("User", "Try " + packageName, "question",
                            activity.getModel().usageStats.sessionCount);
                    Promote.proposeAction(activity,
                            appTitle,
                            question,
                            activity.getString(R.string.general_go_to_play_store),
                            activity.getString(R.string.general_no_thanks),
                            new Runnable() {
                                @Override
                                public void run() {
                                    activity.sendGoogleAnalyticsEvent("User", "Try " + packageName, "yes",
                                            activity.getModel().usageStats.sessionCount);
                                    activity.showApp(packageName);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    activity.sendGoogleAnalyticsEvent("User", "Try " + packageName, "no",
                                            activity.getModel().usageStats.sessionCount);
                                }
                            },
                            layoutId);
                }
            }
        });
    }
}
