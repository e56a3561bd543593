/*
 * Two-button confirmation dialog whose view is built in onCreate from an inflated layout, showing
 * a title, a message and any extra views queued in contentViews. Both buttons route to onClick,
 * which reports to the optional listener and then dismisses; a cancel, such as a back press, also
 * reports as a negative click. The content width depends on whether Utils reports the screen as
 * wider than tall.
 */
package com.pelrerel.vr.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrerel.vr.R;
import com.pelrerel.vr.common.Utils;

import java.util.ArrayList;

public class CustomAlertDialog extends Dialog implements View.OnClickListener{

	LinearLayout contentContainer;
	String title;
	String message;
	
	private Context context = null;
	public onCustomAlertDialogItemClickListener listener = null;
	boolean showNegativeButton = true;
	
	/**
	 * Title and message are resource ids resolved at once through getString, so an invalid id
	 * fails here rather than at show time.
	 */
	public CustomAlertDialog(Context context, int title, int message, onCustomAlertDialogItemClickListener listener) {
		
		super(context);
		
		this.context = context;
		
		this.title = context.getString(title);
		this.message = context.getString(message);	
		
		this.listener = listener;
	}
	
	public CustomAlertDialog(Context context, String title, String message, onCustomAlertDialogItemClickListener listener) {
		
		super(context);
		
		this.context = context;
		
		this.title = title;
		this.message = message;	
		
		this.listener = listener;
	}

	/**
	 * hasNegative false hides the negative button in onCreate; the other constructors keep it
	 * shown.
	 */
	public CustomAlertDialog(Context context, boolean hasNegative, int title, int message, onCustomAlertDialogItemClickListener listener) {
		super(context);
		this.context = context;
		this.title = context.getString(title);
		this.message = context.getString(message);
		this.showNegativeButton = hasNegative;
		this.listener = listener;
	}
	
	/**
	 * Views and their layout params, matched by index. They must be filled before the first show,
	 * because onCreate reads them only once.
	 */
	ArrayList contentViews = new ArrayList();
	ArrayList contentLayoutParams = new ArrayList();
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.o)
		{
			if(listener!=null)
				listener.onPositiveClick();
		}
		
		if (v.getId() == R.id.h)
		{
			if(listener!=null)
				listener.onNegativeClick();
		}
		
		// Runs for any view id, so every click on a registered view closes the dialog after the
		// listener call.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.l, null);
		
		
		view.findViewById(R.id.o).setOnClickListener(this);
		
		view.findViewById(R.id.h).setOnClickListener(this);
		
		if (showNegativeButton == false)
			view.findViewById(R.id.h).setVisibility(View.GONE);
		
		contentContainer = (LinearLayout)view.findViewById(R.id.l0);

		// i pairs each content view with the param at the same index; if there are fewer params
		// than views, the rest fall back to full width and wrapped height.
		int i=0;
		for (Object object : contentViews) {
			
			View contentView = (View)object;
			
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			
			if (contentLayoutParams.size() > i)
				lp = (ViewGroup.LayoutParams)contentLayoutParams.get(i);
			
			contentContainer.addView(contentView, lp);
			i++;
		}

				
		if(TextUtils.isEmpty(title)) {
			title = "";
		}
		((TextView) view.findViewById(R.id.V1)).setText(title);
		
		if(TextUtils.isEmpty(message)) {
			message = "";
		}
		((TextView) view.findViewById(R.id.M1)).setText(message);

		// Dismissing through onClick does not trigger this, so a press on the negative button
		// reports onNegativeClick once, not twice.
		this.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				if(listener!=null)
					listener.onNegativeClick();
			}
		});
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		
		final float scale = this.getContext().getResources().getDisplayMetrics().density;
		
		if (Utils.getScreenWidth(context)>Utils.getScreenHeight(context))
		{
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addContentView(view, layout);	
		}
		else
		{
			// Portrait width is the display width less 70dp rounded to pixels; at density 2.0 that
			// is 140 px, so a 1080 px display gives 940 px.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(display.getWidth()-(int)(70 * scale + 0.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
			addContentView(view, layout);
		}
	}
	
    public interface onCustomAlertDialogItemClickListener {
        
    	public void onPositiveClick();
        public void onNegativeClick();
    }
}
