/*
 * Gives typed access to a FrameLayout-rooted header layout: a back ImageView, back, close and
 * reload FrameLayouts, a title TextView and an inner LinearLayout. The inflate overloads inflate
 * the layout and pass its root to bind. bind looks up six children in a fixed order, stops at the
 * first one absent and throws a NullPointerException naming it. The root is held twice, as the
 * private root and as headerWrapper.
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

public final class ViewMiniAppHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView headerBackImage;

  @NonNull
  public final FrameLayout headerBackMiniApp;

  @NonNull
  public final FrameLayout headerCloseMiniApp;

  @NonNull
  public final FrameLayout headerReloadMiniApp;

  @NonNull
  public final TextView headerTitleMiniApp;

  /**
   * Same object as rootView; unlike headerWrapperMiniApp it is not looked up by id.
   */
  @NonNull
  public final FrameLayout headerWrapper;

  @NonNull
  public final LinearLayout headerWrapperMiniApp;

  /**
   * Private, so every instance comes from bind with all seven views present.
   */
  private ViewMiniAppHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView headerBackImage, @NonNull FrameLayout headerBackMiniApp,
      @NonNull FrameLayout headerCloseMiniApp, @NonNull FrameLayout headerReloadMiniApp,
      @NonNull TextView headerTitleMiniApp, @NonNull FrameLayout headerWrapper,
      @NonNull LinearLayout headerWrapperMiniApp) {
    this.rootView = rootView;
    this.headerBackImage = headerBackImage;
    this.headerBackMiniApp = headerBackMiniApp;
    this.headerCloseMiniApp = headerCloseMiniApp;
    this.headerReloadMiniApp = headerReloadMiniApp;
    this.headerTitleMiniApp = headerTitleMiniApp;
    this.headerWrapper = headerWrapper;
    this.headerWrapperMiniApp = headerWrapperMiniApp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMiniAppHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMiniAppHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // During inflation parent only supplies layout params; attaching is left to the addView call,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_mini_app_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMiniAppHeaderBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup jumps past the return to the throw, with id still naming the view
    // just searched for.
    missingId: {
      id = R.id.header_back_image;
      ImageView headerBackImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (headerBackImage == null) {
        break missingId;
      }

      id = R.id.header_back_mini_app;
      FrameLayout headerBackMiniApp = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerBackMiniApp == null) {
        break missingId;
      }

      id = R.id.header_close_mini_app;
      FrameLayout headerCloseMiniApp = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerCloseMiniApp == null) {
        break missingId;
      }

      id = R.id.header_reload_mini_app;
      FrameLayout headerReloadMiniApp = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerReloadMiniApp == null) {
        break missingId;
      }

      id = R.id.header_title_mini_app;
      TextView headerTitleMiniApp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerTitleMiniApp == null) {
        break missingId;
      }

      // Cast from the root between lookups; a root that is not a FrameLayout throws
      // ClassCastException here rather than the missing-view exception.
      FrameLayout headerWrapper = (FrameLayout) rootView;

      id = R.id.header_wrapper_mini_app;
      LinearLayout headerWrapperMiniApp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (headerWrapperMiniApp == null) {
        break missingId;
      }

      return new ViewMiniAppHeaderBinding((FrameLayout) rootView, headerBackImage,
          headerBackMiniApp, headerCloseMiniApp, headerReloadMiniApp, headerTitleMiniApp,
          headerWrapper, headerWrapperMiniApp);
    }
    // Example: with every view present except the reload FrameLayout, the walk stops at
    // R.id.header_reload_mini_app, so the title and inner layout are never looked up and the
    // message names the reload id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
