/*
 * Gives typed, final references to the views of the fragment_login_server layout so a fragment can
 * use them without doing its own id lookups. Both inflate overloads build the view tree and pass
 * its root to bind, which can also be called directly on a view already inflated from this layout.
 * bind finds each required child by id in a fixed order and then calls the private constructor, or
 * throws if any child is absent, so an instance is never only partly filled.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class FragmentLoginServerBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind stores the same object in
   * customConstraintLayout too.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLsLogin;

  @NonNull
  public final Button btnLsSubscriptionButton;

  @NonNull
  public final Button btnSelectExistingUser;

  /**
   * Not looked up among the children: bind fills it by casting the root, so it always refers to
   * the same view as getRoot().
   */
  @NonNull
  public final ConstraintLayout customConstraintLayout;

  @NonNull
  public final ImageButton dropDownMenuBtn;

  @NonNull
  public final ImageView idBadgeInfoLabel;

  @NonNull
  public final ConstraintLayout idLayoutLoginServerConfig;

  @NonNull
  public final TextView infoMessage;

  @NonNull
  public final TextInputEditText serverUrl;

  @NonNull
  public final TextInputLayout textField;

  @NonNull
  public final TextView tvLogViaBadgeId;

  @NonNull
  public final TextView versionAppName;

  @NonNull
  public final TextView writeToUsButton;

  private FragmentLoginServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLsLogin, @NonNull Button btnLsSubscriptionButton,
      @NonNull Button btnSelectExistingUser, @NonNull ConstraintLayout customConstraintLayout,
      @NonNull ImageButton dropDownMenuBtn, @NonNull ImageView idBadgeInfoLabel,
      @NonNull ConstraintLayout idLayoutLoginServerConfig, @NonNull TextView infoMessage,
      @NonNull TextInputEditText serverUrl, @NonNull TextInputLayout textField,
      @NonNull TextView tvLogViaBadgeId, @NonNull TextView versionAppName,
      @NonNull TextView writeToUsButton) {
    this.rootView = rootView;
    this.btnLsLogin = btnLsLogin;
    this.btnLsSubscriptionButton = btnLsSubscriptionButton;
    this.btnSelectExistingUser = btnSelectExistingUser;
    this.customConstraintLayout = customConstraintLayout;
    this.dropDownMenuBtn = dropDownMenuBtn;
    this.idBadgeInfoLabel = idBadgeInfoLabel;
    this.idLayoutLoginServerConfig = idLayoutLoginServerConfig;
    this.infoMessage = infoMessage;
    this.serverUrl = serverUrl;
    this.textField = textField;
    this.tvLogViaBadgeId = tvLogViaBadgeId;
    this.versionAppName = versionAppName;
    this.writeToUsButton = writeToUsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_ attributes have no container to turn them into layout
   * params, and the view is left unattached for the caller to place.
   */
  @NonNull
  public static FragmentLoginServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from it.
    // Attaching is left to the next step because inflating with attach set to true returns the
    // parent, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.fragment_login_server, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginServerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // id always holds the id of the lookup in progress, so a break leaves it naming the first view
    // that was not found. When several are missing, only the earliest in this order is reported.
    missingId: {
      id = R.id.btn_ls_login;
      Button btnLsLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLsLogin == null) {
        break missingId;
      }

      id = R.id.btn_ls_subscription_button;
      Button btnLsSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (btnLsSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.btn_select_existing_user;
      Button btnSelectExistingUser = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectExistingUser == null) {
        break missingId;
      }

      // The root is cast rather than searched for, and the cast throws ClassCastException if the
      // view given to bind is not a ConstraintLayout.
      ConstraintLayout customConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.dropDownMenuBtn;
      ImageButton dropDownMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (dropDownMenuBtn == null) {
        break missingId;
      }

      id = R.id.id_badge_info_label;
      ImageView idBadgeInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (idBadgeInfoLabel == null) {
        break missingId;
      }

      id = R.id.id_layout_login_server_config;
      ConstraintLayout idLayoutLoginServerConfig = ViewBindings.findChildViewById(rootView, id);
      if (idLayoutLoginServerConfig == null) {
        break missingId;
      }

      id = R.id.info_message;
      TextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.serverUrl;
      TextInputEditText serverUrl = ViewBindings.findChildViewById(rootView, id);
      if (serverUrl == null) {
        break missingId;
      }

      id = R.id.textField;
      TextInputLayout textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      id = R.id.tv_log_via_badge_id;
      TextView tvLogViaBadgeId = ViewBindings.findChildViewById(rootView, id);
      if (tvLogViaBadgeId == null) {
        break missingId;
      }

      id = R.id.versionAppName;
      TextView versionAppName = ViewBindings.findChildViewById(rootView, id);
      if (versionAppName == null) {
        break missingId;
      }

      id = R.id.writeToUsButton;
      TextView writeToUsButton = ViewBindings.findChildViewById(rootView, id);
      if (writeToUsButton == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the root is passed again as rootView, so
      // two fields hold the one view.
      return new FragmentLoginServerBinding((ConstraintLayout) rootView, btnLsLogin,
          btnLsSubscriptionButton, btnSelectExistingUser, customConstraintLayout, dropDownMenuBtn,
          idBadgeInfoLabel, idLayoutLoginServerConfig, infoMessage, serverUrl, textField,
          tvLogViaBadgeId, versionAppName, writeToUsButton);
    }
    // getResourceName turns the numeric id back into a package:type/entry string, so a missing
    // serverUrl view yields a message ending in id/serverUrl. An id unknown to these resources
    // would throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
