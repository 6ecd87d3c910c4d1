/*
 * Gives typed access to the preference_header_item views: an inner LinearLayout card with title
 * and summary TextViews, all under a FrameLayout root. inflate builds the layout and calls bind,
 * which finds the three views in order and throws on the first one that is missing.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of preference_header_item. Every field is non-null once bind returns.
 */
public final class PreferenceHeaderItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout itemCard;

  @NonNull
  public final TextView textViewSummary;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Private, so a binding exists only after bind has found all three views.
   */
  private PreferenceHeaderItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout itemCard,
      @NonNull TextView textViewSummary, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.itemCard = itemCard;
    this.textViewSummary = textViewSummary;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the FrameLayout root rather than parent, which the cast in bind needs. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.preference_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceHeaderItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups go item_card, text_view_summary, text_view_title. If only the title is missing, the
    // first two succeed and id ends as R.id.text_view_title, which the message then names.
    missingId: {
      id = R.id.item_card;
      LinearLayout itemCard = ViewBindings.findChildViewById(rootView, id);
      if (itemCard == null) {
        break missingId;
      }

      id = R.id.text_view_summary;
      TextView textViewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textViewSummary == null) {
        break missingId;
      }

      id = R.id.text_view_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // itemCard is a LinearLayout found below the root, not the root itself, so rootView must
      // still be a FrameLayout for this cast to pass.
      return new PreferenceHeaderItemBinding((FrameLayout) rootView, itemCard, textViewSummary,
          textViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
