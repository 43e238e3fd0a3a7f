/*
 * Runnable that keeps a FragmentMain and, when run, calls
 * _lambda$repeatCurrent$1$com_bravotec_paplib_ui_FragmentMain on it.
 */
package com.bravotec.paplib.ui;

public final /* synthetic */ class FragmentMain$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ FragmentMain f$0;

    public /* synthetic */ FragmentMain$$ExternalSyntheticLambda2(FragmentMain fragmentMain) {
        this.f$0 = fragmentMain;
    }

    @Override
    public final void run() {
        this.f$0._lambda$repeatCurrent$1$com_bravotec_paplib_ui_FragmentMain();
    }
}
