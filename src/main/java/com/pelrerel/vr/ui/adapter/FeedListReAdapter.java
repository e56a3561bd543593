/*
 * Binds a caller-supplied list of MakePictureChoiceData entries to a RecyclerView, with a
 * different row kind for each entry's type code and layouts that depend on whether the layout
 * manager is a grid. onCreateViewHolder inflates a holder for each view type, and onBindViewHolder
 * sends each holder to its own bind method. Regular rows show a title, a Glide thumbnail, watch
 * progress read from DBManager, duration, size and date, and a tap opens a folder list or the
 * player. Native ad rows keep an AdmobNativeData on the item, so an ad that loads late survives
 * holder recycling. Banner, house-ad and end-logo rows fill the remaining slots, with full-width
 * spans set in grids.
 */
package com.pelrerel.vr.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.DateTimeUtil;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.data.AdmobNativeData;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.db.DBManager;
import com.pelrerel.vr.db.MyPreferences;
import com.pelrerel.vr.google_ad.ADIniter;
import com.pelrerel.vr.ui.FolderListActivity;
import com.pelrerel.vr.ui.MainActivity;

import java.io.File;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.transformations.RotateTransformation;

import mun.common.manager.LogManager;

/**
 * The constructors store the caller's list reference itself, so later changes to that list reach
 * the adapter only through the caller's notify calls.
 */
