/*
 * Inflates the list_item_tree layout and holds typed references to its menu button, its row
 * container and two nested sub-layout bindings. Either inflate overload inflates the layout and
 * then calls bind, and bind can also be used on its own with a view inflated elsewhere. bind looks
 * up each required child in a fixed order and stops at the first one that is absent. If all are
 * present, it wraps them in one instance whose root is the inflated RelativeLayout.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemTreeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnTreeItemMenu;

  @NonNull
  public final ComponentTreeLineBinding content;

  @NonNull
  public final ComponentTreeHeadLineBinding headline;

  @NonNull
  public final LinearLayout treeRowRoot;

  private ListItemTreeBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnTreeItemMenu,
      @NonNull ComponentTreeLineBinding content, @NonNull ComponentTreeHeadLineBinding headline,
      @NonNull LinearLayout treeRowRoot) {
    this.rootView = rootView;
    this.btnTreeItemMenu = btnTreeItemMenu;
    this.content = content;
    this.headline = headline;
    this.treeRowRoot = treeRowRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent for layout params without attaching
    // the root. Attachment happens only through the explicit addView below, so calling with
    // attachToParent true and a null parent fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.list_item_tree, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTreeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so after a break it still names the view that was
    // missing. For example, if the menu button is found but content is not, the exception names
    // the content id.
    missingId: {
      id = R.id.btn_tree_item_menu;
      ImageButton btnTreeItemMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnTreeItemMenu == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // content is wrapped in its nested binding before headline is looked up, so the wrapping
      // always runs before the later lookups.
      ComponentTreeLineBinding binding_content = ComponentTreeLineBinding.bind(content);

      id = R.id.headline;
      View headline = ViewBindings.findChildViewById(rootView, id);
      if (headline == null) {
        break missingId;
      }
      ComponentTreeHeadLineBinding binding_headline = ComponentTreeHeadLineBinding.bind(headline);

      id = R.id.tree_row_root;
      LinearLayout treeRowRoot = ViewBindings.findChildViewById(rootView, id);
      if (treeRowRoot == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ListItemTreeBinding((RelativeLayout) rootView, btnTreeItemMenu, binding_content,
          binding_headline, treeRowRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
