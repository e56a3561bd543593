/*
 * Implements ViewBinding by handing back the stored FrameLayout root from getRoot.
 */
package com.pelrerel.vr.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class RowAdmobNativeBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
