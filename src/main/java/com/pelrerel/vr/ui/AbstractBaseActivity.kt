package com.pelrerel.vr.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

abstract class AbstractBaseActivity : BaseActivity() {
    protected abstract fun onPreCreate(savedInstanceState: Bundle?)

    protected abstract fun setUpContent(savedInstanceState: Bundle?)

    /**
     * Order matters: edge-to-edge and onPreCreate run before super.onCreate, and setUpContent runs
     * after it. The insets listener is attached last so it can find the view that setUpContent
     * placed in the content frame.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        onPreCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        setUpContent(savedInstanceState)
        val content = findViewById<ViewGroup>(android.R.id.content)!!
        // Pads the first child of the content frame, or the frame itself when setUpContent set no
        // view.
        val padTarget: View = if (content.childCount > 0) content.getChildAt(0) else content
        // Edge-to-edge: pad the content for the system bars and the keyboard
        ViewCompat.setOnApplyWindowInsetsListener(padTarget) { v: View, insets: WindowInsetsCompat ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // The keyboard inset already covers the bottom bar, so the larger of the two keeps the
            // content above both. Returning CONSUMED keeps child views from applying the same
            // insets again.
            v.setPadding(bars.left, bars.top, bars.right, maxOf(bars.bottom, ime.bottom))
            WindowInsetsCompat.CONSUMED
        }
    }
}
