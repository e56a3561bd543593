/*
 * Implements ViewBinding for a layout rooted at a Google Mobile Ads NativeAdView, which getRoot
 * returns.
 */
package com.pelrerel.vr.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdmobNativeVideoBinding implements ViewBinding {
  private NativeAdView rootView;

  @Override
  public NativeAdView getRoot() {
    return rootView;
  }
}
