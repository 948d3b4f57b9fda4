/*
 * A single shared instance holds the query that the configuration screens fill in: its name,
 * configuration type and customer, plus one group per component type and one per attribute. The
 * remove methods drop groups as choices are undone, and clear resets everything. generateJsonData
 * reads the current instance to build the request body. The filter lists are final, so they are
 * emptied in place rather than replaced.
 */
package com.emc.mobileapps.elabnavigator.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The query being built or edited (one at a time), and the body of POST/PUT /queries made from it.
 */
public class PostPutCustomerQuery {
    public static final String TAG = PostPutCustomerQuery.class.getSimpleName();

    private static PostPutCustomerQuery sInstance;

    public String queryName;
    public String configTypeId;
    public int customerId;
    public final ArrayList<ObjectGroup> objectFilters = new ArrayList<>();
    public final ArrayList<AttributeValueGroup> attributeFilters = new ArrayList<>();

    private PostPutCustomerQuery() {
    }

    public static synchronized PostPutCustomerQuery getInstance() {
        if (sInstance == null) {
            sInstance = new PostPutCustomerQuery();
        }
        return sInstance;
    }

    /**
     * The POST/PUT /queries body, in the shape of the query read back by /queries/getById:
     * <pre>
     * {"queryName":"..","configTypeId":12,"customerId":123,
     *  "objectFilters":[{"objectTypeId":"5","objects":[{"recordType":"Version","vendorName":"..","objectId":".."}]}],
     *  "attributeFilters":[{"attributeDisplayName":"..","filterType":"..","attributeFilterValues":[".."]}]}
     * </pre>
     * Component types without a chosen family, model or version are left out.
     */
    public static String generateJsonData() {
        PostPutCustomerQuery query = getInstance();
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null queryName, or a null vendorName
            // further down, is left out of the body.
            json.put("queryName", query.queryName);
            // configTypeId goes out as a number when it parses as an int, so " 12" becomes 12;
            // other text goes out as text, and an empty or null id becomes JSON null.
            json.put("configTypeId", toNumberIfPossible(query.configTypeId));
            json.put("customerId", query.customerId);

            JSONArray objectFilters = new JSONArray();
            for (ObjectGroup group : query.objectFilters) {
                CustomChooseIds chooseIds = group.customChooseIds;
                // A group is skipped by the same deepest-level rule that picks the record type: a
                // chooser with no family, model or version produces no entry.
                if (chooseIds == null || chooseIds.getObjectIds().isEmpty()) {
                    continue;
                }
                String recordType = chooseIds.getObjectRecordType();
                JSONArray objects = new JSONArray();
                List<String> objectIds = chooseIds.getObjectIds();
                // Each chosen id gets its own object repeating the shared record type and vendor
                // name, so two model ids give two Model entries.
                for (String objectId : objectIds) {
                    JSONObject object = new JSONObject();
                    object.put("recordType", recordType);
                    object.put("vendorName", chooseIds.vendorName);
                    object.put("objectId", objectId);
                    objects.put(object);
                }
                JSONObject objectFilter = new JSONObject();
                objectFilter.put("objectTypeId", group.objectTypeId);
                objectFilter.put("objects", objects);
                objectFilters.put(objectFilter);
            }
            json.put("objectFilters", objectFilters);

            JSONArray attributeFilters = new JSONArray();
            for (AttributeValueGroup group : query.attributeFilters) {
                // Attributes without any value are left out, like component types without a
                // selection.
                if (group.attributeValues == null || group.attributeValues.isEmpty()) {
                    continue;
                }
                JSONObject attributeFilter = new JSONObject();
                attributeFilter.put("attributeDisplayName", group.attributeDisplayName);
                attributeFilter.put("filterType", group.filterType);
                attributeFilter.put("attributeFilterValues", new JSONArray(group.attributeValues));
                attributeFilters.put(attributeFilter);
            }
            json.put("attributeFilters", attributeFilters);
        } catch (JSONException e) {
            Log.e(TAG, "generateJsonData: " + e.getMessage());
        }
        return json.toString();
    }

    /** Drops the selection made for a component type. */
    public void removeObject(String componentTypeId) {
        // The iterator's remove lets groups be deleted while the list is walked. Every group with
        // that id is removed, and a null id removes none.
        Iterator<ObjectGroup> iterator = objectFilters.iterator();
        while (iterator.hasNext()) {
            ObjectGroup group = iterator.next();
            if (group.objectTypeId != null && group.objectTypeId.equals(componentTypeId)) {
                iterator.remove();
            }
        }
    }

    /** Drops the values chosen for an attribute (matched by its name or its filter type). */
    public void removeAttribute(String attributeName) {
        Iterator<AttributeValueGroup> iterator = attributeFilters.iterator();
        while (iterator.hasNext()) {
            AttributeValueGroup group = iterator.next();
            // Matching ignores case and accepts either the display name or the filter type, so
            // "speed" removes a group named "Speed".
            if ((group.attributeDisplayName != null && group.attributeDisplayName.equalsIgnoreCase(attributeName))
                    || (group.filterType != null && group.filterType.equalsIgnoreCase(attributeName))) {
                iterator.remove();
            }
        }
    }

    /** Forgets the query (when the configuration screens are left). */
    public void clear() {
        // The instance itself is kept and only its fields are reset, so later getInstance calls
        // see an empty query.
        queryName = null;
        configTypeId = null;
        customerId = 0;
        objectFilters.clear();
        attributeFilters.clear();
    }

    /**
     * Integer.parseInt rejects values beyond int range or with decimals, so those stay strings.
     */
    private static Object toNumberIfPossible(String value) {
        if (TextUtils.isEmpty(value)) {
            return JSONObject.NULL;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
