/*
 * Holds typed references to the views of the fragment_pick_model_tree_recycler_view layout, rooted
 * at a RelativeLayout. Either inflate overload builds the tree and passes it to bind. bind
 * resolves eight required children by ID, from additionText through space. It constructs the
 * binding only when all eight exist; otherwise it throws an error naming the first missing ID.
 * Here list must be a RecyclerView and loadingView the app's LoadingView class.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentPickModelTreeRecyclerViewBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind gets it by casting the view passed in, not by a lookup.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView additionText;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final LinearLayout createContent;

  @NonNull
  public final EditText filter;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout space;

  /**
   * Private, so instances only come from bind, which has checked that no argument is null.
   */
  private FragmentPickModelTreeRecyclerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnCreate,
      @NonNull LinearLayout createContent, @NonNull EditText filter,
      @NonNull TextInputLayout inputLayout, @NonNull RecyclerView list,
      @NonNull LoadingView loadingView, @NonNull LinearLayout space) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnCreate = btnCreate;
    this.createContent = createContent;
    this.filter = filter;
    this.inputLayout = inputLayout;
    this.list = list;
    this.loadingView = loadingView;
    this.space = space;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickModelTreeRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickModelTreeRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; addView handles attaching. Passing true with a null
    // parent makes that call throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_pick_model_tree_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickModelTreeRecyclerViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block sends any failed lookup straight to the shared error path below, with id
    // still set to the ID that failed. This avoids repeating the error code after each check.
    missingId: {
      id = R.id.additionText;
      TextView additionText = ViewBindings.findChildViewById(rootView, id);
      if (additionText == null) {
        break missingId;
      }

      id = R.id.btn_create;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.create_content;
      LinearLayout createContent = ViewBindings.findChildViewById(rootView, id);
      if (createContent == null) {
        break missingId;
      }

      id = R.id.filter;
      EditText filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.list;
      // The generic result is cast to the variable's type. A view with ID list that is not a
      // RecyclerView therefore throws ClassCastException instead of reaching the null check.
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.space;
      LinearLayout space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      return new FragmentPickModelTreeRecyclerViewBinding((RelativeLayout) rootView, additionText,
          btnCreate, createContent, filter, inputLayout, list, loadingView, space);
    }
    // For example, if every lookup through input_layout succeeds and list is absent, id equals the
    // list ID. The message is then Missing required view with ID: followed by its package:id/list
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
