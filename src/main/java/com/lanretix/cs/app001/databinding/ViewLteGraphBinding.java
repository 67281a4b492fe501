/*
 * Binds a LinearLayout-rooted layout that holds a centerDataLabel container and three TextViews:
 * mainText, spacer and subText. The inflate overloads create the layout and pass its root to bind.
 * bind casts the root into actionView and looks up the four children in order, throwing on the
 * first one absent.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewLteGraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, filled by a cast rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout actionView;

  @NonNull
  public final LinearLayout centerDataLabel;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView spacer;

  @NonNull
  public final TextView subText;

  private ViewLteGraphBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionView,
      @NonNull LinearLayout centerDataLabel, @NonNull TextView mainText, @NonNull TextView spacer,
      @NonNull TextView subText) {
    this.rootView = rootView;
    this.actionView = actionView;
    this.centerDataLabel = centerDataLabel;
    this.mainText = mainText;
    this.spacer = spacer;
    this.subText = subText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLteGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLteGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives layout params that suit parent;
    // attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.view_lte_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLteGraphBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type throws ClassCastException even when
      // every child exists.
      LinearLayout actionView = (LinearLayout) rootView;

      id = R.id.centerDataLabel;
      LinearLayout centerDataLabel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (centerDataLabel == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.spacer;
      // Declared as a TextView, so a view under this id of any other class breaks the cast.
      TextView spacer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.subText;
      TextView subText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      return new ViewLteGraphBinding((LinearLayout) rootView, actionView, centerDataLabel, mainText,
          spacer, subText);
    }
    // id holds the last lookup attempted; for instance, a layout with centerDataLabel and mainText
    // but no spacer yields a message naming R.id.spacer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
