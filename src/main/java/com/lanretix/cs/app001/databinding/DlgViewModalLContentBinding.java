/*
 * Binds the dlg_view_modal_l_content layout. bind finds a navigation_wrapper frame below the root
 * and stores the root LinearLayout twice, as getRoot() and as the root field. inflate builds and
 * optionally attaches the tree before calling bind.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class DlgViewModalLContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout navigationWrapper;

  /**
   * Same instance that getRoot() returns.
   */
  @NonNull
  public final LinearLayout root;

  private DlgViewModalLContentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout navigationWrapper, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.navigationWrapper = navigationWrapper;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgViewModalLContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlgViewModalLContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root. With attachToParent true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.dlg_view_modal_l_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlgViewModalLContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // Looked up before the cast, so a root that is not a ViewGroup yields a null wrapper and is
      // reported as missing navigation_wrapper instead of failing the cast.
      id = R.id.navigation_wrapper;
      FrameLayout navigationWrapper = ViewBindings.findChildViewById(rootView, id);
      if (navigationWrapper == null) {
        break missingId;
      }

      LinearLayout root = (LinearLayout) rootView;

      return new DlgViewModalLContentBinding((LinearLayout) rootView, navigationWrapper, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
