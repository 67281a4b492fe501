/*
 * Exposes a WebView and the root FrameLayout of the fragment_webview_auid layout. The inflate
 * overloads create the layout and call bind. bind takes the root as contentRoot and then finds the
 * WebView by id. Without a WebView child, bind throws a NullPointerException naming R.id.webView.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class FragmentWebviewAuidBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final WebView webView;

  private FragmentWebviewAuidBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentRoot, @NonNull WebView webView) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewAuidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewAuidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root joins it through addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_webview_auid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewAuidBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // This cast needs no id, so the only route to the error path is the WebView lookup, which
      // sets id before searching.
      FrameLayout contentRoot = (FrameLayout) rootView;

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // rootView and contentRoot are the same FrameLayout, so getRoot() and contentRoot return one
      // object.
      return new FragmentWebviewAuidBinding((FrameLayout) rootView, contentRoot, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns R.id.webView into a readable resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
