package com.emc.mobileapps.elabnavigator.adapter;

import android.content.Context;

import com.emc.mobileapps.elabnavigator.model.AttributesData;
import com.emc.mobileapps.elabnavigator.model.ComponentConfiguredData;

import java.util.ArrayList;

/** The optional fields of a configuration: the same rows and behaviour as the mandatory list. */
public class AttributesAdapter extends ComponentConfigureAdapter {

    public AttributesAdapter(Context context, ArrayList<ComponentConfiguredData> components,
                             ArrayList<AttributesData> attributes, String queryId, String title) {
        // Rows, selections and click callbacks all come from ComponentConfigureAdapter, and
        // nothing is overridden.
        super(context, components, attributes, queryId, title);
    }
}
