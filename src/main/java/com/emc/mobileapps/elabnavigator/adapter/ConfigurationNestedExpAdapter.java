/*
 * Flattens the category tree into the rows on screen, rebuilding that list from scratch in
 * getItemCount, getItemViewType and onBindViewHolder. Expansion state is kept in two places: a
 * category's flag lives on its RowModel, which the caller owns and this adapter writes, while open
 * tables are kept in this adapter's own list. Each toggle changes that state and then redraws the
 * whole list. Selections go to the hosting context, which must implement
 * ConfigurationAdapterCallback.
 */
package com.emc.mobileapps.elabnavigator.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.RowModel;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.SubCategory;
import com.emc.mobileapps.elabnavigator.model.CreateConfigurationModel.SubSubCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The configuration tables as an expandable list of three levels: a category row expands to its
 * configuration tables (SubCategory), and a table with entries expands to them (SubSubCategory).
 * A row that names a configuration table opens it (onConfigAdapterCallback) and its info button
 * shows the table's legend (onConfigAdapterBtnCallback): a SubCategory with its own configTypeId,
 * or an entry of a SubCategory without one (configTypeId 0), whose entries are the tables
 * (their ids come from "configTypeId"). Entries of a table with its own id are only listed.
 */
public class ConfigurationNestedExpAdapter extends RecyclerView.Adapter<ConfigurationNestedExpAdapter.ViewHolder> {
    public static final String TAG = ConfigurationNestedExpAdapter.class.getSimpleName();
    /**
     * The type values also give each row's depth: onBindViewHolder indents each row by its type
     * times 16 dp.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_SUB_CATEGORY = 1;
    public static final int TYPE_SUB_SUB_CATEGORY = 2;

    private final Context mContext;
    private final ArrayList<RowModel> mRowList;
    private final ConfigurationAdapterCallback mCallback;
    /**
     * Open tables are found with contains and remove, so by SubCategory.equals. The list is never
     * cleared, so a table stays open when its category is collapsed and expanded again.
     */
    private final List<SubCategory> mExpandedSubCategories = new ArrayList<>();

    public interface ConfigurationAdapterCallback {
        void onConfigAdapterCallback(int configTypeId);

        void onConfigAdapterBtnCallback(int configTypeId);
    }

    public ConfigurationNestedExpAdapter(Context context, ArrayList<RowModel> rowList, String queryId,
                                         HashMap<String, Integer> categoryIndexMap) {
        mContext = context;
        mRowList = rowList;
        // Throws ClassCastException during construction if the context does not implement
        // ConfigurationAdapterCallback.
        mCallback = (ConfigurationAdapterCallback) context;
    }

    /** One visible row: its level, the category row it belongs to and, below that level, its table and entry. */
    private static class Row {
        final int type;
        final RowModel rowModel;
        final SubCategory subCategory;
        final SubSubCategory subSubCategory;

        Row(int type, RowModel rowModel, SubCategory subCategory, SubSubCategory subSubCategory) {
            this.type = type;
            this.rowModel = rowModel;
            this.subCategory = subCategory;
            this.subSubCategory = subSubCategory;
        }
    }

    // The visible rows, walked from the category rows and what is expanded now.
    private List<Row> visibleRows() {
        List<Row> rows = new ArrayList<>();
        for (RowModel rowModel : mRowList) {
            rows.add(new Row(TYPE_CATEGORY, rowModel, null, null));
            // A collapsed category, or one with null children, adds only its own row.
            if (!rowModel.isExpanded || rowModel.category.children == null) {
                continue;
            }
            for (SubCategory subCategory : rowModel.category.children) {
                rows.add(new Row(TYPE_SUB_CATEGORY, rowModel, subCategory, null));
                // A table's entries appear only while the table is in the open list; entries never
                // expand further.
                if (!mExpandedSubCategories.contains(subCategory) || subCategory.children == null) {
                    continue;
                }
                for (SubSubCategory subSubCategory : subCategory.children) {
                    rows.add(new Row(TYPE_SUB_SUB_CATEGORY, rowModel, subCategory, subSubCategory));
                }
            }
        }
        return rows;
    }

