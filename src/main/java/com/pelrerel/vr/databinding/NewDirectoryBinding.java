/*
 * Implements ViewBinding by handing back the stored RelativeLayout root from getRoot.
 */
package com.pelrerel.vr.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class NewDirectoryBinding implements ViewBinding {
  private RelativeLayout rootView;

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }
}
