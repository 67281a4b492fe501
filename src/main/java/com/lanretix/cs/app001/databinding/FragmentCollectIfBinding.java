/*
 * Gives typed access to the bulk-collect button and its enclosing button group from the
 * fragment_collect_if layout. The inflate overloads create the layout and pass its root to bind.
 * bind looks up both children by id in that order and only then calls the private constructor. If
 * either child is absent, bind throws a NullPointerException that names the first id it could not
 * find.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class FragmentCollectIfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonBulkCollect;

  @NonNull
  public final LinearLayout buttonGroup;

  private FragmentCollectIfBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonBulkCollect, @NonNull LinearLayout buttonGroup) {
    this.rootView = rootView;
    this.buttonBulkCollect = buttonBulkCollect;
    this.buttonGroup = buttonGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectIfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectIfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here; the root is added to the parent by addView, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_collect_if, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectIfBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.buttonBulkCollect;
      Button buttonBulkCollect = ViewBindings.findChildViewById(rootView, id);
      if (buttonBulkCollect == null) {
        break missingId;
      }

      // This is checked after buttonBulkCollect, so when both are missing the error names only
      // buttonBulkCollect.
      id = R.id.buttonGroup;
      LinearLayout buttonGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroup == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentCollectIfBinding((LinearLayout) rootView, buttonBulkCollect, buttonGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