    private static boolean hasChildren(SubCategory subCategory) {
        return subCategory.children != null && !subCategory.children.isEmpty();
    }

    // The configuration table a row opens, or 0 when the row opens none.
    private static int configTypeIdOf(Row row) {
        if (row.type == TYPE_SUB_CATEGORY) {
            // A table row returns its own id; if that id is 0, the row opens nothing.
            return row.subCategory.configTypeId;
        }
        // For example, an entry with componentTypeId "7" under a table whose configTypeId is 0
        // opens table 7; the same entry under a table with id 12 returns 0.
        if (row.type == TYPE_SUB_SUB_CATEGORY && row.subCategory.configTypeId == 0) {
            try {
                return Integer.parseInt(row.subSubCategory.componentTypeId);
            } catch (NumberFormatException e) {
                // A non-numeric id is logged, and the row opens nothing.
                Log.d(TAG, "no configuration id: " + row.subSubCategory.componentTypeId);
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Each call walks the whole tree, so the count always matches the current expansion state.
        return visibleRows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleRows().get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_configuration_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Row row = visibleRows().get(position);
        final int configTypeId = configTypeIdOf(row);
        // For example, at density 2.0 an entry row (type 2) gets 2 x 16 x 2 = 64 px of left
        // padding, and a category row gets none; top and bottom padding are reset to 0.
        int indent = (int) (row.type * 16 * mContext.getResources().getDisplayMetrics().density);
        holder.itemView.setPadding(indent, 0, holder.itemView.getPaddingRight(), 0);

        boolean expandable;
        boolean expanded;
        if (row.type == TYPE_CATEGORY) {
            holder.mName.setText(row.rowModel.category.categoryName);
            holder.mName.setTypeface(null, Typeface.BOLD);
            expandable = true;
            expanded = row.rowModel.isExpanded;
        } else if (row.type == TYPE_SUB_CATEGORY) {
            holder.mName.setText(row.subCategory.configTypeName);
            holder.mName.setTypeface(null, Typeface.NORMAL);
            // A table without entries shows no expand arrow.
            expandable = hasChildren(row.subCategory);
            expanded = mExpandedSubCategories.contains(row.subCategory);
        } else {
            holder.mName.setText(row.subSubCategory.name);
            holder.mName.setTypeface(null, Typeface.NORMAL);
            expandable = false;
            expanded = false;
        }
        // INVISIBLE, unlike GONE, keeps the arrow's space, so names stay aligned.
        holder.mExpand.setVisibility(expandable ? View.VISIBLE : View.INVISIBLE);
        // The arrow is turned over while the row is open.
        holder.mExpand.setRotation(expanded ? 180 : 0);
        // The info button shows only on rows that open a table.
        holder.mInfo.setVisibility(configTypeId != 0 ? View.VISIBLE : View.GONE);

        holder.mExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(row);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the body of a row that opens a table never expands it; its arrow still
                // toggles it.
                if (configTypeId != 0) {
                    mCallback.onConfigAdapterCallback(configTypeId);
                } else {
                    toggle(row);
                }
            }
        });
        holder.mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onConfigAdapterBtnCallback(configTypeId);
            }
        });
    }

    private void toggle(Row row) {
        if (row.type == TYPE_CATEGORY) {
            row.rowModel.isExpanded = !row.rowModel.isExpanded;
        } else if (row.type == TYPE_SUB_CATEGORY && hasChildren(row.subCategory)) {
            // remove returns false when the table was closed, so this one call both closes and
            // opens.
            if (!mExpandedSubCategories.remove(row.subCategory)) {
                mExpandedSubCategories.add(row.subCategory);
            }
        } else {
            // Entry rows and tables without entries change nothing, so no redraw is needed.
            return;
        }
        // A full redraw, because opening or closing a row shifts every row below it.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mExpand;
        final TextView mName;
        final ImageButton mInfo;

        ViewHolder(View itemView) {
            super(itemView);
            mExpand = itemView.findViewById(R.id.iv_config_expand);
            mName = itemView.findViewById(R.id.tv_config_name);
            mInfo = itemView.findViewById(R.id.ib_config_info);
        }
    }
}
