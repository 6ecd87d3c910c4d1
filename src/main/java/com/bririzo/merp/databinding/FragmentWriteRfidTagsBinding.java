/*
 * Binds the write-RFID-tags layout, whose top view is a SwipeRefreshLayout, to twelve typed final
 * fields. These cover a write button, arrow icons and labels for company prefix and filter, a scan
 * control, a tag list, a checkbox and count text. inflate creates the tree and passes the root to
 * bind. bind resolves eleven views by id and uses the root itself as the swipe-refresh view. It
 * throws at the first id it cannot find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentWriteRfidTagsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button btnWriteTags;

  @NonNull
  public final ImageView companyPrefixArrow;

  @NonNull
  public final TextView companyPrefixLabel;

  @NonNull
  public final ImageView filterArrow;

  @NonNull
  public final TextView filterLabel;

  @NonNull
  public final ImageView scanButton;

  @NonNull
  public final TextView scanLabel;

  /**
   * Same object as rootView; the refresh container is the layout's top view and is never searched
   * for by id.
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

  private FragmentWriteRfidTagsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button btnWriteTags, @NonNull ImageView companyPrefixArrow,
      @NonNull TextView companyPrefixLabel, @NonNull ImageView filterArrow,
      @NonNull TextView filterLabel, @NonNull ImageView scanButton, @NonNull TextView scanLabel,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView tagList,
      @NonNull CheckBox tagsCheckbox, @NonNull TextView tagsCount, @NonNull TextView tagsLabel) {
    this.rootView = rootView;
    this.btnWriteTags = btnWriteTags;
    this.companyPrefixArrow = companyPrefixArrow;
    this.companyPrefixLabel = companyPrefixLabel;
    this.filterArrow = filterArrow;
    this.filterLabel = filterLabel;
    this.scanButton = scanButton;
    this.scanLabel = scanLabel;
    this.swipeRefresh = swipeRefresh;
    this.tagList = tagList;
    this.tagsCheckbox = tagsCheckbox;
    this.tagsCount = tagsCount;
    this.tagsLabel = tagsLabel;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWriteRfidTagsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWriteRfidTagsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root is the SwipeRefreshLayout itself; when
    // attachToParent is true, the code attaches it through parent.addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_write_rfid_tags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWriteRfidTagsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the lookup that failed.
    int id;
    // Lookups follow the alphabetical field order, so only the earliest missing id is reported; if
    // filter_arrow and tags_count are both absent, id stops at R.id.filter_arrow and the remaining
    // views are never searched.
    missingId: {
      id = R.id.btn_write_tags;
      Button btnWriteTags = ViewBindings.findChildViewById(rootView, id);
      if (btnWriteTags == null) {
        break missingId;
      }

      id = R.id.company_prefix_arrow;
      ImageView companyPrefixArrow = ViewBindings.findChildViewById(rootView, id);
      if (companyPrefixArrow == null) {
        break missingId;
      }

      id = R.id.company_prefix_label;
      TextView companyPrefixLabel = ViewBindings.findChildViewById(rootView, id);
      if (companyPrefixLabel == null) {
        break missingId;
      }

      id = R.id.filter_arrow;
      ImageView filterArrow = ViewBindings.findChildViewById(rootView, id);
      if (filterArrow == null) {
        break missingId;
      }

      id = R.id.filter_label;
      TextView filterLabel = ViewBindings.findChildViewById(rootView, id);
      if (filterLabel == null) {
        break missingId;
      }

      // scan_button is also looked up in the write-RFID-product layout; within this tree the
      // search covers only rootView's descendants, so only a scan_button under this layout can
      // match.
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

      // The root cast sits between the scan_label and tag_list lookups, so a root of the wrong
      // type throws ClassCastException only after the first seven children were found.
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

      // rootView is cast a second time for the root field, so rootView and swipeRefresh both hold
      // the same SwipeRefreshLayout.
      return new FragmentWriteRfidTagsBinding((SwipeRefreshLayout) rootView, btnWriteTags,
          companyPrefixArrow, companyPrefixLabel, filterArrow, filterLabel, scanButton, scanLabel,
          swipeRefresh, tagList, tagsCheckbox, tagsCount, tagsLabel);
    }
    // Control reaches here only by a break, with id still set to the lookup that returned null,
    // and the resource name turns it into a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
