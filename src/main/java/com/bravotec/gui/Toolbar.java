/*
 * Builds a toolbar strip: a fixed left container, a fixed right container, and a horizontally
 * scrolling middle container between them. init creates and lays out these three containers, the
 * add methods place views into them, and the addTo methods pin the toolbar to the top or bottom of
 * a RelativeLayout. Factory methods create buttons with unique ids. Toggle selectors show or hide
 * a given view through togglableViews if set, else viewManager, else plain visibility; both are
 * read at click time. The scroll view paints fading arrow hints at edges where more content is
 * scrolled out of sight.
 */
package com.bravotec.gui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravotec.paplib.R;
import com.bravotec.paplib.ui.FragmentMain;
import com.bravotec.paplib.ui.util.ColorPickListener;
import com.bravotec.util.Function1;
import com.bravotec.util.Log;

public class Toolbar extends RelativeLayout {

	public static final String TAG = Toolbar.class.toString();

	/**
	 * container sits inside scrollView and holds the scrolling items; leftContainer and
	 * rightContainer stay fixed at the edges.
	 */
	protected HorizontalScrollView scrollView;
	protected LinearLayout container, leftContainer, rightContainer;
	protected ViewManager viewManager;
	protected TogglableViews togglableViews;
	/**
	 * Controls only the edge arrows drawn by the scroll view, not scrolling itself.
	 */
	protected boolean showScrollHint = true;
	
	public Toolbar(Context context) {
		super(context);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(11)
	public Toolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(21)
	public Toolbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}
	
