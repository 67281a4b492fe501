/*
 * Collects the nineteen looked-up child views of the app_widget_2x2 layout, among them text
 * fields, five page-dot images and several area containers, into final typed fields. inflate
 * builds the tree from that layout and hands its root to bind. bind resolves each child by id in a
 * fixed order and throws on the first one missing, so a returned binding never holds a null field.
 * The root must be a RelativeLayout and is stored twice, as rootView and as dataCapacityArea, so
 * those two fields always refer to the same view.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class AppWidget2x2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView badge;

  /**
   * Set by bind to the root view itself, not to a separate child.
   */
  @NonNull
  public final RelativeLayout dataCapacityArea;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final FrameLayout footerArea;

  @NonNull
  public final FrameLayout graphArea;

  @NonNull
  public final FrameLayout hybridArea;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView maxDataText;

  @NonNull
  public final ImageView pageDot1;

  @NonNull
  public final ImageView pageDot2;

  @NonNull
  public final ImageView pageDot3;

  @NonNull
  public final ImageView pageDot4;

  @NonNull
  public final ImageView pageDot5;

  @NonNull
  public final TextView step;

  @NonNull
  public final LinearLayout stepArea;

  @NonNull
  public final FrameLayout swapBtn;

  @NonNull
  public final FrameLayout unlimitedArea;

  @NonNull
  public final TextView unlimitedDataText;

  @NonNull
  public final TextView zanDataLabelText;

  @NonNull
  public final TextView zanDataText;

  /**
   * Called only from bind, after every lookup has succeeded.
   */
  private AppWidget2x2Binding(@NonNull RelativeLayout rootView, @NonNull ImageView badge,
      @NonNull RelativeLayout dataCapacityArea, @NonNull TextView errorText,
      @NonNull FrameLayout footerArea, @NonNull FrameLayout graphArea,
      @NonNull FrameLayout hybridArea, @NonNull TextView mainText, @NonNull TextView maxDataText,
      @NonNull ImageView pageDot1, @NonNull ImageView pageDot2, @NonNull ImageView pageDot3,
      @NonNull ImageView pageDot4, @NonNull ImageView pageDot5, @NonNull TextView step,
      @NonNull LinearLayout stepArea, @NonNull FrameLayout swapBtn,
      @NonNull FrameLayout unlimitedArea, @NonNull TextView unlimitedDataText,
      @NonNull TextView zanDataLabelText, @NonNull TextView zanDataText) {
    this.rootView = rootView;
    this.badge = badge;
    this.dataCapacityArea = dataCapacityArea;
    this.errorText = errorText;
    this.footerArea = footerArea;
    this.graphArea = graphArea;
    this.hybridArea = hybridArea;
    this.mainText = mainText;
    this.maxDataText = maxDataText;
    this.pageDot1 = pageDot1;
    this.pageDot2 = pageDot2;
    this.pageDot3 = pageDot3;
    this.pageDot4 = pageDot4;
    this.pageDot5 = pageDot5;
    this.step = step;
    this.stepArea = stepArea;
    this.swapBtn = swapBtn;
    this.unlimitedArea = unlimitedArea;
    this.unlimitedDataText = unlimitedDataText;
    this.zanDataLabelText = zanDataLabelText;
    this.zanDataText = zanDataText;
  }

  /**
   * Returns the same object as dataCapacityArea.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWidget2x2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWidget2x2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value equal to the layout's root, so bind gets the
    // widget tree rather than the parent.
    View root = inflater.inflate(R.layout.app_widget_2x2, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWidget2x2Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // Each lookup records its id before searching, so a break leaves id on the first absent view;
    // if page_dot1 and page_dot2 are found but page_dot3 is not, the message names page_dot3 and
    // the views after it are never looked up.
    missingId: {
      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      // The root is taken by cast instead of an id lookup; if it is not a RelativeLayout this
      // throws ClassCastException rather than the missing-view error.
      RelativeLayout dataCapacityArea = (RelativeLayout) rootView;

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.footerArea;
      FrameLayout footerArea = ViewBindings.findChildViewById(rootView, id);
      if (footerArea == null) {
        break missingId;
      }

      id = R.id.graphArea;
      FrameLayout graphArea = ViewBindings.findChildViewById(rootView, id);
      if (graphArea == null) {
        break missingId;
      }

      id = R.id.hybridArea;
      FrameLayout hybridArea = ViewBindings.findChildViewById(rootView, id);
      if (hybridArea == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.maxDataText;
      TextView maxDataText = ViewBindings.findChildViewById(rootView, id);
      if (maxDataText == null) {
        break missingId;
      }

      // All five page dots are required; a layout that drops any one of them fails binding.
      id = R.id.page_dot1;
      ImageView pageDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pageDot1 == null) {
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

      id = R.id.step;
      TextView step = ViewBindings.findChildViewById(rootView, id);
      if (step == null) {
        break missingId;
      }

      id = R.id.stepArea;
      LinearLayout stepArea = ViewBindings.findChildViewById(rootView, id);
      if (stepArea == null) {
        break missingId;
      }

      id = R.id.swapBtn;
      FrameLayout swapBtn = ViewBindings.findChildViewById(rootView, id);
      if (swapBtn == null) {
        break missingId;
      }

      id = R.id.unlimitedArea;
      FrameLayout unlimitedArea = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedArea == null) {
        break missingId;
      }

      id = R.id.unlimitedDataText;
      TextView unlimitedDataText = ViewBindings.findChildViewById(rootView, id);
      if (unlimitedDataText == null) {
        break missingId;
      }

      id = R.id.zanDataLabelText;
      TextView zanDataLabelText = ViewBindings.findChildViewById(rootView, id);
      if (zanDataLabelText == null) {
        break missingId;
      }

      id = R.id.zanDataText;
      TextView zanDataText = ViewBindings.findChildViewById(rootView, id);
      if (zanDataText == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, with the root passed both as rootView and as
      // dataCapacityArea.
      return new AppWidget2x2Binding((RelativeLayout) rootView, badge, dataCapacityArea, errorText,
          footerArea, graphArea, hybridArea, mainText, maxDataText, pageDot1, pageDot2, pageDot3,
          pageDot4, pageDot5, step, stepArea, swapBtn, unlimitedArea, unlimitedDataText,
          zanDataLabelText, zanDataText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
