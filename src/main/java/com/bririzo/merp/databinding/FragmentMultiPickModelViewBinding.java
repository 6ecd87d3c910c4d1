/*
 * Binds the fragment_multi_pick_model_view layout, whose CoordinatorLayout root holds an
 * AppBarLayout and Toolbar, a RecyclerView with an empty_view TextView, a LoadingView, apply and
 * apply_all buttons and a LinearLayout named button_layout. Both inflate overloads produce the
 * tree and pass it to bind. bind finds the eight children by id and either returns a complete
 * instance or throws NullPointerException naming the first missing one.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentMultiPickModelViewBinding implements ViewBinding {
  /**
   * Root of the tree returned by getRoot; no public field refers to it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button apply;

  @NonNull
  public final Button applyAll;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final AppBarLayout mainAppbar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is the AndroidX Toolbar type, not android.widget.Toolbar; bind throws ClassCastException
   * if the layout's toolbar view is not this class or a subclass.
   */
  @NonNull
  public final Toolbar toolbar;

  private FragmentMultiPickModelViewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button apply, @NonNull Button applyAll, @NonNull LinearLayout buttonLayout,
      @NonNull TextView emptyView, @NonNull LoadingView loadingView,
      @NonNull AppBarLayout mainAppbar, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.apply = apply;
    this.applyAll = applyAll;
    this.buttonLayout = buttonLayout;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.mainAppbar = mainAppbar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiPickModelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiPickModelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching follows so bind receives the
    // CoordinatorLayout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_multi_pick_model_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiPickModelViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // id is updated before each lookup so the break reports the exact view that failed; once one
    // is missing, the later views are skipped.
    missingId: {
      id = R.id.apply;
      Button apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.apply_all;
      Button applyAll = ViewBindings.findChildViewById(rootView, id);
      if (applyAll == null) {
        break missingId;
      }

      id = R.id.button_layout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.mainAppbar;
      AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
      if (mainAppbar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return below means all eight views were found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, which throws ClassCastException if bind was given a
      // view of another type.
      return new FragmentMultiPickModelViewBinding((CoordinatorLayout) rootView, apply, applyAll,
          buttonLayout, emptyView, loadingView, mainAppbar, recyclerView, toolbar);
    }
    // A missing empty_view view, for example, gives a message ending in id/empty_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
