/*
 * Binds the fragment_main layout, whose root FrameLayout is the only view it exposes. bind does no
 * child lookups: it rejects a null root and casts it, so getRoot() and contentRoot return the same
 * object.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanretix.cs.app001.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentRoot;

  private FragmentMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentRoot) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // The only failure reported here is a null root, named by its parameter, because there are no
    // child ids that could be missing.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A layout root that is not a FrameLayout fails this cast with ClassCastException.
    FrameLayout contentRoot = (FrameLayout) rootView;

    return new FragmentMainBinding((FrameLayout) rootView, contentRoot);
  }
}
