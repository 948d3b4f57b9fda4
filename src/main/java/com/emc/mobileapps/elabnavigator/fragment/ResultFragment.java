/*
 * Shows the outcome of a query that the host passes as a JSON string in the arguments.
 * onCreateView parses it once, sets the title and reports it to the host activity. It then either
 * fills the table through showRecords and makeRow or, when there are no records, reveals the
 * analysis section and fills each line through showAnalysis from further string arguments.
 * mTableLayout and mCellPadding are set in onCreateView before either path runs, and both helpers
 * depend on that order.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.emc.mobileapps.elabnavigator.R;
import com.emc.mobileapps.elabnavigator.analytics.ElabAnalytics;
import com.emc.mobileapps.elabnavigator.interfaces.ResultFragmentListner;
import com.emc.mobileapps.elabnavigator.utils.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a query: the support records of /configurationResults as a table with the configuration's
 * columns or, when no record matches, the analysis of the query (filters, reason, suggestion, message).
 */
public class ResultFragment extends BaseFragment {
    public static final String TAG = ResultFragment.class.getSimpleName();

    private TableLayout mTableLayout;
    private int mCellPadding;

    public ResultFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_result, container, false);
        Config.setContext(getActivity().getApplicationContext());
        ElabAnalytics.trackState(getActivity(), "ResultFragment");
        mTableLayout = layout.findViewById(R.id.result_table);
        // Eight density-independent pixels are converted to pixels once here and reused on all
        // four sides of every cell.
        mCellPadding = DisplayUtil.dip2px(mContext, 8);

        JSONObject result = null;
        // A failed parse or a null along the way is only logged. result stays null, so the default
        // title is shown and the analysis branch runs.
        try {
            result = new JSONObject(getArguments().getString("get_api_server_response")).optJSONObject("result");
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Cannot read the result: " + e.getMessage());
        }
        String title = result != null ? result.optString("configName") : "";
        // An absent or empty configName also falls back to the string resource.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.result_screen_title);
        }
        ((TextView) layout.findViewById(R.id.result_title)).setText(title);
        ((ResultFragmentListner) getActivity()).getPdfSubjectName(title);

        JSONArray records = result != null ? result.optJSONArray("records") : null;
        // A missing or empty records array counts as no match, so the analysis lines are shown
        // instead of an empty table.
        if (records != null && records.length() > 0) {
            JSONArray columns = result.optJSONArray("columns");
            // Without a columns array the header comes from the field names of the first record,
            // and every record is then read only by those names.
            showRecords(columns != null ? columns : records.optJSONObject(0).names(), records);
        } else {
            layout.findViewById(R.id.result_analysis).setVisibility(View.VISIBLE);
            showAnalysis(layout.findViewById(R.id.result_analysis_filters), R.string.scr_result_filters, "analyis_filters");
            showAnalysis(layout.findViewById(R.id.result_analysis_reason), R.string.scr_result_reason, "reason_exception");
            showAnalysis(layout.findViewById(R.id.result_analysis_suggestion), R.string.scr_result_suggestion, "analyis_suggestion");
            showAnalysis(layout.findViewById(R.id.result_analysis_message), R.string.scr_result_message, "analyis_message");
        }
        return layout;
    }

    private void showRecords(JSONArray columnArray, JSONArray records) {
        // the configuration's columns (without them, the fields of the first record)
        ArrayList<String> columns = new ArrayList<>();
        for (int i = 0; i < columnArray.length(); i++) {
            columns.add(columnArray.optString(i));
        }
        // The bold header row is added first; data rows follow in record order, with cells in
        // column order.
        mTableLayout.addView(makeRow(columns, true));
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            ArrayList<String> cells = new ArrayList<>();
            for (String column : columns) {
                // A column that a record lacks yields an empty string, so every row stays as wide
                // as the header.
                cells.add(record.optString(column));
            }
            mTableLayout.addView(makeRow(cells, false));
        }
    }

    private TableRow makeRow(ArrayList<String> cells, boolean isHeader) {
        TableRow row = new TableRow(mContext);
        for (String cell : cells) {
            TextView textView = new TextView(mContext);
            textView.setText(cell);
            textView.setPadding(mCellPadding, mCellPadding, mCellPadding, mCellPadding);
            if (isHeader) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.addView(textView);
        }
        return row;
    }

    /**
     * Each line is the label resource formatted with the argument's value. A missing or empty
     * argument hides the line with GONE, so it takes no space.
     */
    private void showAnalysis(TextView textView, int labelId, String argument) {
        String value = getArguments().getString(argument);
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(getString(labelId, value));
        }
    }
}
