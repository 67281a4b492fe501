/*
 * Binds the app_widget_landscape_footer layout. Either inflate overload builds the tree and passes
 * its root to bind. bind casts the root to a FrameLayout for both getRoot() and footerArea and
 * looks up thirteen descendants by ID: a main text, ten page-dot images, a phone-number text and
 * an offset frame, each stored in a final field. Lookups stop at the first null and throw a
 * NullPointerException carrying that view's resource name, so a constructed binding has every
 * reference set.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class AppWidgetLandscapeFooterBinding implements ViewBinding {
  /**
   * Shares its instance with footerArea, since bind hands the cast root to both constructor
   * parameters.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout footerArea;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final ImageView pageDot1;

  /**
   * Declared between pageDot1 and pageDot2. The constructor and bind follow the same order, sorted
   * by name rather than by number.
   */
  @NonNull
  public final ImageView pageDot10;

  @NonNull
  public final ImageView pageDot2;

  @NonNull
  public final ImageView pageDot3;

  @NonNull
  public final ImageView pageDot4;

  @NonNull
  public final ImageView pageDot5;

  @NonNull
  public final ImageView pageDot6;

  @NonNull
  public final ImageView pageDot7;

  @NonNull
  public final ImageView pageDot8;

  @NonNull
  public final ImageView pageDot9;

  @NonNull
  public final TextView phoneNumberLeftText;

  @NonNull
  public final FrameLayout phoneNumberOffset;

  private AppWidgetLandscapeFooterBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout footerArea, @NonNull TextView mainText, @NonNull ImageView pageDot1,
      @NonNull ImageView pageDot10, @NonNull ImageView pageDot2, @NonNull ImageView pageDot3,
      @NonNull ImageView pageDot4, @NonNull ImageView pageDot5, @NonNull ImageView pageDot6,
      @NonNull ImageView pageDot7, @NonNull ImageView pageDot8, @NonNull ImageView pageDot9,
      @NonNull TextView phoneNumberLeftText, @NonNull FrameLayout phoneNumberOffset) {
    this.rootView = rootView;
    this.footerArea = footerArea;
    this.mainText = mainText;
    this.pageDot1 = pageDot1;
    this.pageDot10 = pageDot10;
    this.pageDot2 = pageDot2;
    this.pageDot3 = pageDot3;
    this.pageDot4 = pageDot4;
    this.pageDot5 = pageDot5;
    this.pageDot6 = pageDot6;
    this.pageDot7 = pageDot7;
    this.pageDot8 = pageDot8;
    this.pageDot9 = pageDot9;
    this.phoneNumberLeftText = phoneNumberLeftText;
    this.phoneNumberOffset = phoneNumberOffset;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWidgetLandscapeFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so with no parent the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWidgetLandscapeFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the footer's own root rather than parent. parent
    // still supplies layout params, and the addView below does the attaching. Passing
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.app_widget_landscape_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWidgetLandscapeFooterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // A root that is not a FrameLayout throws ClassCastException here, before any ID is checked.
      FrameLayout footerArea = (FrameLayout) rootView;

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.page_dot1;
      ImageView pageDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot1 == null) {
        break missingId;
      }

      // Checked right after page_dot1, so if page_dot10 and page_dot2 are both missing, the
      // message names page_dot10.
      id = R.id.page_dot10;
      ImageView pageDot10 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot10 == null) {
        break missingId;
      }

      id = R.id.page_dot2;
      ImageView pageDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot2 == null) {
        break missingId;
      }

      id = R.id.page_dot3;
      ImageView pageDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot3 == null) {
        break missingId;
      }

      id = R.id.page_dot4;
      ImageView pageDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot4 == null) {
        break missingId;
      }

      id = R.id.page_dot5;
      ImageView pageDot5 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot5 == null) {
        break missingId;
      }

      id = R.id.page_dot6;
      ImageView pageDot6 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot6 == null) {
        break missingId;
      }

      id = R.id.page_dot7;
      ImageView pageDot7 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot7 == null) {
        break missingId;
      }

      id = R.id.page_dot8;
      ImageView pageDot8 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot8 == null) {
        break missingId;
      }

      id = R.id.page_dot9;
      ImageView pageDot9 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot9 == null) {
        break missingId;
      }

      id = R.id.phoneNumberLeftText;
      TextView phoneNumberLeftText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberLeftText == null) {
        break missingId;
      }

      id = R.id.phoneNumberOffset;
      FrameLayout phoneNumberOffset = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberOffset == null) {
        break missingId;
      }

      // This cast repeats the earlier one on the same object, so it cannot fail once execution
      // reaches this point.
      return new AppWidgetLandscapeFooterBinding((FrameLayout) rootView, footerArea, mainText,
          pageDot1, pageDot10, pageDot2, pageDot3, pageDot4, pageDot5, pageDot6, pageDot7, pageDot8,
          pageDot9, phoneNumberLeftText, phoneNumberOffset);
    }
    // id holds whichever lookup broke out of the block, and its full resource name is appended to
    // the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
