/*
 * Binds the inventories list layout. Its RelativeLayout root holds a swipe-to-refresh container, a
 * recycler list, a loading view, two text views, a header and two scan image buttons. inflate
 * builds the tree and hands it to bind. bind looks up all eight children by id in a fixed order
 * and wraps them with the root in an immutable holder, or throws naming the first id it could not
 * find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

/**
 * A view binding implementation for {@code R.layout.fragment_inventories} to reduce boilerplate code.
 */
public final class FragmentInventoriesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout headerView;

  /**
   * labelStatus and textViewState are both TextViews, and scanButton and zebraScannerButton are
   * both ImageViews, so only the ids in bind keep each pair apart.
   */
  @NonNull
  public final TextView labelStatus;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentInventoriesBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout headerView, @NonNull TextView labelStatus, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull ImageView scanButton,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textViewState,
      @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.labelStatus = labelStatus;
    this.list = list;
    this.loadingView = loadingView;
    this.scanButton = scanButton;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInventoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut with no parent and no attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInventoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build the root's layout parameters. Attaching is
    // done by addView below, so that inflate returns the root rather than the parent. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_inventories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInventoriesBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it names the view that was not found. The
    // first absent child in this order is the one reported.
    missingId: {
      id = R.id.header_view;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.label_status;
      TextView labelStatus = ViewBindings.findChildViewById(rootView, id);
      if (labelStatus == null) {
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

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      // swipeContainer is looked up among the children of the root, so it has to sit below the
      // RelativeLayout root rather than be the root itself.
      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // The root is cast only after all eight lookups succeed. A root of another type fails here
      // with a ClassCastException.
      return new FragmentInventoriesBinding((RelativeLayout) rootView, headerView, labelStatus,
          list, loadingView, scanButton, swipeContainer, textViewState, zebraScannerButton);
    }
    // The message carries the resource name of the missing view, for example
    // "com.bririzo.merp:id/list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
