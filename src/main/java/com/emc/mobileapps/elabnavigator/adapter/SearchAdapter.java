/*
 * Highlights a search text inside result strings. It is an ArrayAdapter of strings whose rows get
 * spans, plus a static highlight helper that SavadQueryAdapter reuses for saved query names.
 * getView lets ArrayAdapter inflate or recycle the row and set plain text, then overwrites that
 * text view with the highlighted version.
 */
package com.emc.mobileapps.elabnavigator.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.emc.mobileapps.elabnavigator.R;

import java.util.List;
import java.util.Locale;

/** Search results, one text per row, with every occurrence of the search text highlighted. */
public class SearchAdapter extends ArrayAdapter<String> {
    private final int mTextViewResourceId;
    private final String mSearchText;

    public SearchAdapter(Context context, int resource, int textViewResourceId, List<String> items, String searchText) {
        super(context, resource, textViewResourceId, items);
        mTextViewResourceId = textViewResourceId;
        mSearchText = searchText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(mTextViewResourceId);
        textView.setText(highlight(getContext(), getItem(position), mSearchText));
        return view;
    }

    /** The text with every case-insensitive occurrence of searchText in bold and in the app's blue. */
    static CharSequence highlight(Context context, String text, String searchText) {
        // Null or empty text, or a null or empty search text, returns the text as it is.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(searchText)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerSearch = searchText.toLowerCase(Locale.ROOT);
        // Offsets are found in the lowercased copy but applied to the original. If lowercasing
        // changed the length they would not line up, so the text is returned without spans.
        if (lowerText.length() != text.length()) {
            return text;
        }
        int color = ContextCompat.getColor(context, R.color.emc_blue);
        int start = lowerText.indexOf(lowerSearch);
        while (start >= 0) {
            int end = start + lowerSearch.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes at end, so matches never overlap. In "Banana" with "an" the spans
            // cover 1-3 and 3-5; in "aaa" with "aa" only 0-2 is marked.
            start = lowerText.indexOf(lowerSearch, end);
        }
        return spannable;
    }
}
