/*
 * Builds a vertical dialog layout in code, with a scrollable message area on top and Delete and
 * Cancel buttons below it. Callers fill messageView, attach click listeners to the public buttons,
 * and place container in a dialog.
 */
package com.valtemex.simplefileexplorer.layout;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrerel.vr.R;

public class DeleteConfirmationDialogContainer {
    public final LinearLayout container;
    public final TextView messageView;
    public final Button deleteButton, cancelButton;

    public DeleteConfirmationDialogContainer(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(5, 5, 5, 5);
        LayoutParams LAYOUT_PARAM_MMV = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(LAYOUT_PARAM_MMV);
        container.setGravity(Gravity.BOTTOM);

        LinearLayout messageLayoutHolder = new LinearLayout(context);
        // Zero height with weight 1 makes the message holder take only the space the buttons
        // leave. Long text then scrolls instead of pushing the buttons off.
        messageLayoutHolder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        // The message text and both buttons share this one params object, so a change to it
        // affects all three.
        LayoutParams LAYOUT_PARAM_MMH = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LAYOUT_PARAM_MMH.setMargins(10, 10, 10, 10);

        ScrollView messageScrollView = new ScrollView(context);
        messageScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageScrollView.setForegroundGravity(Gravity.TOP);

        messageView = new TextView(context);
        messageView.setLayoutParams(LAYOUT_PARAM_MMH);
        messageView.setPadding(5, 5, 5, 5);

        messageScrollView.addView(messageView);
        messageLayoutHolder.addView(messageScrollView);
        container.addView(messageLayoutHolder);

        // The ContextThemeWrapper applies ButtonStyle as the button's default attributes, without
        // a separate style argument.
        deleteButton = new Button(new ContextThemeWrapper(context, R.style.ButtonStyle));
        deleteButton.setLayoutParams(LAYOUT_PARAM_MMH);
        deleteButton.setText("Delete");
        container.addView(deleteButton);

        cancelButton = new Button(new ContextThemeWrapper(context, R.style.ButtonStyle));
        cancelButton.setLayoutParams(LAYOUT_PARAM_MMH);
        cancelButton.setText("Cancel");
        container.addView(cancelButton);
    }

}
