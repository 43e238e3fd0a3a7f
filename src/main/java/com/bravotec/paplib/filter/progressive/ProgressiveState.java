package com.bravotec.paplib.filter.progressive;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * What a Progressive filter's step gives back while an interaction runs: the image so far, the
 * arguments that make the filter compute that same image from scratch (set on the filter when the
 * interaction is confirmed, see Model.confirmProgressiveFilterInteraction), and the values the
 * filter keeps between steps (its two result buffers "result1" / "result2", its mask).
 */
public class ProgressiveState {
    public Bitmap result;
    public HashMap<String, Object> changedArgs = new HashMap<String, Object>();
    public HashMap<String, Object> values = new HashMap<String, Object>();
}
