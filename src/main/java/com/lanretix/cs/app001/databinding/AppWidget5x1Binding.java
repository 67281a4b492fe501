/*
 * Binds the app_widget_5x1 layout into a binding that keeps the root RelativeLayout twice, as
 * rootView and as dataCapacityArea, plus one required errorText view. inflate creates the tree and
 * passes its root to bind, which throws if errorText cannot be found.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class AppWidget5x1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dataCapacityArea;

  @NonNull
  public final TextView errorText;

  private AppWidget5x1Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout dataCapacityArea, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.dataCapacityArea = dataCapacityArea;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppWidget5x1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWidget5x1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout's own root instead of the parent; attachToParent true
    // with a null parent throws NullPointerException below.
    View root = inflater.inflate(R.layout.app_widget_5x1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWidget5x1Binding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its resource name.
    int id;
    missingId: {
      // The root is cast, not searched for, so a non-RelativeLayout root throws
      // ClassCastException.
      RelativeLayout dataCapacityArea = (RelativeLayout) rootView;

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new AppWidget5x1Binding((RelativeLayout) rootView, dataCapacityArea, errorText);
    }
    // Only errorText is ever looked up, so this message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
