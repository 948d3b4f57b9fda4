/*
 * The level names come from the activity-scoped PdfMatricesViewModel: whenever its LiveData
 * changes, showLevels rebuilds the list and adapter from the second layer. mGroups and mChildren
 * mirror the adapter's positions, so the expand, collapse and click listeners turn positions back
 * into names. mSelectedParent follows the last expanded level1 entry and is what the toolbar's
 * search icon passes on. Showing and hiding the toolbar and search icon depends on whether this
 * fragment is visible.
 */
package com.emc.mobileapps.elabnavigator.pdfMatrices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.activity.BaseMainActivity;
import com.emc.mobileapps.elabnavigator.activity.SearchForPDFMatrices;
import com.emc.mobileapps.elabnavigator.fragment.BaseFragment;
import com.emc.mobileapps.elabnavigator.model.ListOfPdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First level of the simple support matrices: the level1 entries, each expanding to its level2 entries.
 * A level2 entry opens SubChildLevelFragment; the search icon searches the expanded level1 entry (or all).
 */
public class ParentLevelFragment extends BaseFragment {

    /**
     * The single key of each group and child map; the adapter copies its value into text1.
     */
    private static final String NAME = "name";
    private ExpandableListView mExpandableListView;
    private PdfMatricesViewModel mViewModel;
    /**
     * Indexed like the adapter's groups, so it must be refilled together with each new adapter.
     */
    private final ArrayList<String> mGroups = new ArrayList<>();
    /**
     * Child lists in the same order as mGroups; mChildren.get(g).get(c) is the level2 name at that
     * position.
     */
    private final ArrayList<List<String>> mChildren = new ArrayList<>();
    /**
     * Name of the most recently expanded level1 entry, or null when it was collapsed or nothing is
     * expanded.
     */
    private String mSelectedParent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_parent_level, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view starts with every group collapsed, so a selection kept from the
        // previous view would be stale.
        mSelectedParent = null;
        mExpandableListView = view.findViewById(R.id.parent_level_list);
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Several groups can be open at once and the last one expanded wins: expand A then
                // B and the selection is B.
                mSelectedParent = mGroups.get(groupPosition);
            }
        });
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Only collapsing the selected group clears it; with A and B open and B selected,
                // collapsing A keeps B, while collapsing B leaves null even though A stays open.
                if (mGroups.get(groupPosition).equals(mSelectedParent)) {
                    mSelectedParent = null;
                }
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled.
                openSubChildLevel(mGroups.get(groupPosition), mChildren.get(groupPosition).get(childPosition));
                return true;
            }
        });

        // Scoped to the activity, so every fragment of it sees the same matrices and derived
        // layers.
        mViewModel = new ViewModelProvider(getActivity()).get(PdfMatricesViewModel.class);
        // Tied to the view's lifecycle: the observer goes away with the view, and a recreated
        // view's new observer gets the current value again, which rebuilds the list on return.
        mViewModel.getMutableLiveData().observe(getViewLifecycleOwner(), new Observer<Map<String, Map<String, Map<String, List<ListOfPdf>>>>>() {
            @Override
            public void onChanged(Map<String, Map<String, Map<String, List<ListOfPdf>>>> simpleMatrices) {
                // The delivered map is not used; setMutableLiveData fills the second layer before
                // it publishes, so it is ready here.
                showLevels();
            }
        });
    }

    private void showLevels() {
        mGroups.clear();
        mChildren.clear();
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        // The layer is a LinkedHashMap, so groups appear in the order the level1 keys were added.
        for (Map.Entry<String, ArrayList<String>> level1 : mViewModel.getSecondLayer().entrySet()) {
            mGroups.add(level1.getKey());
            // Holds the layer's own list, so child lookups read the same names the adapter shows.
            mChildren.add(level1.getValue());
            // An immutable map is enough, since the adapter only reads it.
            groupData.add(Collections.singletonMap(NAME, level1.getKey()));
            List<Map<String, String>> children = new ArrayList<>();
            for (String level2 : level1.getValue()) {
                Map<String, String> child = new HashMap<>();
                child.put(NAME, level2);
                children.add(child);
            }
            childData.add(children);
        }
        // The new adapter shows every group collapsed, so no entry is selected.
        mSelectedParent = null;
        mExpandableListView.setAdapter(new SimpleExpandableListAdapter(mContext,
                groupData, android.R.layout.simple_expandable_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1},
                childData, android.R.layout.simple_list_item_1, new String[]{NAME}, new int[]{android.R.id.text1}));
    }

    private void openSubChildLevel(String parentItem, String secondLevel) {
        SubChildLevelFragment subChildLevelFragment = new SubChildLevelFragment();
        Bundle args = new Bundle();
        // The new fragment gets the clicked level2 name and its level1 name.
        args.putString("third_info", secondLevel);
        args.putString("PARENT_SELECTED_ITEM", parentItem);
        subChildLevelFragment.setArguments(args);
        // On the back stack, back returns to this fragment, whose view is recreated and observes
        // the data again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, subChildLevelFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden another fragment owns the toolbar, so it is left alone.
        if (!isHidden()) {
            showTitleBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden behind another fragment: the toolbar and search icon go away until it is shown
        // again.
        if (hidden) {
            ((BaseMainActivity) getActivity()).mToolbar.setVisibility(View.GONE);
            ((BaseMainActivity) getActivity()).search.setVisibility(View.GONE);
        } else {
            showTitleBar();
        }
    }

    // The toolbar with the title and the search icon (SubChildLevelFragment sets its own when it is on top).
    private void showTitleBar() {
        BaseMainActivity activity = (BaseMainActivity) getActivity();
        activity.mToolbar.setVisibility(View.VISIBLE);
        activity.mToolbar.setTitle(R.string.scr_simple_matrices_title);
        activity.mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // The first level has nowhere to go up to, so the up arrow is off.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.search.setVisibility(View.VISIBLE);
        // Set each time the bar is shown, so the icon acts for this fragment even after another
        // fragment set its own.
        activity.search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchForPDFMatrices.class);
                // The extra is left out when no level1 entry is expanded.
                if (mSelectedParent != null) {
                    intent.putExtra("PARENTFRAGMENTSELECTION", mSelectedParent);
                }
                startActivity(intent);
            }
        });
    }
}
