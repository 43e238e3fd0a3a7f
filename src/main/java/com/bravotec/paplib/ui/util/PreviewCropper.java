package com.bravotec.paplib.ui.util;

import com.bravotec.paplib.ui.PapActivity;

/**
 * Preview cropping helper of an activity; the activity only creates it (getPreviewCropper).
 */
public class PreviewCropper {
    protected final PapActivity activity;

    public PreviewCropper(PapActivity activity) {
        this.activity = activity;
    }
}
