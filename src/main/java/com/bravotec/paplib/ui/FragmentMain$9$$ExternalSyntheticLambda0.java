/*
 * Runnable that keeps a FragmentMain$9 instance and, when run, calls
 * _lambda$run$0$com_bravotec_paplib_ui_FragmentMain$9 on it.
 */
package com.bravotec.paplib.ui;

public final /* synthetic */ class FragmentMain$9$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ FragmentMain$9 f$0;

    public /* synthetic */ FragmentMain$9$$ExternalSyntheticLambda0(FragmentMain$9 outer) {
        this.f$0 = outer;
    }

    @Override
    public final void run() {
        this.f$0._lambda$run$0$com_bravotec_paplib_ui_FragmentMain$9();
    }
}
