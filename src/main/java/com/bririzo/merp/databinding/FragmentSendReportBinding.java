/*
 * Wraps the view tree inflated from fragment_send_report in an object whose final fields point at
 * its button, comment field and text views, so callers can use them without repeating id lookups.
 * Both inflate overloads end in bind, and bind is the only caller of the private constructor. bind
 * resolves each child id in a fixed order. It either returns a fully populated instance or throws
 * an exception naming the first id it could not find.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentSendReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSendReport;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final EditText etReportComment;

  @NonNull
  public final TextView tvCommentTitle;

  @NonNull
  public final TextView tvReportMessage;

  @NonNull
  public final TextView tvResultTitle;

  /**
   * Private so that instances come only from bind; it stores the references without checking them
   * and relies on bind to have rejected any null lookup first.
   */
  private FragmentSendReportBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSendReport, @NonNull ConstraintLayout content,
      @NonNull EditText etReportComment, @NonNull TextView tvCommentTitle,
      @NonNull TextView tvReportMessage, @NonNull TextView tvResultTitle) {
    this.rootView = rootView;
    this.btnSendReport = btnSendReport;
    this.content = content;
    this.etReportComment = etReportComment;
    this.tvCommentTitle = tvCommentTitle;
    this.tvReportMessage = tvReportMessage;
    this.tvResultTitle = tvResultTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSendReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout attributes are not resolved against any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSendReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params are generated for the root, but attach stays false
    // because LayoutInflater would otherwise return the parent instead of the new root, which bind
    // needs.
    View root = inflater.inflate(R.layout.fragment_send_report, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSendReportBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_send_report;
      // findChildViewById searches beneath rootView and returns null when no view carries the id,
      // which sends control to the error path.
      Button btnSendReport = ViewBindings.findChildViewById(rootView, id);
      if (btnSendReport == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.et_report_comment;
      EditText etReportComment = ViewBindings.findChildViewById(rootView, id);
      if (etReportComment == null) {
        break missingId;
      }

      id = R.id.tv_comment_title;
      TextView tvCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentTitle == null) {
        break missingId;
      }

      id = R.id.tv_report_message;
      TextView tvReportMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvReportMessage == null) {
        break missingId;
      }

      id = R.id.tv_result_title;
      TextView tvResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResultTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type
      // throws ClassCastException even after all children were found.
      return new FragmentSendReportBinding((ConstraintLayout) rootView, btnSendReport, content,
          etReportComment, tvCommentTitle, tvReportMessage, tvResultTitle);
    }
    // Reached only through a break, so id holds the first failing lookup. For example, a missing
    // comment field leaves R.id.et_report_comment here, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
