/*
 * Holds typed references to the views of the item_colli_details layout: a CardView root and eight
 * required children, namely a delete button, a row layout, an edit image and five text views.
 * Callers either inflate the layout, which then binds it, or call bind on a view they already
 * hold. Both routes end in the private constructor, so every field is set once and is never null.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ItemColliDetailsBinding implements ViewBinding {
  /**
   * Root of the bound layout, cast to CardView in bind, so getRoot returns the very view that was
   * passed to bind.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final LinearLayout colliRow;

  @NonNull
  public final TextView colliText;

  @NonNull
  public final TextView heightText;

  @NonNull
  public final ImageView imageEdit;

  @NonNull
  public final TextView lengthText;

  @NonNull
  public final TextView weightText;

  @NonNull
  public final TextView widthText;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument arrives null.
   */
  private ItemColliDetailsBinding(@NonNull CardView rootView, @NonNull Button btnDelete,
      @NonNull LinearLayout colliRow, @NonNull TextView colliText, @NonNull TextView heightText,
      @NonNull ImageView imageEdit, @NonNull TextView lengthText, @NonNull TextView weightText,
      @NonNull TextView widthText) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.colliRow = colliRow;
    this.colliText = colliText;
    this.heightText = heightText;
    this.imageEdit = imageEdit;
    this.lengthText = lengthText;
    this.weightText = weightText;
    this.widthText = widthText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a parent and stays
   * detached.
   */
  @NonNull
  public static ItemColliDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation gets the parent only so the root receives matching layout parameters, and never
   * attaches during inflation. When attachToParent is true, the root is added afterwards, which
   * needs a non-null parent or addView throws NullPointerException.
   */
  @NonNull
  public static ItemColliDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_colli_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in field order and stops at the first one absent. The root must
   * also be a CardView, or the final cast throws ClassCastException.
   */
  @NonNull
  public static ItemColliDetailsBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    // The labeled block ends either in the return, once all eight views are found, or in a break
    // that leaves id set to the absent view's id. For example, if btn_delete is found but
    // colli_row is not, id is R.id.colli_row when the break runs.
    missingId: {
      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.colli_row;
      LinearLayout colliRow = ViewBindings.findChildViewById(rootView, id);
      if (colliRow == null) {
        break missingId;
      }

      id = R.id.colli_text;
      TextView colliText = ViewBindings.findChildViewById(rootView, id);
      if (colliText == null) {
        break missingId;
      }

      id = R.id.height_text;
      TextView heightText = ViewBindings.findChildViewById(rootView, id);
      if (heightText == null) {
        break missingId;
      }

      id = R.id.image_edit;
      ImageView imageEdit = ViewBindings.findChildViewById(rootView, id);
      if (imageEdit == null) {
        break missingId;
      }

      id = R.id.length_text;
      TextView lengthText = ViewBindings.findChildViewById(rootView, id);
      if (lengthText == null) {
        break missingId;
      }

      id = R.id.weight_text;
      TextView weightText = ViewBindings.findChildViewById(rootView, id);
      if (weightText == null) {
        break missingId;
      }

      id = R.id.width_text;
      TextView widthText = ViewBindings.findChildViewById(rootView, id);
      if (widthText == null) {
        break missingId;
      }

      return new ItemColliDetailsBinding((CardView) rootView, btnDelete, colliRow, colliText,
          heightText, imageEdit, lengthText, weightText, widthText);
    }
    // getResourceName turns the integer id into a readable package:id/entry name, so in the
    // example above the message ends with id/colli_row.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
