/*
 * Binds a chart layout rooted in a FrameLayout that can hold a light and a dark chart image view.
 * bind stores each lookup result as is, null included, and never throws for a missing child.
 * Callers must therefore null-check chartGraph and chartGraphDark before using them.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class WidgetChartGraphBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Null when the bound layout has no view with the id chartGraph.
   */
  @Nullable
  public final ImageView chartGraph;

  /**
   * Null when the bound layout has no view with the id chartGraphDark.
   */
  @Nullable
  public final ImageView chartGraphDark;

  private WidgetChartGraphBinding(@NonNull FrameLayout rootView, @Nullable ImageView chartGraph,
      @Nullable ImageView chartGraphDark) {
    this.rootView = rootView;
    this.chartGraph = chartGraph;
    this.chartGraphDark = chartGraphDark;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetChartGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetChartGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added through addView when attachToParent is true, so parent only
    // supplies layout params to the inflater.
    View root = inflater.inflate(R.layout.widget_chart_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetChartGraphBinding bind(@NonNull View rootView) {
    // Both image views are optional; either may be null.
    ImageView chartGraph = ViewBindings.findChildViewById(rootView, R.id.chartGraph);
    ImageView chartGraphDark = ViewBindings.findChildViewById(rootView, R.id.chartGraphDark);
    // The only check bind makes is this cast, which throws ClassCastException if the root is not a
    // FrameLayout.
    return new WidgetChartGraphBinding((FrameLayout) rootView, chartGraph, chartGraphDark);
  }
}
