/*
 * Backs a RecyclerView single-choice list with one shared checkedIndex. Binding compares each
 * row's position to that index. A row's click listener moves the index, asks the adapter to rebind
 * both the old and the new checked rows so only one shows checked, then passes the new index to
 * the callback if one is set. The callback may be set at any time after construction, and clicks
 * before that only move the check.
 */
package com.pelrerel.vr.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Single-choice list: every row is a checkable line and the row at checkedIndex starts checked. A
 * tap checks the tapped row and reports its position through Callback.
 */
public class CheckBoxListReAdapter extends RecyclerView.Adapter<CheckBoxListReAdapter.ItemViewHolder> {

    public interface Callback {
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<String> items;
    /**
     * Position of the checked row. A value outside 0..size-1 matches no position at bind, so every
     * row starts unchecked.
     */
    private int checkedIndex;
    private Callback callback;

    public CheckBoxListReAdapter(Context context, int checkedIndex, ArrayList<String> items) {
        this.context = context;
        this.checkedIndex = checkedIndex;
        this.items = items;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.text.setText(items.get(position));
        holder.text.setChecked(position == checkedIndex);
        holder.text.setOnClickListener(v -> {
            int previous = checkedIndex;
            // The position is read from the holder at click time, not from the bound position, so
            // it stays right if rows moved since binding. For example, with 2 checked, a tap on
            // row 5 rebinds rows 2 and 5, and only 5 shows checked.
            checkedIndex = holder.getAdapterPosition();
            notifyItemChanged(previous);
            notifyItemChanged(checkedIndex);
            if (callback != null) {
                callback.onItemClick(checkedIndex);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ItemViewHolder(View itemView) {
            super(itemView);
            text = (CheckedTextView) itemView;
        }
    }
}
