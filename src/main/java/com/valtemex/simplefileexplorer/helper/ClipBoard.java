package com.valtemex.simplefileexplorer.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Static wrappers over the system clipboard; each call looks up the clipboard service from the
 * given Context.
 */
public class ClipBoard {

    /**
     * Sets clipboard contents to given ClipData
     *
     * @param context   application context
     * @param clip_data  {@link ClipData}
     */
    public static void setClip(Context context, ClipData clip_data) {
        ((ClipboardManager) getClipboardManager(context)).setPrimaryClip(clip_data);
    }

    /**
     * Replaces clipboard contents with given {@link CharSequence}
     *
     * @param context application context
     * @param text    {@link CharSequence}
     */
    public static void copyText(Context context, CharSequence text) {
        // The text also serves as the clip label.
        setClip(context, ClipData.newPlainText(text, text));
    }

    /**
     * Gets clipboard contents and converts it to {@link String}
     *
     * @param context application context
     * @return copied text
     */
    public static String getText(Context context) {
        // Only the first item is read; a missing clip or an item without text yields an empty
        // string, never null.
        ClipData clipData = ((ClipboardManager) getClipboardManager(context)).getPrimaryClip();
        CharSequence text = null;
        if (clipData != null)
            text = clipData.getItemAt(0).getText();
        if (text == null) return "";
        return text.toString();
    }

    @SuppressWarnings("deprecation")
    private static android.text.ClipboardManager getClipboardManager(Context context) {
        return (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

}
