/*
 * Feeds a RecyclerView from a shared list of MakePictureChoiceData and picks a holder from each
 * item's type: native ad rows (777), house ad rows (775), end-logo rows (779) and video rows for
 * every other type. The type flows from getItemViewType into onCreateViewHolder, which inflates
 * the matching layout, then into onBindViewHolder, which hands off to one bind method per holder
 * kind. Video rows load thumbnails with Glide, open a web parser or a player on tap, and report
 * taps, long presses and popup-menu choices through Callback. Selection mode and the checked flags
 * act on the caller's own list, which the adapter holds by reference.
 */
package com.pelrerel.vr.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.DateTimeUtil;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.data.AdmobNativeData;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.http.request.HttpVideoUrlParser;
import com.pelrerel.vr.ui.MainActivity;
import com.pelrerel.vr.ui.ParserWebviewActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.transformations.BlurTransformation;

import mun.common.manager.LogManager;

public class HttpFeedListReAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


	/**
	 * Receiver for row taps, long presses and popup options; every use checks it for null, so
	 * leaving it unset just drops those events.
	 */
	Callback callback;

	Handler handler = new Handler();

	/**
	 * Same list reference the caller passed in; every read casts elements to
	 * MakePictureChoiceData, so other element types would throw ClassCastException.
	 */
	List items;


	/**
	 * Drives the span lookup set in the constructor, which video layout onCreateViewHolder
	 * inflates, and whether special rows get full-span staggered layout params.
	 */
	RecyclerView.LayoutManager layoutManager;

	/*기본값*/
	private String feedType = "prgid";
	/**
	 * When true, video rows show a read-only checkbox instead of the more button, and taps toggle
	 * the checked flag instead of opening anything.
	 */
	private boolean selectionMode = false;

 

	private ColorDrawable[] placeholderColors = new ColorDrawable[] {
			new ColorDrawable(Color.parseColor("#9ACCCD")),
			new ColorDrawable(Color.parseColor("#8FD8A0")),
			new ColorDrawable(Color.parseColor("#CBD890")),
			new ColorDrawable(Color.parseColor("#DACC8F")),
			new ColorDrawable(Color.parseColor("#D9A790")),
			new ColorDrawable(Color.parseColor("#D18FD9")),
			new ColorDrawable(Color.parseColor("#FF6772")),
			new ColorDrawable(Color.parseColor("#DDFB5C")),
	};

 
	/**
	 * Read only by AdmobHolder, which logs the class name of this view's context when a holder is
	 * built.
	 */
	private RecyclerView recyclerView;

	/**
	 * Stores the caller's list reference, layout manager and feed type; with a GridLayoutManager
	 * it also installs a span lookup so the three special row types take a whole row.
	 */
	public HttpFeedListReAdapter(Activity activity, String feedType, List<MakePictureChoiceData> items, RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView) {
		super();
		// feedType is matched with exact, case-sensitive equals against "server", "history",
		// "Favorite" and "server_new" to pick the popup menu and its option codes.
		this.feedType = feedType;
		this.activity = activity;
	 
		this.recyclerView = recyclerView;
		this.items = items;

		this.layoutManager = layoutManager;

		if (layoutManager instanceof GridLayoutManager) {
			((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {

					// Positions past the list's end get one span instead of calling
					// getItemViewType, which would index out of range.
					if (HttpFeedListReAdapter.this.items.size() <= position) {
						return 1;
					}
					try {
						int type =  getItemViewType(position);

						// ads, house ad and end logo span the full row
						if (type == 777) {
							// With a 3-column grid, a type-777 item gets 3 spans and fills the
							// row, while a video item gets 1.
							return ((GridLayoutManager) HttpFeedListReAdapter.this.layoutManager).getSpanCount();
						}

						if (type == 775) {
							return ((GridLayoutManager) HttpFeedListReAdapter.this.layoutManager).getSpanCount();
						}

						if (type == 779) {
							return ((GridLayoutManager) HttpFeedListReAdapter.this.layoutManager).getSpanCount();
						}
					} catch (Exception e) {}

					// Reached for video rows and also when getItemViewType throws, for example on
					// a null element.
					return 1;
				}
			});
		}
	}

	/**
	 * Returns the live list, so changes made by the caller show on the next bind but need a
	 * RecyclerView notify call to be redrawn.
	 */
	public List getItems() {
		return items;
	}

 

	Activity activity;
	/**
	 * Leaves items, layoutManager and recyclerView unset and feedType at "prgid"; getItemCount
	 * then reports 0.
	 */
	public HttpFeedListReAdapter(Activity activity) {
		super();
		this.activity = activity;
	}
	 
 
	/**
	 * Events raised from video rows; each passes the adapter position captured when the row was
	 * bound, along with its item.
	 */
	public interface Callback {
		void onItemClick(int position, MakePictureChoiceData item);
		void onItemLongClick(int position, MakePictureChoiceData item);
		/**
		 * option is the code worked out by the more-button popup, from 1 to 4, not the menu index.
		 */
		void onOptionSelected(int option, int position, MakePictureChoiceData item);
	}

	@Override
	public int getItemCount() {
		// A null list, as left by the one-argument constructor, counts as empty.
		if (items == null) return 0;
		return items.size();
	}

    @Override
    public int getItemViewType(int position) {
		// Only 777, 775 and 779 pass through as view types; any other stored type becomes 1, the
		// video row. Example: an item of type 5 is drawn as a video row.
		if (((MakePictureChoiceData)items.get(position)).getType() == 777) {
			return 777;
		}
		if (((MakePictureChoiceData)items.get(position)).getType() == 775) {
			return 775;
		}
		if (((MakePictureChoiceData)items.get(position)).getType() == 779) {
			return 779;
		}
        return 1;
    }

    /**
     * Sets every item's flag inside an AsyncTask, then redraws in onPostExecute, which runs on the
     * main thread. An exception stops the loop, but the redraw still happens.
     */
    public void setAllChecked(boolean isChecked) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					for (MakePictureChoiceData info : (List<MakePictureChoiceData>)items) {
						info.setChecked(isChecked);
					}
				} catch (Exception e) {}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				notifyDataSetChanged();

			}

		}.execute();


	}

    public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Stores the new mode at once, then clears every checked flag in the background and redraws,
	 * so entering or leaving selection mode starts with nothing checked.
	 */
	public void setSelectionMode(boolean isSelectionMode) {
		this.selectionMode = isSelectionMode;
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					for (MakePictureChoiceData info : (List<MakePictureChoiceData>)items) {
						info.setChecked(false);
					}
				} catch (Exception e) {}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				notifyDataSetChanged();

			}

		}.execute();
	}



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder's class rather than the item's type, so it relies on
        // onCreateViewHolder having built the matching holder; anything else is cast to
        // PokemonViewHolder.
        if (viewHolder instanceof AdmobHolder) {
            bindAdmobHolder((AdmobHolder)viewHolder, i);
            return;
        }
        if (viewHolder instanceof HouseHolder) {
            bindHouseHolder((HouseHolder)viewHolder, i);
            return;
        }
        if (viewHolder instanceof EndLogoHolder) {
            bindEndLogoHolder((EndLogoHolder)viewHolder, i);
            return;
        }
        bindVideoItem((PokemonViewHolder) viewHolder, i);
 
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each special type gets its own layout; every other view type becomes a video row whose
        // layout depends on the layout manager, one for plain or staggered grids and another for
        // anything else.
        if (viewType == 777) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x, parent, false);
            return new AdmobHolder(view, viewType);
        }

        if (viewType == 775) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.E, parent, false);
            return new HouseHolder(view, viewType);
        }

        if (viewType == 779) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.z, parent, false);
            return new EndLogoHolder(view, viewType);
        }
        if (layoutManager instanceof GridLayoutManager ||
                layoutManager instanceof StaggeredGridLayoutManager) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.G, parent, false);
            return new PokemonViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.H, parent, false);
            return new PokemonViewHolder(view, viewType);
        }

	}

	/**
	 * Gates thumbnail loading for http items: when false, those rows keep the plain placeholder
	 * color.
	 */
	private boolean blurEnabled = true;

	/**
	 * If formatDuration throws, the view's text is left as it was.
	 */
	private void setTimeText(TextView view, long duration) {
		try {
			view.setText(DateTimeUtil.INSTANCE.formatDuration(duration));
		} catch (Exception e) {}
	}

	/**
	 * Shows "0 MB" when the path is null or sizing throws; the text is set in every case, so a
	 * recycled row never keeps a stale size.
	 */
	private void setFileSizeText(TextView view, String videoPath) {
		String sizeText = "0 MB";
		try {
			sizeText = Utils.getFileSizeText(new File(videoPath));
		} catch (Exception e) {}
		view.setText(sizeText);

	}

	/**
	 * Formats as year.month.day in UTC, so timestamp 0 shows "1970.01.01" whatever the device
	 * zone; on error the view is cleared to an empty string.
	 */
	private void setDateText(TextView view, long timestamp) {
		String dateText = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateText = df.format(new Date(timestamp));
		} catch (Exception e) {}
		view.setText(dateText);
	}

	/**
	 * True only when the stored last-played path is non-empty and exactly equals videoPath; any
	 * preference error counts as not last opened.
	 */
	private boolean isLastOpened(String videoPath) {
		try {
			String lastPlayVideo = MyPreferences.Pref.getLastPlayVideo(activity);
			if (!TextUtils.isEmpty(lastPlayVideo)) {
				if (lastPlayVideo.equals(videoPath)) {
					return true;
				}
			}
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Binds a video row in stages: title style, subtitle, selection widgets, thumbnail, info
	 * panel, then fresh tap, long-press and more-button listeners. Those listeners capture the
	 * position and data of this bind.
	 */
	private void bindVideoItem(final PokemonViewHolder holder, final int position) {
		// A position past the list's end or a null element leaves the holder's old contents
		// untouched.
		if (items == null || items.size() <= position) return;
		final MakePictureChoiceData data = ((MakePictureChoiceData) items.get(position));
		if (data == null) return;

		holder.titleView.setText(data.getName());

		// The last-played entry is bold in a separate color; the else branch resets both, which
		// recycled holders need.
		if (isLastOpened(data.getData())) {
			holder.titleView.setTypeface(null, Typeface.BOLD);
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.b));
		} else {
			holder.titleView.setTypeface(null, Typeface.NORMAL);
			holder.titleView.setTextColor(activity.getResources().getColor(R.color.c));
		}

		// Rows with a web address show it as subtitle; otherwise the data path or URL is shown.
		if (!TextUtils.isEmpty(data.getWeb())) {
			holder.subtitleView.setText(data.getWeb());
		} else {
			holder.subtitleView.setText(data.getData());
		}


		if (selectionMode == true) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.moreButton.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.VISIBLE);
		}
		// The checkbox mirrors the item's flag but is disabled, so only a row tap in selection
		// mode changes it.
		holder.checkBox.setChecked(data.isChecked());
		holder.checkBox.setEnabled(false);

		final int defaultColor = ContextCompat.getColor(activity, R.color.a);

		// Reset to the placeholder first, so a recycled row does not keep the previous item's
		// image while Glide loads, or when no load is started.
		holder.thumbnail.setImageDrawable(new ColorDrawable(defaultColor));

		boolean isHttp = HttpVideoUrlParser.isHttpUrl(data.getData());

		if (!isHttp && TextUtils.isEmpty(data.getThumbnail())) {
			// Local items without a thumbnail get a path in the app's external files directory
			// named from the data string's hashCode plus ".jpg", which can be negative, such as
			// "-123.jpg"; the path is stored on the item.
			data.setThumbnail(new File(activity.getExternalFilesDir(null),data.getData().hashCode() + ".jpg").getAbsolutePath());
		}

		if (!TextUtils.isEmpty(data.getThumbnail())) {
			if (!isHttp) {
				Glide.with(activity).load(data.getThumbnail()).into(holder.thumbnail);
			} else {
				// Local thumbnails load as is; remote ones are center-cropped and then blurred
				// with radius 18.
				if (blurEnabled) {
					Glide.with(activity)
							.load(data.getThumbnail())
							.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new BlurTransformation(18))))
							.into(holder.thumbnail);
				}
			}
		}

		// Duration, size and date are only filled for local files; the panel is hidden for http
		// items.
		if (isHttp) {
			holder.infoPanel.setVisibility(View.GONE);
		} else {
			holder.infoPanel.setVisibility(View.VISIBLE);
			setTimeText(holder.durationView, data.getDuration());
			setFileSizeText(holder.sizeView, data.getData());
			setDateText(holder.dateView, data.getDate());
		}

		// Click event
		holder.itemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Outside selection mode a tap opens the web address in ParserWebviewActivity if
				// there is one, else plays the data URI in the player activity from Utils for a
				// result, then notifies the callback. In selection mode it only toggles, with no
				// callback.
				if (selectionMode == false) {
					if (!TextUtils.isEmpty(data.getWeb())) {
						Intent intent = new Intent(activity, ParserWebviewActivity.class);
						intent.setData(Uri.parse(data.getWeb()));
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent(activity, Utils.getVideoPlayActivityClass());
						intent.setData(Uri.parse(data.getData()));
						activity.startActivityForResult(intent, 1114);
					}

					if (callback != null) {
						callback.onItemClick(position, data);
					}
				} else {
					// Toggles from the checkbox's current state, then copies the value into the
					// item so a rebind shows the same state.
					boolean checked = !holder.checkBox.isChecked();
					holder.checkBox.setChecked(checked);
					data.setChecked(checked);
				}
			}
		});

		// Long Click event
		holder.itemContainer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				if (callback != null) {
					callback.onItemLongClick(position, data);
				}
				// Returning false marks the long press as unhandled, so the tap listener above may
				// also run when the finger lifts.
				return false;
			}
		});


		// More
		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

                // The menu's entries come from a string array picked by feedType; "server" and
                // "server_new" share one array.
                AdapterSpinner1 adapter = null;
                if (feedType.equals("server")) {
                    adapter = new AdapterSpinner1(HttpFeedListReAdapter.this.activity, activity.getResources().getStringArray(R.array.e));
                } else if (feedType.equals("history")) {
                    adapter = new AdapterSpinner1(HttpFeedListReAdapter.this.activity, activity.getResources().getStringArray(R.array.d));
                } else if (feedType.equals("Favorite")) {
                    adapter = new AdapterSpinner1(HttpFeedListReAdapter.this.activity, activity.getResources().getStringArray(R.array.c));
                } else if (feedType.equals("server_new")) {
                    adapter = new AdapterSpinner1(HttpFeedListReAdapter.this.activity, activity.getResources().getStringArray(R.array.e));
                }
				final ListPopupWindow popup = new ListPopupWindow(HttpFeedListReAdapter.this.activity);
				popup.setAnchorView(holder.moreButton);
				popup.setModal(true);
				// Width comes from measuring every menu row in measureMaxWidth.
				popup.setWidth(adapter.getMaxItemWidth());
				popup.setAdapter(adapter);

				popup.setBackgroundDrawable(HttpFeedListReAdapter.this.activity.getResources().getDrawable(R.drawable.I));
				popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView adapterView, View view, int index, long id) {

						// Menu indices map to option codes. Index 0 gives 1. Index 1 gives 3 for
						// "Favorite" and 2 otherwise. Index 2 gives 4 for "server" and 3 for
						// "history". Position and item are those captured at bind time.
						switch(index) {
							case 0:
								if (callback != null) {
									if (callback != null) {
										callback.onOptionSelected(1, position, data);
									}
								}
								break;
							case 1:
								if (feedType.equals("Favorite")) {
									if (callback != null) {
										callback.onOptionSelected(3, position, data);
									}
								} else {
									if (callback != null) {
										callback.onOptionSelected(2, position, data);
									}
								}
								break;
							// For "server_new", index 2 sends nothing, since only "server" and
							// "history" are matched here.
							case 2:
								if (!feedType.equals("Favorite")) {
									if (feedType.equals("server")) {
										if (callback != null) {
											callback.onOptionSelected(4, position, data);
										}
									} else if (feedType.equals("history")) {
										if (callback != null) {
											callback.onOptionSelected(3, position, data);
										}
									}
								}
							default:
								break;
						}

						// Dismissed after any index, including ones that send no option.
						popup.dismiss();
					}
				});
				popup.show();
			}
		});

	}

	/**
	 * Holds the frame and NativeAdView of an ad row; bindNativeAd fills that view from a loaded
	 * NativeAd.
	 */
	class AdmobHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout container;

        NativeAdView adView;

        public AdmobHolder(View v, int type) {
            super(v);

            container = (FrameLayout) v.findViewById(R.id.x0);
            adView = (NativeAdView) v.findViewById(R.id.k0);
			LogManager.log("munx", "AdmobHolder create " + recyclerView.getContext().getClass().getName());
        }

		/**
		 * Each asset view is filled and registered with the NativeAdView before setNativeAd ties
		 * the ad to it. Visibility is turned on only here, undoing the GONE set in
		 * bindAdmobHolder.
		 */
		private void bindNativeAd(AdmobHolder holder, NativeAd nativeAd) {
			NativeAdView adView = holder.adView;
			TextView headlineView = (TextView) adView.findViewById(R.id.V1);
			headlineView.setText(nativeAd.getHeadline());
			adView.setHeadlineView(headlineView);
			TextView bodyView = (TextView) adView.findViewById(R.id.N1);
			bodyView.setText(nativeAd.getBody());
			adView.setBodyView(bodyView);
			ImageView iconView = (ImageView) adView.findViewById(R.id.Y);
			// Any failure while choosing or loading the image is swallowed, leaving the icon view
			// as it was.
			try {
				// icon first, otherwise the first image of the ad
				Uri iconUri;
				if (nativeAd.getIcon() != null) {
					iconUri = nativeAd.getIcon().getUri();
				} else {
					iconUri = null;
				}
				if (iconUri != null) {
					Glide.with(activity).load(iconUri).into(iconView);
				} else if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
					// The first image is used only when there is no icon URI; an image without a
					// URI loads nothing.
					NativeAd.Image image = (NativeAd.Image) nativeAd.getImages().get(0);
					if (image.getUri() != null) {
						Glide.with(activity).load(image.getUri()).into(iconView);
					}
				}
			} catch (Exception e) {}
			adView.setIconView(iconView);
			adView.setAdChoicesView((AdChoicesView) adView.findViewById(R.id.a));
			// Found as a Button and held as a TextView, which Button extends.
			TextView callToActionView = (Button) adView.findViewById(R.id.M0);
			callToActionView.setText(nativeAd.getCallToAction());
			adView.setCallToActionView(callToActionView);
			adView.setNativeAd(nativeAd);
			adView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View view) {


		}
	}

    /**
     * Views of the house ad row; closeView is null-checked before each use, while container,
     * titleText and dismissButton are used directly.
     */
    class HouseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout container;
        View closeView;
        View dismissButton;
        TextView titleText;

        public HouseHolder(View v, int type) {
            super(v);

            container = (FrameLayout) v.findViewById(R.id.x0);
            closeView = v.findViewById(R.id.j0);
            titleText = (TextView) v.findViewById(R.id.K1);
            dismissButton = v.findViewById(R.id.e);
        }

		@Override
		public void onClick(View view) {


		}
	}

    /**
     * Keeps only the logo view; binding just makes the row full-span.
     */
    class EndLogoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View logoView;

        public EndLogoHolder(View v, int type) {
            super(v);

            logoView = v.findViewById(R.id.x0);
        }

		@Override
		public void onClick(View view) {


		}
	}

	/**
	 * Looks up every view of a video row once, so bindVideoItem can update them without repeated
	 * lookups; both video layouts are read with the same ids.
	 */
	class PokemonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View rootView;
        View itemContainer;
        TextView titleView;
        ImageView thumbnail;
        View overlayView;
        TextView subtitleView;
        CheckBox checkBox;
        View moreButton;


        View infoPanel;
        TextView durationView;
        TextView sizeView;
        TextView dateView;
 
        public PokemonViewHolder(View v, int type) {
            super(v);
            rootView = v;
            itemContainer = v.findViewById(R.id.x0);
            titleView = (TextView) v.findViewById(R.id.c2);
            thumbnail = (ImageView) v.findViewById(R.id.T);
            overlayView = v.findViewById(R.id.I);
            subtitleView = (TextView) v.findViewById(R.id.d2);
            moreButton = v.findViewById(R.id.o0);

            infoPanel = v.findViewById(R.id.G);
            checkBox = (CheckBox) v.findViewById(R.id.E);
            durationView = (TextView) v.findViewById(R.id.a2);
            sizeView = (TextView) v.findViewById(R.id.Z1);
            dateView = (TextView) v.findViewById(R.id.Y1);
        }

		@Override
		public void onClick(View view) {


		}
	}

	/**
	 * Admob Native Ad 
	 */
	private void bindAdmobHolder(final AdmobHolder holder, int position) {

        // In a staggered grid the row is made full-span by creating or editing its
        // StaggeredGridLayoutManager params; plain grids get this from the span lookup instead.
        try {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);

                } else if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {}

        // Ad state lives on the item: ready ad data is shown, null ad data starts a load, and ad
        // data that exists but is not ready is left alone while its load runs.
        if (items == null || items.size() <= position) return;


        MakePictureChoiceData data = (MakePictureChoiceData) items.get(position);

		// Hidden until bindNativeAd shows it, so a recycled row never shows a stale ad while
		// nothing is ready.
		holder.adView.setVisibility(View.GONE);

		if (AdmobNativeData.isReady(data.getAdData())) {
			holder.bindNativeAd(holder, data.getAdData().getPendingAd());
		} else {
			if (data.getAdData() == null) {
				LogManager.log("mun", "load go");
				AdLoader adLoader = AdmobNativeData.loadNativeAd(new NativeAd.OnNativeAdLoadedListener() {

					@Override
					public void onNativeAdLoaded(NativeAd nativeAd) {
						LogManager.log("mun", "onAppInstallAdLoaded");

						// The loader answers later; if the holder has left the adapter by then,
						// the result is ignored.
						if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
							LogManager.log("mun", "onAppInstallAdLoaded none position");
							return;
						}

						// The position is read again at callback time, since it can differ from
						// the one passed to bindAdmobHolder; the ad goes to whatever item sits
						// there now if it is an ad row.
						int position = holder.getAdapterPosition();
						LogManager.log("mun", "replce position " + position);
						if (((MakePictureChoiceData)items.get(position)).getType() == 777) {
							((MakePictureChoiceData)items.get(position)).getAdData().swapAds(nativeAd);
							try {
								// Every ad row is refreshed, not only this one: with ad rows at
								// positions 5 and 15, both get notifyItemChanged and rebind, each
								// showing its own ad if ready.
								int i = 0;
								for (Object obj : items) {
									if (((MakePictureChoiceData)obj).getType() == 777) {
										notifyItemChanged(i);
									}
									i++;
								}
							} catch (Exception e) {}
						}


					}
				}, new AdListener() {

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
							LogManager.log("mun", "onAdFailedToLoad none position");
							return;
						}

						int position = holder.getAdapterPosition();
						LogManager.log("mun", "replce err position " + position);
						MakePictureChoiceData data = (MakePictureChoiceData)items.get(position);
						if (data.getType() == 777) {
							// On failure the pending ad is destroyed and the item's ad data set to
							// null, so the next bind of that row starts a fresh load; each step
							// has its own try so one failure does not skip the rest.
							try { data.getAdData().getPendingAd().destroy(); } catch (Exception e) {}
							try { data.getAdData().swapAds(null); } catch (Exception e) {}
							try { data.setAdData(null); } catch (Exception e) {}
						}
					}
				});
				// Stored right after the load starts, before any callback, so rebinds meanwhile
				// see non-null ad data and do not load again.
				data.setAdData(new AdmobNativeData(adLoader));

			}

		}



	}

    /**
     * Makes the row full-span in a staggered grid, wires the dismiss and tap handlers, then shows
     * or hides closeView from the house-ad preference and MainActivity.houseAdText.
     */
    private void bindHouseHolder(final HouseHolder holder, int position) {

        try {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);

                } else if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {}

        // Dismissing hides the ad at once, turns house ads off in preferences, and broadcasts the
        // BROADCAST_INTENT_FOLDERLIST_REPLACE action to any receiver registered for it.
        holder.dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (holder.closeView != null) {
                    holder.closeView.setVisibility(View.GONE);
                }
                if (activity != null) {
                    MyPreferences.Pref.setAdHouseEnabled(activity, false);
                }

                activity.sendBroadcast(new Intent("BROADCAST_INTENT_FOLDERLIST_REPLACE"));
            }
        });


        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The house ad's body text serves as its click link and is handled by prefix in
                // three ways.
                if (MainActivity.houseAdText == null) return;
                if (!TextUtils.isEmpty(MainActivity.houseAdText.getBody())) {
                    try {
                        String clickLink = MainActivity.houseAdText.getBody();
                        if (clickLink != null && clickLink.startsWith("intent://")) {
                            Intent intent = null;
                            try {
                                intent = Intent.parseUri(clickLink, Intent.URI_INTENT_SCHEME);
                                Intent existPackage = activity.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                                if (existPackage != null) {
                                    activity.startActivity(intent);
                                } else {
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                    marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                                    activity.startActivity(marketIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (clickLink != null && clickLink.startsWith("market://")) {
                            try {
                                Intent intent = Intent.parseUri(clickLink, Intent.URI_INTENT_SCHEME);
                                if (intent != null) {
                                    activity.startActivity(intent);
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Any other link opens as a VIEW intent; errors here are caught by the
                            // outer try.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(clickLink));
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {}
                }
            }
        });

        // The title is set only while house ads are enabled and houseAdText exists; otherwise
        // closeView is hidden and titleText keeps its text.
        if (MyPreferences.Pref.isAdHouseEnabled(activity) && MainActivity.houseAdText != null) {
            if (holder.closeView != null) {
                holder.closeView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(MainActivity.houseAdText.getTitle())) {
                holder.titleText.setText(MainActivity.houseAdText.getTitle());
            } else {
                holder.titleText.setText("");
            }
        } else {
            if (holder.closeView != null) {
                holder.closeView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only adjusts layout params; the end-logo row has no item data to bind.
     */
    private void bindEndLogoHolder(final EndLogoHolder holder, int position) {

        try {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                            StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);

                } else if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {}



    }
	public interface CallbackOptipon {
	}

    /**
     * Backs the more-button popup: a BaseAdapter over the menu strings that inflates one row
     * layout, keeps a ViewHolder in each row's tag and can report its widest row.
     */
    public class AdapterSpinner1 extends BaseAdapter {
		LayoutInflater inflater;
		/**
		 * Shadows the outer adapter's items field; inside this class, items means the menu
		 * strings.
		 */
		List items;
		Context context;

		class ViewHolder {
			TextView label;

			ViewHolder(View view) {
				label = (TextView) view.findViewById(R.id.U1);
			}
		}

		/**
		 * Measures each row with UNSPECIFIED specs so it takes its natural width and returns the
		 * largest, 0 for an empty adapter. Rows measuring 120, 180 and 150 give 180. A row view is
		 * reused while the view type stays the same.
		 */
		private int measureMaxWidth(ListAdapter adapter) {
			int result = 0;
			FrameLayout helperView = null;

			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			int count = adapter.getCount();
			int prevType = 0;
			View itemView = null;
			for (int i=0; i<count; i++) {
				int type = adapter.getItemViewType(i);
				if (type != prevType) {
					itemView = null;
					prevType = type;
				}
				if (helperView == null) {
					helperView = new FrameLayout(activity);
				}
				itemView = adapter.getView(i, itemView, helperView);

				itemView.measure(widthSpec, heightSpec);

				int itemWidth = itemView.getMeasuredWidth();
				if (itemWidth > result) {
					result = itemWidth;
				}
			}
			return result;
		}

		public int getMaxItemWidth() {
			return measureMaxWidth(this);
		}

		/**
		 * Copies the array into a new list; for an empty array the list stays null, which getCount
		 * reports as 0.
		 */
		public AdapterSpinner1(Context context, String[] items) {
			this.context = context;
			for (String item : items) {
				if (this.items == null) {
					this.items = new ArrayList();
				}
				this.items.add(item);
			}
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// No bounds check; callers must pass a position below getCount.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent, so the row layout's root layout attributes do not
				// apply; the tagged holder lets recycled views skip findViewById.
				convertView = inflater.inflate(R.layout.v, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position past the list leaves the label's existing text.
			if (items != null && items.size() > position) {
				String item = (String) items.get(position);
				holder.label.setText(item);
			}

			return convertView;
		}
	}

 }
