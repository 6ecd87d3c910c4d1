/*
 * Wraps the list_item_multi_picking_header layout, whose root must be a LinearLayout, and keeps
 * references to a separator view and a label TextView found by id. Both inflate methods end in
 * bind, which checks separator before textViewHeaderLabel and builds the binding only when both
 * are present. A missing child makes bind throw with the resource name of the first id not found.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemMultiPickingHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view type under the separator id is accepted, unlike the label,
   * which must be a TextView.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView textViewHeaderLabel;

  private ListItemMultiPickingHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull View separator, @NonNull TextView textViewHeaderLabel) {
    this.rootView = rootView;
    this.separator = separator;
    this.textViewHeaderLabel = textViewHeaderLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMultiPickingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMultiPickingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false returns the inflated root itself with parent-based layout params;
    // attaching it with addView needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_multi_picking_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMultiPickingHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Checked only after separator was found, so when both are absent the message names
      // separator.
      id = R.id.textViewHeaderLabel;
      TextView textViewHeaderLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewHeaderLabel == null) {
        break missingId;
      }

      // The cast to LinearLayout runs after both lookups succeed, so a root of another type throws
      // ClassCastException rather than a missing-view error.
      return new ListItemMultiPickingHeaderBinding((LinearLayout) rootView, separator,
          textViewHeaderLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
