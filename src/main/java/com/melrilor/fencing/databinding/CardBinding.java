/*
 * Wraps the root of the card layout so callers get it typed as a LinearLayout. inflate builds the
 * view and always finishes in bind, which does the cast and builds the instance.
 */
package com.melrilor.fencing.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melrilor.fencing.R;

public final class CardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardLayout;

  /**
   * rootView and cardLayout always hold the same view object, because bind passes the root for
   * both arguments.
   */
  private CardBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cardLayout) {
    this.rootView = rootView;
    this.cardLayout = cardLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is given only so the inflater can build layout params. Attaching is done by hand
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout cardLayout = (LinearLayout) rootView;

    return new CardBinding((LinearLayout) rootView, cardLayout);
  }
}
