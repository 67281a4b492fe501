/*
 * Wraps the app_widget_chart_graph layout in typed view references. Either inflate overload builds
 * the view tree and hands its root to bind. bind looks up ten required descendants by ID and
 * stores them in final fields alongside the root. These are seven chart label texts, a recent-use
 * date and value pair, and a wide graph frame, while chartGraphArea is not looked up at all but is
 * the root LinearLayout itself. A null lookup stops binding with a NullPointerException naming the
 * missing resource, so a constructed instance always holds every reference.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class AppWidgetChartGraphBinding implements ViewBinding {
  /**
   * Same object as chartGraphArea, because bind passes the root view to both constructor
   * parameters.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not a child lookup: bind casts the root view into this field, so it and getRoot() return one
   * instance.
   */
  @NonNull
  public final LinearLayout chartGraphArea;

  @NonNull
  public final TextView chartLabel1;

  @NonNull
  public final TextView chartLabel2;

  @NonNull
  public final TextView chartLabel3;

  @NonNull
  public final TextView chartLabel4;

  @NonNull
  public final TextView chartLabel5;

  @NonNull
  public final TextView chartLabel6;

  @NonNull
  public final TextView chartLabel7;

  @NonNull
  public final TextView recentDataUseDate;

  @NonNull
  public final TextView recentDataUseValue;

  @NonNull
  public final FrameLayout wideGraphArea;

  private AppWidgetChartGraphBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chartGraphArea, @NonNull TextView chartLabel1,
      @NonNull TextView chartLabel2, @NonNull TextView chartLabel3, @NonNull TextView chartLabel4,
      @NonNull TextView chartLabel5, @NonNull TextView chartLabel6, @NonNull TextView chartLabel7,
      @NonNull TextView recentDataUseDate, @NonNull TextView recentDataUseValue,
      @NonNull FrameLayout wideGraphArea) {
    this.rootView = rootView;
    this.chartGraphArea = chartGraphArea;
    this.chartLabel1 = chartLabel1;
    this.chartLabel2 = chartLabel2;
    this.chartLabel3 = chartLabel3;
    this.chartLabel4 = chartLabel4;
    this.chartLabel5 = chartLabel5;
    this.chartLabel6 = chartLabel6;
    this.chartLabel7 = chartLabel7;
    this.recentDataUseDate = recentDataUseDate;
    this.recentDataUseValue = recentDataUseValue;
    this.wideGraphArea = wideGraphArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWidgetChartGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWidgetChartGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the root's layout params resolve
    // against parent while returning the inflated root rather than parent, and the addView below
    // does the attaching by hand. Passing attachToParent true with a null parent fails at addView
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.app_widget_chart_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWidgetChartGraphBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // Throws ClassCastException before any lookup if the root is not a LinearLayout.
      LinearLayout chartGraphArea = (LinearLayout) rootView;

      id = R.id.chart_label1;
      // Lookups run in this order and stop at the first null, so if chart_label3 and wideGraphArea
      // are both absent, only chart_label3 is named in the exception.
      TextView chartLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel1 == null) {
        break missingId;
      }

      id = R.id.chart_label2;
      TextView chartLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel2 == null) {
        break missingId;
      }

      id = R.id.chart_label3;
      TextView chartLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel3 == null) {
        break missingId;
      }

      id = R.id.chart_label4;
      TextView chartLabel4 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel4 == null) {
        break missingId;
      }

      id = R.id.chart_label5;
      TextView chartLabel5 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel5 == null) {
        break missingId;
      }

      id = R.id.chart_label6;
      TextView chartLabel6 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel6 == null) {
        break missingId;
      }

      id = R.id.chart_label7;
      TextView chartLabel7 = ViewBindings.findChildViewById(rootView, id);
      if (chartLabel7 == null) {
        break missingId;
      }

      id = R.id.recentDataUseDate;
      TextView recentDataUseDate = ViewBindings.findChildViewById(rootView, id);
      if (recentDataUseDate == null) {
        break missingId;
      }

      id = R.id.recentDataUseValue;
      TextView recentDataUseValue = ViewBindings.findChildViewById(rootView, id);
      if (recentDataUseValue == null) {
        break missingId;
      }

      id = R.id.wideGraphArea;
      FrameLayout wideGraphArea = ViewBindings.findChildViewById(rootView, id);
      if (wideGraphArea == null) {
        break missingId;
      }

      return new AppWidgetChartGraphBinding((LinearLayout) rootView, chartGraphArea, chartLabel1,
          chartLabel2, chartLabel3, chartLabel4, chartLabel5, chartLabel6, chartLabel7,
          recentDataUseDate, recentDataUseValue, wideGraphArea);
    }
    // id still holds the failed lookup's resource ID, and getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
