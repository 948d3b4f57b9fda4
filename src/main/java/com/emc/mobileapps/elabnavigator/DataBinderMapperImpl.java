// Stands in for the app's DataBinderMapperImpl that the data-binding annotation processor would generate:
// maps R.layout.dias_login_activity to DiasLoginActivityBinding.
package com.emc.mobileapps.elabnavigator;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.emc.mobileapps.elabnavigator.databinding.DiasLoginActivityBinding;

/**
 * Maps the one data-bound layout between its layout id, its root view tag and its binding class,
 * and maps binding variable ids to names. Any other input yields null or 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    // BR ids (the generated BR class)
    public static final int BR_ALL = 0;
    /**
     * convertBrIdToString maps this id to "diasTokenViewModel", and it maps 0 (BR_ALL) to "_all".
     */
    public static final int BR_DIAS_TOKEN_VIEW_MODEL = 1;

    /**
     * getLayoutId matches a view's tag against this string exactly to find the layout id.
     */
    private static final String LAYOUT_TAG_DIAS_LOGIN_ACTIVITY = "layout/dias_login_activity_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.dias_login_activity) {
            return new DiasLoginActivityBinding(component, view);
        }
        // A null result tells the caller that this mapper has no binding for the layout.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no <merge> layouts use data binding
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (LAYOUT_TAG_DIAS_LOGIN_ACTIVITY.equals(tag)) {
            return R.layout.dias_login_activity;
        }
        // 0 is returned for an unknown tag, since no Android resource id is 0.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        switch (localId) {
            case BR_ALL:
                return "_all";
            case BR_DIAS_TOKEN_VIEW_MODEL:
                return "diasTokenViewModel";
            default:
                return null;
        }
    }
}
