/*
 * Binds a list of legend entries to a RecyclerView, one item_legend row per entry with its column
 * name beside its display name. The adapter reads the list it was given on every count and bind.
 * Its ViewHolder looks up the two text views once, when a row is inflated, so binding only sets
 * text.
 */
package com.emc.mobileapps.elabnavigator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.model.AttributesLegend;

import java.util.List;

/** The attribute columns of a configuration table's legend: column name and display name. */
public class ConfigureLegendAdapter extends RecyclerView.Adapter<ConfigureLegendAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Kept as passed in, so changes made later to that list show only after the owner notifies the
     * adapter.
     */
    private final List<AttributesLegend> mLegends;

    public ConfigureLegendAdapter(Context context, List<AttributesLegend> legends) {
        mContext = context;
        mLegends = legends;
    }

    @Override
    public int getItemCount() {
        return mLegends.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_legend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AttributesLegend legend = mLegends.get(position);
        holder.mColumnName.setText(legend.columnName);
        holder.mDisplayName.setText(legend.columnDisplayName);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mColumnName;
        final TextView mDisplayName;

        ViewHolder(View itemView) {
            super(itemView);
            mColumnName = itemView.findViewById(R.id.tv_legend_column_name);
            mDisplayName = itemView.findViewById(R.id.tv_legend_display_name);
        }
    }
}
