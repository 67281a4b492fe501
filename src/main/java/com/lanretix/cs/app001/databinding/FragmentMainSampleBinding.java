/*
 * Holds the views of the fragment_main_sample layout: three request buttons, login and setting
 * buttons, a text view and the root FrameLayout. Either inflate overload creates the layout and
 * forwards its root to bind. bind looks up the six children by id one after another and builds the
 * binding only when all are present. contentRoot is the root itself rather than a looked-up child.
 * A missing child stops the lookups at once with a NullPointerException naming that id, so later
 * ids are not checked.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class FragmentMainSampleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonRequest403;

  @NonNull
  public final Button buttonRequestCancel;

  @NonNull
  public final Button buttonRequestStart;

  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final Button settingBtn;

  @NonNull
  public final TextView text;

  /**
   * The constructor is private so that instances come only from bind, where each argument has
   * already been found.
   */
  private FragmentMainSampleBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonRequest403, @NonNull Button buttonRequestCancel,
      @NonNull Button buttonRequestStart, @NonNull FrameLayout contentRoot,
      @NonNull Button loginBtn, @NonNull Button settingBtn, @NonNull TextView text) {
    this.rootView = rootView;
    this.buttonRequest403 = buttonRequest403;
    this.buttonRequestCancel = buttonRequestCancel;
    this.buttonRequestStart = buttonRequestStart;
    this.contentRoot = contentRoot;
    this.loginBtn = loginBtn;
    this.settingBtn = settingBtn;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only; the root is added with addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainSampleBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // id always holds the id being searched, so after a break it names the missing view; if
    // loginBtn and text were both absent, the message names loginBtn because it is checked first.
    missingId: {
      id = R.id.buttonRequest403;
      Button buttonRequest403 = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequest403 == null) {
        break missingId;
      }

      id = R.id.buttonRequestCancel;
      Button buttonRequestCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequestCancel == null) {
        break missingId;
      }

      id = R.id.buttonRequestStart;
      Button buttonRequestStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequestStart == null) {
        break missingId;
      }

      // contentRoot is taken from the root between the button lookups; it involves no search and
      // cannot lead to the error path.
      FrameLayout contentRoot = (FrameLayout) rootView;

      id = R.id.loginBtn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.settingBtn;
      Button settingBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingBtn == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView is cast again here, which yields the same object already held in contentRoot.
      return new FragmentMainSampleBinding((FrameLayout) rootView, buttonRequest403,
          buttonRequestCancel, buttonRequestStart, contentRoot, loginBtn, settingBtn, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName resolves the int id against the root's resources to give a readable name for
    // the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
