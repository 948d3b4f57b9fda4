/*
 * Feeds an expandable list whose groups are the strings in mGroups and whose children are the
 * string lists mapped to each group name in mChildren. Group rows use the platform's simple
 * expandable item layout; child rows use item_sub_child and show a file name next to a share view.
 * A tap on that share view reports the group position, the child position and the file name to the
 * ShareListener. The list and the map are kept as given, so the caller must keep every shown group
 * name as a key of the map.
 */
package com.emc.mobileapps.elabnavigator.pdfMatrices;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.interfaces.ShareListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The level3 names of a level2 entry (groups) with their PDF file names (children); each file has a share icon.
 */
public class SubChildLevelAdapter extends BaseExpandableListAdapter {

    private final Activity mActivity;
    private final ArrayList<String> mGroups;
    private final HashMap<String, ArrayList<String>> mChildren;
    private final ShareListener mShareListener;

    public SubChildLevelAdapter(Activity activity, ArrayList<String> groups, HashMap<String, ArrayList<String>> children,
                                ShareListener shareListener) {
        mActivity = activity;
        mGroups = groups;
        mChildren = children;
        mShareListener = shareListener;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group name missing from the map gives null here, which counts as zero children instead
        // of failing.
        ArrayList<String> children = mChildren.get(mGroups.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are found by group name, not position, so two equal group names share one child
        // list.
        return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false; child ids repeat
        // across groups, e.g. the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only a missing row is inflated, and the text is
            // set below in both cases.
            convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_sub_child, parent, false);
        }
        final String fileName = (String) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.sub_child_name)).setText(fileName);
        // The click listener is replaced on every bind, so a recycled row reports its current
        // positions and file name, not those of the row it showed before.
        convertView.findViewById(R.id.sub_child_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareListener.onClickShare(groupPosition, childPosition, fileName);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }
}
