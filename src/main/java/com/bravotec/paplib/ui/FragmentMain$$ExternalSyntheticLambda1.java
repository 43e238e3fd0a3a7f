/*
 * Runnable that keeps a FragmentMain and, when run, calls
 * _lambda$repeatCurrent$0$com_bravotec_paplib_ui_FragmentMain on it.
 */
package com.bravotec.paplib.ui;

public final /* synthetic */ class FragmentMain$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ FragmentMain f$0;

    public /* synthetic */ FragmentMain$$ExternalSyntheticLambda1(FragmentMain fragmentMain) {
        this.f$0 = fragmentMain;
    }

    @Override
    public final void run() {
        this.f$0._lambda$repeatCurrent$0$com_bravotec_paplib_ui_FragmentMain();
    }
}
