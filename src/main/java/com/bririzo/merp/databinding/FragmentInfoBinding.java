/*
 * Gives typed access to the fragment_info views under a LinearLayout root: a Button, a
 * RecyclerView, and an ImageView with a TextView beside it. inflate builds the layout and passes
 * its root to bind, which resolves the four views in a fixed order and throws on the first one
 * that is absent.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Binds fragment_info: the search button, the scan prompt and the quick info list.
 */
public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanLabel;

  /**
   * Reached only from bind, once all four views are non-null.
   */
  private FragmentInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnSearch,
      @NonNull RecyclerView recyclerView, @NonNull ImageView scanButton,
      @NonNull TextView scanLabel) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.recyclerView = recyclerView;
    this.scanButton = scanButton;
    this.scanLabel = scanLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root, so the LinearLayout cast in bind
    // holds. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order btn_search, recyclerView, scan_button, scan_label, and the first
    // miss leaves the block. If scan_button is absent, id holds R.id.scan_button, the message
    // names it, and scan_label is never checked.
    missingId: {
      id = R.id.btn_search;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      return new FragmentInfoBinding((LinearLayout) rootView, btnSearch, recyclerView, scanButton,
          scanLabel);
    }
    // Reached only through a break, with id naming the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
