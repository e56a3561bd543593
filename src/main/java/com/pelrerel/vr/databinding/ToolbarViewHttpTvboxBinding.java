/*
 * Implements ViewBinding for a layout rooted at a Material AppBarLayout, which getRoot returns
 * as-is.
 */
package com.pelrerel.vr.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarViewHttpTvboxBinding implements ViewBinding {
  private AppBarLayout rootView;

  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }
}