public class FeedListReAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Raw list whose elements are cast to MakePictureChoiceData at every use; null makes
     * getItemCount return 0, so no binding happens.
     */
    List items;
    /**
     * Optional listener, called only after a regular, non-folder row's tap has started the player
     * activity.
     */
    Callback callback;
    /**
     * Read only by the AdmobHolder constructor for its debug log line.
     */
    private RecyclerView recyclerView;
    private ColorDrawable[] placeholderColors = new ColorDrawable[]{
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C")),
    };
    Handler handler = new Handler();
    /**
     * Decides which layouts onCreateViewHolder inflates, whether span sizes are installed, and
     * whether the ad, house and end-logo rows are made full-span in staggered grids.
     */
    RecyclerView.LayoutManager layoutManager;
    private String prgidKey = "prgid";

    /**
     * Leaves items and layoutManager null, so the count is 0 until another path supplies data.
     */
    public FeedListReAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The same holder is used for both the plain-list and the grid row layout, so both layouts
     * must define every id looked up here, because bindItemView uses each field without null
     * checks.
     */
    class PokemonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        View thumbContainer;
        ImageView thumbView;
        TextView titleView;
        View progressContainer;
        ProgressBar progressBar;
        View badgeView;
        View newBadge;
        View infoRow;
        TextView folderView;
        TextView durationView;
        TextView sizeView;
        TextView subtitleView;

        public PokemonViewHolder(View itemView, int type) {
            super(itemView);
            this.root = itemView;
            this.thumbContainer = itemView.findViewById(R.id.x0);
            this.titleView = itemView.findViewById(R.id.c2);
            this.thumbView = itemView.findViewById(R.id.T);
            this.progressContainer = itemView.findViewById(R.id.R);
            this.progressBar = itemView.findViewById(R.id.Q);
            this.badgeView = itemView.findViewById(R.id.I);
            this.newBadge = itemView.findViewById(R.id.S);
            this.infoRow = itemView.findViewById(R.id.H);
            this.durationView = itemView.findViewById(R.id.a2);
            this.sizeView = itemView.findViewById(R.id.Z1);
            this.subtitleView = itemView.findViewById(R.id.b2);
            this.folderView = itemView.findViewById(R.id.Y1);
        }

        /**
         * Does nothing; the row's tap handling is attached to thumbContainer in bindItemView on
         * every bind.
         */
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Any exception from the formatter is swallowed and leaves the view's current text as it was.
     */
    private void bindDuration(TextView view, long ms) {
        try {
            view.setText(DateTimeUtil.INSTANCE.formatDuration(ms));
        } catch (Exception ignored) {
        }
    }

    /**
     * Falls back to "0 MB" when the size lookup throws, which includes a null path, since new
     * File(null) throws a NullPointerException.
     */
    private void bindFileSize(TextView view, String path) {
        String sizeText = "0 MB";
        try {
            sizeText = Utils.getFileSizeText(new File(path));
        } catch (Exception ignored) {
        }
        view.setText(sizeText);
    }

    /**
     * The seek stored in the database for the item's path replaces the item's own seek, and 0 is
     * used when there is no stored row. The value is written back to the item, and the percentage
     * is then computed from it. Example: seek 30000 and duration 120000 give 30000*100/120000 =
     * 25, so the bar shows 25 and its container is visible.
     */
    private void updateProgress(PokemonViewHolder holder, MakePictureChoiceData item) {
        try {
            ProgressBar progressBar = holder.progressBar;
            View progressContainer = holder.progressContainer;
            long videoSeek = item.getSeek();
            try {
                // With an empty path the item's own seek is kept, because there is nothing to look
                // up.
                if (!TextUtils.isEmpty(item.getData())) {
                    ArrayList<MakePictureChoiceData> seeks = DBManager.getInstance(activity).getSeeks(item.getData());
                    if (seeks != null && seeks.size() > 0) {
                        videoSeek = seeks.get(0).getSeek();
                    } else {
                        videoSeek = 0;
                    }
                }
            } catch (Exception ignored) {
            }
            item.setSeek(videoSeek);
            long videoDuration = item.getDuration();
            int progress = 0;
            // Both values must be positive. A zero duration would otherwise divide by zero, and
            // the multiplication is done in long so that seek*100 cannot overflow an int.
            if (0 < videoDuration && 0 < videoSeek) {
                try {
                    progress = (int) ((videoSeek * 100) / videoDuration);
                } catch (Exception e) {
                    progress = 0;
                }
            }
            // Integer division can round small progress down to 0. For example, seek 500 of
            // duration 200000 gives 0, which hides the bar entirely.
            if (progress > 0) {
                progressContainer.setVisibility(View.VISIBLE);
            } else {
                progressContainer.setVisibility(View.GONE);
            }
            progressBar.setProgress(progress);
        } catch (Exception ignored) {
        }
    }

    /**
     * Formats in UTC, so the day shown is the UTC calendar day of the timestamp. For example, 0 ms
     * shows as 1970.01.01 whatever the device zone is. On failure the text is set to empty.
     */
    private void bindDate(TextView view, long lastModifiedMs) {
        String text = "";
        try {
            DateFormat dfInput = new SimpleDateFormat("yyyy.MM.dd");
            dfInput.setTimeZone(TimeZone.getTimeZone("UTC"));
            text = dfInput.format(new Date(lastModifiedMs));
        } catch (Exception ignored) {
        }
        view.setText(text);
    }

    /**
     * Holder for native ads, created only when the layout manager is a GridLayoutManager or a
     * StaggeredGridLayoutManager.
     */
    class AdmobHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        NativeAdView adView;
        FrameLayout container;

        public AdmobHolder(View itemView, int type) {
            super(itemView);
            container = itemView.findViewById(R.id.x0);
            adView = itemView.findViewById(R.id.k0);
            LogManager.debug("munx", "AdmobHolder create " + recyclerView.getContext().getClass().getName());
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * The caller passes the same holder twice: the first argument is the holder whose method
         * runs, and the second is the holder whose views are filled.
         */
        static void bindNativeAd(AdmobHolder itemHolder, AdmobHolder admobHolderItem, NativeAd nativeAd) {
            itemHolder.populateNativeAd(admobHolderItem, nativeAd);
        }

        /**
         * Fills the native ad's asset views and registers each of them with the NativeAdView, then
         * hands over the ad last. The icon goes to the small image and also to a blurred,
         * center-cropped background. Without an icon, the first image is used instead.
         */
        private void populateNativeAd(AdmobHolder adholder, NativeAd nativeAd) {
            NativeAdView adView = adholder.adView;
            // Made visible here because bindAdmobItem hides the ad view before deciding whether an
            // ad is ready.
            adView.setVisibility(View.VISIBLE);
            TextView headlineView = adView.findViewById(R.id.V1);
            headlineView.setText(nativeAd.getHeadline());
            adView.setHeadlineView(headlineView);
            TextView bodyView = adView.findViewById(R.id.N1);
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
            ImageView backView = adView.findViewById(R.id.Y);
            ImageView iconView = adView.findViewById(R.id.Z);
            // An icon takes priority; the image list is consulted only when there is no icon URI.
            Uri iconUri = nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null;
            if (iconUri != null) {
                Glide.with(activity).load(iconUri).into(iconView);
                Glide.with(activity).load(iconUri).apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                        new BlurTransformation(12)))).into(backView);
                adView.setIconView(iconView);
            } else if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                com.google.android.gms.ads.nativead.NativeAd.Image bigImage = nativeAd.getImages().get(0);
                if (bigImage.getUri() != null) {
                    Glide.with(activity).load(bigImage.getUri()).into(iconView);
                    Uri showUri = bigImage.getUri();
                    // When a second image exists and has a URI, it becomes the blurred background,
                    // while the first stays in the small image view.
                    if (nativeAd.getImages().size() > 1) {
                        bigImage = nativeAd.getImages().get(1);
                        if (bigImage.getUri() != null) {
                            showUri = bigImage.getUri();
                        }
                    }
                    Glide.with(activity).load(showUri).apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                            new BlurTransformation(12)))).into(backView);
                    adView.setIconView(iconView);
                }
            }
            // The media view is always shown and given the ad's media content, whatever images
            // were found above.
            MediaView mediaView = adView.findViewById(R.id.W);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            // These casts need the layout to hold an AdChoicesView and a Button at these ids; any
            // other view type throws ClassCastException.
            adView.setAdChoicesView((AdChoicesView) adView.findViewById(R.id.a));
            TextView callToActionView = (Button) adView.findViewById(R.id.M0);
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
            // Called after every asset view is registered, so that the SDK attaches its tracking
            // to the views set above.
            adView.setNativeAd(nativeAd);
        }
    }

    /**
     * Holder for banner ads in plain lists. Its container keeps the AdView that bindAdmobBanner
     * adds, across rebinds.
     */
    class AdmobViewHolder extends RecyclerView.ViewHolder {
        FrameLayout bannerContainer;

        public AdmobViewHolder(View itemView, int type) {
            super(itemView);
            this.bannerContainer = itemView.findViewById(R.id.x0);
        }
    }

    /**
     * Holder for the house-ad row: a clickable area, a message, a panel that can be hidden, and a
     * dismiss control.
     */
    class HouseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout linkArea;
        TextView messageView;
        View panelView;
        View dismissButton;

        public HouseHolder(View itemView, int type) {
            super(itemView);
            this.linkArea = itemView.findViewById(R.id.x0);
            this.panelView = itemView.findViewById(R.id.j0);
            this.messageView = itemView.findViewById(R.id.K1);
            this.dismissButton = itemView.findViewById(R.id.e);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Holder for the end-logo row; it binds nothing but its span.
     */
    class EndLogoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View logoView;

        public EndLogoHolder(View itemView, int type) {
            super(itemView);
            this.logoView = itemView.findViewById(R.id.x0);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Notified with the adapter position captured when the tapped row was bound.
     */
    public interface Callback {
        void onItemClick(int position);
    }

    /**
     * Returns true only when the last-played path preference is non-empty and equal to the given
     * path. A null path, an empty preference or any exception gives false.
     */
    private boolean isLastPlayed(String obj) {
        try {
            String selectedVideoPath = MyPreferences.Pref.getLastPlayVideo(activity);
            if (!TextUtils.isEmpty(selectedVideoPath)) {
                if (selectedVideoPath.equals(obj)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Positions at or beyond the list size, or null entries, leave the holder as it was.
     */
    private void bindItemView(PokemonViewHolder itemHolder, int position) {
        if (items != null && items.size() > position) {
            MakePictureChoiceData item = (MakePictureChoiceData) items.get(position);
            if (item != null) {
                itemHolder.titleView.setText(item.getName());
                if (isLastPlayed(item.getData())) {
                    // The last-played entry gets a different title color; every other row gets the
                    // normal color reset, so a recycled holder does not keep the highlight.
                    itemHolder.titleView.setTextColor(activity.getResources().getColor(R.color.b));
                } else {
                    itemHolder.titleView.setTextColor(activity.getResources().getColor(R.color.c));
                }
                // Reset to a solid color before the Glide load so that a recycled row does not
                // show the previous item's picture while the new one loads.
                itemHolder.thumbView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.a)));
                // When the item has no positive duration or no thumbnail, a cached jpg in the
                // app's external files directory is used if it exists. Its name is the path's
                // String.hashCode, so a negative hash gives a name beginning with '-'.
                if (!TextUtils.isEmpty(item.getData()) && (0 >= item.getDuration() || TextUtils.isEmpty(item.getThumbnail()))) {
                    File f = new File(activity.getExternalFilesDir(null), String.valueOf(item.getData().hashCode()) + ".jpg");
                    if (f.exists() && 0 < item.getDuration()) {
                        item.setThumbnail(f.getAbsolutePath());
                    } else if (f.exists()) {
                        item.setThumbnail(f.getAbsolutePath());
                    }
                }
                LogManager.debug("testsss", "3:" + item.getRotation() + "|" + item.getThumbnail());
                RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity)
                        .load(item.getThumbnail());
                // A rotation of -1 skips the transform; any other value is passed to
                // RotateTransformation as the angle.
                if (item.getRotation() != -1) {
                    thumbnailRequest.apply(RequestOptions.bitmapTransform(new RotateTransformation(activity, item.getRotation())));
                }
                thumbnailRequest.into(itemHolder.thumbView);
                // Folder entries open FolderListActivity with the folder path and an isAudio flag
                // that is true for type 2. Other entries open the player with a one-element list,
                // the bound position and request code 1114, so the result comes back to the
                // hosting activity.
                itemHolder.thumbContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isFolder()) {
                            File subFolder = new File(item.getData());
                            activity.startActivity(new Intent(activity, FolderListActivity.class)
                                            .putExtra("folder", subFolder.getAbsolutePath())
                                            .putExtra("isAudio", item.getType() == 2)
                            );
                            return;
                        }
                        final int clickPosition = position;
                        ArrayList<MakePictureChoiceData> items = new ArrayList<>();
                        items.add(item);
                        if (items.size() <= 0) {
                            return;
                        }
                        Intent intent = new Intent(activity, Utils.getVideoPlayActivityClass());
                        intent.putParcelableArrayListExtra("ids", items);
                        intent.putExtra("position", clickPosition);
                        activity.startActivityForResult(intent, 1114);
                        if (callback != null) {
                            callback.onItemClick(position);
                        }
                    }
                });
                // The badge's visibility follows Utils.isOnSecondaryStorage for the item's path,
                // and is set in both branches so recycled rows are corrected.
                if (Utils.isOnSecondaryStorage(item.getData())) {
                    itemHolder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.newBadge.setVisibility(View.GONE);
                }
                // Folders never show progress, so the database lookup in updateProgress is skipped
                // for them.
                if (item.isFolder()) {
                    itemHolder.progressContainer.setVisibility(View.GONE);
                } else {
                    updateProgress(itemHolder, item);
                }
                bindDuration(itemHolder.durationView, item.getDuration());
                bindFileSize(itemHolder.sizeView, item.getData());
                // For folders the info row is hidden and folderView shows the parent directory.
                // For files the same view shows the formatted date instead.
                if (item.isFolder()) {
                    itemHolder.infoRow.setVisibility(View.GONE);
                    try {
                        File subFolder = new File(item.getData());
                        itemHolder.folderView.setText(subFolder.getParent());
                    } catch (Exception e) {
                    }
                } else {
                    itemHolder.infoRow.setVisibility(View.VISIBLE);
                    bindDate(itemHolder.folderView, item.getDate());
                }
            }
        }
    }

    /**
     * The item's ad data has three states. With null data a load starts and a loader wrapper is
     * stored. With a ready ad the ad is shown. While a load is still pending, the ad view stays
     * hidden.
     */
    private void bindAdmobItem(final AdmobHolder admobHolder, int position) {
        try {
            // In staggered grids the ad row is forced to span every column, creating layout params
            // when the view has none.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp = admobHolder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                } else if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                admobHolder.itemView.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
        if (items != null && items.size() > position) {
            final MakePictureChoiceData item = (MakePictureChoiceData) items.get(position);
            admobHolder.adView.setVisibility(View.GONE);
            if (AdmobNativeData.isReady(item.getAdData())) {
                AdmobHolder.bindNativeAd(admobHolder, admobHolder, item.getAdData().getPendingAd());
                return;
            }
            // Loading starts only when no wrapper exists, so rebinding a row whose ad is still
            // pending does not send a second request.
            if (item.getAdData() == null) {
                LogManager.debug("mun", "load go");
                AdLoader adLoader = AdmobNativeData.loadNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        LogManager.debug("mun", "onAppInstallAdLoaded");
                        // The holder may have been recycled or moved by the time the ad arrives,
                        // so the item is looked up again by the holder's current adapter position.
                        // If it is no longer bound, the ad is kept on the item that asked for it,
                        // which shows it when it is bound again.
                        if (admobHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            try {
                                int mPosition = admobHolder.getAdapterPosition();
                                LogManager.debug("mun", "replce position " + mPosition);
                                // The ad is swapped into whatever item now sits at the holder's
                                // position, if that item is an ad slot, rather than into the item
                                // that asked. Every ad-type row is then rebound. For example, ad
                                // slots at 3 and 10 both receive notifyItemChanged.
                                if (((MakePictureChoiceData) items.get(mPosition)).getType() == 777) {
                                    ((MakePictureChoiceData) items.get(mPosition)).getAdData().swapAds(nativeAd);
                                    int index = 0;
                                    for (Object data : items) {
                                        if (((MakePictureChoiceData) data).getType() == 777) {
                                            notifyItemChanged(index);
                                        }
                                        index++;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            LogManager.debug("mun", "onAppInstallAdLoaded none position");
                            item.getAdData().swapAds(nativeAd);
                        }
                    }
                }, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (admobHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            try {
                                int mPosition = admobHolder.getAdapterPosition();
                                LogManager.debug("mun", "replce err position " + mPosition);
                                MakePictureChoiceData md = (MakePictureChoiceData) items.get(mPosition);
                                if (md.getType() == 777) {
                                    try {
                                        md.getAdData().getPendingAd().destroy();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        md.getAdData().swapAds(null);
                                    } catch (Exception e) {
                                    }
                                    md.setAdData(null);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            LogManager.debug("mun", "onAdFailedToLoad none position");
                            // The item that asked loads again when it is bound again.
                            item.setAdData(null);
                        }
                    }
                });
                // Stored right after the loader is created; the unbound-holder branch of the load
                // callback reads this wrapper back from the item.
                item.setAdData(new AdmobNativeData(adLoader));
            }
        }
    }

    /**
     * The AdView is created and loaded only when the container is empty. Rebinding an already
     * filled holder keeps its banner and sends no new request.
     */
    private void bindAdmobBanner(AdmobViewHolder itemHolder, int position) {
        if (itemHolder.bannerContainer.getChildCount() <= 0) {
            BaseAdView adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(ADIniter.bannerAdUnitId);
            itemHolder.bannerContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            AdRequest adRequest = ADIniter.createAdRequestBuilder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Only adjusts layout params, making the end-logo row full-span in staggered grids.
     */
    private void bindEndLogo(EndLogoHolder endLogoHolder, int position) {
        try {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp = endLogoHolder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                } else if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                endLogoHolder.itemView.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the span, the dismiss control, the link area and the panel's visibility. The panel
     * shows only while the house-ad preference is enabled and MainActivity.houseAdText is loaded.
     */
    private void bindHouseItem(HouseHolder itemHolder, int position) {
        try {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp = itemHolder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                } else if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
                itemHolder.itemView.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
        // Dismissing hides the panel, turns the house-ad preference off so later binds keep it
        // hidden, and broadcasts an action string for whatever receiver rebuilds the list.
        itemHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHolder.panelView != null) {
                    itemHolder.panelView.setVisibility(View.GONE);
                }
                if (activity != null) {
                    MyPreferences.Pref.setAdHouseEnabled(activity, false);
                }
                activity.sendBroadcast(new Intent("BROADCAST_INTENT_FOLDERLIST_REPLACE"));
            }
        });
        itemHolder.linkArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.houseAdText != null && !TextUtils.isEmpty(MainActivity.houseAdText.getBody())) {
                    try {
                        String body = MainActivity.houseAdText.getBody();
                        // If the parsed intent's package has a launch intent, the intent is
                        // started; otherwise a store page for that package is opened.
                        if (body != null && body.startsWith("intent://")) {
                            try {
                                Intent i = Intent.parseUri(body, Intent.URI_INTENT_SCHEME);
                                if (activity.getPackageManager().getLaunchIntentForPackage(i.getPackage()) != null) {
                                    activity.startActivity(i);
                                } else {
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                    marketIntent.setData(Uri.parse("market://details?id=" + i.getPackage()));
                                    activity.startActivity(marketIntent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (body != null && body.startsWith("market://")) {
                            try {
                                Intent i = Intent.parseUri(body, Intent.URI_INTENT_SCHEME);
                                if (i != null)
                                    activity.startActivity(i);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(body));
                            activity.startActivity(intent);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        // An empty title clears the message text rather than leaving a recycled row's previous
        // text.
        if (MyPreferences.Pref.isAdHouseEnabled(activity) && MainActivity.houseAdText != null) {
            if (itemHolder.panelView != null) {
                itemHolder.panelView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(MainActivity.houseAdText.getTitle())) {
                itemHolder.messageView.setText(MainActivity.houseAdText.getTitle());
            } else {
                itemHolder.messageView.setText("");
            }
        } else {
            if (itemHolder.panelView != null) {
                itemHolder.panelView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    // 777: ad, 775: house ad, 779: end logo, 1: regular item
    @Override
    public int getItemViewType(int i) {
        // Type codes other than the three special ones map to 1. No null check is needed here,
        // because a null list gives a count of 0 and no positions are queried.
        if (((MakePictureChoiceData) items.get(i)).getType() == 777)
            return 777;
        if (((MakePictureChoiceData) items.get(i)).getType() == 775)
            return 775;
        if (((MakePictureChoiceData) items.get(i)).getType() == 779)
            return 779;
        return 1;
    }

    /**
     * Replaces any previous listener; null turns the notification off.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Dispatches on the holder's class rather than the view type, because type 777 produces either
     * AdmobViewHolder or AdmobHolder depending on the layout manager. Any other holder is cast to
     * PokemonViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AdmobViewHolder) {
            bindAdmobBanner((AdmobViewHolder) viewHolder, position);
        } else if (viewHolder instanceof AdmobHolder) {
            bindAdmobItem((AdmobHolder) viewHolder, position);
        } else if (viewHolder instanceof HouseHolder) {
            bindHouseItem((HouseHolder) viewHolder, position);
        } else if (viewHolder instanceof EndLogoHolder) {
            bindEndLogo((EndLogoHolder) viewHolder, position);
        } else {
            bindItemView((PokemonViewHolder) viewHolder, position);
        }
    }

    /**
     * For ad slots and regular rows, one layout is used for plain lists and another when the
     * manager is a GridLayoutManager or a StaggeredGridLayoutManager. House-ad and end-logo rows
     * use one layout each.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 777) {
            if (!(layoutManager instanceof GridLayoutManager) && !(layoutManager instanceof StaggeredGridLayoutManager)) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.k, viewGroup, false);
                return new AdmobViewHolder(v, viewType);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.y, viewGroup, false);
                return new AdmobHolder(v, viewType);
            }
        } else if (viewType == 775) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.E, viewGroup, false);
            return new HouseHolder(v, viewType);
        } else if (viewType == 779) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.z, viewGroup, false);
            return new EndLogoHolder(v, viewType);
        } else if (!(layoutManager instanceof GridLayoutManager) && !(layoutManager instanceof StaggeredGridLayoutManager)) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.J, viewGroup, false);
            return new PokemonViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.I, viewGroup, false);
            return new PokemonViewHolder(v, viewType);
        }
    }

    /**
     * Only a GridLayoutManager gets a span lookup here; staggered grids get full-width rows from
     * the bind methods instead.
     */
    public FeedListReAdapter(Activity activity, String prgidKey, List<MakePictureChoiceData> items, RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView) {

        this.prgidKey = prgidKey;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
        this.layoutManager = layoutManager;

        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager)
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Positions past the list end get one span, so the lookup never
                            // indexes out of range.
                            if (FeedListReAdapter.this.items.size() <= position) {
                                return 1;
                            }
                            try {
                                final int type = getItemViewType(position);
                                // With a span count of 3, an ad cell takes 1 column, while
                                // house-ad and end-logo rows take all 3. Regular rows, and any
                                // position whose type lookup throws, fall through to 1.
                                if (type == 777) {
                                    return 1;
                                }
                                if (type == 775) {
                                    return ((GridLayoutManager) FeedListReAdapter.this.layoutManager).getSpanCount();
                                }
                                if (type == 779) {
                                    return ((GridLayoutManager) FeedListReAdapter.this.layoutManager).getSpanCount();
                                }
                            } catch (Exception ignored) {
                            }
                            return 1;
                        }
                    });
        }
    }
}
