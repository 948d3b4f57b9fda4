/*
 * Shows saved queries in a RecyclerView and turns taps on a row, or on its edit, delete and share
 * buttons, into calls on one OnSwipeItemClickListener. Each row's name goes through
 * SearchAdapter.highlight with the current search text, so a filtered list marks the matched part.
 * setData swaps in a new list and search text together and redraws every row. Taps made while no
 * listener is set are ignored.
 */
package com.emc.mobileapps.elabnavigator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.interfaces.OnSwipeItemClickListener;
import com.emc.mobileapps.elabnavigator.model.SavedData;

import java.util.ArrayList;

/** The saved queries: name (search text highlighted) and configuration, with edit, delete and share buttons. */
public class SavadQueryAdapter extends RecyclerView.Adapter<SavadQueryAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<SavedData> mItems;
    /**
     * Empty until setData supplies one, and highlight returns names unchanged for an empty search
     * text.
     */
    private String mSearchText = "";
    /**
     * Optional, and may be set or replaced at any time, because each click reads this field at the
     * moment it happens.
     */
    private OnSwipeItemClickListener mOnSwipeItemClickListener;

    public SavadQueryAdapter(Context context, ArrayList<SavedData> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        mOnSwipeItemClickListener = listener;
    }

    /** Shows these items (the list is kept, not copied) and highlights searchText in their names. */
    public void setData(ArrayList<SavedData> items, String searchText) {
        mItems = items;
        mSearchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_saved_query, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listeners below can capture it. The listeners are rebuilt on every
        // bind, so a recycled row reports the item it now shows, not the one it showed before.
        final SavedData data = mItems.get(position);
        holder.mName.setText(SearchAdapter.highlight(mContext, data.name, mSearchText));
        holder.mConfigName.setText(data.configName);

        // A row tap and the edit button both pass id, name and config type id. Delete passes only
        // id and name, and share passes the config name instead of the type id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeItemClickListener != null) {
                    mOnSwipeItemClickListener.OnSwipeItemClick(data.id, data.name, data.configTypeId);
                }
            }
        });
        holder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeItemClickListener != null) {
                    mOnSwipeItemClickListener.OnSwipeItemEdit(data.id, data.name, data.configTypeId);
                }
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeItemClickListener != null) {
                    mOnSwipeItemClickListener.OnSwipeItemDel(data.id, data.name);
                }
            }
        });
        holder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeItemClickListener != null) {
                    mOnSwipeItemClickListener.OnSwipeItemShare(data.id, data.name, data.configName);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mConfigName;
        final ImageButton mEdit;
        final ImageButton mDelete;
        final ImageButton mShare;

        /**
         * Views are found once per inflated row, so binding only sets text and listeners.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_query_name);
            mConfigName = itemView.findViewById(R.id.tv_query_config_name);
            mEdit = itemView.findViewById(R.id.ib_query_edit);
            mDelete = itemView.findViewById(R.id.ib_query_delete);
            mShare = itemView.findViewById(R.id.ib_query_share);
        }
    }
}
