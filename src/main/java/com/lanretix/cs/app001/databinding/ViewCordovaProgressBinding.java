/*
 * Binds the cordova progress layout's views, which are inflated straight into a parent the caller
 * supplies. Because inflate attaches the layout to parent and then binds parent itself, getRoot
 * returns that parent rather than a view created by the layout. bind requires all five children,
 * looks them up in a fixed order and throws on the first one missing, naming it by resource name.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewCordovaProgressBinding implements ViewBinding {
  /**
   * Typed as a plain View because it is whatever container was passed to inflate or bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar circleProgressBar;

  @NonNull
  public final ProgressBar cordovaProgress;

  @NonNull
  public final TextView cordovaProgressMessage;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final LinearLayout progressArea;

  private ViewCordovaProgressBinding(@NonNull View rootView,
      @NonNull ProgressBar circleProgressBar, @NonNull ProgressBar cordovaProgress,
      @NonNull TextView cordovaProgressMessage, @NonNull ImageView imageIcon,
      @NonNull LinearLayout progressArea) {
    this.rootView = rootView;
    this.circleProgressBar = circleProgressBar;
    this.cordovaProgress = cordovaProgress;
    this.cordovaProgressMessage = cordovaProgressMessage;
    this.imageIcon = imageIcon;
    this.progressArea = progressArea;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without parent, so this layout can only be inflated into an existing
   * container.
   */
  @NonNull
  public static ViewCordovaProgressBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent; its return value is ignored
    // because parent is bound next.
    inflater.inflate(R.layout.view_cordova_progress, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewCordovaProgressBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup below leaves id set to the view that was not found, and control
    // falls through to the throw after the block.
    missingId: {
      id = R.id.circle_progress_bar;
      ProgressBar circleProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (circleProgressBar == null) {
        break missingId;
      }

      id = R.id.cordova_progress;
      ProgressBar cordovaProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (cordovaProgress == null) {
        break missingId;
      }

      id = R.id.cordova_progress_message;
      TextView cordovaProgressMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cordovaProgressMessage == null) {
        break missingId;
      }

      id = R.id.image_icon;
      ImageView imageIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = R.id.progress_area;
      LinearLayout progressArea = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressArea == null) {
        break missingId;
      }

      // rootView is kept as given, without a cast, so any View type is accepted as the root.
      return new ViewCordovaProgressBinding(rootView, circleProgressBar, cordovaProgress,
          cordovaProgressMessage, imageIcon, progressArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
