/*
 * Binds the attach_photo_dialog_new_2 layout, a ConstraintLayout holding add and note buttons, a
 * ViewPager2, a SwipeRefreshLayout and a TabLayout, to typed fields. Both inflate overloads
 * inflate the tree and end in bind. bind looks up the five children in a fixed order and either
 * builds the binding or throws, naming the first child it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.bririzo.merp.R;

public final class AttachPhotoDialogNew2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnNote;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final SwipeRefreshLayout swRefreshContainer;

  @NonNull
  public final TabLayout tabLayout;

  private AttachPhotoDialogNew2Binding(@NonNull ConstraintLayout rootView, @NonNull Button btnAdd,
      @NonNull Button btnNote, @NonNull ViewPager2 pager,
      @NonNull SwipeRefreshLayout swRefreshContainer, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnNote = btnNote;
    this.pager = pager;
    this.swRefreshContainer = swRefreshContainer;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachPhotoDialogNew2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachPhotoDialogNew2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent for layout parameters only; the tree is attached below, and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.attach_photo_dialog_new_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachPhotoDialogNew2Binding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the exact view that failed.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_note;
      Button btnNote = ViewBindings.findChildViewById(rootView, id);
      if (btnNote == null) {
        break missingId;
      }

      id = R.id.pager;
      // The lookup's return type is inferred from the variable, so a view with this id but of
      // another type throws ClassCastException at this assignment rather than yielding null.
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.sw_refresh_container;
      SwipeRefreshLayout swRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (swRefreshContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new AttachPhotoDialogNew2Binding((ConstraintLayout) rootView, btnAdd, btnNote, pager,
          swRefreshContainer, tabLayout);
    }
    // For example, if pager and tab_layout are both missing, the break happens at pager, so only
    // pager is named, as package:id/pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
