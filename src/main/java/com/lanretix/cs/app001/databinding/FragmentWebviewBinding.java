/*
 * Exposes the WebView and the root LinearLayout of the fragment_webview layout. The inflate
 * overloads inflate it and call bind. bind treats the root as contentRoot and then searches for
 * the WebView by id. A layout lacking that WebView makes bind throw a NullPointerException naming
 * R.id.webView.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final WebView webView;

  private FragmentWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentRoot, @NonNull WebView webView) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params; it receives the root through addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root is cast rather than searched, so a non-LinearLayout root throws
      // ClassCastException before any id lookup.
      LinearLayout contentRoot = (LinearLayout) rootView;

      id = R.id.webView;
      // The WebView is the only child searched for, so it is the only id that can appear in the
      // error message.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Both the root argument and contentRoot are the same LinearLayout, which getRoot() also
      // returns.
      return new FragmentWebviewBinding((LinearLayout) rootView, contentRoot, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
