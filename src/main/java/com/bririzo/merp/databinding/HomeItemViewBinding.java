/*
 * Binds the home item layout, a LinearLayout with a CardView, an icon ImageView and a text view,
 * to typed final fields. inflate creates the item and passes its root to bind. bind finds the
 * three children in order and throws at the first one not found. It uses the same icon and text
 * ids as the grid item binding, adding only the card.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class HomeItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The CardView is a separate child found by id, distinct from the LinearLayout returned by
   * getRoot.
   */
  @NonNull
  public final CardView cvItem;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView menuBtnText;

  private HomeItemViewBinding(@NonNull LinearLayout rootView, @NonNull CardView cvItem,
      @NonNull ImageView ivIcon, @NonNull TextView menuBtnText) {
    this.rootView = rootView;
    this.cvItem = cvItem;
    this.ivIcon = ivIcon;
    this.menuBtnText = menuBtnText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the unattached root keeps bind's starting point the item's LinearLayout; the flag
    // only controls the addView that follows, which needs a non-null parent.
    View root = inflater.inflate(R.layout.home_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeItemViewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the lookup that failed.
    int id;
    // A break leaves id on the failed search: with cv_item found and iv_icon missing, the block
    // exits with id equal to R.id.iv_icon and menu_btn_text is never searched.
    missingId: {
      id = R.id.cv_item;
      CardView cvItem = ViewBindings.findChildViewById(rootView, id);
      if (cvItem == null) {
        break missingId;
      }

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

      // Only reached when all three lookups succeed; the root cast throws ClassCastException if
      // the layout's top view is not a LinearLayout.
      return new HomeItemViewBinding((LinearLayout) rootView, cvItem, ivIcon, menuBtnText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
