/*
 * Binds a FrameLayout-rooted layout with one TextView child, mainText; the inflate overloads
 * inflate the layout and hand its root to bind. bind casts the root into actionView and throws
 * with the resource name if mainText is absent.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewMessageGraphBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same FrameLayout as rootView, reached by a cast rather than by an id lookup.
   */
  @NonNull
  public final FrameLayout actionView;

  @NonNull
  public final TextView mainText;

  private ViewMessageGraphBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout actionView,
      @NonNull TextView mainText) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMessageGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMessageGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so the inflater uses parent only for layout params;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_message_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMessageGraphBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      FrameLayout actionView = (FrameLayout) rootView;

      id = R.id.mainText;
      TextView mainText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      return new ViewMessageGraphBinding((FrameLayout) rootView, actionView, mainText);
    }
    // Only mainText can be missing here, so the message always names R.id.mainText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
