/*
 * Binds the view_bill_radio_button layout, exposing a CheckBox and a main TextView inside a root
 * LinearLayout. The inflate overloads create the layout and call bind. bind finds imgView and then
 * mainText by id before building the instance. A missing child makes bind throw a
 * NullPointerException naming the first id it could not find.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewBillRadioButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Although named imgView, this field holds a CheckBox, and the lookup for R.id.imgView is typed
   * to match.
   */
  @NonNull
  public final CheckBox imgView;

  @NonNull
  public final TextView mainText;

  private ViewBillRadioButtonBinding(@NonNull LinearLayout rootView, @NonNull CheckBox imgView,
      @NonNull TextView mainText) {
    this.rootView = rootView;
    this.imgView = imgView;
    this.mainText = mainText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBillRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBillRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; addView attaches the root, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_bill_radio_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBillRadioButtonBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.imgView;
      // The generic result is cast to CheckBox on assignment, so a view of another class under
      // R.id.imgView throws ClassCastException instead of reaching the error path.
      CheckBox imgView = ViewBindings.findChildViewById(rootView, id);
      if (imgView == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout once both children are found; any other root type throws
      // ClassCastException here.
      return new ViewBillRadioButtonBinding((LinearLayout) rootView, imgView, mainText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
