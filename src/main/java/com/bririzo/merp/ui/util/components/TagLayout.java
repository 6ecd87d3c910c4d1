/*
 * Lays out children left to right and wraps them onto a new row when the next one would pass the
 * available width. onMeasure measures each child, tracks the tallest child plus its vertical
 * spacing and stores that as line_height. onLayout then replays the same wrapping walk and steps
 * every row by that stored value, so it depends on a prior measure pass. Only children carrying
 * this class's LayoutParams are measured or placed.
 */
package com.bririzo.merp.ui.util.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Simple Wrapping Layout Manager
 *
 */
public class TagLayout extends ViewGroup implements ModifiersSupport {

    /**
     * Tallest child height plus vertical spacing, taken over all children rather than per row. It
     * is set in onMeasure and used as the row step in onLayout.
     */
    private int line_height;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        /**
         * @param horizontal_spacing
         *            Pixels between items, horizontally
         * @param vertical_spacing
         *            Pixels between items, vertically
         */
        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(0, 0);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int count = getChildCount();

        int maxHeight = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        // MeasureSpec.UNSPECIFIED is 0, so the else branch lets children take any height; only an
        // AT_MOST parent caps them at the padded height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = 0;
        }

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE && checkLayoutParams(child.getLayoutParams())) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Measure the child.
                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), childHeightMeasureSpec);
                // Example: widthSize 100 and three children 40 px wide with spacing 1. xpos goes 0
                // → 41 → 82, then the third child fails 82 + 40 > 100, so it starts a new row at
                // the left padding and ypos grows by maxHeight. Spacing is added after each child
                // but not tested before it.
                int childWidth = child.getMeasuredWidth();
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.vertical_spacing);

                // Wrap?
                if (xpos + childWidth > widthSize) {
                    xpos = getPaddingLeft();
                    ypos += maxHeight;
                }

                // Place.
                xpos += childWidth + lp.horizontal_spacing;
            }
        }
        // Width always fills the spec size less horizontal padding, whatever the children need.
        width = widthSize;
        line_height = maxHeight;

        // Height follows the content unless the spec is exact.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = ypos + maxHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // AT_MOST yields the smaller of content height and available height. For example,
            // content 150 with 120 available gives 120.
            ypos += maxHeight;
            if (ypos < heightSize) {
                height = ypos;
            } else {
                height = heightSize;
            }
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * @return default LayoutParams for children.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Used when a child is added without params: 1 px spacing each way. The 0×0 size is not
        // read, since onMeasure measures children with its own specs.
        return new LayoutParams(1, 1);
    }

    /**
     * Override to allow type-checking of LayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
        int count = getChildCount();
        // Walks the children with the sizes measured in onMeasure and steps rows by the
        // line_height stored there.
        int width = r - l;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                if (checkLayoutParams(child.getLayoutParams())) {
                    int childw = child.getMeasuredWidth();
                    int childh = child.getMeasuredHeight();
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();

                    // Wrap?
                    if (xpos + childw > width) {
                        xpos = getPaddingLeft();
                        ypos += line_height;
                    }

                    // Place.
                    child.layout(xpos, ypos, xpos + childw, ypos + childh);

                    xpos += childw + lp.horizontal_spacing;
                }
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
