/*
 * Wraps the footer layout's views in typed fields so callers do not repeat lookups. Either inflate
 * overload creates the layout and passes its root to bind. bind fetches each required child by id,
 * stops at the first one not found and reports it by resource name, and otherwise builds the
 * binding. The root LinearLayout is held twice: as the private root returned by getRoot and as the
 * public browserFooter field. Each of the four FrameLayouts has a matching ImageView field.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewBrowserFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind casts the root into this field instead of searching for it by
   * id.
   */
  @NonNull
  public final LinearLayout browserFooter;

  @NonNull
  public final FrameLayout forwardButton;

  @NonNull
  public final ImageView forwardButtonImage;

  @NonNull
  public final FrameLayout openFunction;

  @NonNull
  public final ImageView openFunctionButtonImage;

  @NonNull
  public final FrameLayout refreshButton;

  @NonNull
  public final ImageView refreshButtonImage;

  @NonNull
  public final FrameLayout rewindButton;

  @NonNull
  public final ImageView rewindButtonImage;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ViewBrowserFooterBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout browserFooter,
      @NonNull FrameLayout forwardButton, @NonNull ImageView forwardButtonImage,
      @NonNull FrameLayout openFunction, @NonNull ImageView openFunctionButtonImage,
      @NonNull FrameLayout refreshButton, @NonNull ImageView refreshButtonImage,
      @NonNull FrameLayout rewindButton, @NonNull ImageView rewindButtonImage) {
    this.rootView = rootView;
    this.browserFooter = browserFooter;
    this.forwardButton = forwardButton;
    this.forwardButtonImage = forwardButtonImage;
    this.openFunction = openFunction;
    this.openFunctionButtonImage = openFunctionButtonImage;
    this.refreshButton = refreshButton;
    this.refreshButtonImage = refreshButtonImage;
    this.rewindButton = rewindButton;
    this.rewindButtonImage = rewindButtonImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBrowserFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against any container
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBrowserFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params that suit parent without
    // attaching; attaching, if requested, is done by addView on the next line. With attachToParent
    // true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.view_browser_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBrowserFooterBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    missingId: {
      // The root is cast, not searched for, so a root that is not a LinearLayout throws
      // ClassCastException.
      LinearLayout browserFooter = (LinearLayout) rootView;

      id = R.id.forwardButton;
      // A null result exits the labelled block at once, so the remaining lookups are skipped.
      FrameLayout forwardButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.forwardButtonImage;
      ImageView forwardButtonImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (forwardButtonImage == null) {
        break missingId;
      }

      id = R.id.openFunction;
      FrameLayout openFunction = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (openFunction == null) {
        break missingId;
      }

      id = R.id.openFunctionButtonImage;
      ImageView openFunctionButtonImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (openFunctionButtonImage == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      FrameLayout refreshButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.refreshButtonImage;
      ImageView refreshButtonImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (refreshButtonImage == null) {
        break missingId;
      }

      id = R.id.rewindButton;
      FrameLayout rewindButton = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rewindButton == null) {
        break missingId;
      }

      id = R.id.rewindButtonImage;
      ImageView rewindButtonImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rewindButtonImage == null) {
        break missingId;
      }

      return new ViewBrowserFooterBinding((LinearLayout) rootView, browserFooter, forwardButton,
          forwardButtonImage, openFunction, openFunctionButtonImage, refreshButton,
          refreshButtonImage, rewindButton, rewindButtonImage);
    }
    // Example: if forwardButton is found but forwardButtonImage is not, id still holds
    // R.id.forwardButtonImage, and getResourceName returns its full package:type/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
