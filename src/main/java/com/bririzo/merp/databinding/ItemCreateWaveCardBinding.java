/*
 * Binds the item_create_wave_card layout, a CardView holding thirteen required children: twelve
 * text views, including the one used for deleting, and one LinearLayout. A caller inflates the
 * layout with either inflate overload, or passes an existing root to bind. Both paths look up
 * every child before the private constructor runs, so a returned binding always has all fields
 * set. The instance only holds references and keeps no other state.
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

public final class ItemCreateWaveCardBinding implements ViewBinding {
  /**
   * The CardView that bind received, exposed through getRoot so the caller can place the whole
   * card in a list or container.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Typed as TextView, so the delete action is wired by setting a click listener on a text view,
   * not a Button.
   */
  @NonNull
  public final TextView actionDelete;

  @NonNull
  public final TextView batchName;

  @NonNull
  public final LinearLayout pickingInfo;

  @NonNull
  public final TextView pickingNameTextView;

  @NonNull
  public final TextView soTextView;

  @NonNull
  public final TextView textViewBackOrder;

  @NonNull
  public final TextView textViewBackOrderLabel;

  @NonNull
  public final TextView textViewCreationDate;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewPartner;

  @NonNull
  public final TextView textViewPartnerLabel;

  @NonNull
  public final TextView textViewSourceLabel;

  @NonNull
  public final TextView textViewState;

  /**
   * Reached only from bind after all thirteen lookups return non-null views, which keeps the
   * NonNull promise on every public field.
   */
  private ItemCreateWaveCardBinding(@NonNull CardView rootView, @NonNull TextView actionDelete,
      @NonNull TextView batchName, @NonNull LinearLayout pickingInfo,
      @NonNull TextView pickingNameTextView, @NonNull TextView soTextView,
      @NonNull TextView textViewBackOrder, @NonNull TextView textViewBackOrderLabel,
      @NonNull TextView textViewCreationDate, @NonNull TextView textViewDate,
      @NonNull TextView textViewPartner, @NonNull TextView textViewPartnerLabel,
      @NonNull TextView textViewSourceLabel, @NonNull TextView textViewState) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.batchName = batchName;
    this.pickingInfo = pickingInfo;
    this.pickingNameTextView = pickingNameTextView;
    this.soTextView = soTextView;
    this.textViewBackOrder = textViewBackOrder;
    this.textViewBackOrderLabel = textViewBackOrderLabel;
    this.textViewCreationDate = textViewCreationDate;
    this.textViewDate = textViewDate;
    this.textViewPartner = textViewPartner;
    this.textViewPartnerLabel = textViewPartnerLabel;
    this.textViewSourceLabel = textViewSourceLabel;
    this.textViewState = textViewState;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the card's root has no
   * parent-derived layout parameters until a container assigns some.
   */
  @NonNull
  public static ItemCreateWaveCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attachToRoot false, so inflate returns the card itself
   * rather than the parent. Attaching is done by hand afterwards. A true attachToParent with a
   * null parent fails at addView with NullPointerException.
   */
  @NonNull
  public static ItemCreateWaveCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_create_wave_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the children in a fixed order, the same order as the fields, so the id reported on
   * failure is always the first absent one in that order.
   */
  @NonNull
  public static ItemCreateWaveCardBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // Each failed lookup breaks out of this labeled block, carrying its id. The only way to leave
    // the block without breaking is the return, which needs every view present.
    missingId: {
      id = R.id.action_delete;
      TextView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.batch_name;
      TextView batchName = ViewBindings.findChildViewById(rootView, id);
      if (batchName == null) {
        break missingId;
      }

      id = R.id.picking_info;
      LinearLayout pickingInfo = ViewBindings.findChildViewById(rootView, id);
      if (pickingInfo == null) {
        break missingId;
      }

      id = R.id.picking_name_text_view;
      TextView pickingNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (pickingNameTextView == null) {
        break missingId;
      }

      id = R.id.so_text_view;
      TextView soTextView = ViewBindings.findChildViewById(rootView, id);
      if (soTextView == null) {
        break missingId;
      }

      // Each assignment casts the found view to the declared type, so a view with this id that is
      // not a TextView throws ClassCastException instead of the missing-view error.
      id = R.id.textViewBackOrder;
      TextView textViewBackOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrder == null) {
        break missingId;
      }

      id = R.id.textViewBackOrderLabel;
      TextView textViewBackOrderLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackOrderLabel == null) {
        break missingId;
      }

      id = R.id.textViewCreationDate;
      TextView textViewCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewCreationDate == null) {
        break missingId;
      }

      id = R.id.textViewDate;
      TextView textViewDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewDate == null) {
        break missingId;
      }

      id = R.id.textViewPartner;
      TextView textViewPartner = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartner == null) {
        break missingId;
      }

      id = R.id.textViewPartnerLabel;
      TextView textViewPartnerLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartnerLabel == null) {
        break missingId;
      }

      id = R.id.textViewSourceLabel;
      TextView textViewSourceLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewSourceLabel == null) {
        break missingId;
      }

      // Final lookup; only when it succeeds does control reach the constructor call.
      id = R.id.textViewState;
      TextView textViewState = ViewBindings.findChildViewById(rootView, id);
      if (textViewState == null) {
        break missingId;
      }

      // The cast to CardView runs only after all children are found, so a root of another type
      // that still holds every child fails here with ClassCastException.
      return new ItemCreateWaveCardBinding((CardView) rootView, actionDelete, batchName,
          pickingInfo, pickingNameTextView, soTextView, textViewBackOrder, textViewBackOrderLabel,
          textViewCreationDate, textViewDate, textViewPartner, textViewPartnerLabel,
          textViewSourceLabel, textViewState);
    }
    // For example, with twelve children present but textViewState absent, id still holds
    // R.id.textViewState, and the message ends with id/textViewState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
