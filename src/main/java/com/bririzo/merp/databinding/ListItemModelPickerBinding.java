/*
 * Wraps the list_item_model_picker layout, whose root must be a LinearLayout, and keeps typed
 * references to three TextView children. Both inflate methods end in bind, which fetches
 * item_name, tv_text2 and tv_text3 in that order and builds the binding only when all three are
 * present. Otherwise it throws with the resource name of the first id it could not find.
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

public final class ListItemModelPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView tvText2;

  @NonNull
  public final TextView tvText3;

  /**
   * Private, so bind is the only way to get an instance, and it always supplies three non-null
   * children.
   */
  private ListItemModelPickerBinding(@NonNull LinearLayout rootView, @NonNull TextView itemName,
      @NonNull TextView tvText2, @NonNull TextView tvText3) {
    this.rootView = rootView;
    this.itemName = itemName;
    this.tvText2 = tvText2;
    this.tvText3 = tvText3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemModelPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemModelPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false returns the inflated root itself with parent-based layout params;
    // addView attaches it only on request and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_model_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemModelPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If both tv_text2 and tv_text3 are missing, the block breaks at tv_text2, so the exception
    // names tv_text2 only.
    missingId: {
      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.tv_text2;
      TextView tvText2 = ViewBindings.findChildViewById(rootView, id);
      if (tvText2 == null) {
        break missingId;
      }

      id = R.id.tv_text3;
      TextView tvText3 = ViewBindings.findChildViewById(rootView, id);
      if (tvText3 == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all three lookups succeed, so a root of another type
      // throws ClassCastException at this point.
      return new ListItemModelPickerBinding((LinearLayout) rootView, itemName, tvText2, tvText3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
