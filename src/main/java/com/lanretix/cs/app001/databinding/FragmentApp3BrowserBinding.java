/*
 * Wraps the views of the fragment_app3_browser layout in one object, so callers reach them through
 * typed fields instead of repeated id lookups. Either inflate overload inflates the layout and
 * hands its root to bind. bind finds each required child and passes the footer and progress bar
 * children to their own binding classes. It then builds the instance through the private
 * constructor. The root LinearLayout doubles as contentRoot, so both refer to the same view, and
 * any required child that cannot be found ends in a NullPointerException naming its resource id.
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

public final class FragmentApp3BrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View browserFooterBorderLine;

  @NonNull
  public final LinearLayout contentRoot;

  /**
   * Holds the binding built from the child found under view_browser_footer, not the raw view
   * itself.
   */
  @NonNull
  public final ViewBrowserFooterBinding viewBrowserFooter;

  @NonNull
  public final ViewBrowserProgressbarBinding viewBrowserProgressbar;

  @NonNull
  public final WebView webView;

  /**
   * Only bind reaches this constructor, and only after every lookup has succeeded, so no field is
   * ever left null.
   */
  private FragmentApp3BrowserBinding(@NonNull LinearLayout rootView,
      @NonNull View browserFooterBorderLine, @NonNull LinearLayout contentRoot,
      @NonNull ViewBrowserFooterBinding viewBrowserFooter,
      @NonNull ViewBrowserProgressbarBinding viewBrowserProgressbar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.browserFooterBorderLine = browserFooterBorderLine;
    this.contentRoot = contentRoot;
    this.viewBrowserFooter = viewBrowserFooter;
    this.viewBrowserProgressbar = viewBrowserProgressbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentApp3BrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentApp3BrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attachToRoot false so it can still supply layout
    // params; attaching is done by addView only when asked, so the returned root is always the
    // inflated layout root.
    View root = inflater.inflate(R.layout.fragment_app3_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentApp3BrowserBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.browser_footer_border_line;
      View browserFooterBorderLine = ViewBindings.findChildViewById(rootView, id);
      if (browserFooterBorderLine == null) {
        break missingId;
      }

      // No lookup happens here because the root itself serves as contentRoot; the cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout contentRoot = (LinearLayout) rootView;

      id = R.id.view_browser_footer;
      View viewBrowserFooter = ViewBindings.findChildViewById(rootView, id);
      if (viewBrowserFooter == null) {
        break missingId;
      }
      // The found child is handed to ViewBrowserFooterBinding.bind, so this step depends on that
      // class accepting the view.
      ViewBrowserFooterBinding binding_viewBrowserFooter = ViewBrowserFooterBinding.bind(viewBrowserFooter);

      id = R.id.view_browser_progressbar;
      View viewBrowserProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (viewBrowserProgressbar == null) {
        break missingId;
      }
      ViewBrowserProgressbarBinding binding_viewBrowserProgressbar = ViewBrowserProgressbarBinding.bind(viewBrowserProgressbar);

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentApp3BrowserBinding((LinearLayout) rootView, browserFooterBorderLine,
          contentRoot, binding_viewBrowserFooter, binding_viewBrowserProgressbar, webView);
    }
    // Only the first missing id in lookup order is reported, as in "Missing required view with ID:
    // com.lanretix.cs.app001:id/webView".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null lets callers rely on the @NonNull result of bind and
    // both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
