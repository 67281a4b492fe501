/*
 * Gives typed, final references to the views of the activity_content layout so callers avoid
 * repeated id lookups. inflate builds the tree from that layout, adds it to a parent on request,
 * and passes the tree's root to bind. bind looks up each required child by id and throws if any is
 * absent, so every field of a returned binding is non-null. The root must be a FrameLayout, and it
 * serves both as the binding root and as rootParent.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ActivityContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView loading;

  @NonNull
  public final RelativeLayout mainContainer;

  @NonNull
  public final FrameLayout navigationWrapper;

  @NonNull
  public final DrawerLayout root;

  @NonNull
  public final FrameLayout rootParent;

  @NonNull
  public final FrameLayout sidemenu;

  private ActivityContentBinding(@NonNull FrameLayout rootView, @NonNull ImageView loading,
      @NonNull RelativeLayout mainContainer, @NonNull FrameLayout navigationWrapper,
      @NonNull DrawerLayout root, @NonNull FrameLayout rootParent, @NonNull FrameLayout sidemenu) {
    this.rootView = rootView;
    this.loading = loading;
    this.mainContainer = mainContainer;
    this.navigationWrapper = navigationWrapper;
    this.root = root;
    this.rootParent = rootParent;
    this.sidemenu = sidemenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root rather than
    // the parent, which is what bind needs; the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_content, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Each step stores its id before searching, so a break leaves id set to the first missing
    // view; if loading is found but main_container is not, the message names main_container and
    // later views are not checked.
    missingId: {
      id = R.id.loading;
      ImageView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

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

      id = R.id.root;
      DrawerLayout root = ViewBindings.findChildViewById(rootView, id);
      if (root == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a FrameLayout throws
      // ClassCastException instead of the missing-view error.
      FrameLayout rootParent = (FrameLayout) rootView;

      id = R.id.sidemenu;
      FrameLayout sidemenu = ViewBindings.findChildViewById(rootView, id);
      if (sidemenu == null) {
        break missingId;
      }

      return new ActivityContentBinding((FrameLayout) rootView, loading, mainContainer,
          navigationWrapper, root, rootParent, sidemenu);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
