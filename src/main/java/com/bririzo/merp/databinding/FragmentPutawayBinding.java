/*
 * Binds the fragment_putaway layout to ten fields under a CoordinatorLayout root, nine of them
 * found by id. The coordinator field is not looked up; bind takes it by casting the root itself,
 * so coordinator and getRoot return the same object. inflate creates the view tree and passes its
 * root to bind. bind then resolves the remaining children in order and throws with the first
 * missing id's name.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentPutawayBinding implements ViewBinding {
  /**
   * The layout root, private here and also stored as the public coordinator field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the root view itself rather than a separate child, so changes made through it apply to
   * the root.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final TextView detailsPicking;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout linearFilter;

  @NonNull
  public final LinearLayout linearState;

  @NonNull
  public final RecyclerView packingList;

  @NonNull
  public final TextView putawayMessage;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView textViewState;

  /**
   * Receives the root twice, once as rootView and once as coordinator, along with the nine found
   * children.
   */
  private FragmentPutawayBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinator, @NonNull TextView detailsPicking,
      @NonNull LinearLayout headerLayout, @NonNull LinearLayout linearFilter,
      @NonNull LinearLayout linearState, @NonNull RecyclerView packingList,
      @NonNull TextView putawayMessage, @NonNull RelativeLayout relativeLayout,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull TextView textViewState) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.detailsPicking = detailsPicking;
    this.headerLayout = headerLayout;
    this.linearFilter = linearFilter;
    this.linearState = linearState;
    this.packingList = packingList;
    this.putawayMessage = putawayMessage;
    this.relativeLayout = relativeLayout;
    this.swipeContainer = swipeContainer;
    this.textViewState = textViewState;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPutawayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPutawayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent only for layout parameters, so root is always the layout's own
    // CoordinatorLayout root.
    View root = inflater.inflate(R.layout.fragment_putaway, parent, false);
    // The parent must be non-null when attachToParent is true, because the root is added to it
    // here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up nine children after casting the root. A null from any lookup jumps out, carrying the
   * failing id.
   */
  @NonNull
  public static FragmentPutawayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This cast happens before any lookup, so a root that is not a CoordinatorLayout throws
      // ClassCastException before any missing-view check runs.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      // From here on id is set before each search. For example, if details_picking and
      // header_layout exist but linearFilter does not, id ends as R.id.linearFilter.
      id = R.id.details_picking;
      TextView detailsPicking = ViewBindings.findChildViewById(rootView, id);
      if (detailsPicking == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.linearFilter;
      LinearLayout linearFilter = ViewBindings.findChildViewById(rootView, id);
      if (linearFilter == null) {
        break missingId;
      }

      id = R.id.linearState;
      LinearLayout linearState = ViewBindings.findChildViewById(rootView, id);
      if (linearState == null) {
        break missingId;
      }

      id = R.id.packing_list;
      RecyclerView packingList = ViewBindings.findChildViewById(rootView, id);
      if (packingList == null) {
        break missingId;
      }

      id = R.id.putawayMessage;
      TextView putawayMessage = ViewBindings.findChildViewById(rootView, id);
      if (putawayMessage == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      // SwipeRefreshLayout comes from the androidx swiperefreshlayout library. The view under
      // swipe_container must be of that class or the assignment cast fails.
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      // All nine lookups succeeded. The root is passed both as rootView and as coordinator.
      return new FragmentPutawayBinding((CoordinatorLayout) rootView, coordinator, detailsPicking,
          headerLayout, linearFilter, linearState, packingList, putawayMessage, relativeLayout,
          swipeContainer, textViewState);
    }
    // Turns the failing id into a package:id/entry name such as one ending in id/linearFilter.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned when a required view is missing; the exception carries the view's
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
