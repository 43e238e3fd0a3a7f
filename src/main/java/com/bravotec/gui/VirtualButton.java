/*
 * Describes a button drawn onto a canvas rather than a View. Subclasses supply the drawing and the
 * hit test. touchDown notifies listeners at once and starts a thread that keeps notifying them
 * while the button is held. touchUp or setPressed(false) ends the repeats. pressed and
 * pressedTimestamp are volatile because the touch thread and the repeater threads share them.
 */
package com.bravotec.gui;

import android.graphics.Canvas;

import com.bravotec.util.Log;

import java.util.HashSet;

public abstract class VirtualButton {
    public static final String TAG = VirtualButton.class.toString();
    protected volatile boolean pressed = false;
    protected volatile long pressedTimestamp = 0;

    protected HashSet<Listener> listeners = new HashSet<Listener>();

    public interface Listener {
        public void onPress();
    }

    public abstract void draw(Canvas canvas);

    abstract public boolean contains(float x, float y, float w, float h);

    public boolean capturesEvents() {
        // A held button keeps receiving events even after the touch leaves its area.
        return pressed;
    }

    public void touchDown(float x, float y) {
        pressed = true;
        firePressed();
        pressedTimestamp = System.currentTimeMillis();
        // A later touchDown overwrites pressedTimestamp, which makes any older repeater thread
        // exit.
        final long repeatTimestamp = pressedTimestamp;

        // repeat the press while held: first after 300 ms, then after 30 ms, then every 15 ms
        Thread repeaterThread = new Thread() {
          public void run() {
              long delay = 300;

              while( repeatTimestamp == pressedTimestamp && pressed) {
                  try {
                      Thread.sleep(delay);
                  } catch (InterruptedException e) {
                      e.printStackTrace();
                  }
                  // Subtracting 270 and clamping at 15 turns 300 into 30, then 30 into 15, and
                  // keeps it at 15.
                  delay -= 270;
                  delay = Math.max(15, delay);

                  // This is checked again after the sleep so that a release during the wait
                  // produces no extra press.
                  if (repeatTimestamp == pressedTimestamp && pressed) {
                      firePressed();
                  }
              }
              Log.d(TAG,"Repeat thread stopped!");
          }
        };
        repeaterThread.start();
    }

    public void touchUp(float x, float y) {
        pressed = false;
    }

    /**
     * Setting false stops a running repeater, but setting true does not start one.
     */
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    protected void firePressed() {
        Log.d(TAG, "*************** firePressed");
        // Repeat presses reach listeners on the repeater thread, and the HashSet calls them in no
        // set order.
        for (Listener listener : listeners) {
            listener.onPress();
        }
    }
}
