/*
 * Binds the grid item layout, a LinearLayout holding an icon ImageView and a text view, to typed
 * final fields. inflate creates one item view and calls bind. bind resolves both children by id or
 * throws naming the missing one, so a binding is only returned with both views present.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class GridItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView menuBtnText;

  private GridItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView menuBtnText) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.menuBtnText = menuBtnText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the item root as the returned view; attaching is left to the
    // caller's flag, and a true flag with a null parent throws in addView.
    View root = inflater.inflate(R.layout.grid_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridItemLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the lookup that failed.
    int id;
    // The icon is searched for first, so if both views are absent the message names iv_icon; if
    // only menu_btn_text is absent, id holds R.id.menu_btn_text on exit.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.menu_btn_text;
      TextView menuBtnText = ViewBindings.findChildViewById(rootView, id);
      if (menuBtnText == null) {
        break missingId;
      }

      // Casting the root assumes the item layout's top view is a LinearLayout; another root type
      // throws ClassCastException after both lookups succeed.
      return new GridItemLayoutBinding((LinearLayout) rootView, ivIcon, menuBtnText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
