/*
 * Wraps the inflated selection search layout, rooted at a ConstraintLayout, and exposes two
 * RecyclerViews and a LoadingView as final fields. Both inflate overloads end in bind. bind looks
 * up the three children by id in order and throws a NullPointerException naming the first one
 * missing; no field is taken from the root itself.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentSelectionSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Same type as itemsList, so the constructor relies on argument order, itemsList before tags, to
   * keep the two lists apart.
   */
  @NonNull
  public final RecyclerView tags;

  private FragmentSelectionSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemsList, @NonNull LoadingView loadingView,
      @NonNull RecyclerView tags) {
    this.rootView = rootView;
    this.itemsList = itemsList;
    this.loadingView = loadingView;
    this.tags = tags;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectionSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectionSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root and not the parent; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_selection_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectionSearchBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with id set to the first missing view.
    int id;
    missingId: {
      // If both items_list and tags are missing, this check fails first and the message names
      // items_list.
      id = R.id.items_list;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tags;
      RecyclerView tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // three lookups have passed.
      return new FragmentSelectionSearchBinding((ConstraintLayout) rootView, itemsList, loadingView,
          tags);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
