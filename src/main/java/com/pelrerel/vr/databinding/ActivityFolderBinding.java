/*
 * Abstract data binding for a folder screen. It keeps direct references to two header images, a
 * title text and three frame containers, which concrete subclasses pass in through the
 * constructor.
 */
package com.pelrerel.vr.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityFolderBinding extends ViewDataBinding {
  // Absent (null) in layouts without this view
  public final ImageView headerStartImage;

  @NonNull
  public final ImageView headerEndImage;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final FrameLayout topHeader;

  @NonNull
  public final TextView titleText;

  protected ActivityFolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView headerStartImage, ImageView headerEndImage, FrameLayout contentFrame, FrameLayout bottomFrame,
      FrameLayout topHeader, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerStartImage = headerStartImage;
    this.headerEndImage = headerEndImage;
    this.contentFrame = contentFrame;
    this.bottomFrame = bottomFrame;
    this.topHeader = topHeader;
    this.titleText = titleText;
  }
}
