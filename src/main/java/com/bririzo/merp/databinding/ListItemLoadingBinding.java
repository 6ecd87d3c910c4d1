/*
 * Wraps the list_item_loading layout, whose root must be a RelativeLayout, and keeps typed
 * references to four child views found by id. Both inflate methods end in bind, and callers can
 * also pass an already inflated root straight to bind. bind looks up every required child before
 * it builds the object, so an instance exists only once all four views were found; otherwise it
 * throws with the resource name of the first id it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public final class ListItemLoadingBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to RelativeLayout, so a root of any other type
   * fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnReload;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final LinearLayout reload;

  private ListItemLoadingBinding(@NonNull RelativeLayout rootView, @NonNull Button btnReload,
      @NonNull LinearLayout loading, @NonNull CircularProgressBar progressBar,
      @NonNull LinearLayout reload) {
    this.rootView = rootView;
    this.btnReload = btnReload;
    this.loading = loading;
    this.progressBar = progressBar;
    this.reload = reload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false makes the call
    // return the inflated root rather than parent. The explicit addView then attaches that root,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_reload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Lookups run in field order, so the reported id is the earliest missing one: with both
      // progress_bar and reload absent, the block is left here and the message names progress_bar.
      id = R.id.progress_bar;
      CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reload;
      LinearLayout reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      return new ListItemLoadingBinding((RelativeLayout) rootView, btnReload, loading, progressBar,
          reload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
