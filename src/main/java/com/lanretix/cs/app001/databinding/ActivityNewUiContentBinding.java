/*
 * Binds the views of the activity_new_ui_content layout into final typed fields, including two
 * separate required FrameLayouts, navigation_wrapper and navigation_wrappers, and a second
 * RelativeLayout container. inflate creates the tree, optionally adds it to a parent, and always
 * finishes through bind. bind checks every required child in a fixed order and throws on the first
 * absent one. The root view is cast to FrameLayout and stored twice, as the binding root and as
 * rootParent, so both fields refer to the same object.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ActivityNewUiContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final FrameLayout navigationWrapper;

  @NonNull
  public final FrameLayout navigationWrappers;

  @NonNull
  public final DrawerLayout root;

  @NonNull
  public final FrameLayout rootParent;

  @NonNull
  public final FrameLayout sidemenu;

  @NonNull
  public final RelativeLayout subContainer;

  private ActivityNewUiContentBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout mainContainer, @NonNull FrameLayout navigationWrapper,
      @NonNull FrameLayout navigationWrappers, @NonNull DrawerLayout root,
      @NonNull FrameLayout rootParent, @NonNull FrameLayout sidemenu,
      @NonNull RelativeLayout subContainer) {
    this.rootView = rootView;
    this.mainContainer = mainContainer;
    this.navigationWrapper = navigationWrapper;
    this.navigationWrappers = navigationWrappers;
    this.root = root;
    this.rootParent = rootParent;
    this.sidemenu = sidemenu;
    this.subContainer = subContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewUiContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewUiContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the returned view is the layout root, not the parent;
    // attaching, when asked, happens in the next step and throws NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.activity_new_ui_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewUiContentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Every lookup writes its id first, so on a break id names the first view not found; with
    // main_container and navigation_wrapper present but navigation_wrappers absent, the error
    // reports navigation_wrappers.
    missingId: {
      id = R.id.main_container;
      RelativeLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.navigation_wrapper;
      FrameLayout navigationWrapper = ViewBindings.findChildViewById(rootView, id);
      if (navigationWrapper == null) {
        break missingId;
      }

      id = R.id.navigation_wrappers;
      FrameLayout navigationWrappers = ViewBindings.findChildViewById(rootView, id);
      if (navigationWrappers == null) {
        break missingId;
      }

      id = R.id.root;
      DrawerLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // No lookup is needed for rootParent: it is the root itself, and a root of another type
      // throws ClassCastException.
      FrameLayout rootParent = (FrameLayout) rootView;

      id = R.id.sidemenu;
      FrameLayout sidemenu = ViewBindings.findChildViewById(rootView, id);
      if (sidemenu == null) {
        break missingId;
      }

      id = R.id.sub_container;
      RelativeLayout subContainer = ViewBindings.findChildViewById(rootView, id);
      if (subContainer == null) {
        break missingId;
      }

      return new ActivityNewUiContentBinding((FrameLayout) rootView, mainContainer, navigationWrapper,
          navigationWrappers, root, rootParent, sidemenu, subContainer);
    }
    // Reached only through a break; the id is resolved to its resource name so the exception says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
