/*
 * Binds the fragment_product_history layout to three typed fields under a RelativeLayout root: a
 * history RecyclerView, a LoadingView and a Toolbar. inflate builds the views and calls bind,
 * which finds the three children in order and throws naming the first one absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentProductHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A child list found by id under the root.
   */
  @NonNull
  public final RecyclerView historyRecyclerView;

  @NonNull
  public final LoadingView loadingView;

  /**
   * An androidx appcompat Toolbar, so the view under this id must be that class and not the
   * platform android.widget.Toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  private FragmentProductHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView historyRecyclerView, @NonNull LoadingView loadingView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.historyRecyclerView = historyRecyclerView;
    this.loadingView = loadingView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProductHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProductHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout parameters only. Attaching is left to the check below so that root
    // stays the layout root.
    View root = inflater.inflate(R.layout.fragment_product_history, parent, false);
    // A null parent combined with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks history_recycler_view, loading_view and toolbar in that order. The first null is the
   * one reported.
   */
  @NonNull
  public static FragmentProductHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If the list and loading view exist but the toolbar does not, id holds R.id.toolbar when the
    // block is left.
    missingId: {
      id = R.id.history_recycler_view;
      RecyclerView historyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (historyRecyclerView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only with all three views present. The root must be a RelativeLayout for this
      // cast.
      return new FragmentProductHistoryBinding((RelativeLayout) rootView, historyRecyclerView,
          loadingView, toolbar);
    }
    // Produces a name such as package:id/toolbar for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
