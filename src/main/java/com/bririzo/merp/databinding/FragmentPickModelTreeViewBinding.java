/*
 * Holds typed references to the views of the fragment_pick_model_tree_view layout, rooted at a
 * RelativeLayout. The inflate overloads build the view tree, and bind resolves nine required
 * children by ID in the written order. bind creates the binding only when each child is present;
 * otherwise it throws an error with the first missing ID's name. Compared with the recycler-view
 * binding, list must be a ListView here and an extra btn_select_all button is required.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;
import com.bririzo.merp.ui.util.components.LoadingView;

public final class FragmentPickModelTreeViewBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind obtains it by casting its argument, not by a lookup.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView additionText;

  @NonNull
  public final Button btnCreate;

  /**
   * A layout without btn_select_all makes bind throw, even though the recycler-view variant does
   * not need it.
   */
  @NonNull
  public final Button btnSelectAll;

  @NonNull
  public final LinearLayout createContent;

  @NonNull
  public final EditText filter;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final ListView list;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final LinearLayout space;

  /**
   * Reachable only through bind, after each of the nine lookups returned non-null.
   */
  private FragmentPickModelTreeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView additionText, @NonNull Button btnCreate, @NonNull Button btnSelectAll,
      @NonNull LinearLayout createContent, @NonNull EditText filter,
      @NonNull TextInputLayout inputLayout, @NonNull ListView list,
      @NonNull LoadingView loadingView, @NonNull LinearLayout space) {
    this.rootView = rootView;
    this.additionText = additionText;
    this.btnCreate = btnCreate;
    this.btnSelectAll = btnSelectAll;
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
  public static FragmentPickModelTreeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The returned root is left unattached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPickModelTreeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, parent supplies layout parameters only. Attaching happens separately through
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pick_model_tree_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickModelTreeViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup and never after it. So when a check fails and breaks out,
    // id still holds the ID that was not found, and the later lookups are skipped.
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

      id = R.id.btn_select_all;
      Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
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
      // The result is assigned to a ListView variable. A view with ID list of another class
      // therefore fails with ClassCastException rather than at the null check.
      ListView list = ViewBindings.findChildViewById(rootView, id);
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

      // The root cast comes last, so a root that is not a RelativeLayout fails only once all nine
      // children are found.
      return new FragmentPickModelTreeViewBinding((RelativeLayout) rootView, additionText,
          btnCreate, btnSelectAll, createContent, filter, inputLayout, list, loadingView, space);
    }
    // For example, with btn_select_all absent, id holds its ID when control arrives here, and the
    // message names it as package:id/btn_select_all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
