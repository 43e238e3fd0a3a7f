/*
 * Builds and shows an in-app tip panel inside a given container and removes it again. Callers
 * attach tips to views with the long- or short-press methods, or request them with showOneTimeTip.
 * Every route ends in showTip, which inflates the layout on the UI thread and splits the text into
 * lines, bold headers and images. The field closeTipRunnable is shared state: it is non-null
 * exactly while a tip is attached, which blocks any new tip until closeTip runs and clears it. The
 * setters only take effect on tips shown after they are called.
 */
package com.bravotec.paplib.ui.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.gui.BypassableScrollview;
import com.bravotec.paplib.R;
import com.bravotec.paplib.ui.PapActivity;
import com.bravotec.util.Log;
import com.bravotec.util.RunOnce;

public class TipDisplay {

    public static final String TAG = TipDisplay.class.toString();

    protected PapActivity activity;
    protected ViewGroup container;
    protected ViewGroup.LayoutParams params;
    /**
     * When true, showOneTimeTip shows the tip straight away and skips RunOnce.
     */
    protected boolean alwaysShowOneTime;
    /**
     * The inflated layout is cast and must hold a LinearLayout with id tip_container; a
     * BypassableScrollview with id tip_bypassable_scrollview is optional.
     */
    protected int tipLayoutId;
    protected boolean closeOnTap;
    /**
     * Removes the current tip view from the container; null means no tip is attached.
     */
    protected Runnable closeTipRunnable;
    protected int textColor;

    public TipDisplay(PapActivity activity, ViewGroup container) {
        this(activity, container, null);
    }

    /**
     * A null params makes showTip add the tip with the container's default layout params.
     */
    public TipDisplay(PapActivity activity, ViewGroup container, ViewGroup.LayoutParams params) {
        this.alwaysShowOneTime = false;
        this.tipLayoutId = R.layout.tip;
        this.closeOnTap = true;
        this.closeTipRunnable = null;
        this.textColor = Color.BLACK;
        this.activity = activity;
        this.container = container;
        this.params = params;
    }

    private void addImage(LinearLayout container, int resId) {
        ImageView view = new ImageView(activity);
        view.setImageResource(resId);
        // getDimension returns pixels as a float, and the cast truncates them to whole pixels for
        // the gap and margin.
        AndroidUtils.addToVerticalLinearLayoutWrapCenter(container, view, (int) activity.getResources().getDimension(R.dimen.tip_content_vertical_gap), (int) activity.getResources().getDimension(R.dimen.tip_content_horizontal_margin));
    }

    private void addLine(LinearLayout container, String line) {
        // Empty segments, such as the text between two adjacent markers, add no view.
        if (line.isEmpty())
            return;
        TextView view = new TextView(activity);
        view.setText(line);
        view.setTextColor(textColor);
        AndroidUtils.addToVerticalLinearLayoutWrapLeft(container, view, (int) activity.getResources().getDimension(R.dimen.tip_content_vertical_gap), (int) activity.getResources().getDimension(R.dimen.tip_content_horizontal_margin));
    }

    private void addLine(LinearLayout container, String line, boolean isHeader) {
        if (line.isEmpty())
            return;
        TextView view = new TextView(activity);
        view.setText(line);
        view.setTextColor(textColor);
        if (isHeader)
            view.setTypeface(null, Typeface.BOLD);
        AndroidUtils.addToVerticalLinearLayoutWrapLeft(container, view, (int) activity.getResources().getDimension(R.dimen.tip_content_vertical_gap), (int) activity.getResources().getDimension(R.dimen.tip_content_horizontal_margin));
    }

