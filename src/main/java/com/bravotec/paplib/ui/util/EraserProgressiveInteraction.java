/*
 * Turns touches into eraser arguments for a progressive filter. A touch-down sends one point, and
 * each drag sends a segment from the previous to the current normalized position. Each one is
 * packed with hardness, radius, step and the value scaled by opacity. Argument lists from several
 * events can be merged into one, and swap alternates the state's result between two stored
 * bitmaps.
 */
package com.bravotec.paplib.ui.util;

import android.graphics.Bitmap;

import com.bravotec.paplib.filter.progressive.Progressive;

import java.util.ArrayList;
import java.util.HashMap;

public class EraserProgressiveInteraction extends FilterBasedProgressiveInteraction {
  public EraserProgressiveInteraction(Progressive p) {
    super(p);
  }

  public EraserProgressiveInteraction(Progressive p, boolean hasBack) {
    super(p, hasBack);
  }

  /**
   * These brush settings are copied into every event's arguments at the moment of the touch, so
   * changing them affects only later strokes.
   */
  public float hardness = 50;
  public float radius = 0.05f;
  public float value = 100;
  public float opacity = 1; // this is 0..1
  /**
   * 0.05 / 3 ≈ 0.0167, a third of the default radius.
   */
  public float step = 0.05f/3;

  @Override
  public void onTouchDown(float _x, float _y, float pressure, float orientation, float normalizedX, float normalizedY, int pointerIndex, int pointerCount) {
    HashMap thisArg = new HashMap();
    ArrayList xy = new ArrayList();
    xy.add(normalizedX);
    xy.add(normalizedY);
    thisArg.put("xy", xy);
    thisArg.put("hardness", hardness);
    thisArg.put("radius", radius);
    // Example: value 100 with opacity 0.5 sends 50.
    thisArg.put("value", value*opacity);
    thisArg.put("step", step);
    ArrayList args = new ArrayList();
    args.add(thisArg);
    runProgressiveInteraction(activity, args);
  }

  @Override
  public void onTouchUp(float _x, float _y, float pressure, float orientation, float normalizedX, float normalizedY, int pointerIndex, int pointerCount) {
  }

  @Override
  public void onTranslation(float _x, float _y, float pressure, float orientation, float normalizedX, float normalizedY, float _startX, float _startY, float dx, float dy, float normalizedDX, float normalizedDY, int pointerIndex, int pointerCount) {
    HashMap thisArg = new HashMap();
    ArrayList xy = new ArrayList();
    // The start point is the current position minus the normalized delta, so xy holds [x0, y0, x1,
    // y1].
    xy.add(normalizedX - normalizedDX);
    xy.add(normalizedY - normalizedDY);
    xy.add(normalizedX);
    xy.add(normalizedY);
    thisArg.put("xy", xy);
    thisArg.put("hardness", hardness);
    thisArg.put("radius", radius);
    thisArg.put("value", value*opacity);
    thisArg.put("step", step);
    ArrayList args = new ArrayList();
    args.add(thisArg);
    runProgressiveInteraction(activity, args);
  }

  @Override
  public boolean hasMergeableArgs() {
    return true;
  }

  @Override
  public Object mergeArgs(ArrayList<Object> objects) {
    ArrayList newList = new ArrayList();
    for (Object obj : objects) {
      ArrayList theList = (ArrayList) obj;
      for (Object thisObj : theList)
        newList.add(thisObj);
    }
    return newList;
  }

  @Override
  public void swap() {
    // Compares by reference: if the current result is result1, it switches to result2, and
    // otherwise to result1; nothing changes unless both are stored.
    Object result1 = state.values.get("result1");
    Object result2 = state.values.get("result2");
    if (result1 != null && result2 != null) {
      if (state.result == result1)
        state.result = (Bitmap) result2;
      else
        state.result = (Bitmap) result1;
    }
  }

}
