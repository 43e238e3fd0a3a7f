/*
 * Intro screen with gallery, camera and recent-picture buttons over a randomly chosen asset
 * background, plus a recent-picture thumbnail drawn on the recent button. Button actions and the
 * title, label and animation choices come from the App fetched in onCreateView, so the hooks need
 * that to have run. onPause sets backgroundEmpty, so each resume after a pause loads a fresh
 * background; paused and imageViewAnimation are guarded by the fragment's monitor because the
 * background is applied from a runnable posted to the UI thread. The worker threads check isAdded
 * and make every view change through runOnUiThread.
 */
package com.bravotec.paplib.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotec.gui.ImageViewAnimation;
import com.bravotec.paplib.App;
import com.bravotec.paplib.R;
import com.bravotec.util.Bitmaps;
import com.bravotec.util.Log;

import java.io.InputStream;
import java.util.Random;

public class FragmentIntro extends Fragment {
    private final static String TAG = FragmentIntro.class.toString();
    protected View rootView;
    protected TextView labelView;
    protected App app;
    protected ImageViewAnimation imageViewAnimation;
    protected ImageView backgroundImage;
    protected ImageView titleImage;
    /**
     * True between onPause and onResume; a background that arrives while paused is set on the view
     * but never animated.
     */
    protected boolean paused = false;
    /**
     * True while a background load is due; it starts true so the first onResume loads one.
     */
    protected boolean backgroundEmpty = true;
    protected Random rnd = new Random();

    public static FragmentIntro newInstance() {
        return new FragmentIntro();
    }

    /**
     * These overridable hooks forward to app, which onCreateView assigns, so calling them earlier
     * fails.
     */
    protected String getRecentPicturePath() {
        return app.getRecentPicturePath();
    }

    protected int getTitleRedId() {
        return app.getIntroTitleResId();
    }

    protected boolean isBackgroundAnimated() {
        return app.isIntroBackgroundAnimated();
    }

    protected boolean hideLabel() {
        return app.hideIntroLabel();
    }

    protected void onCamera() {
        app.onCamera();
    }

    protected void onGallery() {
        app.onGallery();
    }

    protected void onRecentPicture() {
        app.onRecentPicture();
    }

