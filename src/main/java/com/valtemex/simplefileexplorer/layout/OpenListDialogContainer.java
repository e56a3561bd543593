/*
 * Builds the action menu for a file in code. Open, Details, Share and Cancel buttons are stacked
 * vertically, all styled the same, inside a container themed with DialogStyle. Callers show
 * container in a dialog and attach listeners to the public buttons.
 */
package com.valtemex.simplefileexplorer.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.core.content.ContextCompat;

import com.pelrerel.vr.R;
import com.pelrerel.vr.common.Utils;

public class OpenListDialogContainer {
    public final LinearLayout container;
    public final Button
            openButton,
            detailsButton,
            shareButton,
            cancelButton;

    public OpenListDialogContainer(Context context) {
        // The container and all four buttons share one params object: full width, wrapped height
        // and 10-pixel margins.
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(10, 10, 10, 10);

        container = new LinearLayout(new ContextThemeWrapper(context, R.style.DialogStyle));
        // The value Utils.dpToPx returns for 230 is set as the container's minimum width.
        container.setMinimumWidth(Utils.dpToPx(context, 230));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(buttonLayoutParams);

        openButton = new Button(new ContextThemeWrapper(context, R.style.ButtonStyle));
        openButton.setLayoutParams(buttonLayoutParams);
        openButton.setText("Open");
        // Text size is given in sp, so it follows the user's font scale. setBackgroundColor
        // replaces any background drawable the button style set.
        openButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        openButton.setBackgroundColor(ContextCompat.getColor(context, R.color.button_background));
        container.addView(openButton);

        detailsButton = new Button(new ContextThemeWrapper(context, R.style.ButtonStyle));
        detailsButton.setLayoutParams(buttonLayoutParams);
        detailsButton.setText("Details");
        detailsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        detailsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.button_background));
        container.addView(detailsButton);

        shareButton = new Button(new ContextThemeWrapper(context, R.style.ButtonStyle));
        shareButton.setLayoutParams(buttonLayoutParams);
        shareButton.setText("Share");
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        shareButton.setBackgroundColor(ContextCompat.getColor(context, R.color.button_background));
        container.addView(shareButton);

        cancelButton = new Button(new ContextThemeWrapper(context, R.style.ButtonStyle));
        cancelButton.setLayoutParams(buttonLayoutParams);
        cancelButton.setText("Cancel");
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setBackgroundColor(ContextCompat.getColor(context, R.color.button_background));
        container.addView(cancelButton);
    }

}
