/*
 * Holds typed references to the four required children of the return_button_layout layout, whose
 * root is a CardView. Either inflate overload builds the view tree and passes it to bind, or a
 * caller with an already inflated root calls bind directly. bind finds every child by id and
 * throws before construction if any is missing, so a returned binding never has an absent field.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ReturnButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView deleteBtn;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView returnProductName;

  @NonNull
  public final View stateView;

  private ReturnButtonLayoutBinding(@NonNull CardView rootView, @NonNull TextView deleteBtn,
      @NonNull TextView quantity, @NonNull TextView returnProductName, @NonNull View stateView) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.quantity = quantity;
    this.returnProductName = returnProductName;
    this.stateView = stateView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReturnButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot apply the root element's layout_ attributes, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReturnButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so the parent only supplies layout parameters; attaching is then
    // done explicitly, and with attachToParent true a null parent makes addView throw.
    View root = inflater.inflate(R.layout.return_button_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReturnButtonLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing child can be reported by name.
    int id;
    // A failed lookup breaks out of this block, leaving id at the first absent child; later
    // children are not checked.
    missingId: {
      id = R.id.deleteBtn;
      TextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.returnProductName;
      TextView returnProductName = ViewBindings.findChildViewById(rootView, id);
      if (returnProductName == null) {
        break missingId;
      }

      id = R.id.state_view;
      View stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CardView.
      return new ReturnButtonLayoutBinding((CardView) rootView, deleteBtn, quantity,
          returnProductName, stateView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
