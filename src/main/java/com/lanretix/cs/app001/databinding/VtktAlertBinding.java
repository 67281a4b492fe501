/*
 * Gives typed access to an alert layout rooted in a RelativeLayout, with a title, a message and a
 * positive button. inflate builds the tree from R.layout.vtkt_alert, optionally adds it to a
 * parent, and hands it to bind. bind requires all three children and throws NullPointerException
 * naming the first one it cannot find.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class VtktAlertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView title;

  private VtktAlertBinding(@NonNull RelativeLayout rootView, @NonNull TextView message,
      @NonNull Button positiveButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.message = message;
    this.positiveButton = positiveButton;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VtktAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VtktAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; attachToParent is handled by the addView below. Here
    // parent only supplies the layout params.
    View root = inflater.inflate(R.layout.vtkt_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VtktAlertBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order message, positive_button, title. id keeps the last id tried, which
    // is the missing one when a break leaves the block.
    missingId: {
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; a root of any other type fails this cast with
      // ClassCastException.
      return new VtktAlertBinding((RelativeLayout) rootView, message, positiveButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
