/*
 * Shows one text popup next to an anchor view, with an arrow pointing up at the anchor from below
 * it or down at it from above. The popup is centred on the anchor and shifted horizontally to stay
 * within the screen margin. show checks the anchor and then hops onto the UI thread, where
 * showInternal dismisses any earlier popup before inflating, measuring and placing the new one. An
 * optional timeout on a main-looper Handler dismisses it automatically, and the timeout is
 * cancelled by dismiss and by the popup's own dismiss callback. The optional listener runs
 * whenever the popup window reports that it was dismissed.
 */
package com.bravotec.paplib.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravotec.paplib.R;
import com.bravotec.util.Log;

public class ArrowTooltip {
    private static final String TAG = ArrowTooltip.class.getSimpleName();
    private final Activity activity;

    public enum ArrowDirection {
        UP, DOWN
    }

    private View tooltipView;
    private PopupWindow popupWindow;
    /**
     * Bound to the main looper so the timeout dismissal runs on the UI thread whichever thread
     * called show.
     */
    private Handler handler;
    private Runnable timeoutRunnable;
    private Runnable onDismissListener;

    public ArrowTooltip(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Does nothing when no timeout is pending; otherwise it removes the pending callback and
     * forgets it.
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * Failures from the window are logged rather than thrown, and both references are cleared even
     * when nothing was showing, so the next show starts fresh.
     */
    public void dismiss() {
        cancelTimeout();
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                Log.w(TAG, "Error dismissing popup", e);
            }
        }
        popupWindow = null;
        tooltipView = null;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void setOnDismissListener(Runnable listener) {
        this.onDismissListener = listener;
    }

    /**
     * A timeout of 0 keeps the tooltip up until it is tapped, touched outside or dismissed.
     */
    public void show(View anchor, ArrowDirection arrowDirection, String text) {
        show(anchor, arrowDirection, text, 0);
    }

    public void show(View anchor, ArrowDirection arrowDirection, String text, long timeoutMs) {
        // This check runs on the caller's thread; a null or hidden anchor logs a warning and shows
        // nothing.
        if (anchor == null || !anchor.isShown()) {
            Log.w(TAG, "Anchor view is null or not visible");
            return;
        }

        // Exceptions from building or placing the popup are logged, so a failed show does not
        // propagate.
        activity.runOnUiThread(() -> {
            try {
                showInternal(anchor, arrowDirection, text, timeoutMs);
            } catch (Exception e) {
                Log.e(TAG, "Error showing tooltip" + e);
            }
        });
    }

    private void showInternal(View anchor, ArrowDirection arrowDirection, String text, long timeoutMs) {
        // Only one popup per instance; if an earlier popup is still showing, dismissing it also
        // fires onDismissListener.
        dismiss();
        tooltipView = LayoutInflater.from(activity).inflate(R.layout.arrow_tooltip, null);
        TextView tooltipText = tooltipView.findViewById(R.id.tooltip_text);
        View arrowUp = tooltipView.findViewById(R.id.arrow_up);
        View arrowDown = tooltipView.findViewById(R.id.arrow_down);

        tooltipText.setText(text);

        if (arrowDirection == ArrowDirection.UP) {
            arrowUp.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.GONE);
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.VISIBLE);
        }

        // The fourth argument makes the popup focusable.
        popupWindow = new PopupWindow(
                tooltipView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);

        popupWindow.setOnDismissListener(() -> {
            cancelTimeout();
            if (onDismissListener != null) {
                onDismissListener.run();
            }
        });

        // Tapping the tooltip itself closes it.
        tooltipView.setOnClickListener(v -> dismiss());

        // UNSPECIFIED specs measure the layout at its natural size, which is needed to centre and
        // clamp it before it is shown.
        tooltipView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int tooltipWidth = tooltipView.getMeasuredWidth();
        int tooltipHeight = tooltipView.getMeasuredHeight();

        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int anchorX = anchorLocation[0];
        int anchorY = anchorLocation[1];
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int xPos = anchorX + (anchorWidth / 2) - (tooltipWidth / 2);
        int yPos;

        // UP places the tooltip just below the anchor so its arrow points up at it; DOWN places it
        // directly above.
        if (arrowDirection == ArrowDirection.UP) {
            yPos = anchorY + anchorHeight;
        } else {
            yPos = anchorY - tooltipHeight;
        }

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The margin is in raw pixels. Example: screenWidth 1080, tooltipWidth 300 and a centred
        // xPos of 900 exceed 1064, so xPos becomes 764.
        int margin = 16;
        if (xPos < margin) {
            xPos = margin;
        } else if (xPos + tooltipWidth > screenWidth - margin) {
            xPos = screenWidth - tooltipWidth - margin;
        }

        int desiredX = anchorX + (anchorWidth / 2) - (tooltipWidth / 2);
        // In the example above the offset is -136, so the arrow is moved 136 px right and stays
        // over the anchor's centre.
        int arrowOffset = xPos - desiredX;

        // Keep the arrow pointing at the anchor when the tooltip was shifted to stay on screen
        View arrowToAdjust = (arrowDirection == ArrowDirection.UP) ? arrowUp : arrowDown;
        if (arrowOffset != 0) {
            arrowToAdjust.setTranslationX(-arrowOffset);
        }

        // With NO_GRAVITY, xPos and yPos are screen coordinates; the anchor supplies the window to
        // attach to.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

        // Only a positive timeout schedules the automatic dismissal.
        if (timeoutMs > 0) {
            timeoutRunnable = this::dismiss;
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }
    }
}
