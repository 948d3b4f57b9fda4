/*
 * Measures and places children in rows spaced 8 dp apart, and sends the tags' check changes to one
 * listener. The multi-check listener wins over the single one and enforces the cap. onMeasure and
 * onLayout use the same wrap rule, so each child lands in the row that measuring counted, and both
 * skip GONE children. setAdapter clears the listener fields, so a listener set before it is lost.
 */
package com.emc.mobileapps.elabnavigator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * Lays its children out left to right in rows that wrap at the right edge. setAdapter fills it with
 * the adapter's CheckBox tags; a check change of a tag is reported with the tag's child index.
 * With a multi-check listener at most MAX_MULTI_CHECKED tags can be checked: one more check is
 * undone and reported as unchecked.
 */
public class TagLayout1 extends ViewGroup {
    /**
     * The cap counts the tag just checked, so a sixth check goes over it and is undone.
     */
    public static final int MAX_MULTI_CHECKED = 5;
    private final int mSpacing;
    private OnItemCheckListener mOnItemCheckListener;
    private OnItemMultiCheckListener mOnItemMultiCheckListener;

    public interface OnItemCheckListener {
        void onItemCheck(ViewGroup parent, CompoundButton child, int position, boolean checked);
    }

    public interface OnItemMultiCheckListener {
        void onItemCheck(ViewGroup parent, CompoundButton child, int position, boolean checked);
    }

    public TagLayout1(Context context) {
        this(context, null);
    }

    public TagLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, used both between tags in a row and between rows; e.g. 8 × 2.625 = 21 at
        // that density.
        mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the children with the adapter's tags. The listeners are dropped: the callers restore
     * the earlier selection by checking tags right after this call and then set their listener,
     * so only the user's later changes are reported.
     */
    public void setAdapter(DefaultTagAdapter adapter) {
        removeAllViews();
        mOnItemCheckListener = null;
        mOnItemMultiCheckListener = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            CompoundButton tag = adapter.getView(i);
            tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Routing through one method means the listener fields are read when the
                    // change happens, not when the tag was added.
                    onTagCheckedChanged(buttonView, isChecked);
                }
            });
            addView(tag);
        }
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mOnItemCheckListener = listener;
    }

    public void setOnMultipleItemCheckListener(OnItemMultiCheckListener listener) {
        mOnItemMultiCheckListener = listener;
    }

    private void onTagCheckedChanged(CompoundButton tag, boolean checked) {
        // The child index equals the adapter position, because setAdapter adds only the tags, in
        // adapter order.
        int position = indexOfChild(tag);
        if (mOnItemMultiCheckListener != null) {
            // The CheckBox has already changed when this runs, so the count includes this tag:
            // with five checked, checking another gives 6, which is over 5.
            if (checked && checkedCount() > MAX_MULTI_CHECKED) {
                // CompoundButton does not call the listener again from inside it
                tag.setChecked(false);
                // The listener gets false so its state matches the tag that was just unchecked.
                checked = false;
            }
            mOnItemMultiCheckListener.onItemCheck(this, tag, position, checked);
        } else if (mOnItemCheckListener != null) {
            mOnItemCheckListener.onItemCheck(this, tag, position, checked);
        }
    }

    private int checkedCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CompoundButton && ((CompoundButton) child).isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width sets no limit, so every tag stays in one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // A row breaks only when it already holds a tag, so a tag wider than the limit still
            // gets a row of its own, and no empty row is left.
            if (lineWidth > 0 && lineWidth + mSpacing + childWidth > maxWidth) {
                // Adds the finished row and the gap below it to the height.
                height += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Spacing goes only between tags in a row: widths 100 and 60 with spacing 21 give 181.
            lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last row has no break after it, so its height is added here without spacing; with no
        // visible children the height stays 0.
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is taken relative to this view, because children are laid out in local
        // coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This is the same test as onMeasure: x beyond the left padding means the row already
            // holds a tag, and x already includes the gap. E.g. after a 100-wide tag with spacing
            // 21, x is padding + 121.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            // The gap is added after each tag, so x is already where the next tag starts.
            x += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
