/*
 * Binds the pallet-transfer list screen: a ConstraintLayout root holding a LoadingView and a
 * RecyclerView. Both inflate overloads delegate to bind, which requires loading_view before
 * pallet_list and throws, naming whichever is missing first. The fields are final, so one instance
 * stays tied to the views it was built from.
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

public final class FragmentAllPalletTransfersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only presence is checked by id. If the view carrying this id is not a LoadingView, the
   * assignment in bind throws ClassCastException rather than a missing-view error.
   */
  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView palletList;

  private FragmentAllPalletTransfersBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingView loadingView, @NonNull RecyclerView palletList) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.palletList = palletList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllPalletTransfersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllPalletTransfersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; addView runs only when attachToParent is true, and bind
    // runs on the same root in both cases.
    View root = inflater.inflate(R.layout.fragment_all_pallet_transfers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllPalletTransfersBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.pallet_list;
      RecyclerView palletList = ViewBindings.findChildViewById(rootView, id);
      if (palletList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a root of any other type throws ClassCastException
      // here.
      return new FragmentAllPalletTransfersBinding((ConstraintLayout) rootView, loadingView,
          palletList);
    }
    // Turns the numeric id into a readable name, e.g. "com.bririzo.merp:id/pallet_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
