/*
 * Holds typed references to the two required views of the fragment_operation_pack_operations
 * layout, a ProgressBar and a RecyclerView, under a RelativeLayout root. inflate builds the layout
 * and hands its root to bind. bind returns a binding when both views are found, and otherwise
 * throws a NullPointerException naming the first one that is missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentOperationPackOperationsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final RecyclerView pickingList;

  private FragmentOperationPackOperationsBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar loadingView, @NonNull RecyclerView pickingList) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.pickingList = pickingList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOperationPackOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOperationPackOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that this call returns the layout root for bind; parent, when
    // given, still supplies its layout params.
    View root = inflater.inflate(R.layout.fragment_operation_pack_operations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOperationPackOperationsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order loading_view, then picking_list. If both are absent, only
    // loading_view is reported, because the first break skips the second search.
    missingId: {
      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.picking_list;
      RecyclerView pickingList = ViewBindings.findChildViewById(rootView, id);
      if (pickingList == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast.
      return new FragmentOperationPackOperationsBinding((RelativeLayout) rootView, loadingView,
          pickingList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
