/*
 * Sort menu pinned to the top-right edge at full height, offering four sort orders plus a cancel
 * row. Each sort row calls its matching listener method, refreshes the highlight from
 * MainActivity.loadSortType() and then dismisses, while the cancel row cancels without calling the
 * listener. updateSortIcons alone maps the stored sort type to icon and label styling, and it
 * needs the views found in onCreate first.
 */
package com.pelrerel.vr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrerel.vr.R;
import com.pelrerel.vr.ui.MainActivity;

public class OptionMenuDialog extends Dialog implements View.OnClickListener {

	private final String tag = "OptionMenuDialog";

	private Context context = null;
	/**
	 * Public, so it can be replaced after construction; it is read again at each click.
	 */
	public OptionDialogItemClickListener listener = null;

	private View zaButton, azButton, dateButton, dbButton;
	private TextView zaLabel, azLabel, dateLabel, dbLabel;

	/**
	 * Filled in onCreate; updateSortIcons dereferences them, so it must not run before onCreate.
	 */
	private ImageView zaIcon, azIcon, dateIcon, dbIcon;
	

	public OptionMenuDialog(Context context, int theme, OptionDialogItemClickListener listener) {

		super(context, theme);

		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Nothing behind is dimmed, and with width wrapped and height matched the menu fills a
		// strip along the right edge.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);

		// Anchor the dialog to the top right corner
		getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// Sets the window's enter and exit animation style on the attributes object returned by
		// getWindow().
		wmlp.windowAnimations = R.style.a;

		// A touch outside the strip or a back press cancels the menu.
		setCanceledOnTouchOutside(true);
		setCancelable(true);

		// Must come before every findViewById below, which would otherwise return null.
		setContentView(R.layout.m);
		
		// Ids w, x, y and z map to the Z-A, A-Z, date and db handlers; the same ids are stored as
		// the row fields below.
		findViewById(R.id.m1).setOnClickListener(this::onCancelClick);
		findViewById(R.id.w).setOnClickListener(this::onSortZaClick);
		findViewById(R.id.x).setOnClickListener(this::onSortAzClick);
		findViewById(R.id.y).setOnClickListener(this::onSortDateClick);
		findViewById(R.id.z).setOnClickListener(this::onSortDbClick);

		zaButton = findViewById(R.id.w);
		azButton = findViewById(R.id.x);
		dateButton = findViewById(R.id.y);
		dbButton = findViewById(R.id.z);

		// Find text views and image icons
		azIcon = findViewById(R.id.e0);
		// Icon ids e0, f0, g0, h0 and label ids Q1, R1, S1, T1 run A-Z, Z-A, date, db, unlike the
		// row ids, where Z-A comes first.
		zaIcon = findViewById(R.id.f0);
		dateIcon = findViewById(R.id.g0);
		dbIcon = findViewById(R.id.h0);

		azLabel = findViewById(R.id.Q1);
		zaLabel = findViewById(R.id.R1);
		dateLabel = findViewById(R.id.S1);
		dbLabel = findViewById(R.id.T1);

		// The highlight reflects MainActivity.loadSortType() at creation, not the last option chosen here.
		updateSortIcons();
	}
	
	private void onCancelClick(View view) {
		// cancel notifies any OnCancelListener before the menu closes.
		cancel();
		dismiss();
	}

	/**
	 * With no listener, the option only closes the menu. The refresh shows a new sort only if the
	 * listener updates MainActivity.loadSortType() before returning.
	 */
	private void onSortZaClick(View view) {
		if (listener != null) {
			listener.onSortZa();
			// Update selected icons based on sort type
			updateSortIcons();
		}
		dismiss();
	}

	private void onSortAzClick(View view) {
		if(listener != null){
			listener.onSortAz();
			updateSortIcons();
		}
		dismiss();
	}

	private void onSortDateClick(View view) {
		if(listener != null) {
			listener.onSortDate();
			updateSortIcons();
		}
		dismiss();
	}

	private void onSortDbClick(View view) {
		if(listener != null){
			listener.onSortDb();
			updateSortIcons();
		}
		dismiss();
	}
	/**
	 * Each option has a plain and a selected icon: A-Z y/z, Z-A E/F, date C/D, db A/B. The option
	 * matching the stored type gets its selected icon and color e, and the rest get their plain
	 * icon and color d. For SORT_TYPE_DT that is date icon D, with y, E and A elsewhere. A type
	 * matching no branch leaves the views unchanged.
	 */
	private void updateSortIcons(){
		// loadSortType() is called again in each else-if, up to four times per refresh.
		if(MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_AZ){
			azIcon.setImageResource(R.drawable.z);
			zaIcon.setImageResource(R.drawable.E);
			dateIcon.setImageResource(R.drawable.C);
			dbIcon.setImageResource(R.drawable.A);

			azLabel.setTextColor(context.getResources().getColor(R.color.e));
			zaLabel.setTextColor(context.getResources().getColor(R.color.d));
			dateLabel.setTextColor(context.getResources().getColor(R.color.d));
			dbLabel.setTextColor(context.getResources().getColor(R.color.d));

		} else if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_ZA){
			azIcon.setImageResource(R.drawable.y);
			zaIcon.setImageResource(R.drawable.F);
			dateIcon.setImageResource(R.drawable.C);
			dbIcon.setImageResource(R.drawable.A);

			azLabel.setTextColor(context.getResources().getColor(R.color.d));
			zaLabel.setTextColor(context.getResources().getColor(R.color.e));
			dateLabel.setTextColor(context.getResources().getColor(R.color.d));
			dbLabel.setTextColor(context.getResources().getColor(R.color.d));

		} else if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_DT) {
			azIcon.setImageResource(R.drawable.y);
			zaIcon.setImageResource(R.drawable.E);
			dateIcon.setImageResource(R.drawable.D);
			dbIcon.setImageResource(R.drawable.A);

			azLabel.setTextColor(context.getResources().getColor(R.color.d));
			zaLabel.setTextColor(context.getResources().getColor(R.color.d));
			dateLabel.setTextColor(context.getResources().getColor(R.color.e));
			dbLabel.setTextColor(context.getResources().getColor(R.color.d));

		} else if (MainActivity.loadSortType() == MainActivity.SORTTPYE.SORT_TYPE_DB) {
			azIcon.setImageResource(R.drawable.y);
			zaIcon.setImageResource(R.drawable.E);
			dateIcon.setImageResource(R.drawable.C);
			dbIcon.setImageResource(R.drawable.B);

			azLabel.setTextColor(context.getResources().getColor(R.color.d));
			zaLabel.setTextColor(context.getResources().getColor(R.color.d));
			dateLabel.setTextColor(context.getResources().getColor(R.color.d));
			dbLabel.setTextColor(context.getResources().getColor(R.color.e));
		}
	}


    /**
     * One method per sort row; each runs before the highlight refresh and the dismiss.
     */
    public interface OptionDialogItemClickListener {
        public void onSortZa();
        public void onSortAz();
        public void onSortDate();
        public void onSortDb();
    }
}
