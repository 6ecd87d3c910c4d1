/*
 * Binds the RFID tag kill layout, whose root is a SwipeRefreshLayout that also fills the
 * swipeRefresh field. The root holds the tag list, a checkbox, count and label texts, a kill
 * button and scan controls. inflate builds the tree and passes it to bind. bind finds nine
 * children by id in order, reuses the root for swipeRefresh, and returns an immutable holder or
 * throws naming the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * A view binding implementation for {@code R.layout.fragment_kill_rfid_tags} to reduce boilerplate code.
 */
public final class FragmentKillRfidTagsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button btnKill;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanLabel;

  @NonNull
  public final LinearLayout scanLabelLayout;

  /**
   * The same object getRoot returns, because bind does not look it up as a child.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerView tagList;

  @NonNull
  public final CheckBox tagsCheckbox;

  @NonNull
  public final TextView tagsCount;

  @NonNull
  public final TextView tagsLabel;

  @NonNull
  public final ImageView zebraScannerButton;

  private FragmentKillRfidTagsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button btnKill, @NonNull ImageView scanButton, @NonNull TextView scanLabel,
      @NonNull LinearLayout scanLabelLayout, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull RecyclerView tagList, @NonNull CheckBox tagsCheckbox, @NonNull TextView tagsCount,
      @NonNull TextView tagsLabel, @NonNull ImageView zebraScannerButton) {
    this.rootView = rootView;
    this.btnKill = btnKill;
    this.scanButton = scanButton;
    this.scanLabel = scanLabel;
    this.scanLabelLayout = scanLabelLayout;
    this.swipeRefresh = swipeRefresh;
    this.tagList = tagList;
    this.tagsCheckbox = tagsCheckbox;
    this.tagsCount = tagsCount;
    this.tagsLabel = tagsLabel;
    this.zebraScannerButton = zebraScannerButton;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKillRfidTagsBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut with no parent and no attaching, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKillRfidTagsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the root gets layout parameters. Attaching is done by addView below,
    // so that inflate returns the root itself. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_kill_rfid_tags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKillRfidTagsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id before searching, so a break carries the failed id to the code below.
    // The first missing child in this order is the one reported.
    missingId: {
      id = R.id.btn_kill;
      Button btnKill = ViewBindings.findChildViewById(rootView, id);
      if (btnKill == null) {
        break missingId;
      }

      id = R.id.scan_button;
      ImageView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_label;
      TextView scanLabel = ViewBindings.findChildViewById(rootView, id);
      if (scanLabel == null) {
        break missingId;
      }

      id = R.id.scan_label_layout;
      LinearLayout scanLabelLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLabelLayout == null) {
        break missingId;
      }

      // The root fills this field directly, so no id is set. A root that is not a
      // SwipeRefreshLayout throws ClassCastException here, after the four lookups above succeed
      // but before the rest run.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tag_list;
      RecyclerView tagList = ViewBindings.findChildViewById(rootView, id);
      if (tagList == null) {
        break missingId;
      }

      id = R.id.tags_checkbox;
      CheckBox tagsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (tagsCheckbox == null) {
        break missingId;
      }

      id = R.id.tags_count;
      TextView tagsCount = ViewBindings.findChildViewById(rootView, id);
      if (tagsCount == null) {
        break missingId;
      }

      id = R.id.tags_label;
      TextView tagsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tagsLabel == null) {
        break missingId;
      }

      id = R.id.zebra_scanner_button;
      ImageView zebraScannerButton = ViewBindings.findChildViewById(rootView, id);
      if (zebraScannerButton == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so root and swipeRefresh are the same instance.
      return new FragmentKillRfidTagsBinding((SwipeRefreshLayout) rootView, btnKill, scanButton,
          scanLabel, scanLabelLayout, swipeRefresh, tagList, tagsCheckbox, tagsCount, tagsLabel,
          zebraScannerButton);
    }
    // The message names the full resource, for example com.bririzo.merp:id/tags_count when that is
    // the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
