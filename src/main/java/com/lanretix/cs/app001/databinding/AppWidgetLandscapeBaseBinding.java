/*
 * Binds the app_widget_landscape_base layout by inflating its views into a caller's container and
 * using that container as the binding's root. inflate adds the layout's views to parent and then
 * binds parent, so getRoot() returns the container and all twelve fields are found among its
 * descendants by ID. bind checks them in a fixed order and throws a NullPointerException naming
 * the first missing one; otherwise every field is non-null. There is no inflate overload without a
 * parent.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class AppWidgetLandscapeBaseBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view was handed to bind; through inflate that is
   * the caller's parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView badge;

  @NonNull
  public final TextView flatPlanOffset;

  @NonNull
  public final LinearLayout graphArea;

  @NonNull
  public final LinearLayout hybridArea;

  @NonNull
  public final TextView maxDataText;

  @NonNull
  public final TextView step;

  @NonNull
  public final LinearLayout stepArea;

  @NonNull
  public final FrameLayout swapBtn;

  @NonNull
  public final LinearLayout unlimitedArea;

  @NonNull
  public final TextView unlimitedDataText;

  @NonNull
  public final TextView zanDataLabelText;

  @NonNull
  public final TextView zanDataText;

  private AppWidgetLandscapeBaseBinding(@NonNull View rootView, @NonNull ImageView badge,
      @NonNull TextView flatPlanOffset, @NonNull LinearLayout graphArea,
      @NonNull LinearLayout hybridArea, @NonNull TextView maxDataText, @NonNull TextView step,
      @NonNull LinearLayout stepArea, @NonNull FrameLayout swapBtn,
      @NonNull LinearLayout unlimitedArea, @NonNull TextView unlimitedDataText,
      @NonNull TextView zanDataLabelText, @NonNull TextView zanDataText) {
    this.rootView = rootView;
    this.badge = badge;
    this.flatPlanOffset = flatPlanOffset;
    this.graphArea = graphArea;
    this.hybridArea = hybridArea;
    this.maxDataText = maxDataText;
    this.step = step;
    this.stepArea = stepArea;
    this.swapBtn = swapBtn;
    this.unlimitedArea = unlimitedArea;
    this.unlimitedDataText = unlimitedDataText;
    this.zanDataLabelText = zanDataLabelText;
    this.zanDataText = zanDataText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWidgetLandscapeBaseBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the argument's name. Without this check, inflate would leave the new views
    // unattached and bind(null) would fail later with a less clear NullPointerException.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, LayoutInflater attaches the inflated views to parent. Its return
    // value is ignored because bind works from parent.
    inflater.inflate(R.layout.app_widget_landscape_base, parent);
    return bind(parent);
  }

  @NonNull
  public static AppWidgetLandscapeBaseBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // The root is never cast here, so any View is accepted. A root that is not a ViewGroup has
      // no children, so every lookup returns null and badge, the first, is the ID reported.
      id = R.id.badge;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.flatPlanOffset;
      TextView flatPlanOffset = ViewBindings.findChildViewById(rootView, id);
      if (flatPlanOffset == null) {
        break missingId;
      }

      id = R.id.graphArea;
      LinearLayout graphArea = ViewBindings.findChildViewById(rootView, id);
      if (graphArea == null) {
        break missingId;
      }

      id = R.id.hybridArea;
      LinearLayout hybridArea = ViewBindings.findChildViewById(rootView, id);
      if (hybridArea == null) {
        break missingId;
      }

      id = R.id.maxDataText;
      TextView maxDataText = ViewBindings.findChildViewById(rootView, id);
      if (maxDataText == null) {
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
      LinearLayout unlimitedArea = ViewBindings.findChildViewById(rootView, id);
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

      // rootView is passed through uncast, so the container is kept exactly as given.
      return new AppWidgetLandscapeBaseBinding(rootView, badge, flatPlanOffset, graphArea,
          hybridArea, maxDataText, step, stepArea, swapBtn, unlimitedArea, unlimitedDataText,
          zanDataLabelText, zanDataText);
    }
    // Resolves the ID left by the failed lookup. For example, if badge through stepArea are found
    // but swapBtn is absent, the message names swapBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
