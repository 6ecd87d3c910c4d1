/*
 * Gives typed access to the twelve child views of the fragment_print_attachments layout. Its
 * controls include an attachments list, back, forward and delete buttons, print and cancel
 * buttons, copies and printer text fields with their Material TextInputLayout wrappers, and a
 * checkbox. Inflation goes through inflate into bind. bind resolves each id in order and
 * constructs the binding only if none is missing; otherwise it throws naming the first missing id.
 * The root is cast to ConstraintLayout, so the layout's top view must be of that type.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class FragmentPrintAttachmentsBinding implements ViewBinding {
  /**
   * The layout root, stored privately and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attachmentName;

  @NonNull
  public final RecyclerView attachments;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageButton btnDelete;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final Button btnPrint;

  /**
   * The edit text and its TextInputLayout wrapper are two separate lookups by their own ids. The
   * binding holds both, so the field and its container are reached independently.
   */
  @NonNull
  public final EditText copiesEditText;

  @NonNull
  public final TextInputLayout copiesTextInputLayout;

  @NonNull
  public final CheckBox customQtyForEachAttachment;

  @NonNull
  public final EditText printerEditText;

  @NonNull
  public final TextInputLayout printerTextInputLayout;

  /**
   * Stores references already checked by bind. Nothing here validates them.
   */
  private FragmentPrintAttachmentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attachmentName, @NonNull RecyclerView attachments,
      @NonNull ImageButton btnBack, @NonNull Button btnCancel, @NonNull ImageButton btnDelete,
      @NonNull ImageButton btnForward, @NonNull Button btnPrint, @NonNull EditText copiesEditText,
      @NonNull TextInputLayout copiesTextInputLayout, @NonNull CheckBox customQtyForEachAttachment,
      @NonNull EditText printerEditText, @NonNull TextInputLayout printerTextInputLayout) {
    this.rootView = rootView;
    this.attachmentName = attachmentName;
    this.attachments = attachments;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnDelete = btnDelete;
    this.btnForward = btnForward;
    this.btnPrint = btnPrint;
    this.copiesEditText = copiesEditText;
    this.copiesTextInputLayout = copiesTextInputLayout;
    this.customQtyForEachAttachment = customQtyForEachAttachment;
    this.printerEditText = printerEditText;
    this.printerTextInputLayout = printerTextInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no layout parameters come from a container and nothing is
   * attached.
   */
  @NonNull
  public static FragmentPrintAttachmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrintAttachmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters while false keeps the inflater from attaching. The
    // returned view is therefore the layout root that bind works on.
    View root = inflater.inflate(R.layout.fragment_print_attachments, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound after being attached, so a bind failure can leave an attached root behind.
    return bind(root);
  }

  /**
   * Runs the twelve lookups in field order. Any null breaks out, and the id of that lookup is
   * reported.
   */
  @NonNull
  public static FragmentPrintAttachmentsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Because id is assigned before each search, the break leaves it on the failing view. If both
    // copies views were absent, the message would name copies_edit_text, since it is checked
    // before copies_text_input_layout.
    missingId: {
      id = R.id.attachment_name;
      TextView attachmentName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentName == null) {
        break missingId;
      }

      id = R.id.attachments;
      RecyclerView attachments = ViewBindings.findChildViewById(rootView, id);
      if (attachments == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_print;
      Button btnPrint = ViewBindings.findChildViewById(rootView, id);
      if (btnPrint == null) {
        break missingId;
      }

      id = R.id.copies_edit_text;
      EditText copiesEditText = ViewBindings.findChildViewById(rootView, id);
      if (copiesEditText == null) {
        break missingId;
      }

      id = R.id.copies_text_input_layout;
      // TextInputLayout comes from the Material components library. A plain view under this id
      // would fail the cast at this assignment.
      TextInputLayout copiesTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (copiesTextInputLayout == null) {
        break missingId;
      }

      id = R.id.custom_qty_for_each_attachment;
      CheckBox customQtyForEachAttachment = ViewBindings.findChildViewById(rootView, id);
      if (customQtyForEachAttachment == null) {
        break missingId;
      }

      id = R.id.printer_edit_text;
      EditText printerEditText = ViewBindings.findChildViewById(rootView, id);
      if (printerEditText == null) {
        break missingId;
      }

      id = R.id.printer_text_input_layout;
      TextInputLayout printerTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (printerTextInputLayout == null) {
        break missingId;
      }

      // All twelve views were found. The ConstraintLayout cast throws ClassCastException if the
      // root is another type.
      return new FragmentPrintAttachmentsBinding((ConstraintLayout) rootView, attachmentName,
          attachments, btnBack, btnCancel, btnDelete, btnForward, btnPrint, copiesEditText,
          copiesTextInputLayout, customQtyForEachAttachment, printerEditText,
          printerTextInputLayout);
    }
    // Resolves the stored id to its package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals the missing view with a NullPointerException instead of returning an incomplete
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
