/*
 * Binds the fragment_navigation layout and exposes its root LinearLayout as navigationWrapper.
 * bind checks only that the root is non-null and casts it, so navigationWrapper and getRoot()
 * return the same view.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanretix.cs.app001.R;

public final class FragmentNavigationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout navigationWrapper;

  private FragmentNavigationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout navigationWrapper) {
    this.rootView = rootView;
    this.navigationWrapper = navigationWrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; the root is attached with addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationBinding bind(@NonNull View rootView) {
    // No ids are looked up, so a null root is the only case reported as a NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException if the layout root is not a LinearLayout.
    LinearLayout navigationWrapper = (LinearLayout) rootView;

    return new FragmentNavigationBinding((LinearLayout) rootView, navigationWrapper);
  }
}
