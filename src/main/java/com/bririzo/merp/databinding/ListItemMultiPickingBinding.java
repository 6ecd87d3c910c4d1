/*
 * Wraps the list_item_multi_picking layout, whose root must be a LinearLayout, and keeps
 * references to a CheckBox and a TextView found by id. Both inflate methods end in bind, which
 * looks up checkbox first and then textViewItemName and builds the binding only when both exist.
 * If either lookup fails, it throws with the resource name of the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemMultiPickingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView textViewItemName;

  private ListItemMultiPickingBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox,
      @NonNull TextView textViewItemName) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.textViewItemName = textViewItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMultiPickingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMultiPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false returns the inflated root itself with parent-based layout params;
    // the addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_multi_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMultiPickingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.checkbox;
      // findChildViewById is generic, so the CheckBox type is enforced by a cast on assignment: a
      // view of another type under this id throws ClassCastException instead of being reported as
      // missing.
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.textViewItemName;
      TextView textViewItemName = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemName == null) {
        break missingId;
      }

      // Reached only after both lookups returned non-null views; the root cast to LinearLayout is
      // the last check made.
      return new ListItemMultiPickingBinding((LinearLayout) rootView, checkbox, textViewItemName);
    }
    // id holds the id of whichever lookup failed, either checkbox or textViewItemName, and
    // getResourceName turns it into a full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
