/*
 * Binds the item_team_mode_contribution layout, a ConstraintLayout root with three text views, to
 * final public fields. Both inflate overloads create the tree and pass it to bind, which finds the
 * three children by id in turn and returns an instance only when all are present. A missing child
 * stops the lookups and raises an exception naming its id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemTeamModeContributionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lineContributions;

  @NonNull
  public final TextView lineProduct;

  @NonNull
  public final TextView lineProgress;

  private ItemTeamModeContributionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lineContributions, @NonNull TextView lineProduct,
      @NonNull TextView lineProgress) {
    this.rootView = rootView;
    this.lineContributions = lineContributions;
    this.lineProduct = lineProduct;
    this.lineProgress = lineProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamModeContributionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is created without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamModeContributionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is true the root is added by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_team_mode_contribution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamModeContributionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception below.
    int id;
    // Lookups run in a fixed order; the first null breaks out to the throw, skipping the rest.
    missingId: {
      id = R.id.line_contributions;
      TextView lineContributions = ViewBindings.findChildViewById(rootView, id);
      if (lineContributions == null) {
        break missingId;
      }

      id = R.id.line_product;
      TextView lineProduct = ViewBindings.findChildViewById(rootView, id);
      if (lineProduct == null) {
        break missingId;
      }

      id = R.id.line_progress;
      TextView lineProgress = ViewBindings.findChildViewById(rootView, id);
      if (lineProgress == null) {
        break missingId;
      }

      // All three lookups succeeded, so every field is non-null.
      return new ItemTeamModeContributionBinding((ConstraintLayout) rootView, lineContributions,
          lineProduct, lineProgress);
    }
    // For example, if line_product is absent the message names that id, and line_progress is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
