/*
 * Binds the app_widget_5x2 layout: chartErrorText, chartGraphSeparator and errorText are looked up
 * by id, and the root RelativeLayout is stored both as the binding root and as dataCapacityArea.
 * inflate builds the tree, optionally adds it to a parent, and finishes through bind, which checks
 * the three children in that order and throws on the first one absent.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class AppWidget5x2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chartErrorText;

  @NonNull
  public final FrameLayout chartGraphSeparator;

  @NonNull
  public final RelativeLayout dataCapacityArea;

  @NonNull
  public final TextView errorText;

  private AppWidget5x2Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView chartErrorText, @NonNull FrameLayout chartGraphSeparator,
      @NonNull RelativeLayout dataCapacityArea, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.chartErrorText = chartErrorText;
    this.chartGraphSeparator = chartGraphSeparator;
    this.dataCapacityArea = dataCapacityArea;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWidget5x2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWidget5x2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the result equal to the layout root rather than the parent;
    // attaching with a null parent throws in the next step.
    View root = inflater.inflate(R.layout.app_widget_5x2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWidget5x2Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // id is set before every search, so a break leaves it on the first view not found; if
    // chartErrorText and chartGraphSeparator exist but errorText does not, the message names
    // errorText.
    missingId: {
      id = R.id.chartErrorText;
      TextView chartErrorText = ViewBindings.findChildViewById(rootView, id);
      if (chartErrorText == null) {
        break missingId;
      }

      id = R.id.chartGraphSeparator;
      FrameLayout chartGraphSeparator = ViewBindings.findChildViewById(rootView, id);
      if (chartGraphSeparator == null) {
        break missingId;
      }

      // Taken by cast rather than lookup; a root of another type throws ClassCastException.
      RelativeLayout dataCapacityArea = (RelativeLayout) rootView;

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new AppWidget5x2Binding((RelativeLayout) rootView, chartErrorText,
          chartGraphSeparator, dataCapacityArea, errorText);
    }
    // getResourceName turns the failing numeric id into its full resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
