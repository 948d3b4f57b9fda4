/*
 * Builds a multiple-choice list from the attribute's values, pre-checks the values already stored
 * for it in the shared PostPutCustomerQuery, and shows Finish only while the selection is allowed.
 * The ListView's check state holds the current selection. The query's filters are changed only in
 * onFinishProcess, which replaces this attribute's group and returns the chosen values as the
 * result.
 */
package com.emc.mobileapps.elabnavigator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.model.AttributeValueGroup;
import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.PostPutCustomerQuery;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lets the user pick the values of one attribute of the query. "Finish" stores them in the query
 * (an AttributeValueGroup named after the attribute) and hands the attribute name and the chosen values
 * as text back to ComponentConfigurationActivity.
 */
public class AttributeConfigurationActivity extends BaseActivity {

    public static final String TAG = AttributeConfigurationActivity.class.getSimpleName();

    private AttributesData mAttributesData;
    private String mName;
    private boolean mIsNeed;
    private ListView mListView;
    private final ArrayList<String> mValues = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribute_configuration);
        Config.setContext(getApplicationContext());
        ElabAnalytics.trackState(this, "AttributeConfigurationActivity");

        // The "data" extra must be present, because mAttributesData is read unchecked below.
        mAttributesData = getIntent().getParcelableExtra("data");
        mName = getIntent().getStringExtra("name");
        mIsNeed = getIntent().getBooleanExtra("is_need", false);
        mBaseQueryId = getIntent().getStringExtra("query_id");
        setCommonTitle(getIntent().getStringExtra("title"));
        enableBack(R.drawable.ic_cancel);
        findViewById(R.id.search).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.attribute_name)).setText(mName);

        if (mAttributesData.attribute_values != null) {
            // Values are copied into mValues, which backs the adapter; a null value list leaves
            // the list empty.
            mValues.addAll(mAttributesData.attribute_values);
        }
        mListView = findViewById(R.id.attribute_values);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mValues));

        // the values chosen before
        AttributeValueGroup chosen = findAttributeValueGroup();
        if (chosen != null && chosen.attributeValues != null) {
            for (int i = 0; i < mValues.size(); i++) {
                // Position i is checked exactly when its value is in the stored group; this
                // comparison is case-sensitive, unlike the group match itself.
                mListView.setItemChecked(i, chosen.attributeValues.contains(mValues.get(i)));
            }
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple-choice mode the ListView has already toggled the row's check state
                // when this runs, so updateFinish sees the new selection.
                updateFinish();
            }
        });
        // Sets the first state: a required attribute with nothing pre-checked starts with Finish
        // hidden.
        updateFinish();
    }

    // A required attribute needs at least one value; an optional one may be left empty.
    private void updateFinish() {
        if (!mIsNeed || !getCheckedValues().isEmpty()) {
            enableFinish();
        } else {
            hideFinish();
        }
    }

    private ArrayList<String> getCheckedValues() {
        ArrayList<String> checkedValues = new ArrayList<>();
        // Positions that were never checked are absent from the array and read as false; values
        // are collected in list order.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mValues.size(); i++) {
            if (checked.get(i)) {
                checkedValues.add(mValues.get(i));
            }
        }
        return checkedValues;
    }

    private AttributeValueGroup findAttributeValueGroup() {
        // Returns the first matching group; onFinishProcess removes every match, so duplicate
        // groups do not survive a finish.
        for (AttributeValueGroup group : PostPutCustomerQuery.getInstance().attributeFilters) {
            if (isThisAttribute(group)) {
                return group;
            }
        }
        return null;
    }

    // A group of the query belongs to this attribute when it carries its name or its filter type.
    private boolean isThisAttribute(AttributeValueGroup group) {
        // Either test is enough: a group whose name matches in any letter case, or whose filter
        // type matches, counts as this attribute.
        return (mName != null && mName.equalsIgnoreCase(group.attributeDisplayName))
                || (mAttributesData.filter_type != null && mAttributesData.filter_type.equalsIgnoreCase(group.filterType));
    }

    @Override
    public void onFinishProcess() {
        super.onFinishProcess();
        ArrayList<String> values = getCheckedValues();
        Iterator<AttributeValueGroup> iterator = PostPutCustomerQuery.getInstance().attributeFilters.iterator();
        while (iterator.hasNext()) {
            if (isThisAttribute(iterator.next())) {
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // shared list is being walked.
                iterator.remove();
            }
        }
        // With nothing checked, the attribute is dropped from the query; this is how an optional
        // attribute gets cleared.
        if (!values.isEmpty()) {
            AttributeValueGroup group = new AttributeValueGroup();
            group.attributeDisplayName = mName;
            group.filterType = mAttributesData.filter_type;
            group.attributeValues = values;
            PostPutCustomerQuery.getInstance().attributeFilters.add(group);
        }
        Intent data = new Intent();
        data.putExtra("attribute_key", mName);
        // Values are joined in list order: checking A and C gives "A, C", and checking none gives
        // an empty string.
        data.putExtra("attribute_value", TextUtils.join(", ", values));
        setResult(Activity.RESULT_OK, data);
    }
}
