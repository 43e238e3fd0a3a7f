/*
 * Shows one of a set of panels at a time, sliding it in from the bottom and the previous one out,
 * with an optional companion view sliding from the top and optional show/hide callbacks per panel.
 * selectedView records the panel being shown. makeVisible only starts the slide-out on the old
 * panels; the end listener of the shared hide animation later sets every panel except selectedView
 * to GONE.
 */
package com.bravotec.gui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravotec.paplib.R;
import com.bravotec.util.Collections;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class TogglableViews {
    private static final String TAG = TogglableViews.class.toString();
    protected ArrayList<View> views;
    protected Animation makeVisibleAnimation;
    protected Animation makeInvisibleAnimation;
    protected Animation makeVisibleTopAnimation;
    protected Animation makeInvisibleTopAnimation;

    /**
     * Per-view callbacks registered through addBehavior and run when that view is shown or hidden.
     */
    protected HashMap<View, Runnable> viewToOnShow = new HashMap<View, Runnable>();

    protected HashMap<View, Runnable> viewToOnHide = new HashMap<View, Runnable>();

    /**
     * Maps a managed view to the companion view that is shown and hidden with it.
     */
    protected HashMap<View, View> attachedTopViews = new HashMap<View, View>();

    protected View selectedView;

    public TogglableViews(Activity activity, View... views) {
        this.views = Collections.arrayList(views);

        makeVisibleAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_from_bottom);
        makeInvisibleAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_to_bottom);
        makeVisibleTopAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_from_top);
        makeInvisibleTopAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide_to_top);

        // A single listener on the shared hide animation: whenever any hide ends, every managed
        // view except selectedView, and its top view, becomes GONE.
        makeInvisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                for (View v : TogglableViews.this.views) {
                    if (v == selectedView) continue;
                    v.setVisibility(View.GONE);
                    if (attachedTopViews.containsKey(v))
                        attachedTopViews.get(v).setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void add(View v) {
        views.add(v);
    }

    public void add(View... views) {
        for (View v : views)
            add(v);
    }

    public void addBehavior(View view, Runnable onShow, Runnable onHide) {
        viewToOnShow.put(view, onShow);
        viewToOnHide.put(view, onHide);
    }

    public void attachTopView(View left, View top) {
        attachedTopViews.put(left, top);
    }

    /**
     * Hides everything at once; onHide runs only for views that were visible before the call.
     */
    public void hideAll() {
        for (View v : views) {
            if (v.getVisibility() == View.VISIBLE) {
                v.startAnimation(makeInvisibleAnimation);
                if (viewToOnHide.containsKey(v))
                    viewToOnHide.get(v).run();
            }
            v.setVisibility(View.GONE);
            if (attachedTopViews.containsKey(v))
                attachedTopViews.get(v).setVisibility(View.GONE);
        }
        selectedView = null;
    }

    /**
     * The top view only gets the slide-out here; with selectedView null, the hide animation's end
     * listener then sets it to GONE.
     */
    public void makeInvisible(View v) {
        v.setVisibility(View.GONE);
        if (viewToOnHide.containsKey(v))
            viewToOnHide.get(v).run();
        if (attachedTopViews.containsKey(v))
            attachedTopViews.get(v).startAnimation(makeInvisibleTopAnimation);
        v.startAnimation(makeInvisibleAnimation);
        selectedView = null;
    }

    /**
     * Views that were visible get onHide and the slide-out but stay VISIBLE until the hide
     * animation ends. If v itself was visible, its onHide runs before its onShow.
     */
    public void makeVisible(View v) {
        for (View w : views) {
            if (w.getVisibility() != View.VISIBLE)
                continue;
            w.startAnimation(makeInvisibleAnimation);
            if (viewToOnHide.containsKey(w))
                viewToOnHide.get(w).run();
            if (attachedTopViews.containsKey(w))
                attachedTopViews.get(w).startAnimation(makeInvisibleTopAnimation);
        }
        v.setVisibility(View.VISIBLE);
        Log.d(TAG, "@@@@@@@@@@@@@@@@@@ " + v + " => VISIBLE");
        if (viewToOnShow.containsKey(v))
            viewToOnShow.get(v).run();
        if (attachedTopViews.containsKey(v)) {
            View u = attachedTopViews.get(v);
            u.setVisibility(View.VISIBLE);
            u.startAnimation(makeVisibleTopAnimation);
        }
        // Must be set before the hide animation ends, so that the end listener skips v.
        selectedView = v;
        v.startAnimation(makeVisibleAnimation);
    }

    /**
     * Any state other than GONE, including INVISIBLE, counts as shown and leads to makeInvisible.
     */
    public void toggle(View v) {
        if (v.getVisibility() == View.GONE)
            makeVisible(v);
        else
            makeInvisible(v);
    }
}
