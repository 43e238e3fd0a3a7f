package com.bravotec.paplib.ui.util;

import com.bravotec.paplib.model.Model;
import com.bravotec.paplib.ui.PapActivity;

/**
 * Reloads the source picture when the source view resolution of the settings has changed since
 * the last check, so that it is decoded at the new resolution.
 */
public class ResolutionHandler {
    protected final PapActivity activity;
    protected int resolution = -1;

    public ResolutionHandler(PapActivity activity) {
        this.activity = activity;
    }

    public void checkForResolutionChange() {
        Model model = activity.getModel();
        int current = model.getSettings().sourceViewResolution;
        if (resolution >= 0 && resolution != current && model.getSourcePath() != null)
            model.setSource(activity, Model.LoadMode.Replace, model.getSourcePath());
        resolution = current;
    }
}
