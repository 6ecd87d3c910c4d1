/*
 * Wraps the warehouse_zone_item layout: a card with the zone name and two picking counts.
 * Inflation produces the root, and bind looks up each of the four child views in turn. It keeps
 * them only when all exist; otherwise it throws a NullPointerException naming the first id that
 * was not found.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of warehouse_zone_item. Every field is non-null once bind returns.
 */
public final class WarehouseZoneItemBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast there, so the layout's root must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemCard;

  @NonNull
  public final TextView pickingCountReady;

  @NonNull
  public final TextView pickingCountUrgent;

  @NonNull
  public final TextView textViewZoneName;

  private WarehouseZoneItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout itemCard,
      @NonNull TextView pickingCountReady, @NonNull TextView pickingCountUrgent,
      @NonNull TextView textViewZoneName) {
    this.rootView = rootView;
    this.itemCard = itemCard;
    this.pickingCountReady = pickingCountReady;
    this.pickingCountUrgent = pickingCountUrgent;
    this.textViewZoneName = textViewZoneName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarehouseZoneItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarehouseZoneItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached and added afterwards, so the returned root is the layout's own
    // root, not the parent.
    View root = inflater.inflate(R.layout.warehouse_zone_item, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarehouseZoneItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first missing view;
    // for example, if item_card is found but picking_count_ready is not, the error names
    // picking_count_ready and the last two lookups never run.
    missingId: {
      id = R.id.item_card;
      LinearLayout itemCard = ViewBindings.findChildViewById(rootView, id);
      if (itemCard == null) {
        break missingId;
      }

      id = R.id.picking_count_ready;
      TextView pickingCountReady = ViewBindings.findChildViewById(rootView, id);
      if (pickingCountReady == null) {
        break missingId;
      }

      id = R.id.picking_count_urgent;
      TextView pickingCountUrgent = ViewBindings.findChildViewById(rootView, id);
      if (pickingCountUrgent == null) {
        break missingId;
      }

      id = R.id.text_view_zone_name;
      TextView textViewZoneName = ViewBindings.findChildViewById(rootView, id);
      if (textViewZoneName == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded.
      return new WarehouseZoneItemBinding((FrameLayout) rootView, itemCard, pickingCountReady,
          pickingCountUrgent, textViewZoneName);
    }
    // Reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
