/*
 * Implements ViewBinding by handing back the stored LinearLayout root from getRoot.
 */
package com.pelrerel.vr.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ActivityMainBinding implements ViewBinding {
  private LinearLayout rootView;

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
