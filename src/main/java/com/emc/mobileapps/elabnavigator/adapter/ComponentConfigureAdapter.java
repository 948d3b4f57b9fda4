/*
 * Shows components and attributes in one RecyclerView, each row with its name, its chosen path and
 * a clear button. The selected-id and selected-name lists come from the rows' paths and are
 * rebuilt only by the constructor and updateStatus, so a caller that changes a path must call
 * updateStatus. Clicks report the adapter position to the listeners, and the caller splits it the
 * same way: 3 components and 2 attributes give 5 rows, and position 4 is attribute 1.
 */
package com.emc.mobileapps.elabnavigator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.interfaces.OnClearListener;
import com.emc.mobileapps.elabnavigator.interfaces.OnItemClickListener;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;

import java.util.ArrayList;

/**
 * The mandatory fields of a configuration: the component types first, then the attributes.
 * A row position at or above the number of components is an attribute row.
 */
public class ComponentConfigureAdapter extends RecyclerView.Adapter<ComponentConfigureAdapter.ViewHolder> {
    public static final String TAG = ComponentConfigureAdapter.class.getSimpleName();
    private final Context mContext;
    private final ArrayList<ComponentConfiguredData> mComponents;
    private final ArrayList<AttributesData> mAttributes;
    /**
     * The getters return these lists directly, and each rebuild clears them in place, so a
     * reference the caller holds follows later updates.
     */
    private final ArrayList<String> mSelectedTypeIds = new ArrayList<>();
    private final ArrayList<String> mSelectedNames = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnClearListener mOnClearListener;

    public ComponentConfigureAdapter(Context context, ArrayList<ComponentConfiguredData> components,
                                     ArrayList<AttributesData> attributes, String queryId, String title) {
        mContext = context;
        mComponents = components;
        mAttributes = attributes;
        // Filled here so the getters are usable before the first updateStatus.
        collectSelections();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnClearListener(OnClearListener listener) {
        mOnClearListener = listener;
    }

    /** Re-reads the chosen values (the paths) of every row and redraws the list. */
    public void updateStatus() {
        collectSelections();
        notifyDataSetChanged();
    }

    /** The component type ids that have a chosen value. */
    public ArrayList<String> getSelectedTypeIds() {
        return mSelectedTypeIds;
    }

    /** The names of the attributes that have a chosen value. */
    public ArrayList<String> getSelectedNames() {
        return mSelectedNames;
    }

    private void collectSelections() {
        mSelectedTypeIds.clear();
        mSelectedNames.clear();
        for (ComponentConfiguredData data : mComponents) {
            // A null or empty path counts as not chosen.
            if (!TextUtils.isEmpty(data.path)) {
                mSelectedTypeIds.add(data.componentTypeId);
            }
        }
        for (AttributesData data : mAttributes) {
            if (!TextUtils.isEmpty(data.path)) {
                mSelectedNames.add(data.attribute_name);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the sum of both lists; both lists must be non-null, since the
        // constructor already iterates them.
        return mComponents.size() + mAttributes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_component_configure, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String name;
        String path;
        // Positions below the component count are components; the rest are offset by that count
        // into the attribute list.
        if (position < mComponents.size()) {
            name = mComponents.get(position).name;
            path = mComponents.get(position).path;
        } else {
            AttributesData data = mAttributes.get(position - mComponents.size());
            name = data.attribute_name;
            path = data.path;
        }
        holder.mName.setText(name);
        // The path and the clear button are hidden together on an unchosen row, so only chosen
        // rows can be cleared.
        boolean chosen = !TextUtils.isEmpty(path);
        holder.mPath.setText(chosen ? path : "");
        holder.mPath.setVisibility(chosen ? View.VISIBLE : View.GONE);
        holder.mClear.setVisibility(chosen ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it stays correct after rows move; it can be RecyclerView.NO_POSITION while
                    // the row is being removed.
                    mOnItemClickListener.onItemClick(holder.getBindingAdapterPosition());
                }
            }
        });
        holder.mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClearListener != null) {
                    mOnClearListener.onClear(holder.getBindingAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mPath;
        final ImageView mClear;

        ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_component_name);
            mPath = itemView.findViewById(R.id.tv_component_path);
            mClear = itemView.findViewById(R.id.iv_component_clear);
        }
    }
}
