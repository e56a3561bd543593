/*
 * A clickable row for one file, showing a caller-supplied image next to the file name. The
 * constructor sets the listeners and the text first. It then passes one lambda to MainThread.run
 * that adds both children and puts the row into view_holder.
 */
package com.valtemex.simplefileexplorer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valtemex.simplefileexplorer.helper.MainThread;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.Utils;

import java.io.File;

@SuppressLint("ViewConstructor")
public class ItemView extends LinearLayout {
    /**
     * Public so click handlers can read which file the row shows from the view they receive.
     */
    public final File file;

    public ItemView(
            Context context,
            ViewGroup view_holder,
            ImageView item_image_view,
            File file,
            int max_width,
            View.OnClickListener on_click_listener,
            View.OnLongClickListener on_click_long_listener) {
        super(context);
        this.file = file;

        this.setClickable(true);
        this.setOnClickListener(on_click_listener);
        this.setOnLongClickListener(on_click_long_listener);

        TextView item_text_view = new TextView(context);
        item_text_view.setText(file.getName());
        item_text_view.setTextColor(ContextCompat.getColor(context, R.color.item_text));
        item_text_view.setBackgroundColor(Color.TRANSPARENT);
        // Text width is max_width minus the pixel value Utils.dpToPx returns for 42. For example,
        // if that gives 126 with max_width at 1080, the text is 954 pixels wide.
        item_text_view.setWidth(max_width - Utils.dpToPx(context, 42));
        item_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The image is added before the text, so in the default horizontal orientation it sits on
        // the left. The row joins view_holder only after it has its children.
        MainThread.run(() -> {
            this.addView(item_image_view);
            this.addView(item_text_view);
            view_holder.addView(this);
        });
    }

}
