/*
 * A flow layout for text tags. setTags rebuilds one styled TextView child per string. onMeasure
 * sizes the group by walking the rows, and onLayout places the children with the same wrap rule,
 * so the two passes must change together. Clicks and long clicks pass the tag's text to listeners
 * held on the group.
 */
package com.briverix.robotclient.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.lerist.utils.Lerist;

import java.util.List;

/**
 * 标签组,标签为代码创建的TextView,按行排列,一行放不下时换行
 */
public class TagGroup extends ViewGroup {
    /**
     * Gap between tags, both across and between rows.
     */
    private final int spacing;
    private OnTagClickListener onTagClickListener;
    private OnTagLongClickListener onTagLongClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Padding, corner radius and the gaps between tags all scale from this one value of 8dp in
        // px.
        spacing = Lerist.dip2px(context, 8);
    }

    /**
     * 设置标签,替换当前全部标签
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        // A null list throws here, after the old tags have already been removed; an empty list
        // leaves the group with no children.
        for (final String tag : tags) {
            TextView textView = new TextView(getContext());
            textView.setText(tag);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(0xFF333333);
            // Horizontal padding is 1.5×spacing and vertical padding is half of it, with integer
            // division: a spacing of 24px gives 36px left and right and 12px top and bottom.
            textView.setPadding(spacing * 3 / 2, spacing / 2, spacing * 3 / 2, spacing / 2);
            GradientDrawable background = new GradientDrawable();
            // The corner radius is 2×spacing, which is 16dp.
            background.setCornerRadius(spacing * 2);
            background.setStroke(Lerist.dip2px(getContext(), 1), 0xFFBBBBBB);
            textView.setBackground(background);
            // The listeners are read at click time, so they may be set before or after setTags.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) onTagClickListener.onTagClick(tag);
                }
            });
            textView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onTagLongClickListener != null) onTagLongClickListener.onTagLongClick(tag);
                    // Returning true consumes the long press, so the same press does not also fire
                    // the click listener.
                    return true;
                }
            });
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so every tag stays on one row; otherwise the row
        // limit is the spec size minus the horizontal padding.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild takes the group's padding off the specs it hands the tag, so a tag
            // measured under a limit is no wider than the row.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps the first tag of a row from wrapping, so a tag wider than the row sits
            // alone on its own row. Example: with maxWidth 300 and spacing 24, tags 120 and 150
            // fit on one row, because the second starts at x=144 and 144+150=294; a third tag of
            // width 10 would start at 318 and wrap.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            // Uses x + w rather than the x after the gap, so the trailing spacing of a row is not
            // counted in the width.
            width = Math.max(width, x + w);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is every finished row with its gap, plus the last row; with no children it is
        // just the vertical padding.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Places the tags row by row with the same wrapping as onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here the row limit is the laid-out width minus the padding, whereas onMeasure used the
        // spec size.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            // Each tag keeps its measured size and sits at the top of its row; shorter tags in a
            // row are not centred vertically.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnTagLongClickListener(OnTagLongClickListener onTagLongClickListener) {
        this.onTagLongClickListener = onTagLongClickListener;
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public interface OnTagLongClickListener {
        void onTagLongClick(String tag);
    }
}
