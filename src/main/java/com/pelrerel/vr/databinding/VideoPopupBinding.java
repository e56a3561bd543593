/*
 * Implements ViewBinding for a layout rooted at the app's PopupLayout, returned by getRoot.
 */
package com.pelrerel.vr.databinding;

import androidx.viewbinding.ViewBinding;

import com.pelrerel.vr.ui.view.PopupLayout;

public final class VideoPopupBinding implements ViewBinding {
  private PopupLayout rootView;

  @Override
  public PopupLayout getRoot() {
    return rootView;
  }
}
