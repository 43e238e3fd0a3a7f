/*
 * Draws a list of overlay elements on top of other content, including a pulsing ring that
 * highlights the centre of another view. Elements are kept in draw order, and an optional tag lets
 * a new element replace the one added earlier under the same tag. Adding an element starts a
 * background thread that calls update on every element about every 16 ms and posts a redraw to the
 * UI thread while any element still reports activity. The thread exits after a pass in which no
 * element does. The element list, the tag map and the thread field are all guarded by this view's
 * own monitor, which both the update thread and onDraw hold.
 */
package com.bravotec.paplib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravotec.gui.AndroidUtils;
import com.bravotec.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class OverlayView extends View {
  private static final String TAG = OverlayView.class.toString();

  /**
   * Pulsing ring centred at (x, y) in this view's coordinates; its radius grows from 0 to
   * maxRadius over each 2-second cycle while its alpha rises and then falls.
   */
  protected class FocusPoint extends Element {
    protected float radius;
    protected long startTime = 0;
    protected int alpha = 0;
    protected int x;
    protected int y;
    protected float maxRadius;

    public FocusPoint(int x, int y, float maxRadius) {
      Log.d(TAG, "New FocusPoint(" + x + ", " + y + ", " + maxRadius + ")");
      this.x = x;
      this.y = y;
      this.maxRadius = maxRadius;
    }

    @Override
    public void draw(Canvas canvas) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(Color.WHITE);
      // Stroke width is recomputed on every draw from AndroidUtils.cmToPixels with 0.05, and the
      // inner rings are spaced in multiples of it.
      float strokeWidth = AndroidUtils.cmToPixels(getContext(), 0.05f);
      paint.setStrokeWidth(strokeWidth);
      paint.setAlpha(alpha);

      // Outer ring: a full 360-degree arc inside a square of side 2 * radius around the centre.
      canvas.drawArc(new RectF(x - radius,
        y - radius,
        x + radius,
        y + radius), 0, 360, false, paint);
      // Inner rings appear only when the radius leaves room for them; with a 3 px stroke, the
      // second ring needs radius > 9 and sits 7.5 px inside, and the third needs radius > 18 and
      // sits 16.5 px inside.
      if (radius > 3 * strokeWidth)
        canvas.drawArc(new RectF(x - (radius - 2.5f * strokeWidth),
          y - (radius - 2.5f * strokeWidth),
          x + (radius - 2.5f * strokeWidth),
          y + (radius - 2.5f * strokeWidth)), 0, 360, false, paint);
      if (radius > 6 * strokeWidth)
        canvas.drawArc(new RectF(x - (radius - 5.5f * strokeWidth),
          y - (radius - 5.5f * strokeWidth),
          x + (radius - 5.5f * strokeWidth),
          y + (radius - 5.5f * strokeWidth)), 0, 360, false, paint);
    }

    @Override
    public boolean update() {
      // The clock starts at the first update rather than at construction, so every ring begins its
      // cycle at radius 0.
      if (startTime == 0) startTime = System.currentTimeMillis();
      // Example: 2500 ms elapsed gives 500, so r = 0.25 and radius = 0.25 * maxRadius;
      // alphaPercent becomes 0.5 and alpha becomes 63. At r = 0.5 the alpha peaks at 255, and at r
      // = 0.75 it falls back to 63.
      float r = (float) (System.currentTimeMillis() - startTime) % 2000;
      r /= 2000;
      float alphaPercent = r;
      radius = maxRadius * alphaPercent;
      if (alphaPercent > 0.5) {
        alphaPercent = 1 - alphaPercent;
        alphaPercent = alphaPercent * 2;
      } else {
        alphaPercent *= 2;
      }
      alpha = (int) (255 * alphaPercent * alphaPercent);
      // Always true, so a FocusPoint keeps the update thread running until it is removed or
      // cleared.
      return true;
    }
  }

  /**
   * Base for overlay items; update returns true while the item still needs redraws, and by default
   * it needs none.
   */
  protected static abstract class Element {
    public abstract void draw(Canvas canvas);

    public boolean update() {
      return false;
    }
  }

  protected class UpdateThread extends Thread {

    @Override
    public void run() {
      // Each pass updates all elements under the view lock; done stays true only if no element
      // asked for another frame, which includes an empty list.
      boolean done = false;
      while (!done) {
        synchronized (OverlayView.this) {
          done = true;
          for (Element e : elements) {
            if (e.update())
              done = false;
          }
        }
        if (!done) {
          // A redraw is requested only when the context is an Activity, because that is the only
          // type offering runOnUiThread here.
          Context ctx = getContext();
          if (ctx instanceof Activity)
            ((Activity)ctx).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                invalidate();
              }
            });
        }
        try {
          // The 16 ms sleep gives about 60 passes per second; an interrupt only cuts one sleep
          // short and does not stop the loop.
          Thread.sleep(16);
        } catch (InterruptedException e) {
          // ignore
        }
      }

      // Clearing the field under the lock lets a later startUpdatesIfNeeded start a fresh thread.
      synchronized (OverlayView.this) {
        updateThread = null;
      }

    }
  }


  /**
   * Elements are drawn in list order, so later ones paint over earlier ones; tagsToElements maps
   * each tag to the element currently added under it.
   */
  protected ArrayList<Element> elements = new ArrayList<>();
  protected HashMap<String, Element> tagsToElements = new HashMap<>();
  protected Thread updateThread;
  /**
   * Shared by all elements, and each one restyles it inside its draw.
   */
  protected Paint paint = new Paint();

  public OverlayView(Context context) {
    super(context);
  }

  public OverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public OverlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * With a non-null tag, any element previously under that tag is removed from the list before e
   * is appended; with a null tag, e is only appended.
   */
  public void addElement(Element e, String tag) {
    synchronized (this) {
      if (tag != null) {
        if (tagsToElements.containsKey(tag)) {
          elements.remove(tagsToElements.get(tag));
        }
        tagsToElements.put(tag, e);
      }
      elements.add(e);
      invalidate();
      startUpdatesIfNeeded();
    }
  }

  public void addFocusPoint(View from) {
    addFocusPoint(from, null);
  }

  /**
   * Converts the centre of from into this view's coordinates by subtracting the two screen
   * positions; e.g. this at (0,100) and from at (40,300) with size 80x60 gives (80, 230).
   */
  public void addFocusPoint(View from, String tag) {
    int[] thisLoc = new int[2];
    int[] otherLoc = new int[2];
    this.getLocationOnScreen(thisLoc);
    from.getLocationOnScreen(otherLoc);
    Log.d(TAG, "focus point x = " + (otherLoc[0] - thisLoc[0]) + " y = " + ((otherLoc[1] - thisLoc[1])) + " w = " + from.getWidth() + " h = " + from.getHeight());
    addElement(new FocusPoint(otherLoc[0] - thisLoc[0] + from.getWidth() / 2, otherLoc[1] - thisLoc[1] + from.getHeight() / 2, AndroidUtils.cmToPixels(getContext(), 1.5f)), tag);
  }

  /**
   * The update thread stops after its next pass, since the empty list reports no activity.
   */
  protected void clear() {
    synchronized (this) {
      elements.clear();
      invalidate();
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Holding the lock keeps the update thread from changing element state, and other callers from
    // changing the list, during the draw.
    synchronized (this) {
      for (Element element : elements)
        element.draw(canvas);
    }
  }

  /**
   * An unknown tag changes nothing and triggers no redraw.
   */
  public void removeElementByTag(String tag) {
    synchronized (this) {
      Element e = tagsToElements.get(tag);
      if (e != null) {
        elements.remove(e);
        tagsToElements.remove(tag);
        invalidate();
      }
    }
  }

  public void startUpdatesIfNeeded() {
    // The check and the assignment both happen under the lock, so only one update thread runs at a
    // time.
    synchronized (this) {
      if (updateThread == null) {
        updateThread = new UpdateThread();
        updateThread.start();
      }
    }
  }

}
