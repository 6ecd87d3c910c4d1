/*
 * Binds the fragment_stock_move_lines layout to final typed fields: a RelativeLayout root with a
 * floating add button, a recycler list, a loading view, a toolbar and a text view. inflate creates
 * the tree and delegates to bind, the only caller of the private constructor. bind resolves the
 * five children in declaration order. It either returns a complete instance or throws naming the
 * first absent id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentStockMoveLinesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddLine;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLotSerial;

  /**
   * Private; bind has already confirmed every argument is non-null before calling it, so no checks
   * are repeated here.
   */
  private FragmentStockMoveLinesBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAddLine, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull Toolbar toolbar, @NonNull TextView tvLotSerial) {
    this.rootView = rootView;
    this.fabAddLine = fabAddLine;
    this.list = list;
    this.loadingView = loadingView;
    this.toolbar = toolbar;
    this.tvLotSerial = tvLotSerial;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStockMoveLinesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStockMoveLinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, so the result is the new root even when a parent is
    // supplied; attaching happens below only if requested.
    View root = inflater.inflate(R.layout.fragment_stock_move_lines, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStockMoveLinesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Each failing lookup breaks out with id still set to that view's resource, skipping the
    // constructor call.
    missingId: {
      id = R.id.fab_add_line;
      FloatingActionButton fabAddLine = ViewBindings.findChildViewById(rootView, id);
      if (fabAddLine == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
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

      id = R.id.tv_lot_serial;
      TextView tvLotSerial = ViewBindings.findChildViewById(rootView, id);
      if (tvLotSerial == null) {
        break missingId;
      }

      // The cast assumes the root element is a RelativeLayout; otherwise ClassCastException is
      // thrown instead of the missing-view error.
      return new FragmentStockMoveLinesBinding((RelativeLayout) rootView, fabAddLine, list,
          loadingView, toolbar, tvLotSerial);
    }
    // Example: if the toolbar is absent, the first three lookups succeed, id stays at
    // R.id.toolbar, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
