/*
 * Shows a list of FolderInfoData entries, each as one title row, and reports taps back by
 * position. getItemViewType reads each entry's type and returns 668, 667 or 669 unchanged, or 1
 * for any other value or on any failure. onCreateViewHolder turns that number into one of four
 * holder classes, each with its own layout, and onBindViewHolder picks the matching bind method by
 * the holder's class. All four bind methods set the same title and click handler, so the row kinds
 * differ only in the layout inflated. Taps are reported only once a Callback is set through
 * setCallback; until then they are ignored.
 */
package com.pelrerel.vr.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrerel.vr.R;
import com.pelrerel.vr.data.FolderInfoData;

import java.util.ArrayList;

public class FilePickerListReAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receiver of row taps, null until setCallback is called. Each tap handler reads it at the
     * moment of the tap, so a callback set after rows are bound still gets their taps.
     */
    Callback callback;
    Handler handler = new Handler();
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
     * Raw list that is read by index and cast to FolderInfoData on each access. The constructor
     * accepts only ArrayList<FolderInfoData>, and the adapter keeps the caller's list rather than
     * a copy, so the caller's changes show once it notifies the adapter.
     */
    ArrayList items;
    private int mode = 0;

    public FilePickerListReAdapter(Activity activity, int mode, ArrayList<FolderInfoData> items) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    /**
     * Fills a default row. A null list, or a position at or past the list end, leaves the recycled
     * row untouched, so it keeps whatever title and listener it last had.
     */
    private void bindArticle(ArticleViewHolder holder, int position) {
        if (items != null) {
            if (items.size() > position) {
                final FolderInfoData item = (FolderInfoData) items.get(position);

                holder.title.setText(item.getName());

                // The listener is replaced on every bind, so a recycled row reports its newest
                // position. That position is the one passed at bind time; it is not read again
                // when the tap happens.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same steps as bindArticle, applied to the row built for type 669.
     */
    private void bindDrive(DriveViewHolder holder, int position) {
        if (items != null) {
            if (items.size() > position) {
                final FolderInfoData item = (FolderInfoData) items.get(position);

                holder.title.setText(item.getName());

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same steps as bindArticle, applied to the row built for type 667.
     */
    private void bindTotal(TotalViewHolder holder, int position) {
        if (items != null) {
            if (items.size() > position) {
                final FolderInfoData item = (FolderInfoData) items.get(position);

                holder.title.setText(item.getName());

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same steps as bindArticle, applied to the row built for type 668.
     */
    private void bindYoutube(YoutubeViewHolder holder, int position) {
        if (items != null) {
            if (items.size() > position) {
                final FolderInfoData item = (FolderInfoData) items.get(position);

                holder.title.setText(item.getName());

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onItemClick(position);
                        }
                    }
                });
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no view types or bindings in that
        // state.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any exception, such as a null list, a position out of range, a null element or an
        // element that is not FolderInfoData, drops to the default type 1. Example: an entry whose
        // type is 667 yields 667, while one whose type is 5 yields 1.
        try {
            if (((FolderInfoData) items.get(position)).getType() == 668) {
                return 668;
            } else if (((FolderInfoData) items.get(position)).getType() == 667) {
                return 667;
            } else if (((FolderInfoData) items.get(position)).getType() == 669) {
                return 669;
            }
        } catch (Exception e) {
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by view type, so it always matches whatever
        // onCreateViewHolder built. Any holder that is not one of the three special classes is
        // cast to ArticleViewHolder.
        if (holder instanceof YoutubeViewHolder) {
            bindYoutube((YoutubeViewHolder) holder, position);
        } else if (holder instanceof TotalViewHolder) {
            bindTotal((TotalViewHolder) holder, position);
        } else if (holder instanceof DriveViewHolder) {
            bindDrive((DriveViewHolder) holder, position);
        } else {
            bindArticle((ArticleViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Must map the same three numbers that getItemViewType returns. Any other value, including
        // the default 1, falls through to the default row.
        if (viewType == 668) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.D, parent, false);
            return new YoutubeViewHolder(v, viewType);
        } else if (viewType == 667) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.A, parent, false);
            return new TotalViewHolder(v, viewType);
        } else if (viewType == 669) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.B, parent, false);
            return new DriveViewHolder(v, viewType);
        }

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.C, parent, false);
        return new ArticleViewHolder(v, viewType);
    }

    /**
     * Receives the adapter position of a tapped row, as captured when that row was bound.
     */
    public interface Callback {
        public void onItemClick(int position);
    }

    /**
     * Caches the container, whose click is wired in bindArticle, and the title view. The onClick
     * here is empty and is not registered as a listener in this adapter, so taps arrive only
     * through the container's listener.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        View container;
        TextView title;

        public ArticleViewHolder(View v, int viewType) {
            super(v);
            root = v;
            // Looked up once per holder, so binding reads a field instead of searching the view
            // tree each time.
            container = v.findViewById(R.id.r0);
            title = (TextView) v.findViewById(R.id.V1);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Same structure as ArticleViewHolder; onCreateViewHolder creates it for view type 669.
     */
    class DriveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        View container;
        TextView title;

        public DriveViewHolder(View v, int viewType) {
            super(v);
            root = v;
            container = v.findViewById(R.id.r0);
            title = (TextView) v.findViewById(R.id.V1);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Same structure as ArticleViewHolder; onCreateViewHolder creates it for view type 667.
     */
    class TotalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        View container;
        TextView title;

        public TotalViewHolder(View v, int viewType) {
            super(v);
            root = v;
            container = v.findViewById(R.id.r0);
            title = (TextView) v.findViewById(R.id.V1);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Same structure as ArticleViewHolder; onCreateViewHolder creates it for view type 668.
     */
    class YoutubeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View root;
        View container;
        TextView title;

        public YoutubeViewHolder(View v, int viewType) {
            super(v);
            root = v;
            container = v.findViewById(R.id.r0);
            title = (TextView) v.findViewById(R.id.V1);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
