/*
 * Builds a vertical panel in code, with four text rows for a file's name, path, size and date.
 * Below them is a row with two text views styled as buttons, copy and check clipboard. The fields
 * are public and final, and the caller sets their texts and click handlers.
 */
package com.valtemex.simplefileexplorer.layout;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrerel.vr.R;

public final class DetailsDialogContainer {
    public final LinearLayout container;
    public final TextView nameView, pathView, sizeView, dateView, copyButton, checkClipboardButton;

    public DetailsDialogContainer(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(10, 10, 10, 10);
        LayoutParams LAYOUT_PARAM_MM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(LAYOUT_PARAM_MM);

        // Every row and the button holder share this params object, with 10-pixel margins;
        // setMargins takes pixels, not dp.
        LayoutParams LAYOUT_PARAM_WW = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LAYOUT_PARAM_WW.setMargins(10, 10, 10, 10);

        nameView = new TextView(context);
        nameView.setLayoutParams(LAYOUT_PARAM_WW);
        container.addView(nameView);
        pathView = new TextView(context);
        pathView.setLayoutParams(LAYOUT_PARAM_WW);
        container.addView(pathView);
        sizeView = new TextView(context);
        sizeView.setLayoutParams(LAYOUT_PARAM_WW);
        container.addView(sizeView);
        dateView = new TextView(context);
        dateView.setLayoutParams(LAYOUT_PARAM_WW);
        container.addView(dateView);

        // This LinearLayout keeps the default horizontal orientation, so the two buttons sit side
        // by side.
        LinearLayout buttonHolder = new LinearLayout(context);
        buttonHolder.setLayoutParams(LAYOUT_PARAM_WW);

        // A TextView themed with ButtonStyle stands in for a button. It becomes clickable once a
        // click listener is set.
        copyButton = new TextView(new ContextThemeWrapper(context, R.style.ButtonStyle));
        copyButton.setText("copy");
        copyButton.setLayoutParams(LAYOUT_PARAM_WW);
        buttonHolder.addView(copyButton);
        checkClipboardButton = new TextView(new ContextThemeWrapper(context, R.style.ButtonStyle));
        checkClipboardButton.setText("check clipboard");
        checkClipboardButton.setLayoutParams(LAYOUT_PARAM_WW);
        buttonHolder.addView(checkClipboardButton);
        container.addView(buttonHolder);
    }
}