    /**
     * Works on a new thread; an empty background folder changes nothing, and any failure is
     * reported to analytics, with errors while reporting swallowed.
     */
    protected void prepareBackground() {
        new Thread() {
            @Override
            public void run() {
                if (!isAdded()) return;
                try {
                    String[] backgrounds = getActivity().getAssets().list("background");
                    if (backgrounds.length > 0) {
                        // nextInt(length) gives 0 to length-1, so with 3 files the index is 0, 1
                        // or 2.
                        InputStream in = getActivity().getAssets().open("background/" + backgrounds[rnd.nextInt(backgrounds.length)]);
                        final Drawable d;
                        try {
                            // The stream is closed in finally even when decoding throws.
                            d = Drawable.createFromStream(in, null);
                        } finally {
                            in.close();
                        }
                        // Filtering is switched off so the background is drawn without smoothing
                        // when scaled.
                        d.setFilterBitmap(false);
                        setDrawableAsBackground(d);
                    }
                } catch (Throwable e) {
                    try {
                        ((PapActivity) getActivity()).sendGoogleAnalyticsException(e, false);
                    } catch (Throwable ignore) {}
                }
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>> FragmentIntro.onConfigurationChanged");
        // Landscape lays the action buttons side by side and portrait stacks them; this needs
        // rootView from onCreateView.
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.new_actions_container);
        container.setOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and rootView stays null, which prepareRecentIcon
        // checks before touching it.
        if (container == null)
            return null;
        rootView = inflater.inflate(R.layout.fragment_pap_intro, container, false);
        final PapActivity activity = (PapActivity) getActivity();
        app = activity.getApp();

        rootView.findViewById(R.id.big_load_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGallery();
            }
        });
        rootView.findViewById(R.id.big_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCamera();
            }
        });
        rootView.findViewById(R.id.big_recent_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecentPicture();
            }
        });

        titleImage = (ImageView) rootView.findViewById(R.id.app_title);
        int appTitleResId = app.getIntroTitleResId();
        // Zero means no title resource, so the layout's own image stays.
        if (appTitleResId != 0)
            titleImage.setImageResource(appTitleResId);

        labelView = (TextView) rootView.findViewById(R.id.intro_feature_text);
        backgroundImage = (ImageView) rootView.findViewById(R.id.background);
        // Also rerun on every onResume, so the thumbnail follows the latest recent picture.
        prepareRecentIcon();
        if (hideLabel())
            labelView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        Log.d(TAG, "################### '''''''''' FragmentIntro.onPause()");
        synchronized (this) {
            Log.d(TAG, "################### '''''''''' paused = true;");
            paused = true;
            // Forces a new background load on the next resume.
            backgroundEmpty = true;
            if (imageViewAnimation != null) {
                Log.d(TAG, "################### '''''''''' imageViewAnimation.stop();");
                imageViewAnimation.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareRecentIcon();
        Log.d(TAG, "################### '''''''''' FragmentIntro.onResume()");
        synchronized (this) {
            Log.d(TAG, "################### '''''''''' paused = false;");
            paused = false;
            // The flag is cleared inside the lock, so only one background load starts per pause.
            if (backgroundEmpty) {
                backgroundEmpty = false;
                prepareBackground();
            }
        }
    }

    /**
     * Called from the loader thread. The drawable is always set, but animation starts only if the
     * fragment is not paused when the UI runnable runs.
     */
    private void setDrawableAsBackground(final Drawable d) {
        final Activity activity = getActivity();
        // isAdded is checked here before getActivity is used, and again in the runnable because
        // the fragment may detach before it runs.
        if (!isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                backgroundImage.setImageDrawable(d);
                Log.d(TAG, "################### '''''''''' prepareBackground()");
                synchronized (FragmentIntro.this) {
                    Log.d(TAG, "################### '''''''''' prepareBackground/synchronized");
                    if (!paused) {
                        Log.d(TAG, "################### '''''''''' prepareBackground/new ImageViewAnimation");
                        // MATRIX lets the animation move the image; when animation is off the
                        // scale type switches to CENTER_CROP instead. Any earlier animation is
                        // stopped first so two never drive the same view.
                        backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
                        if (imageViewAnimation != null)
                            imageViewAnimation.stop();
                        if (isBackgroundAnimated()) {
                            imageViewAnimation = new ImageViewAnimation(backgroundImage);
                        } else {
                            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds pressed and normal images for the recent button on a new thread. No recent path or
     * any exception hides the button, while a file that fails to decode leaves the button as it
     * is.
     */
    protected void prepareRecentIcon() {
        new Thread() {
            @Override
            public void run() {
                if (!isAdded() || rootView == null)
                    return;
                final ImageButton recentButton = (ImageButton) rootView.findViewById(R.id.big_recent_button);
                try {
                    String recentPicturePath = getRecentPicturePath();
                    if (recentPicturePath == null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recentButton.setVisibility(View.GONE);
                            }
                        });
                        return;
                    }

                    // A null decode returns without changing the button.
                    Bitmap recentPicture = BitmapFactory.decodeFile(recentPicturePath);
                    if (recentPicture == null)
                        return;

                    // pressed
                    Bitmap selectedImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recent_large_pressed);
                    // The resource bitmaps are copied as mutable so the picture can be drawn onto
                    // them.
                    selectedImage = selectedImage.copy(selectedImage.getConfig(), true);
                    // The picture is drawn into a circle at the icon's center with radius 30% of
                    // its width; a 200 px wide icon gets radius 60 at x = 100.
                    Bitmaps.drawBitmapInCircle(recentPicture, selectedImage, selectedImage.getWidth() / 2f, selectedImage.getHeight() / 2f, selectedImage.getWidth() * 0.3f);
                    final Drawable selectedStateDrawable = new BitmapDrawable(getResources(), selectedImage);

                    // not pressed
                    Bitmap normalImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recent_large);
                    normalImage = normalImage.copy(normalImage.getConfig(), true);
                    Bitmaps.drawBitmapInCircle(recentPicture, normalImage, normalImage.getWidth() / 2f, normalImage.getHeight() / 2f, normalImage.getWidth() * 0.3f);
                    final Drawable normalStateDrawable = new BitmapDrawable(getResources(), normalImage);

                    final StateListDrawable stateListDrawable = new StateListDrawable();
                    // The pressed state is added before the empty catch-all state because
                    // StateListDrawable uses the first state that matches.
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedStateDrawable);
                    stateListDrawable.addState(new int[]{}, normalStateDrawable);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recentButton.setImageDrawable(stateListDrawable);
                        }
                    });
                } catch (Throwable t) {
                    // The fragment may have detached while decoding, so this is checked again
                    // before getActivity is used.
                    if (!isAdded() || rootView == null)
                        return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recentButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();
    }
}
