/*
 * Binds the dlg_view_modal_s_buttons layout by inflating it into a caller-supplied container and
 * treating that container as the root. bind then finds the negative and positive buttons among the
 * container's descendants by ID. If one is absent, it throws a NullPointerException with the
 * resource name of the first one missing.
 */
package com.lanretix.cs.app001.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanretix.cs.app001.R;

public final class DlgViewModalSButtonsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button negativeBtn;

  @NonNull
  public final Button positiveBtn;

  private DlgViewModalSButtonsBinding(@NonNull View rootView, @NonNull Button negativeBtn,
      @NonNull Button positiveBtn) {
    this.rootView = rootView;
    this.negativeBtn = negativeBtn;
    this.positiveBtn = positiveBtn;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DlgViewModalSButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent up front. Otherwise the views would be inflated unattached and
    // bind(null) would fail without naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflated views join parent, and bind searches all of parent, not only the views just
    // added.
    inflater.inflate(R.layout.dlg_view_modal_s_buttons, parent);
    return bind(parent);
  }

  @NonNull
  public static DlgViewModalSButtonsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      id = R.id.negative_btn;
      Button negativeBtn = ViewBindings.findChildViewById(rootView, id);
      if (negativeBtn == null) {
        break missingId;
      }

      id = R.id.positive_btn;
      Button positiveBtn = ViewBindings.findChildViewById(rootView, id);
      if (positiveBtn == null) {
        break missingId;
      }

      return new DlgViewModalSButtonsBinding(rootView, negativeBtn, positiveBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
