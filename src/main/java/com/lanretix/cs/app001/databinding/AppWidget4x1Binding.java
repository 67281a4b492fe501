/*
 * Binds the app_widget_4x1 layout, whose root RelativeLayout is kept both as the binding root and
 * as dataCapacityArea, alongside one required errorText view. inflate builds the tree and hands
 * its root to bind, which throws if errorText is absent.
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

public final class AppWidget4x1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout dataCapacityArea;

  @NonNull
  public final TextView errorText;

  private AppWidget4x1Binding(@NonNull RelativeLayout rootView,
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
  public static AppWidget4x1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppWidget4x1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the layout root itself, which bind expects; a null
    // parent combined with attachToParent true throws below.
    View root = inflater.inflate(R.layout.app_widget_4x1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppWidget4x1Binding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its resource name.
    int id;
    missingId: {
      // Taken by cast rather than lookup, so a root of another type throws ClassCastException.
      RelativeLayout dataCapacityArea = (RelativeLayout) rootView;

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new AppWidget4x1Binding((RelativeLayout) rootView, dataCapacityArea, errorText);
    }
    // Only the errorText lookup can break here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
