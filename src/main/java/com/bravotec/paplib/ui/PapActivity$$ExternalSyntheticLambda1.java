/*
 * Holds an activity and a Uri fixed at construction and hands the Uri to the activity method when
 * run is called.
 */
package com.bravotec.paplib.ui;

import android.net.Uri;

/**
 * Runnable that passes the captured Uri to
 * _lambda$onActivityResult$1$com_bravotec_paplib_ui_PapActivity.
 */
public final class PapActivity$$ExternalSyntheticLambda1 implements Runnable {
 /**
  * Set once in the constructor and never changed.
  */
 public final PapActivity f$0;
 public final Uri f$1;

 public /* synthetic */ PapActivity$$ExternalSyntheticLambda1(PapActivity papActivity, Uri uri) {
  this.f$0 = papActivity;
  this.f$1 = uri;
 }

 @Override // java.lang.Runnable
 public final void run() {
  this.f$0._lambda$onActivityResult$1$com_bravotec_paplib_ui_PapActivity(this.f$1);
 }
}
