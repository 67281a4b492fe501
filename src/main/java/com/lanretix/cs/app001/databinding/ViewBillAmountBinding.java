/*
 * Binds the view_bill_amount layout, giving typed access to a main and a sub TextView inside a
 * root LinearLayout. The inflate overloads create the layout and pass its root to bind. bind finds
 * mainText and then subText by id before building the instance. If either is missing, bind throws
 * a NullPointerException naming the first absent id.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class ViewBillAmountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView subText;

  private ViewBillAmountBinding(@NonNull LinearLayout rootView, @NonNull TextView mainText,
      @NonNull TextView subText) {
    this.rootView = rootView;
    this.mainText = mainText;
    this.subText = subText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBillAmountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBillAmountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to it by addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_bill_amount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBillAmountBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the view that was not
    // found.
    missingId: {
      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.subText;
      // subText is checked after mainText, so when both are missing only mainText is named.
      TextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here; any other root type throws ClassCastException after
      // both lookups succeed.
      return new ViewBillAmountBinding((LinearLayout) rootView, mainText, subText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
