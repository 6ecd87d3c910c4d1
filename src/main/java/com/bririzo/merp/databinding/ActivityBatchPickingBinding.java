/*
 * Finds the three required child views of the batch picking layout once and keeps them as fields.
 * inflate builds the view tree and passes it to bind. bind either returns a filled binding or
 * throws, naming the first id it could not find. The toolbar child is wrapped in its own nested
 * binding.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;

/**
 * Holds the views of activity_batch_picking. Every field is non-null once bind returns.
 */
public final class ActivityBatchPickingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ToolbarLayoutBinding toolbarLayout;

  private ActivityBatchPickingBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabs, @NonNull ToolbarLayoutBinding toolbarLayout) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBatchPickingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout params that a parent would supply are not applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBatchPickingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false and then added by hand when asked, so the view passed to
    // bind is always the layout's own root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_batch_picking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBatchPickingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block: when a view is missing, the code breaks out with id still holding that view's
    // resource id, so the code after the block can name it.
    missingId: {
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarLayoutBinding binding_toolbarLayout = ToolbarLayoutBinding.bind(toolbarLayout);

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityBatchPickingBinding((LinearLayout) rootView, pager, tabs, binding_toolbarLayout);
    }
    // The message gives the full resource name in package:type/entry form, for example ending in
    // id/tabs when the tabs view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
