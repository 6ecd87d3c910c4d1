/*
 * Binds the inventory layout, whose LinearLayout root doubles as mainLayout and holds one required
 * number pad child. inflate builds the tree, and bind checks for the pad before creating the
 * holder.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.warehouse.views.InventoryNumPadComponent;

/**
 * A view binding implementation for {@code R.layout.fragment_inventory} to reduce boilerplate code.
 */
public final class FragmentInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the root, since bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainLayout, @NonNull InventoryNumPadComponent numPad) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.numPad = numPad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters, and a true attachToParent needs a non-null parent
    // for addView.
    View root = inflater.inflate(R.layout.fragment_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoryBinding bind(@NonNull View rootView) {
    // The cast comes first, so a root of another type throws ClassCastException before the pad is
    // searched for.
    LinearLayout mainLayout = (LinearLayout) rootView;
    int id = R.id.num_pad;
    InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
    // With a single lookup no labeled block is needed. A missing pad throws at once with its
    // resource name, such as com.bririzo.merp:id/num_pad.
    if (numPad == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentInventoryBinding(mainLayout, mainLayout, numPad);
  }
}