	/**
	 * Full width and a fixed height from the toolbar_size dimension; any earlier layout params are
	 * replaced before the toolbar is added.
	 */
	public void addToTopOfRelativeLayout(RelativeLayout parent) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.toolbar_size));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setLayoutParams(params);
		parent.addView(this);
	}
	
	public void addToBottomOfRelativeLayout(RelativeLayout parent) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.toolbar_size));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(params);
		parent.addView(this);
	}
	
	/**
	 * The margin lifts the toolbar that many pixels above the parent's bottom edge.
	 */
	public void addToBottomOfRelativeLayout(RelativeLayout parent, int marginBottom) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.toolbar_size));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 0, marginBottom);
		setLayoutParams(params);
		parent.addView(this);
	}
	
	/**
	 * With a null action the button gets no click listener.
	 */
	public ToolbarButton newButton(int resId, final Runnable action) {
		ToolbarButton button = new ToolbarButton(getContext());
		button.setId(AndroidUtils.getUniqueId());
		
		button.setImageResource(resId);
		
		if (action != null) {
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					action.run();
				}
			});
		}
		
		return button;
	}
	
	/**
	 * The action receives the clicked button itself, so one handler can serve several buttons.
	 */
	public ToolbarButton newButton(int resId, final Function1 action) {
		final ToolbarButton button = new ToolbarButton(getContext());
		button.setId(AndroidUtils.getUniqueId());

		button.setImageResource(resId);

		if (action != null) {
			button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					action.eval(button);
				}
			});
		}

		return button;
	}

	public ToolbarToggleButton newToggleButton(int resId, ToggleAction action) {
		ToolbarToggleButton button = new ToolbarToggleButton(getContext());
		button.setId(AndroidUtils.getUniqueId());

		button.setImageResource(resId);
		button.setToggleAction(action);

		return button;
	}

	/**
	 * Clicking shows or hides selector according to the button's checked state as seen inside the
	 * listener. The on and off texts are emptied so only the image shows.
	 */
	public ToolbarToggleButton newToggleSelector(int resId, final View selector) {
		final ToolbarToggleButton button = new ToolbarToggleButton(getContext());
		button.setId(AndroidUtils.getUniqueId());
		button.setTextOn("");
		button.setTextOff("");

		button.setImageResource(resId);

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A pro button is reset to unchecked and hands the click to onPro instead of
				// toggling the selector.
				if (button.isPro()) {
					button.setChecked(false);
					onPro();
					return;
				}
				if (button.isChecked()) {
					// Priority order: togglableViews first, then viewManager, then direct
					// visibility.
					if (togglableViews != null)
						togglableViews.makeVisible(selector);
					else if (viewManager != null) {
						// Uses showInPage here, while the color selectors use show.
						viewManager.showInPage(selector);
					} else {
						selector.setVisibility(VISIBLE);
					}
				} else {
					if (togglableViews != null)
						togglableViews.makeInvisible(selector);
					else if (viewManager != null) {
						viewManager.hide(selector);
					} else {
						selector.setVisibility(GONE);
					}
				}
			}
			
		});
		
		return button;
	}

	/**
	 * Same toggle logic as newToggleColorSelector, with no image resource set.
	 */
	public ToolbarToggleColorButton newToggleColorSelector(final View selector) {
		final ToolbarToggleColorButton button = new ToolbarToggleColorButton(getContext());
		button.setId(AndroidUtils.getUniqueId());
		button.setTextOn("");
		button.setTextOff("");

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (button.isPro()) {
					button.setChecked(false);
					onPro();
					return;
				}
				if (button.isChecked()) {
					if (togglableViews != null)
						togglableViews.makeVisible(selector);
					else if (viewManager != null) {
						viewManager.show(selector);
					} else {
						selector.setVisibility(VISIBLE);
					}
				} else {
					if (togglableViews != null)
						togglableViews.makeInvisible(selector);
					else if (viewManager != null) {
						viewManager.hide(selector);
					} else {
						selector.setVisibility(GONE);
					}
				}
			}

		});

		return button;
	}

	/**
	 * Same show and hide logic as the other color selector, then switches fragmentMain into
	 * color-pick delegation.
	 */
	public ToolbarToggleColorButton newToggleColorSelector(final View selector, final FragmentMain fragmentMain, final ColorPickListener colorPickListener) {
		final ToolbarToggleColorButton button = new ToolbarToggleColorButton(getContext());
		button.setId(AndroidUtils.getUniqueId());
		button.setTextOn("");
		button.setTextOff("");

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (button.isPro()) {
					button.setChecked(false);
					onPro();
					return;
				}
				if (button.isChecked()) {
					if (togglableViews != null)
						togglableViews.makeVisible(selector);
					else if (viewManager != null) {
						viewManager.show(selector);
					} else {
						selector.setVisibility(VISIBLE);
					}
				} else {
					if (togglableViews != null)
						togglableViews.makeInvisible(selector);
					else if (viewManager != null) {
						viewManager.hide(selector);
					} else {
						selector.setVisibility(GONE);
					}
				}
				// Runs on every non-pro click, including one that unchecks the button. The mode is
				// set and its returned object run before the listener is installed.
				fragmentMain.setDelegationMode(FragmentMain.DelegationMode.ColorPick).run();
				fragmentMain.setColorPickListener(colorPickListener);
			}

		});

		return button;
	}

	/**
	 * Empty hook; subclasses override it to react to clicks on pro buttons.
	 */
	public void onPro() {
	}

	public ToolbarSeparator newSeparator() {
		return new ToolbarSeparator(getContext());
	}

	public HorizontalScrollView getScrollView() {
		return scrollView;
	}
	
	public void add(View view) {
		container.addView(view);
	}
	
	/**
	 * Views are appended in argument order.
	 */
	public void add(View... views) {
		for (View v : views)
			add(v);
	}

	/**
	 * Adds with an explicit size, centered vertically in the horizontal row.
	 */
	public void add(View view, int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.gravity = Gravity.CENTER;
		container.addView(view, params);
	}

	public void addLeft(View view) {
		leftContainer.addView(view);
	}
	
	public void addRight(View view) {
		rightContainer.addView(view);
	}
	
	public void addSeparator() {
		container.addView(newSeparator());
	}
	
	/**
	 * Order matters: leftContainer and rightContainer need ids before the scroll view's RIGHT_OF
	 * and LEFT_OF rules can refer to them.
	 */
	protected void init(Context context) {
		setBackgroundColor(getResources().getColor(R.color.toolbar_background));
		
		scrollView = new HorizontalScrollView(context) {
			// Edge hint strengths; an arrow is drawn only while its value is above zero.
			float leftFade = 0f, rightFade = 0f;
			
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				updateFadeStrength();
			}
			
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				updateFadeStrength();
				Log.d(Toolbar.TAG, ">>>>>>>>>>>>> scroll changed left= " + leftFade + " rightFade= " + rightFade + " l=" + l + " width=" + getChildAt(0).getWidth());
			}
			
			// With maxDistance 48 px and scrollX 24, leftFade is 0.5. With child width 1000, view
			// width 400 and scrollX 24, 576 px remain on the right, so rightFade is capped at 1. A
			// child narrower than the view gives a negative rightFade and no arrow.
			protected void updateFadeStrength() {
				int l = getScrollX();
				float maxDistance = getResources().getDimension(R.dimen.huge_horizontal_margin);
				leftFade = Math.min(1f, l / maxDistance);
				// Reads child 0, which is the container added in init.
				rightFade = Math.min(1f, (getChildAt(0).getWidth() - (l + getWidth())) / maxDistance);
			}
			
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				if (!showScrollHint) return;
				
				if (leftFade > 0f) drawArrow(leftFade, canvas, 1f);

				if (rightFade > 0f) drawArrow(rightFade, canvas, -1f);
			}

			// reverse -1 mirrors the drawing about the view's center, so the same code draws the
			// right-edge arrow. Translating by scrollX keeps the arrow fixed on screen while the
			// content scrolls.
			protected void drawArrow(float fade, Canvas canvas, float reverse) {
				canvas.save();

				canvas.translate(getScrollX(), 0);
				float cw = canvas.getWidth();
				canvas.translate(cw / 2f, canvas.getHeight() / 2f);
				canvas.scale(reverse, 1f);
				float l = getResources().getDimension(R.dimen.scrollbar_arrow_unit);
				
				// Moves the origin to the left edge, or to the right edge once mirrored.
				canvas.translate(-cw / 2f, 0f);
				
				Paint arrowPaint = new Paint();
				arrowPaint.setAntiAlias(true);
				arrowPaint.setColor(Color.WHITE);
				// Alpha scales with fade, so fade 0.5 gives 110. The circle is centered half a
				// height outside the edge and has a radius of one full height.
				arrowPaint.setAlpha(Math.round(220f * fade));
				canvas.drawCircle(-canvas.getHeight()/2, 0, canvas.getHeight(), arrowPaint);
				
				// Shifts the arrow inward by 1.5 arrow units; its tip at -l/2 points toward the
				// edge.
				canvas.translate(1.5f * l, 0f);

				arrowPaint.setMaskFilter(null);
				arrowPaint.setColor(Color.BLACK);
				arrowPaint.setAlpha(Math.round(fade * 255f));
				
				Path arrowPath = new Path();
				arrowPath.moveTo(-l/2f, 0f);
				arrowPath.lineTo(l/3f, -l/2f);
				arrowPath.lineTo(l/3f, l/2);
				arrowPath.close();
				canvas.drawPath(arrowPath, arrowPaint);
				
				canvas.restore();
			}
			
			// A solid color lets the scroll view draw its fading edges as a blend toward white.
			@Override
			public int getSolidColor() {
				return Color.WHITE;
			}
		};
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// WRAP_CONTENT lets the row grow wider than the scroll view so it can scroll.
		scrollView.addView(container);
		
		leftContainer = new LinearLayout(context);
		leftContainer.setId(AndroidUtils.getUniqueId());
		leftContainer.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams paramLeft = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(leftContainer, paramLeft);
		
		rightContainer = new LinearLayout(context);
		rightContainer.setId(AndroidUtils.getUniqueId());
		rightContainer.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams paramRight = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightContainer, paramRight);
		
		RelativeLayout.LayoutParams paramScroll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The scroll view fills whatever space lies between the two fixed containers.
		paramScroll.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
		paramScroll.addRule(RelativeLayout.LEFT_OF, rightContainer.getId());
		addView(scrollView, paramScroll);
		
		setId(AndroidUtils.getUniqueId());

		// Animates children being added to or removed from the scrolling row; LayoutTransition
		// needs API level 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			container.setLayoutTransition(new LayoutTransition());
		}
	}

	public void setTogglableViews(TogglableViews togglableViews) {
		this.togglableViews = togglableViews;
	}

	public void setViewManager(ViewManager viewManager) {
		this.viewManager = viewManager;
	}

	public void setShowScrollHint(boolean showScrollHint) {
		this.showScrollHint = showScrollHint;
		// postInvalidate schedules a redraw so the hint change appears; it can be called from
		// outside the UI thread.
		postInvalidate();
	}
}
