/*
 * Wraps the putaway-line layout so callers get its root LinearLayout and its number pad as typed
 * fields instead of repeated view lookups. Both inflate overloads inflate the layout and hand the
 * result to bind, which finds the pad and then calls the private constructor, so every instance
 * comes through bind's check.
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

public final class FragmentPutawayLineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final InventoryNumPadComponent numPad;

  private FragmentPutawayLineBinding(@NonNull LinearLayout rootView,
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
  public static FragmentPutawayLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPutawayLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters for the
    // root; attaching happens below, and only on request. Passing attachToParent as true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_putaway_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPutawayLineBinding bind(@NonNull View rootView) {
    // The root doubles as mainLayout with no lookup, so getRoot() and mainLayout return the same
    // object; a root that is not a LinearLayout throws ClassCastException here.
    LinearLayout mainLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.num_pad;
      InventoryNumPadComponent numPad = ViewBindings.findChildViewById(rootView, id);
      if (numPad == null) {
        break missingId;
      }

      return new FragmentPutawayLineBinding((LinearLayout) rootView, mainLayout, numPad);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
