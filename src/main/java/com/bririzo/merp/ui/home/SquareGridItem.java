/*
 * Provides a LinearLayout for grid cells whose height is measured from the same spec as its width.
 * The three constructors match the standard view constructors used for code and for XML inflation.
 */
package com.bririzo.merp.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SquareGridItem extends LinearLayout {

    private TextView mainMenuHeader;
    private ImageView iconHolder;

    public SquareGridItem(Context context) {
        super(context);
    }

    public SquareGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Use the width for both dimensions to keep the item square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
