/*
 * Binds the fragment_lot_management layout: a LinearLayout root holding a lots RecyclerView, a
 * LoadingView and finish, manual lot input and scan serial buttons. inflate delegates to bind,
 * which finds five children by id and throws NullPointerException naming the first one that is
 * absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentLotManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button finishButton;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView lotsRecyclerView;

  /**
   * Same view as the root: bind assigns it by cast, so getRoot() and mainLayout never differ.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final Button manualLotInput;

  @NonNull
  public final Button scanSerialButton;

  private FragmentLotManagementBinding(@NonNull LinearLayout rootView,
      @NonNull Button finishButton, @NonNull LoadingView loadingView,
      @NonNull RecyclerView lotsRecyclerView, @NonNull LinearLayout mainLayout,
      @NonNull Button manualLotInput, @NonNull Button scanSerialButton) {
    this.rootView = rootView;
    this.finishButton = finishButton;
    this.loadingView = loadingView;
    this.lotsRecyclerView = lotsRecyclerView;
    this.mainLayout = mainLayout;
    this.manualLotInput = manualLotInput;
    this.scanSerialButton = scanSerialButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLotManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLotManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attaching follows so bind gets the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_lot_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLotManagementBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Each lookup sets id first, so the break carries the id that failed to resolve.
    missingId: {
      id = R.id.finish_button;
      Button finishButton = ViewBindings.findChildViewById(rootView, id);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // The view under loading_view must be a LoadingView or a subclass, or the assignment throws
      // ClassCastException.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.lots_recycler_view;
      RecyclerView lotsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (lotsRecyclerView == null) {
        break missingId;
      }

      // The root is used directly instead of being searched for among its children; the cast fails
      // with ClassCastException if it is not a LinearLayout.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.manual_lot_input;
      Button manualLotInput = ViewBindings.findChildViewById(rootView, id);
      if (manualLotInput == null) {
        break missingId;
      }

      id = R.id.scan_serial_button;
      Button scanSerialButton = ViewBindings.findChildViewById(rootView, id);
      if (scanSerialButton == null) {
        break missingId;
      }

      return new FragmentLotManagementBinding((LinearLayout) rootView, finishButton, loadingView,
          lotsRecyclerView, mainLayout, manualLotInput, scanSerialButton);
    }
    // With finish_button absent, for instance, the message ends in id/finish_button and no later
    // lookup runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
