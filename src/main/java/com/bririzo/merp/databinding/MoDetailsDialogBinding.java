/*
 * Inflates the mo_details_dialog layout, a LinearLayout root holding six text views, and returns
 * them as public final fields of one binding. inflate delegates to bind after inflating. bind
 * resolves the ids in declaration order and throws a NullPointerException naming the first missing
 * one, so no instance exists with an unset view.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class MoDetailsDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBom;

  @NonNull
  public final TextView tvCompany;

  @NonNull
  public final TextView tvComponentStatus;

  @NonNull
  public final TextView tvPriority;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvState;

  private MoDetailsDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBom,
      @NonNull TextView tvCompany, @NonNull TextView tvComponentStatus,
      @NonNull TextView tvPriority, @NonNull TextView tvStart, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.tvBom = tvBom;
    this.tvCompany = tvCompany;
    this.tvComponentStatus = tvComponentStatus;
    this.tvPriority = tvPriority;
    this.tvStart = tvStart;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoDetailsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoDetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached; only the addView below attaches it, and it requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.mo_details_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoDetailsDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the shared exception path, skipping the
    // constructor.
    missingId: {
      // Lookups go tv_bom, tv_company, tv_component_status, tv_priority, tv_start, tv_state, and
      // that order decides which missing id is reported.
      id = R.id.tv_bom;
      TextView tvBom = ViewBindings.findChildViewById(rootView, id);
      if (tvBom == null) {
        break missingId;
      }

      id = R.id.tv_company;
      TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvCompany == null) {
        break missingId;
      }

      id = R.id.tv_component_status;
      TextView tvComponentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvComponentStatus == null) {
        break missingId;
      }

      id = R.id.tv_priority;
      TextView tvPriority = ViewBindings.findChildViewById(rootView, id);
      if (tvPriority == null) {
        break missingId;
      }

      id = R.id.tv_start;
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. All six views are TextView, so the argument order
      // must match the constructor's parameters or fields get the wrong views.
      return new MoDetailsDialogBinding((LinearLayout) rootView, tvBom, tvCompany,
          tvComponentStatus, tvPriority, tvStart, tvState);
    }
    // id still holds the failed lookup's id. For example, a layout lacking only tv_start reports
    // that id after the four earlier lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
