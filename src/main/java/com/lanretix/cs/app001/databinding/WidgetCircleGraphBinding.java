/*
 * Binds a circle graph layout rooted in a FrameLayout that can hold a light and a dark content
 * image view. inflate builds the tree from R.layout.widget_circle_graph and passes it to bind.
 * bind keeps whatever the lookups return, null included, so graphContentView and
 * graphContentViewDark need null checks before use.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class WidgetCircleGraphBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Null when the bound layout has no view with the id graphContentView.
   */
  @Nullable
  public final ImageView graphContentView;

  /**
   * Null when the bound layout has no view with the id graphContentViewDark.
   */
  @Nullable
  public final ImageView graphContentViewDark;

  private WidgetCircleGraphBinding(@NonNull FrameLayout rootView,
      @Nullable ImageView graphContentView, @Nullable ImageView graphContentViewDark) {
    this.rootView = rootView;
    this.graphContentView = graphContentView;
    this.graphContentViewDark = graphContentViewDark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCircleGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCircleGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the addView below does that only when attachToParent
    // is true, and parent otherwise only supplies layout params.
    View root = inflater.inflate(R.layout.widget_circle_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCircleGraphBinding bind(@NonNull View rootView) {
    // Both image views are optional; either may be null.
    ImageView graphContentView = ViewBindings.findChildViewById(rootView, R.id.graphContentView);
    ImageView graphContentViewDark =
        ViewBindings.findChildViewById(rootView, R.id.graphContentViewDark);
    // A missing child does not stop construction. Only a root that is not a FrameLayout fails,
    // with ClassCastException at this cast.
    return new WidgetCircleGraphBinding((FrameLayout) rootView, graphContentView,
        graphContentViewDark);
  }
}
