/*
 * Lays out a wrapping flexbox of tag views, one per FilterItem in mTags, and rebuilds all of them
 * whenever the list or a selection changes. Every change goes through drawTags, which posts a
 * rebuild to the view's message queue. That rebuild is skipped until the first global layout sets
 * mInitialized, and the same listener then triggers the first real draw. Plain items get a checked
 * or unchecked look, or a tint from their color code. A click on a plain item reports it to
 * mClickListener and then toggles it; with multi-select off, every other item is unchecked and the
 * set is redrawn. Icon and image-button items call their own callbacks instead.
 */
package com.bririzo.merp.ui.warehouse.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.util.TagColorUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class TagView extends FlexboxLayout {
    private int tagMargin;
    private int topMargin;
    private LayoutInflater mInflater;
    private OnTagClickListener mClickListener;
    /**
     * Holds the rendered tags; child views are discarded and rebuilt from this list on each
     * drawTags pass, so checked state lives in the items, not in the views.
     */
    private List<FilterItem> mTags = new ArrayList<>();
    /**
     * When true a click toggles only the clicked item; when false the click goes through
     * unSelectOther, which unchecks all the others.
     */
    private boolean isMultiSelect = true;
    /**
     * Stays false until the first global layout callback; drawTags does nothing while it is false,
     * so tags added earlier appear on that first layout.
     */
    private boolean mInitialized = false;
    /**
     * Optional layout for plain tags in place of R.layout.component_filter_button; null means the
     * default is used.
     */
    private Integer intResId;

    public TagView(Context context) {
        super(context, null);
        initialize(context, null, 0);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener clickListener){
        mClickListener = clickListener;
    }

    public void setMultiSelect(boolean multiSelect){
        isMultiSelect = multiSelect;
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        setFlexWrap(FlexWrap.WRAP);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The listener is never removed, but the flag limits it to calling drawTags on the first
        // layout pass only.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!mInitialized) {
                mInitialized = true;
                drawTags();
            }
        });

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyle, defStyle);
        // Falls back to 4dp converted to pixels, e.g. 8px on a display with density 2.
        tagMargin = ((int) a.getDimension(R.styleable.TagView_tagMargin, dipToPx(getContext(), 4)));
        topMargin = ((int) a.getDimension(R.styleable.TagView_tagMargin, dipToPx(getContext(), 4)));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Queues a rebuild after each draw; since drawTags only posts work, the rebuild runs after
        // this draw returns.
        drawTags();
    }

    public void setResId(int resId) {
        this.intResId = resId;
    }

    private void drawTags() {
        // Posting defers the rebuild to the UI thread's queue, so the child list is replaced after
        // the current event finishes rather than inside it.
        post(() -> {
            if (!mInitialized) {
                return;
            }
            // Every pass starts from an empty layout, so any listener or state set on the old
            // child views is lost.
            removeAllViews();
            for (final FilterItem item : mTags) {

                View tagView;
                if (item instanceof IconFilterItem) {
                    IconFilterItem iconItem = (IconFilterItem) item;
                    int resId = R.layout.component_icon_tag;
                    // Inflated without a parent, so the root's layout attributes are dropped and
                    // replaced by the flexbox params built below.
                    tagView = mInflater.inflate(resId, null);

                    // The click hook is wired only if the layout root is an ImageButton; otherwise
                    // the tag is added with no icon or click handling.
                    if (tagView instanceof ImageButton) {
                        ImageButton button = (ImageButton) tagView;
                        button.setImageResource(iconItem.getIconRes());
                        button.setOnClickListener(v -> iconItem.getOnClick().invoke());
                    }

                } else if (item instanceof ImageButtonFilterItem) {
                    ImageButtonFilterItem imageItem = (ImageButtonFilterItem) item;
                    int resId = R.layout.component_image_filter_button;
                    tagView = mInflater.inflate(resId, null);
                    TextView tv = tagView.findViewById(R.id.text);
                    ImageView iconView = tagView.findViewById(R.id.icon);
                    tv.setText(imageItem.getText());

                    // A null icon hides the icon view, but the text area still gets the item's
                    // click callback.
                    if (imageItem.getIconRes() != null) {
                        iconView.setVisibility(VISIBLE);
                        iconView.setImageResource(imageItem.getIconRes());
                        iconView.setOnClickListener(v -> imageItem.getOnIconClick().invoke());
                    } else {
                        iconView.setVisibility(GONE);
                    }
                    tagView.setOnClickListener(v -> imageItem.getOnClick().invoke());
                } else {
                    int resId = intResId != null ? intResId : R.layout.component_filter_button;
                    tagView = mInflater.inflate(resId, null);
                    final TextView itemName = tagView.findViewById(R.id.item_name);
                    itemName.setText(item.getText());
                    // A non-null color code wins over the checked state, so colored tags look the
                    // same whether checked or not.
                    if (item.getColor() != null) {
                        setBackground(item.getColor(), tagView, itemName);
                    } else {
                        setBackground(item.isChecked(), tagView, itemName);
                    }
                    // The listener is called before the checked flag flips, so it sees the item's
                    // previous state.
                    tagView.setOnClickListener(v -> {
                        if (mClickListener != null) {
                            mClickListener.onTagClick(item);
                        }
                        setCheck(item, tagView, itemName);
                    });
                    // Returning true marks the long press as handled, so no click follows it.
                    tagView.setOnLongClickListener(v -> true);
                }
                // Each tag gets only left and top margins, so the first tag in each wrapped line
                // is also indented by tagMargin.
                LayoutParams flexboxLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flexboxLp.leftMargin = tagMargin;
                flexboxLp.topMargin = topMargin;
                addView(tagView, flexboxLp);
            }
        });
    }

    private void setCheck(FilterItem item, View v, TextView tv) {
        // Multi-select restyles only the clicked view in place; single-select redraws the whole
        // set.
        if (isMultiSelect) {
            item.changeChecked();
            if (item.getColor() != null) {
                setBackground(item.getColor(), v, tv);
                return;
            }
            setBackground(item.isChecked(), v, tv);
        } else {
            unSelectOther(item);
        }
    }

    /**
     * Toggles the clicked item, unchecks every item not equal to it, then rebuilds all views;
     * clicking the item that is already checked unchecks it, which leaves none selected.
     */
    private void unSelectOther(FilterItem item) {
        item.changeChecked();
        for (FilterItem tag : mTags) {
            if (!tag.equals(item)) {
                tag.setChecked(false);
            }
        }
        drawTags();
    }

    private void setBackground(boolean isChecked, View v, TextView tv) {
        v.setBackgroundResource(isChecked ? R.drawable.bg_filter_button_checked : R.drawable.bg_filter_button);
        tv.setTextColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black));
    }

    private void setBackground(int tagColor, View v, TextView tv) {
        // mutate below gives this drawable its own state, so the tint does not spread to other
        // views loaded from the same resource.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_filter_button, null);

        if (drawable != null) {
            int normalBackgroundColor;
            try {
                // TagColorUtils maps the integer code to a hex string; if Color.parseColor rejects
                // that string, the default tag color resource is used.
                normalBackgroundColor = Color.parseColor(TagColorUtils.Companion.getColorHex(tagColor));
            } catch (IllegalArgumentException ignored){
                normalBackgroundColor = ResourcesCompat.getColor(this.getResources(), R.color.default_tag_color, null);
            }

            DrawableCompat.setTint(drawable.mutate(), normalBackgroundColor);
            v.setBackground(drawable);
        }
        // Colored tags always get black text, whatever their checked state.
        tv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Appends and redraws; duplicates are kept and each is drawn as its own tag.
     */
    public void addTag(FilterItem item) {
        mTags.add(item);
        drawTags();
    }

    /**
     * Replaces rather than appends: a null list leaves the current tags as they are, while an
     * empty list clears them.
     */
    public void addTags(List<FilterItem> tags) {
        if (tags == null) {
            return;
        }
        mTags = new ArrayList<>();
        if (tags.isEmpty()) {
            drawTags();
        }
        mTags.addAll(tags);
        drawTags();
    }

    /**
     * Returns the live list, so changes made through it show only after the next rebuild.
     */
    public List<FilterItem> getTags() {
        return mTags;
    }

    private int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Called on each plain-tag click before that tag's checked state changes; icon and
     * image-button tags do not use it.
     */
    public interface OnTagClickListener {
        void onTagClick(FilterItem item);
    }
}
