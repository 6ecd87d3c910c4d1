/*
 * Binds dialog_recording_complete, a LinearLayout that exposes one EditText. inflate builds the
 * tree, and bind finds the text field by id, throwing a NullPointerException with the resource
 * name if it is absent, then casts the root.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

/**
 * Holds the views of dialog_recording_complete. Every field is non-null once bind returns.
 */
public final class DialogRecordingCompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etReportDescription;

  private DialogRecordingCompleteBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etReportDescription) {
    this.rootView = rootView;
    this.etReportDescription = etReportDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordingCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordingCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null. With false, parent only shapes the
    // root's layout params.
    View root = inflater.inflate(R.layout.dialog_recording_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordingCompleteBinding bind(@NonNull View rootView) {
    // With a single lookup no break label is needed. A missing id is reported directly inside the
    // if.
    int id = R.id.et_report_description;
    EditText etReportDescription = ViewBindings.findChildViewById(rootView, id);
    if (etReportDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException for a root that is not a LinearLayout.
    return new DialogRecordingCompleteBinding((LinearLayout) rootView, etReportDescription);
  }
}
