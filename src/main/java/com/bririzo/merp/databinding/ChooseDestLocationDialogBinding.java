/*
 * Binds the destination-location chooser dialog: a ConstraintLayout root with cancel and confirm
 * Buttons, an EditText, a TextInputLayout, a RecyclerView and two TextViews. Both inflate
 * overloads end in bind, which resolves the seven children in order. It either returns a fully
 * populated binding or throws and names the first absent ID.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class ChooseDestLocationDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final EditText etChooseLocation;

  /**
   * Bound bare: no adapter or layout manager is set here, so the list shows nothing until a caller
   * supplies them.
   */
  @NonNull
  public final RecyclerView rvList;

  /**
   * Despite its tv prefix, this is a TextInputLayout, so TextView members are not available
   * through it.
   */
  @NonNull
  public final TextInputLayout tvChooseLocationContent;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final TextView tvTitle;

  /**
   * cancelButton and confirmButton share the Button type, and tvSummary and tvTitle share
   * TextView, so a swapped argument in bind would compile and mix them up.
   */
  private ChooseDestLocationDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull Button confirmButton,
      @NonNull EditText etChooseLocation, @NonNull RecyclerView rvList,
      @NonNull TextInputLayout tvChooseLocationContent, @NonNull TextView tvSummary,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.etChooseLocation = etChooseLocation;
    this.rvList = rvList;
    this.tvChooseLocationContent = tvChooseLocationContent;
    this.tvSummary = tvSummary;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseDestLocationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseDestLocationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true it must be non-null, because it
    // is attached below.
    View root = inflater.inflate(R.layout.choose_dest_location_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseDestLocationDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // Lookup order is cancel_button, confirm_button, et_choose_location, rv_list,
    // tv_choose_location_content, tv_summary, tv_title; if confirm_button and tv_title are both
    // missing, confirm_button is reported.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // R.id.confirm_button is also looked up by the package-choice binding; the search only
      // covers rootView's own subtree, so an identically named view in another layout is not
      // picked up.
      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.et_choose_location;
      EditText etChooseLocation = ViewBindings.findChildViewById(rootView, id);
      if (etChooseLocation == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_choose_location_content;
      TextInputLayout tvChooseLocationContent = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseLocationContent == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ChooseDestLocationDialogBinding((ConstraintLayout) rootView, cancelButton,
          confirmButton, etChooseLocation, rvList, tvChooseLocationContent, tvSummary, tvTitle);
    }
    // The message gives the resource name, for example com.bririzo.merp:id/et_choose_location.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