    public void addLongPressTip(final View view, final int contentId, final int ... imageRes) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The resource entry name of the string becomes the analytics label.
                final String tag = activity.getResources().getResourceEntryName(contentId);
                activity.sendGoogleAnalyticsEvent("Action", "Tips", tag);
                showTip(activity.getString(contentId), imageRes);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    public void addLongPressTip(final View view, final String content, final int ... imageRes) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Literal text has no resource name, so every such tip is reported under the same
                // label.
                final String tag = "?";
                activity.sendGoogleAnalyticsEvent("Action", "Tips", tag);
                showTip(content, imageRes);
                return true;
            }
        });
    }

    public void addShortPressTip(final View view, final int contentId, final int ... imageRes) {
        // This replaces any click listener already set on the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = activity.getResources().getResourceEntryName(contentId);
                activity.sendGoogleAnalyticsEvent("Action", "Tips", tag);
                showTip(activity.getString(contentId), imageRes);
            }
        });
    }

    public synchronized void closeTip() {
        Log.d(TAG, "@@ closeTip : " + closeTipRunnable);
        // A second close, for example from both the panel and the scroll view reacting to one tap,
        // does nothing.
        if (closeTipRunnable == null)
            return;
        closeTipRunnable.run();
        // Clearing the runnable lets isTipShown report false and lets showTip display the next
        // tip.
        closeTipRunnable = null;
    }

    public boolean isTipShown() {
        return closeTipRunnable != null;
    }

    public void setAlwaysShowOneTime(boolean alwaysShowOneTime) {
        this.alwaysShowOneTime = alwaysShowOneTime;
    }

    public TipDisplay setCloseOnTap(boolean closeOnTap) {
        this.closeOnTap = closeOnTap;
        return this;
    }

    public TipDisplay setTipLayoutId(int tipLayoutId) {
        this.tipLayoutId = tipLayoutId;
        return this;
    }

    public void showOneTimeTip(String tag, final int contentId, final int ... imageRes) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                showTip(activity.getString(contentId), imageRes);
            }
        };
        if (alwaysShowOneTime)
            runner.run();
        else
            RunOnce.runAsync("tip_" + tag, activity, runner);
    }

    public void showOneTimeTip(String tag, final String content, final int ... imageRes) {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                showTip(content, imageRes);
            }
        };
        if (alwaysShowOneTime)
            runner.run();
        else
            RunOnce.runAsync("tip_" + tag, activity, runner);
    }

    public void showTip(final String content, final int ... imageRes) {
        // The views are inflated and attached on the UI thread, so showTip may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // Only one tip is shown at a time; a request made while one is attached is
                    // dropped, not queued.
                    if (closeTipRunnable != null)
                        return;
                    final ViewGroup tipView = (ViewGroup) activity.getLayoutInflater().inflate(tipLayoutId, null, false);
                    final LinearLayout mainContainer = (LinearLayout) tipView.findViewById(R.id.tip_container);
                    final BypassableScrollview scrollview = (BypassableScrollview) tipView.findViewById(R.id.tip_bypassable_scrollview);

                    // lineIndex counts only segments ended by "@@@" or by the end of the text, so
                    // the first such segment is bold even if segments ended by "###" come before
                    // it.
                    int lineIndex = 0;
                    int imageIndex = 0;
                    int startIndex = 0;

                    // The text is scanned for whichever marker comes first. For example,
                    // "Title@@@Body###More" gives a bold "Title", then a plain "Body" followed by
                    // the first image, then a plain "More". The loop ends once startIndex is set
                    // to -1.
                    do {
                        int newLineIndex = content.indexOf("###", startIndex);
                        int headerIndex = content.indexOf("@@@", startIndex);
                        if (newLineIndex < 0 && headerIndex < 0) {
                            String line = content.substring(startIndex);
                            addLine(mainContainer, line, lineIndex == 0);
                            lineIndex++;
                            startIndex = -1;
                        } else if (newLineIndex >= 0 && (headerIndex < 0 || headerIndex > newLineIndex)) {
                            String line = content.substring(startIndex, newLineIndex);
                            addLine(mainContainer, line);
                            if (imageIndex < imageRes.length) {
                                addImage(mainContainer, imageRes[imageIndex]);
                                imageIndex++;
                            }
                            // Adding 3 skips the marker itself.
                            startIndex = newLineIndex + 3;
                        } else {
                            String line = content.substring(startIndex, headerIndex);
                            addLine(mainContainer, line, lineIndex == 0);
                            lineIndex++;
                            startIndex = headerIndex + 3;
                        }
                    } while (startIndex >= 0);

                    if (params == null)
                        container.addView(tipView);
                    else
                        container.addView(tipView, params);

                    // The removal captures this tip view, so closeTip removes exactly the view
                    // added here.
                    closeTipRunnable = new Runnable() {
                        @Override
                        public void run() {
                            container.removeView(tipView);
                        }
                    };

                    // Both the panel and the scroll view close the tip, because taps inside the
                    // scroll view are handled through setOnTap.
                    if (closeOnTap) {
                        tipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTip();
                            }
                        });
                        if (scrollview != null) {
                            scrollview.setOnTap(new Runnable() {
                                @Override
                                public void run() {
                                    closeTip();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
