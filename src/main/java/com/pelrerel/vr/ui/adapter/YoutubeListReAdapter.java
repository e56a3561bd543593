/*
 * Shows a list of YoutubeItem entries as video rows with a blurred thumbnail, title and formatted
 * publish time, mixed with banner ad rows. getItemViewType reads each item's getPosition value:
 * 777 becomes an ad row built by AdmobHolder and bindAdmob, and every other value becomes an
 * article row built by ArticleViewHolder and bindArticle. Taps on a video row go to the Callback
 * set through setCallback, and long presses open a share chooser. The layout manager passed to the
 * constructor decides how ad rows are sized. The nested AdapterSpinner1 is a separate list adapter
 * for plain string labels.
 */
package com.pelrerel.vr.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelrerel.vr.R;
import com.pelrerel.vr.common.Utils;
import com.pelrerel.vr.google_ad.ADIniter;
import com.pelrerel.vr.youtube.data.YoutubeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.wasabeef.transformations.BlurTransformation;

public class YoutubeListReAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RecyclerView recyclerView;
    /**
     * Checked in bindAdmob to decide whether ad rows span the full width. It is null after the
     * one-argument constructor, which gives ads the fixed 180 by 278 size.
     */
    RecyclerView.LayoutManager layoutManager;
    Callback callback;
    Handler handler = new Handler();
    private String searchQuery = "prgid";
    /**
     * Placeholder fills handed out by randomColor. The same drawable objects are shared by every
     * row that draws the same color.
     */
    private ColorDrawable[] colors = {new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))};
    Activity activity;
    /**
     * The caller's list, kept without copying. Each element's getPosition value decides its row
     * kind.
     */
    List<YoutubeItem> items;

    public YoutubeListReAdapter(Activity activity, String searchQuery, List<YoutubeItem> items, RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView) {
        this.searchQuery = searchQuery;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
        this.layoutManager = layoutManager;

    }
    /**
     * Leaves items, layoutManager and recyclerView null; while items is null, getItemCount reports
     * zero rows.
     */
    public YoutubeListReAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A position out of range or a null item leaves the recycled row as it was. Otherwise the
     * title, thumbnail, tap, long press and detail text are all set again, because a recycled
     * holder still carries the previous item's values and listeners.
     */
    private void bindArticle(ArticleViewHolder holder, int position) {
        if (items != null) {
            if (items.size() > position) {
                final YoutubeItem item = items.get(position);
                if (item != null) {
                    holder.title.setText(item.getTitle());
                    // A random color is set before the image load, so a recycled row never shows
                    // the previous thumbnail while Glide loads. When the URL is empty, the color
                    // stays as the final image: the row's earlier load is cleared first.
                    Glide.with(activity).clear(holder.thumbnail);
                    holder.thumbnail.setImageDrawable(randomColor());

                    if (TextUtils.isEmpty(item.getThumbnailUrl()) == false) {
                        // A blur radius of 18 is passed to BlurTransformation. bitmapTransform
                        // applies the blur to the decoded bitmap before it is shown.
                        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(
                                new BlurTransformation(18)
                        );

                        // The request is tied to the activity's lifecycle and targets
                        // holder.thumbnail, so the clear call on the same view at the next bind
                        // cancels it.
                        Glide.with(activity)
                                .load(item.getThumbnailUrl())
                                .apply(RequestOptions.bitmapTransform(transformation))
                                .into(holder.thumbnail);
                    }


                    // Reports the position given at bind time, and only when a callback has been
                    // set.
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onItemClick(position);
                            }
                        }
                    });
                    // Shares a watch URL built from the trimmed video id. Any failure, such as a
                    // null id, is swallowed. Returning true consumes the long press, so the click
                    // listener does not fire when the finger lifts.
                    holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + item.getVideoId().trim());
                                sendIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sendIntent, "Share"));
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    });
                    // Utils.formatTimestamp turns the publish time into the detail text. The text
                    // is set on each bind that reaches this point, so a recycled row does not keep
                    // an old date.
                    String details = Utils.formatTimestamp(item.getPublishedTime());
                    holder.detail.setText(details);
                }
            }
        }
    }

    /**
     * Rebuilds the ad on every bind: earlier ad views are removed from the container, then a new
     * AdView is created, sized, given its unit id, added and loaded. The position is not used, so
     * ad rows differ only in what the ad network returns.
     */
    private void bindAdmob(AdmobHolder holder, int position) {
        // Stays false unless a staggered grid's params are set to full span; its value then picks
        // the ad size below.
        boolean fullSpan = false;
        try {
            // In a staggered grid the ad spans all columns
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp =
                        holder.itemView.getLayoutParams();
                // A view with no params yet gets new staggered params that fill the width and wrap
                // the height. Params of any other type are left as they are, and the ad keeps the
                // fixed size.
                if (lp == null) {
                    StaggeredGridLayoutManager.LayoutParams sglp =
                            new StaggeredGridLayoutManager.LayoutParams(
                                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                    lp = sglp;
                    sglp.setFullSpan(true);
                    fullSpan = true;
                } else if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams sglp =
                            (StaggeredGridLayoutManager.LayoutParams) lp;
                    sglp.setFullSpan(true);
                    fullSpan = true;
                }
                holder.itemView.setLayoutParams(lp);
            }
        } catch (Exception e) {
        }
        holder.adContainer.removeAllViews();
        AdView adView = new AdView(activity);
        // Example: under a StaggeredGridLayoutManager the ad uses LARGE_BANNER across all columns;
        // under a LinearLayoutManager, or with no layout manager, it uses a custom size of 180 by
        // 278 dp.
        if (fullSpan) {
            adView.setAdSize(AdSize.LARGE_BANNER);
        } else {
            adView.setAdSize(new AdSize(180, 278));
        }
        adView.setAdUnitId(ADIniter.rewardAdUnitId);
        // The ad view fills the container's width and wraps its own height.
        holder.adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The request comes from ADIniter's shared builder. Loading starts at once, and the view
        // shows the ad when it arrives.
        adView.loadAd(ADIniter.createAdRequestBuilder().build());
    }

    /**
     * Picks one of the eight fills with equal chance, using a new Random on each call. Example:
     * when nextInt(8) returns 3, the fourth color is used.
     */
    public ColorDrawable randomColor() {
        int index = new Random().nextInt(colors.length);
        return colors[index];
    }

    /**
     * Can be called before or after binding, because the tap handler reads callback at tap time.
     * Passing null stops tap reports.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list end give 1. Example: an item whose getPosition is 777 yields 777
        // and an ad row. A value of 778 is returned as its own type, but onCreateViewHolder builds
        // it as an article row, and any other value gives 1.
        if (items.size() > position) {
            if (items.get(position).getPosition() == 778) {
                return 778;
            } else if (items.get(position).getPosition() == 777) {
                return 777;
            }
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch follows the holder's class, so rows of type 778 and type 1 both reach
        // bindArticle.
        if (holder instanceof AdmobHolder) {
            bindAdmob((AdmobHolder) holder, position);
        } else {
            bindArticle((ArticleViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Only type 777 gets the ad layout; every other type gets the article layout.
        if (viewType == 777) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.x, parent, false);
            return new AdmobHolder(v, viewType);
        }

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.G, parent, false);
        return new ArticleViewHolder(v, viewType);
    }

    /**
     * Receives the adapter position of a tapped video row, as captured when that row was bound.
     */
    public interface Callback {
        public void onItemClick(int position);
    }

    /**
     * Holds only the container that bindAdmob clears and refills with a new AdView. Its onClick is
     * empty and is not registered as a listener here.
     */
    class AdmobHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout adContainer;

        public AdmobHolder(View v, int viewType) {
            super(v);

            adContainer = (FrameLayout) v.findViewById(R.id.x0);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Caches the row's views once per holder, so each bind reads fields instead of searching the
     * layout. The container view receives both the tap and the long press.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        View container;
        View overlay;
        View actionButton;
        TextView title;
        TextView detail;
        ImageView thumbnail;
        CheckBox checkBox;

        public ArticleViewHolder(View v, int viewType) {
            super(v);
            root = v;
            container = v.findViewById(R.id.x0);
            title = (TextView) v.findViewById(R.id.c2);
            thumbnail = (ImageView) v.findViewById(R.id.T);
            detail = (TextView) v.findViewById(R.id.d2);
            overlay = v.findViewById(R.id.I);
            actionButton = v.findViewById(R.id.o0);
            checkBox = (CheckBox) v.findViewById(R.id.E);

        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * List adapter for a fixed array of strings that uses the same single-label layout for the
     * closed view and for the drop-down list. As an inner class, it can only be created through an
     * instance of the enclosing adapter.
     */
    public class AdapterSpinner1 extends BaseAdapter {

        List items;
        Context context;
        LayoutInflater inflater;

        /**
         * The list is created on the first element, so an empty array leaves items null and
         * getCount returns 0. The array itself must not be null, because the loop reads it
         * directly. The strings are copied into the list, so later changes to the array do not
         * show.
         */
        public AdapterSpinner1(Context context, String[] items) {
            this.context = context;
            for (String item : items) {
                if (this.items == null) {
                    this.items = new ArrayList();
                }
                this.items.add(item);
            }
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public View getDropDownView(int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new view is inflated only when none is offered for reuse. Its ViewHolder is stored
            // as the view's tag, so a reused view skips the label lookup.
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.v, null);
                viewHolder = new ViewHolder(contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // For a position out of range, the view is returned with whatever label it already
            // had.
            if (items != null && items.size() > position) {
                String item = (String) items.get(position);
                viewHolder.label.setText(item);
            }
            return contentView;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The id is the position itself, so an item's id changes when items before it are added or
         * removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds the closed view in the same way as getDropDownView, so both use the same layout
         * and label.
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.v, null);
                viewHolder = new ViewHolder(contentView);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            if (items != null && items.size() > position) {
                String item = (String) items.get(position);
                viewHolder.label.setText(item);
            }
            return contentView;
        }

        /**
         * Caches the label view of one inflated row.
         */
        class ViewHolder {
            TextView label;

            ViewHolder(View parent) {
                label = (TextView) parent.findViewById(R.id.U1);
            }
        }
    }
}
