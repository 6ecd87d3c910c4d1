/*
 * Binds the RFID quick-info screen, whose root SwipeRefreshLayout wraps a search button, a scan
 * image and label, a tag RecyclerView and tag count and label texts. Both inflate overloads
 * inflate the layout and delegate to bind, which looks up the six child views in order. bind also
 * takes the swipe-refresh field from the root itself, then builds the binding, or throws naming
 * the first absent ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentRfidQuickInfoBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanLabel;

  /**
   * Holds the root itself, so swipeRefresh and getRoot() are the same object.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView tagList;

  @NonNull
  public final TextView tagsCount;

  @NonNull
  public final TextView tagsLabel;

  private FragmentRfidQuickInfoBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button btnSearch, @NonNull ImageView scanButton, @NonNull TextView scanLabel,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView tagList,
      @NonNull TextView tagsCount, @NonNull TextView tagsLabel) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.scanButton = scanButton;
    this.scanLabel = scanLabel;
    this.swipeRefresh = swipeRefresh;
    this.tagList = tagList;
    this.tagsCount = tagsCount;
    this.tagsLabel = tagsLabel;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRfidQuickInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRfidQuickInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent only provides layout parameters, and a true attachToParent
    // with a null parent fails at addView below.
    View root = inflater.inflate(R.layout.fragment_rfid_quick_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRfidQuickInfoBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this block skips the constructor and falls through to the throw, with id
    // still set to the ID that failed.
    missingId: {
      // Lookups run in a fixed order and stop at the first absent view; for example, with both
      // btn_search and tag_list absent, the exception names btn_search.
      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_label;
      TextView scanLabel = ViewBindings.findChildViewById(rootView, id);
      if (scanLabel == null) {
        break missingId;
      }

      // Taken from the root without an ID lookup, so it cannot be absent, but a root of another
      // class throws ClassCastException here.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tag_list;
      RecyclerView tagList = ViewBindings.findChildViewById(rootView, id);
      if (tagList == null) {
        break missingId;
      }

      id = R.id.tags_count;
      TextView tagsCount = ViewBindings.findChildViewById(rootView, id);
      if (tagsCount == null) {
        break missingId;
      }

      id = R.id.tags_label;
      TextView tagsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tagsLabel == null) {
        break missingId;
      }

      // Reached only when all six lookups found their views; the root is passed both as rootView
      // and as swipeRefresh.
      return new FragmentRfidQuickInfoBinding((SwipeRefreshLayout) rootView, btnSearch, scanButton,
          scanLabel, swipeRefresh, tagList, tagsCount, tagsLabel);
    }
    // getResourceName gives the ID's full package:type/name string, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
