/*
 * Gives typed access to the header layout's FrameLayout containers, ImageViews and TextViews,
 * including the chatBadge and menuBadge images. The inflate overloads inflate the header layout
 * and pass its root to bind. bind looks up fourteen children in a fixed order and stops at the
 * first one absent, naming it by resource name in a NullPointerException. The root LinearLayout is
 * stored both as the private root and as headerWrapper. Construction goes only through bind, so a
 * binding exists only once every view has been found.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chatBadge;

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
  public final FrameLayout headerMenu;

  @NonNull
  public final FrameLayout headerShop;

  @NonNull
  public final FrameLayout headerTel;

  @NonNull
  public final FrameLayout headerTelNumSortTransitionLink;

  @NonNull
  public final TextView headerTelNumSortTransitionLinkText;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ImageView headerTitleImage;

  /**
   * Same object as rootView; bind casts the root into this field instead of searching for it.
   */
  @NonNull
  public final LinearLayout headerWrapper;

  @NonNull
  public final ImageView menuBadge;

  /**
   * Private; the sixteen arguments are assigned without checks, relying on bind having rejected
   * any missing view.
   */
  private ViewHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView chatBadge,
      @NonNull FrameLayout headerBack, @NonNull FrameLayout headerChat,
      @NonNull ImageView headerChatIcon, @NonNull FrameLayout headerClose,
      @NonNull FrameLayout headerCloseLeft, @NonNull FrameLayout headerMenu,
      @NonNull FrameLayout headerShop, @NonNull FrameLayout headerTel,
      @NonNull FrameLayout headerTelNumSortTransitionLink,
      @NonNull TextView headerTelNumSortTransitionLinkText, @NonNull TextView headerTitle,
      @NonNull ImageView headerTitleImage, @NonNull LinearLayout headerWrapper,
      @NonNull ImageView menuBadge) {
    this.rootView = rootView;
    this.chatBadge = chatBadge;
    this.headerBack = headerBack;
    this.headerChat = headerChat;
    this.headerChatIcon = headerChatIcon;
    this.headerClose = headerClose;
    this.headerCloseLeft = headerCloseLeft;
    this.headerMenu = headerMenu;
    this.headerShop = headerShop;
    this.headerTel = headerTel;
    this.headerTelNumSortTransitionLink = headerTelNumSortTransitionLink;
    this.headerTelNumSortTransitionLinkText = headerTelNumSortTransitionLinkText;
    this.headerTitle = headerTitle;
    this.headerTitleImage = headerTitleImage;
    this.headerWrapper = headerWrapper;
    this.menuBadge = menuBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the header detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent is used only for layout params and attaching is done separately; attachToParent
    // true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.view_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHeaderBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it still identifies the view that was
    // absent.
    int id;
    missingId: {
      // Lookups run in the order of the constructor arguments, so when several views are missing
      // only the first one in this order is reported.
      id = R.id.chatBadge;
      ImageView chatBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (chatBadge == null) {
        break missingId;
      }

      id = R.id.header_back;
      FrameLayout headerBack = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerBack == null) {
        break missingId;
      }

      id = R.id.header_chat;
      FrameLayout headerChat = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerChat == null) {
        break missingId;
      }

      id = R.id.header_chat_icon;
      ImageView headerChatIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (headerChatIcon == null) {
        break missingId;
      }

      id = R.id.header_close;
      FrameLayout headerClose = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerClose == null) {
        break missingId;
      }

      id = R.id.header_close_left;
      FrameLayout headerCloseLeft = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerCloseLeft == null) {
        break missingId;
      }

      id = R.id.header_menu;
      FrameLayout headerMenu = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerMenu == null) {
        break missingId;
      }

      id = R.id.header_shop;
      FrameLayout headerShop = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerShop == null) {
        break missingId;
      }

      id = R.id.header_tel;
      FrameLayout headerTel = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerTel == null) {
        break missingId;
      }

      // Found only by this exact id; a view with this id but of another class fails the cast with
      // ClassCastException instead of reaching the missing-view message.
      id = R.id.header_tel_num_sort_transition_link;
      FrameLayout headerTelNumSortTransitionLink =
          (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerTelNumSortTransitionLink == null) {
        break missingId;
      }

      id = R.id.header_tel_num_sort_transition_link_text;
      TextView headerTelNumSortTransitionLinkText =
          (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTelNumSortTransitionLinkText == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.headerTitleImage;
      ImageView headerTitleImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (headerTitleImage == null) {
        break missingId;
      }

      // Taken between lookups without any id check; a root that is not a LinearLayout throws
      // ClassCastException here, after the earlier lookups have succeeded.
      LinearLayout headerWrapper = (LinearLayout) rootView;

      id = R.id.menuBadge;
      ImageView menuBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (menuBadge == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups have found their views.
      return new ViewHeaderBinding((LinearLayout) rootView, chatBadge, headerBack, headerChat,
          headerChatIcon, headerClose, headerCloseLeft, headerMenu, headerShop, headerTel,
          headerTelNumSortTransitionLink, headerTelNumSortTransitionLinkText, headerTitle,
          headerTitleImage, headerWrapper, menuBadge);
    }
    // Example: if every view up to headerTitle is found but headerTitleImage is absent, id holds
    // R.id.headerTitleImage and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
