package com.bravotec.paplib.ui;

import android.app.Activity;
import android.app.Fragment;

import com.bravotec.paplib.R;
import com.bravotec.util.TypedFunction0;

/**
 * Which screen fills the activity's container: the intro until a picture is loaded, then the main
 * (editor) screen under PapActivity.MAIN_FRAGMENT_TAG. Each app hands in how its two screens are made.
 */
public class ScreenManager {

    protected Activity activity;
    protected TypedFunction0<Fragment> introMaker;
    protected TypedFunction0<Fragment> mainMaker;
    protected Fragment intro;

    public ScreenManager(TypedFunction0<Fragment> introMaker, TypedFunction0<Fragment> mainMaker) {
        this.introMaker = introMaker;
        this.mainMaker = mainMaker;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Fragment getIntro() {
        intro = introMaker.eval();
        return intro;
    }

    public boolean isInIntro() {
        Fragment current = activity.getFragmentManager().findFragmentById(R.id.container);
        return current == null || current == intro;
    }

    public void showMain() {
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, mainMaker.eval(), PapActivity.MAIN_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }
}
