/*
 * Wraps the fragment_forecasted_report layout, whose root is itself a SwipeRefreshLayout holding a
 * RecyclerView. The inflate overloads build the layout and pass its root to bind, which checks for
 * the RecyclerView and throws if it is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of fragment_forecasted_report. Every field is non-null once bind returns.
 */
public final class FragmentForecastedReportBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private FragmentForecastedReportBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForecastedReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForecastedReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the SwipeRefreshLayout root rather than parent, so the casts in
    // bind succeed. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_forecasted_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForecastedReportBinding bind(@NonNull View rootView) {
    // The root doubles as the swipe container, so swipeContainer and rootView refer to the same
    // object. A root of any other type throws ClassCastException here, before any lookup.
    SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView;

    // The RecyclerView is the only view looked up, so it is the only one that can be reported
    // missing. getResourceName turns its numeric id into a readable name for the message.
    int id = R.id.recycler_view;
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
    if (recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FragmentForecastedReportBinding((SwipeRefreshLayout) rootView, recyclerView,
        swipeContainer);
  }
}
