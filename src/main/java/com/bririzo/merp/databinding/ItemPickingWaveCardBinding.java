/*
 * Binds the item_picking_wave_card layout: a CardView root with seven children, namely
 * bottomAnchor kept as a plain View, popupAnchor as a LinearLayout, and five TextViews. inflate
 * builds the tree from the layout and delegates to bind. bind looks up each child by id in order
 * and either hands all of them to the private constructor or throws a NullPointerException naming
 * the first missing id. Fields are public and final, so callers read them directly once binding
 * succeeds.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemPickingWaveCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Declared as a plain View, so whatever widget the layout places under bottom_anchor satisfies
   * the type; only its absence makes bind fail.
   */
  @NonNull
  public final View bottomAnchor;

  @NonNull
  public final LinearLayout popupAnchor;

  @NonNull
  public final TextView textViewOperationType;

  @NonNull
  public final TextView textViewOperationTypeLabel;

  @NonNull
  public final TextView textViewResponsible;

  @NonNull
  public final TextView textViewState;

  @NonNull
  public final TextView waveHeadline;

  private ItemPickingWaveCardBinding(@NonNull CardView rootView, @NonNull View bottomAnchor,
      @NonNull LinearLayout popupAnchor, @NonNull TextView textViewOperationType,
      @NonNull TextView textViewOperationTypeLabel, @NonNull TextView textViewResponsible,
      @NonNull TextView textViewState, @NonNull TextView waveHeadline) {
    this.rootView = rootView;
    this.bottomAnchor = bottomAnchor;
    this.popupAnchor = popupAnchor;
    this.textViewOperationType = textViewOperationType;
    this.textViewOperationTypeLabel = textViewOperationTypeLabel;
    this.textViewResponsible = textViewResponsible;
    this.textViewState = textViewState;
    this.waveHeadline = waveHeadline;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPickingWaveCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPickingWaveCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the addView below does the attaching and
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_picking_wave_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPickingWaveCardBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its resource name can be reported.
    int id;
    // Each step assigns id before its lookup, so after a break id still holds the failed one; with
    // textViewState and wave_headline both missing, the message names textViewState.
    missingId: {
      id = R.id.bottom_anchor;
      View bottomAnchor = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnchor == null) {
        break missingId;
      }

      // The generic lookup result is cast to LinearLayout at this assignment, so a popup_anchor of
      // another view type raises ClassCastException rather than reaching the null check.
      id = R.id.popup_anchor;
      LinearLayout popupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (popupAnchor == null) {
        break missingId;
      }

      id = R.id.textViewOperationType;
      TextView textViewOperationType = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationType == null) {
        break missingId;
      }

      id = R.id.textViewOperationTypeLabel;
      TextView textViewOperationTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationTypeLabel == null) {
        break missingId;
      }

      id = R.id.textViewResponsible;
      TextView textViewResponsible = ViewBindings.findChildViewById(rootView, id);
      if (textViewResponsible == null) {
        break missingId;
      }

      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      id = R.id.wave_headline;
      TextView waveHeadline = ViewBindings.findChildViewById(rootView, id);
      if (waveHeadline == null) {
        break missingId;
      }

      // The root is cast to CardView without a check, so a differently typed root fails here after
      // all children were found.
      return new ItemPickingWaveCardBinding((CardView) rootView, bottomAnchor, popupAnchor,
          textViewOperationType, textViewOperationTypeLabel, textViewResponsible, textViewState,
          waveHeadline);
    }
    // getResourceName yields a name of the form package:id/entry, appended to the fixed message
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
