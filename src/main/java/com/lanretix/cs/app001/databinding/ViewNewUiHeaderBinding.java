/*
 * Wraps a header layout whose root is a FrameLayout and gives typed references to its back, chat,
 * chat icon, close, left close, phone, title text and title image children, so callers avoid
 * repeated lookups. Both inflate overloads build the view tree from R.layout.view_new_ui_header
 * and pass it to bind. bind resolves each child by id and throws at the first one it cannot find.
 * The resulting object only holds these fixed references and never rebinds.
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

public final class ViewNewUiHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout headerBack;

  @NonNull
  public final FrameLayout headerChat;

  @NonNull
  public final ImageView headerChatIcon;

  @NonNull
  public final FrameLayout headerClose;

  @NonNull
  public final FrameLayout headerCloseLeft;

  @NonNull
  public final FrameLayout headerTel;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView headerTitleImage;

  /**
   * Not a separate child: bind sets this to the root view, so headerWrapper and rootView refer to
   * the same FrameLayout object.
   */
  @NonNull
  public final FrameLayout headerWrapper;

  private ViewNewUiHeaderBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout headerBack,
      @NonNull FrameLayout headerChat, @NonNull ImageView headerChatIcon,
      @NonNull FrameLayout headerClose, @NonNull FrameLayout headerCloseLeft,
      @NonNull FrameLayout headerTel, @NonNull TextView headerTitle,
      @NonNull ImageView headerTitleImage, @NonNull FrameLayout headerWrapper) {
    this.rootView = rootView;
    this.headerBack = headerBack;
    this.headerChat = headerChat;
    this.headerChatIcon = headerChatIcon;
    this.headerClose = headerClose;
    this.headerCloseLeft = headerCloseLeft;
    this.headerTel = headerTel;
    this.headerTitle = headerTitle;
    this.headerTitleImage = headerTitleImage;
    this.headerWrapper = headerWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNewUiHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the view is created detached, and the layout params declared on the XML
    // root have no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNewUiHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by the addView below. The
    // same call therefore serves both cases, while parent still supplies the layout params for the
    // root.
    View root = inflater.inflate(R.layout.view_new_ui_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNewUiHeaderBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the labeled block it holds the id that
    // failed. The checks run in a fixed order: if header_back and header_chat are both absent,
    // only header_back is reported.
    int id;
    missingId: {
      id = R.id.header_back;
      FrameLayout headerBack = ViewBindings.findChildViewById(rootView, id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.header_chat;
      FrameLayout headerChat = ViewBindings.findChildViewById(rootView, id);
      if (headerChat == null) {
        break missingId;
      }

      id = R.id.header_chat_icon;
      ImageView headerChatIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerChatIcon == null) {
        break missingId;
      }

      id = R.id.header_close;
      FrameLayout headerClose = ViewBindings.findChildViewById(rootView, id);
      if (headerClose == null) {
        break missingId;
      }

      id = R.id.header_close_left;
      FrameLayout headerCloseLeft = ViewBindings.findChildViewById(rootView, id);
      if (headerCloseLeft == null) {
        break missingId;
      }

      id = R.id.header_tel;
      FrameLayout headerTel = ViewBindings.findChildViewById(rootView, id);
      if (headerTel == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.headerTitleImage;
      ImageView headerTitleImage = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleImage == null) {
        break missingId;
      }

      // No lookup happens here. The wrapper is the root cast to FrameLayout, and a root of any
      // other type throws ClassCastException at this cast.
      FrameLayout headerWrapper = (FrameLayout) rootView;

      return new ViewNewUiHeaderBinding((FrameLayout) rootView, headerBack, headerChat,
          headerChatIcon, headerClose, headerCloseLeft, headerTel, headerTitle,
          headerTitleImage, headerWrapper);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name, so the exception message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
