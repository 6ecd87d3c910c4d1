/*
 * Binds the fragment_login_user layout, a ConstraintLayout root whose ten required children
 * include username and password EditText fields, their TextInputLayout wrappers, two login
 * controls and a version label. The inflate overloads create the view tree and hand its root to
 * bind, which resolves every child by id and then calls the private constructor. A missing child
 * stops bind with a NullPointerException naming its id, so a caller never holds a partly bound
 * instance.
 */
package com.bririzo.merp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.bririzo.merp.R;

public final class FragmentLoginUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView, unlike btnLuLogin, so bind fails with ClassCastException unless the view
   * under btn_login_google is a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnLoginGoogle;

  @NonNull
  public final Button btnLuLogin;

  @NonNull
  public final TextInputLayout databaseInputLayout;

  @NonNull
  public final EditText fakeSpinnerHeader;

  @NonNull
  public final ImageView icVisibilityPassword;

  @NonNull
  public final TextInputLayout ilUser;

  @NonNull
  public final EditText inputLuPassword;

  @NonNull
  public final EditText inputLuUsername;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView versionAppName;

  private FragmentLoginUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnLoginGoogle, @NonNull Button btnLuLogin,
      @NonNull TextInputLayout databaseInputLayout, @NonNull EditText fakeSpinnerHeader,
      @NonNull ImageView icVisibilityPassword, @NonNull TextInputLayout ilUser,
      @NonNull EditText inputLuPassword, @NonNull EditText inputLuUsername,
      @NonNull TextInputLayout passwordInputLayout, @NonNull TextView versionAppName) {
    this.rootView = rootView;
    this.btnLoginGoogle = btnLoginGoogle;
    this.btnLuLogin = btnLuLogin;
    this.databaseInputLayout = databaseInputLayout;
    this.fakeSpinnerHeader = fakeSpinnerHeader;
    this.icVisibilityPassword = icVisibilityPassword;
    this.ilUser = ilUser;
    this.inputLuPassword = inputLuPassword;
    this.inputLuUsername = inputLuUsername;
    this.passwordInputLayout = passwordInputLayout;
    this.versionAppName = versionAppName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * For callers without a container; the result is detached and must be added by the caller.
   */
  @NonNull
  public static FragmentLoginUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only for layout params; attaching is done below, so bind always
    // receives the layout's ConstraintLayout root.
    View root = inflater.inflate(R.layout.fragment_login_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginUserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    // Lookups run in field order and stop at the first null; id then holds that view's id, and the
    // views after it are never searched.
    missingId: {
      id = R.id.btn_login_google;
      // The generic lookup casts on assignment, so a wrong view type under a valid id throws
      // ClassCastException here rather than breaking out.
      TextView btnLoginGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginGoogle == null) {
        break missingId;
      }

      id = R.id.btn_lu_login;
      Button btnLuLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLuLogin == null) {
        break missingId;
      }

      id = R.id.databaseInputLayout;
      TextInputLayout databaseInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (databaseInputLayout == null) {
        break missingId;
      }

      id = R.id.fakeSpinnerHeader;
      EditText fakeSpinnerHeader = ViewBindings.findChildViewById(rootView, id);
      if (fakeSpinnerHeader == null) {
        break missingId;
      }

      id = R.id.ic_visibility_password;
      ImageView icVisibilityPassword = ViewBindings.findChildViewById(rootView, id);
      if (icVisibilityPassword == null) {
        break missingId;
      }

      id = R.id.il_user;
      TextInputLayout ilUser = ViewBindings.findChildViewById(rootView, id);
      if (ilUser == null) {
        break missingId;
      }

      // Both credential fields are typed as plain EditText, so the lookup accepts any EditText
      // subclass in the layout, including a TextInputEditText.
      id = R.id.input_lu_password;
      EditText inputLuPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLuPassword == null) {
        break missingId;
      }

      id = R.id.input_lu_username;
      EditText inputLuUsername = ViewBindings.findChildViewById(rootView, id);
      if (inputLuUsername == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.versionAppName;
      TextView versionAppName = ViewBindings.findChildViewById(rootView, id);
      if (versionAppName == null) {
        break missingId;
      }

      // No field here aliases the root, so getRoot() is the only way to reach the
      // ConstraintLayout.
      return new FragmentLoginUserBinding((ConstraintLayout) rootView, btnLoginGoogle, btnLuLogin,
          databaseInputLayout, fakeSpinnerHeader, icVisibilityPassword, ilUser, inputLuPassword,
          inputLuUsername, passwordInputLayout, versionAppName);
    }
    // A missing input_lu_password view, for example, yields a message whose resource name ends in
    // id/input_lu_password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
