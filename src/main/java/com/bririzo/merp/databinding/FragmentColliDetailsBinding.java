/*
 * Wraps the fragment_colli_details layout so callers get its list and loading view without
 * searching for them by id. Both inflate overloads end in bind, so every instance has passed the
 * same lookups and holds non-null children under a ConstraintLayout root.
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

public final class FragmentColliDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView colliList;

  @NonNull
  public final LoadingView loadingView;

  private FragmentColliDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView colliList, @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.colliList = colliList;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColliDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColliDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asks to attach, so the returned view
    // is the layout's own root and not parent. parent still supplies layout params. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_colli_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColliDetailsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Lookups stop at the first absent child, so only one id is ever reported even if several are
    // missing.
    missingId: {
      id = R.id.colli_list;
      RecyclerView colliList = ViewBindings.findChildViewById(rootView, id);
      if (colliList == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout. Any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentColliDetailsBinding((ConstraintLayout) rootView, colliList, loadingView);
    }
    // For example, if only loading_view is absent, the message ends in
    // "com.bririzo.merp:id/loading_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
