/*
 * Binds a list_item_package_level row with its RelativeLayout root to typed references to four
 * text views and a done checkbox. The inflate overloads build the row and pass it to bind. bind
 * resolves all five children before returning and throws if one cannot be found, so every field of
 * a returned object is non-null.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemPackageLevelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemDestination;

  @NonNull
  public final CheckBox itemIsDone;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemSource;

  @NonNull
  public final TextView itemState;

  private ListItemPackageLevelBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemDestination, @NonNull CheckBox itemIsDone, @NonNull TextView itemName,
      @NonNull TextView itemSource, @NonNull TextView itemState) {
    this.rootView = rootView;
    this.itemDestination = itemDestination;
    this.itemIsDone = itemIsDone;
    this.itemName = itemName;
    this.itemSource = itemSource;
    this.itemState = itemState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPackageLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPackageLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the row root. Attaching follows only
    // when requested and requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_package_level, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPackageLevelBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is fixed: destination, done flag, name, source, state. A missing view stops
    // the sequence, and id keeps the one that failed.
    missingId: {
      id = R.id.item_destination;
      TextView itemDestination = ViewBindings.findChildViewById(rootView, id);
      if (itemDestination == null) {
        break missingId;
      }

      // The result is cast to CheckBox, so a view under this ID of a different class throws
      // ClassCastException rather than being treated as missing.
      id = R.id.item_is_done;
      CheckBox itemIsDone = ViewBindings.findChildViewById(rootView, id);
      if (itemIsDone == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_source;
      TextView itemSource = ViewBindings.findChildViewById(rootView, id);
      if (itemSource == null) {
        break missingId;
      }

      id = R.id.item_state;
      TextView itemState = ViewBindings.findChildViewById(rootView, id);
      if (itemState == null) {
        break missingId;
      }

      // Passes the five resolved children to the constructor. The cast requires the root to be a
      // RelativeLayout.
      return new ListItemPackageLevelBinding((RelativeLayout) rootView, itemDestination, itemIsDone,
          itemName, itemSource, itemState);
    }
    // Builds the error from the failing ID's resource name, so the message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
