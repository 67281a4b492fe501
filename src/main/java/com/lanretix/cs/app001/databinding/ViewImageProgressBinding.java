/*
 * Binds a single ProgressBar from a layout that is inflated directly into a given parent. The
 * parent becomes the binding's root, and bind fails with the missing view's resource name if the
 * ProgressBar cannot be found.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewImageProgressBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar imageProgress;

  private ViewImageProgressBinding(@NonNull View rootView, @NonNull ProgressBar imageProgress) {
    this.rootView = rootView;
    this.imageProgress = imageProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageProgressBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent and then binds parent, so image_progress must end up
    // somewhere below parent.
    inflater.inflate(R.layout.view_image_progress, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewImageProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image_progress;
      ProgressBar imageProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (imageProgress == null) {
        break missingId;
      }

      return new ViewImageProgressBinding(rootView, imageProgress);
    }
    // Reached only when the single lookup above broke out; id then still holds
    // R.id.image_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
