package com.pelrerel.vr.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class JellyBeanSpanFixTextView extends AppCompatTextView {

    /**
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may either
     *                 be an attribute resource, whose value will be retrieved from the current
     *                 theme, or an explicit style resource.
     */
    public JellyBeanSpanFixTextView(final Context context,
                                    final AttributeSet attrs,
                                    final int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs);
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public JellyBeanSpanFixTextView(final Context context,
                                    final AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public JellyBeanSpanFixTextView(final Context context) {
        super(context);
        this.initAttributes(context, null);
    }

    // Inserts spaces around spans one span at a time until measuring succeeds.
    private FixingResult fixSpans(SpannableStringBuilder text,
                                  int widthMeasureSpec, int heightMeasureSpec) {
        List<Object> startFixes = new ArrayList<Object>(
                text.getSpans(0, text.length(), Object.class).length);
        List<Object> endFixes = new ArrayList<Object>(
                text.getSpans(0, text.length(), Object.class).length);
        for (Object obj : text.getSpans(0, text.length(), Object.class)) {
            int startPos = text.getSpanStart(obj);

            if (isNonSpaceAt(text, startPos - 1)) {
                text.insert(startPos, " ");
                startFixes.add(obj);

            }

            int endPos = text.getSpanEnd(obj);

            if (isNonSpaceAt(text, endPos)) {
                text.insert(endPos, " ");
                endFixes.add(obj);

            }



            try {
                setTextAndMeasure(text, widthMeasureSpec, heightMeasureSpec);
                return FixingResult.of(startFixes, endFixes);
            }catch (IndexOutOfBoundsException e){
                continue;
            }

        }
        return FixingResult.failure();
    }

    private void measureWithText(int widthMeasureSpec, int heightMeasureSpec) {
        setTextAndMeasure(getText().toString(), widthMeasureSpec, heightMeasureSpec);

    }

    private void measureWithSpanFix(int widthMeasureSpec, int heightMeasureSpec) {
        if (getText() instanceof Spanned) {
            fixAndMeasure(new SpannableStringBuilder(getText()),
                    widthMeasureSpec, heightMeasureSpec);
        }else {
            measureWithText(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fixAndMeasure(SpannableStringBuilder text,
                               int widthMeasureSpec, int heightMeasureSpec) {
        FixingResult fixingResult = fixSpans(text, widthMeasureSpec,
                heightMeasureSpec);

        if (fixingResult.success) {
            applyFixes(widthMeasureSpec, heightMeasureSpec, text,
                    fixingResult);
        }else{
            measureWithText(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    private boolean isNonSpaceAt(CharSequence text, int pos) {
        return pos >= 0 && pos < text.length() && text.charAt(pos) != (' ');
    }

    // Removes the inserted spaces again where the text still measures without them.
    private void applyFixes(int widthMeasureSpec, int heightMeasureSpec,
                            SpannableStringBuilder text, FixingResult fixingResult) {


        for (Object obj : fixingResult.endFixes) {

            int endPos = text.getSpanEnd(obj);
            text.delete(endPos, endPos + 1);


            try {
                setTextAndMeasure(text, widthMeasureSpec,
                        heightMeasureSpec);
            } catch (IndexOutOfBoundsException e) {
                text.insert(endPos, " ");
            }
        }

        boolean remeasure = true;

        for (Object obj : fixingResult.startFixes) {


            int startPos = text.getSpanStart(obj);
            text.delete(startPos - 1, startPos);

            try {
                setTextAndMeasure(text, widthMeasureSpec,
                        heightMeasureSpec);
                remeasure = false;
            } catch (IndexOutOfBoundsException e) {
                remeasure = true;
                text.insert(startPos - 1, " ");
            }
        }

        if (remeasure) {
            setText(text);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setTextAndMeasure(CharSequence text, int widthMeasureSpec,
                                   int heightMeasureSpec) {
        setText(text);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            measureWithSpanFix(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
