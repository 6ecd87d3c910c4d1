/*
 * Binds the attachment_page layout, a LinearLayout holding the rv_attachment_list RecyclerView and
 * the tv_no_attachments TextView, to typed fields. The inflate overloads build the tree and call
 * bind, which requires both children and throws, naming whichever one it fails to find first.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class AttachmentPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvAttachmentList;

  @NonNull
  public final TextView tvNoAttachments;

  private AttachmentPageBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvAttachmentList, @NonNull TextView tvNoAttachments) {
    this.rootView = rootView;
    this.rvAttachmentList = rvAttachmentList;
    this.tvNoAttachments = tvNoAttachments;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so the root gets matching layout parameters; attaching is done below, and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.attachment_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentPageBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.rv_attachment_list;
      // The list is checked before the text view, so when the list is missing, the text view is
      // never looked up.
      RecyclerView rvAttachmentList = ViewBindings.findChildViewById(rootView, id);
      if (rvAttachmentList == null) {
        break missingId;
      }

      id = R.id.tv_no_attachments;
      TextView tvNoAttachments = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAttachments == null) {
        break missingId;
      }

      return new AttachmentPageBinding((LinearLayout) rootView, rvAttachmentList,
          tvNoAttachments);
    }
    // Converts the id left from the failed step into a name of the form
    // package:id/tv_no_attachments for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
