/*
 * Shows walkthrough pages from two parallel string arrays, one title and one text per page, and
 * steps forward each time next is tapped. showPage is the only method that changes the page; it
 * also writes the counter and hides next on the last page.
 */
package com.emc.mobileapps.elabnavigator.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emc.mobileapps.elabnavigator.R;

/**
 * The first-launch walkthrough: a few pages, each with a title and a text, shown one after another.
 */
public class ELNCouchFragment extends BaseFragment {
    public static final String TAG = ELNCouchFragment.class.getSimpleName();

    private String[] mTitles;
    private String[] mTexts;
    /**
     * A field of the fragment instance, so if the same instance recreates its view, onCreateView
     * shows the page reached before.
     */
    private int mPage = 0;
    private TextView mTitleView;
    private TextView mTextView;
    private TextView mIndicatorView;
    private View mNextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_eln_couch, container, false);
        mTitles = getResources().getStringArray(R.array.scr_couch_titles);
        mTexts = getResources().getStringArray(R.array.scr_couch_texts);
        mTitleView = layout.findViewById(R.id.couch_title);
        mTextView = layout.findViewById(R.id.couch_text);
        mIndicatorView = layout.findViewById(R.id.couch_indicator);
        mNextView = layout.findViewById(R.id.couch_next);
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(mPage + 1);
            }
        });
        showPage(mPage);
        return layout;
    }

    private void showPage(int page) {
        mPage = page;
        mTitleView.setText(mTitles[page]);
        mTextView.setText(mTexts[page]);
        // With three titles, page 2 shows "3 / 3" and hides next, so a tap can never ask for a
        // page past the last. The texts array needs at least as many entries as the titles array.
        mIndicatorView.setText((page + 1) + " / " + mTitles.length);
        mNextView.setVisibility(page < mTitles.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
