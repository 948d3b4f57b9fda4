package com.emc.mobileapps.elabnavigator.widgets;

import android.content.Context;
import android.widget.CheckBox;

import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;

import java.util.ArrayList;
import java.util.List;

/** Makes the tags of a TagLayout1: one CheckBox per item showing its name, in the order of the list. */
public class DefaultTagAdapter {
    private final List<ComponentConfiguredData> mDatas;
    private final Context mContext;
    private final List<Integer> mCheckedIndexes;

    public DefaultTagAdapter(List<ComponentConfiguredData> datas, Context context) {
        // With this constructor, no tag starts checked.
        this(datas, context, new ArrayList<Integer>());
    }

    /** checkedIndexes: the positions whose tags start checked. */
    public DefaultTagAdapter(List<ComponentConfiguredData> datas, Context context, ArrayList<Integer> checkedIndexes) {
        mDatas = datas;
        mContext = context;
        // The lists are kept, not copied, so changes made before getView is called show up.
        mCheckedIndexes = checkedIndexes;
    }

    public int getCount() {
        return mDatas.size();
    }

    public CheckBox getView(int position) {
        // This makes a new CheckBox on each call. TagLayout1.setAdapter calls it once per
        // position.
        CheckBox tag = new CheckBox(mContext);
        tag.setText(mDatas.get(position).name);
        // position is boxed, so contains compares by value: a stored 3 checks the tag at position
        // 3.
        tag.setChecked(mCheckedIndexes.contains(position));
        return tag;
    }
}
