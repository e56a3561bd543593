/*
 * Shows a short toast with the given text; @JvmStatic lets Java call it as a plain static method.
 */
package com.valtemex.simplefileexplorer.helper

import android.content.Context
import android.widget.Toast

class ToastHelper {
    companion object {
        @JvmStatic
        fun showToast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
