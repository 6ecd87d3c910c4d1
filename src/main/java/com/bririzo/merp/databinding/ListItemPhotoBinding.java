/*
 * Wraps the list_item_photo layout, whose root must be a ConstraintLayout, and keeps typed
 * references to an ImageButton, an ImageView and a TextView found by id. Both inflate methods end
 * in bind, which looks up image_delete, image_preview and tv_attachment_title in that order. It
 * builds the binding only when all three are present and otherwise throws with the resource name
 * of the first missing id.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class ListItemPhotoBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to ConstraintLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageDelete;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final TextView tvAttachmentTitle;

  private ListItemPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageDelete, @NonNull ImageView imagePreview,
      @NonNull TextView tvAttachmentTitle) {
    this.rootView = rootView;
    this.imageDelete = imageDelete;
    this.imagePreview = imagePreview;
    this.tvAttachmentTitle = tvAttachmentTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false returns the inflated root itself with parent-based layout params;
    // the addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.image_delete;
      // image_delete must be an ImageButton, while image_preview below accepts any ImageView,
      // including an ImageButton, because the assignment cast checks only the declared type.
      ImageButton imageDelete = ViewBindings.findChildViewById(rootView, id);
      if (imageDelete == null) {
        break missingId;
      }

      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.tv_attachment_title;
      TextView tvAttachmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentTitle == null) {
        break missingId;
      }

      // Reached only after all three lookups succeeded; if both image_preview and
      // tv_attachment_title had been absent, the block would have broken at image_preview and
      // reported that id.
      return new ListItemPhotoBinding((ConstraintLayout) rootView, imageDelete, imagePreview,
          tvAttachmentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
