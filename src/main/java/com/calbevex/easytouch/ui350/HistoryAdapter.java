/*
 * Binds a list of maps, each with an "image" drawable id and a "title" string, to search history
 * rows. Taps go to the listener as a position plus ACTION_SEARCH or ACTION_DELETE. The adapter
 * never changes the list itself; removing entries and notifying happen outside it.
 */
package com.calbevex.easytouch.ui350;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevex.easytouch.holo.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the search history: a tap searches the row again, its delete button removes it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_SEARCH = 2;

    private final LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so changes made to it show once the adapter is
     * notified.
     */
    private final List<Map<String, Object>> items;
    private final OnHistoryActionListener listener;

    public HistoryAdapter(Context context, List<Map<String, Object>> items, OnHistoryActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryHolder(inflater.inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final HistoryHolder holder, int position) {
        Map<String, Object> item = items.get(position);
        // Each map needs an Integer under "image" and a String under "title" for these casts to
        // succeed.
        holder.icon.setImageResource((Integer) item.get("image"));
        holder.title.setText((String) item.get("title"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than at bind time, so the index
                // stays right after rows above it are removed. During a pending layout change it
                // can be NO_POSITION (-1).
                listener.onHistoryAction(holder.getAdapterPosition(), ACTION_SEARCH);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHistoryAction(holder.getAdapterPosition(), ACTION_DELETE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnHistoryActionListener {
        /** type: {@link #ACTION_DELETE} or {@link #ACTION_SEARCH}. */
        void onHistoryAction(int pos, int type);
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the view tree
     * again.
     */
    static final class HistoryHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ImageView delete;

        HistoryHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_history_icon);
            title = (TextView) itemView.findViewById(R.id.tv_history_title);
            delete = (ImageView) itemView.findViewById(R.id.iv_history_delete);
        }
    }
}
