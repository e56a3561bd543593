/*
 * Stand-in for Muzei's GL texture view (com.google.android.apps.muzei.render.GLTextureView), which
 * the VR renderer accepts as its view and which is not published as an artifact. It is a plain
 * TextureView: no GL thread runs and nothing is drawn.
 */
package com.google.android.apps.muzei.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
