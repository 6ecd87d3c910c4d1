/*
 * Binds the item_tag_data layout, whose ConstraintLayout root contains one included component that
 * is exposed through its own nested ComponentFilterButtonBinding rather than as a plain view.
 * inflate creates the tree and bind checks for the included root before building the nested
 * binding.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemTagDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding whose own fields cover the views inside the included component.
   */
  @NonNull
  public final ComponentFilterButtonBinding filterButton;

  private ItemTagDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComponentFilterButtonBinding filterButton) {
    this.rootView = rootView;
    this.filterButton = filterButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTagDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTagDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tag_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTagDataBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception below.
    int id;
    missingId: {
      id = R.id.filter_button;
      // Looked up as a plain View, since only the included component's root has this id; its
      // children are left to the nested bind.
      View filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }
      // Nothing here catches exceptions, so any thrown by the nested bind passes straight to this
      // method's caller.
      ComponentFilterButtonBinding binding_filterButton = ComponentFilterButtonBinding.bind(filterButton);

      return new ItemTagDataBinding((ConstraintLayout) rootView, binding_filterButton);
    }
    // Reached only when filter_button was not found, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
