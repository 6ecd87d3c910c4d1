/*
 * Binds the fragment_feedback_new layout, a RelativeLayout root with a send button, a
 * MultiAutoCompleteTextView for the message, a record_screen_section container and a SwitchCompat.
 * inflate creates the views and passes the root to bind. bind looks up the four children in order
 * and constructs the binding once all are present. Callers read the public fields, and the object
 * holds no other state.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bririzo.merp.R;

public final class FragmentFeedbackNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSendFeedback;

  @NonNull
  public final MultiAutoCompleteTextView etLogNoteMessage;

  @NonNull
  public final LinearLayout recordScreenSection;

  @NonNull
  public final SwitchCompat recordScreenSwitch;

  /**
   * Only bind calls this constructor, with every argument already resolved, so the fields are
   * never null.
   */
  private FragmentFeedbackNewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSendFeedback, @NonNull MultiAutoCompleteTextView etLogNoteMessage,
      @NonNull LinearLayout recordScreenSection, @NonNull SwitchCompat recordScreenSwitch) {
    this.rootView = rootView;
    this.btnSendFeedback = btnSendFeedback;
    this.etLogNoteMessage = etLogNoteMessage;
    this.recordScreenSection = recordScreenSection;
    this.recordScreenSwitch = recordScreenSwitch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedbackNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedbackNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the RelativeLayout root. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_feedback_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedbackNewBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and stop at the first absent child. With btn_send_feedback and
    // record_screen_switch both missing, only btn_send_feedback is named.
    missingId: {
      id = R.id.btn_send_feedback;
      Button btnSendFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnSendFeedback == null) {
        break missingId;
      }

      id = R.id.et_log_note_message;
      MultiAutoCompleteTextView etLogNoteMessage = ViewBindings.findChildViewById(rootView, id);
      if (etLogNoteMessage == null) {
        break missingId;
      }

      id = R.id.record_screen_section;
      LinearLayout recordScreenSection = ViewBindings.findChildViewById(rootView, id);
      if (recordScreenSection == null) {
        break missingId;
      }

      id = R.id.record_screen_switch;
      // The generic lookup result is cast to SwitchCompat at this assignment. A view with this id
      // but of another class throws ClassCastException rather than the missing-view error.
      SwitchCompat recordScreenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (recordScreenSwitch == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast requires the layout root to be a
      // RelativeLayout.
      return new FragmentFeedbackNewBinding((RelativeLayout) rootView, btnSendFeedback,
          etLogNoteMessage, recordScreenSection, recordScreenSwitch);
    }
    // Turns the stored id into a name such as "com.bririzo.merp:id/record_screen_switch" for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
