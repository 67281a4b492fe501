/*
 * Binds the views of the fragment_webview_update layout: an about-update text, a check image, and
 * two FrameLayout buttons, each paired with a label TextView. The inflate overloads inflate that
 * layout and pass its root to bind. bind finds the six children by id in a fixed order before
 * calling the private constructor. Any absent child aborts bind with a NullPointerException
 * carrying its resource name. The root is not exposed as a separate field, so it is reachable only
 * through getRoot().
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class FragmentNorsaTraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView aboutUpdateText;

  @NonNull
  public final ImageView checkImage;

  /**
   * This is a FrameLayout acting as a button; its label is held separately in closeAppButtonText.
   */
  @NonNull
  public final FrameLayout closeAppButton;

  @NonNull
  public final TextView closeAppButtonText;

  @NonNull
  public final FrameLayout showDetailButton;

  @NonNull
  public final TextView showDetailButtonText;

  /**
   * The constructor is private so that instances come only from bind, after all six lookups have
   * succeeded.
   */
  private FragmentNorsaTraBinding(@NonNull FrameLayout rootView,
      @NonNull TextView aboutUpdateText, @NonNull ImageView checkImage,
      @NonNull FrameLayout closeAppButton, @NonNull TextView closeAppButtonText,
      @NonNull FrameLayout showDetailButton, @NonNull TextView showDetailButtonText) {
    this.rootView = rootView;
    this.aboutUpdateText = aboutUpdateText;
    this.checkImage = checkImage;
    this.closeAppButton = closeAppButton;
    this.closeAppButtonText = closeAppButtonText;
    this.showDetailButton = showDetailButton;
    this.showDetailButtonText = showDetailButtonText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNorsaTraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNorsaTraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout inflated is fragment_webview_update; the parent only shapes layout params unless
    // attachToParent asks for addView.
    View root = inflater.inflate(R.layout.fragment_webview_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNorsaTraBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // The lookups run in field order, and id is set before each one, so the error path reports the
    // view that was actually missing.
    missingId: {
      id = R.id.about_update_text;
      TextView aboutUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (aboutUpdateText == null) {
        break missingId;
      }

      id = R.id.check_image;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      // Each button container and its text are looked up by separate ids, so the layout must give
      // both an id or bind fails.
      id = R.id.close_app_button;
      FrameLayout closeAppButton = ViewBindings.findChildViewById(rootView, id);
      if (closeAppButton == null) {
        break missingId;
      }

      id = R.id.close_app_button_text;
      TextView closeAppButtonText = ViewBindings.findChildViewById(rootView, id);
      if (closeAppButtonText == null) {
        break missingId;
      }

      id = R.id.show_detail_button;
      FrameLayout showDetailButton = ViewBindings.findChildViewById(rootView, id);
      if (showDetailButton == null) {
        break missingId;
      }

      id = R.id.show_detail_button_text;
      TextView showDetailButtonText = ViewBindings.findChildViewById(rootView, id);
      if (showDetailButtonText == null) {
        break missingId;
      }

      // At this point all six children were found; the root is cast to FrameLayout, which throws
      // ClassCastException for any other root type.
      return new FragmentNorsaTraBinding((FrameLayout) rootView, aboutUpdateText, checkImage,
          closeAppButton, closeAppButtonText, showDetailButton, showDetailButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message takes the package:type/name form that getResourceName returns for the last id
    // assigned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
