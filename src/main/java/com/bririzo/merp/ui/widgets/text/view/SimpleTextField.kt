package com.bririzo.merp.ui.widgets.text.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.bririzo.merp.R

/**
 * The label and value views are looked up by the ids label and value, either in the layout named
 * by field_layout or among children declared in XML. If neither holds them, the setters do nothing
 * and the getters return empty strings.
 */
class SimpleTextField @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    private var labelView: TextView? = null
    private var valueView: TextView? = null

    init {
        if (attrs != null) {
            // Attributes are only present when inflated from XML; built in code, the views stay
            // null.
            applyAttributes(attrs)
        }
    }

    val label: String
        get() = labelView?.text?.toString().orEmpty()

    val value: String
        get() = valueView?.text?.toString().orEmpty()

    fun getValueView(): TextView? {
        return valueView
    }

    private fun applyAttributes(attrs: AttributeSet) {
        //
        // Get the attributes from the XML
        //
        val typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.SimpleTextField, 0, 0)
        try {
            val layoutId =
                    typedArray.getResourceId(R.styleable.SimpleTextField_field_layout, 0)
            val titleId =
                    typedArray.getResourceId(R.styleable.SimpleTextField_field_title, 0)

            //
            // If a layout is specified
            //
            if (layoutId > 0) {
                //
                // Inflate it and get references to its views
                //
                LayoutInflater.from(getContext()).inflate(layoutId, this)
                // findViewById returns null when the inflated layout lacks these ids.
                labelView = findViewById(R.id.label);
                valueView = findViewById(R.id.value);
            }

            //
            // If a title is specified
            //
            if (titleId > 0 && labelView != null) {
                //
                // Set the label component to its text
                //
                labelView?.setText(titleId)
            }
        } finally { //
            // Recycle the created typed array
            //
            typedArray.recycle()
        }
    }

    /**
     * This runs after XML-declared children are attached, which the constructor cannot see yet.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        //
        // If the label or value components are null
        //
        if (labelView == null) { //
            // Try to find the label view
            //
            labelView = findViewById(R.id.label)
        }
        if (valueView == null) { //
            // Try to find the value view
            //
            valueView = findViewById(R.id.value)
        }
    }

    /**
     * Sets the label.
     *
     * @param label
     * Label.
     */
    fun setLabel(label: CharSequence?) {
        labelView?.text = label
    }

    /**
     * Sets the value.
     *
     * @param value
     * Value.
     */
    fun setValue(@StringRes value: Int) {
        valueView?.setText(value)
    }

    fun setValue(value: CharSequence?) {
        valueView?.text = value
    }

    /**
     * Only plain text is saved; any spans or styling are dropped by toString.
     */
    override fun onSaveInstanceState(): Parcelable? {
        // begin boilerplate code that allows parent classes to save state
        val superState = super.onSaveInstanceState()
        return SavedState(
                superState,
                label,
                value
        )
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss: SavedState = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        setLabel(ss.label)
        setValue(ss.value)
    }

    // Save only this view's state, not the states of its children.
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Instances share the child ids label and value, so saving the children by id would make
        // them overwrite each other; this view restores their text itself.
        super.dispatchFreezeSelfOnly(container)
    }

    // Restore only this view's state, not the states of its children.
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        super.dispatchThawSelfOnly(container)
    }

    private class SavedState : View.BaseSavedState {
        val label: String?
        val value: String?

        constructor(`in`: Parcel) : super(`in`) {
            // The read order must match the write order in writeToParcel: label, then value.
            label = `in`.readString()
            value = `in`.readString()
        }

        constructor(superState: Parcelable?, label: String?, value: String?) : super(superState) {
            this.label = label
            this.value = value
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(label)
            out.writeString(value)
        }

        companion object {
            // required field that makes Parcelables from a Parcel
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
