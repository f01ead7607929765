/*
 * Binds fragment_another_autorization_info, a LinearLayout root with two buttons and two image
 * views. bind maps the root to RIdDesignBottomSheet, then checks b_close, b_next, imageView4 and
 * iv_close in that order, and throws naming the first one absent. inflate delegates to bind after
 * inflating. getRoot and RIdDesignBottomSheet return the same view.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentAnotherAutorizationInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout RIdDesignBottomSheet;

  @NonNull
  public final Button bClose;

  @NonNull
  public final Button bNext;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView ivClose;

  private FragmentAnotherAutorizationInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout RIdDesignBottomSheet, @NonNull Button bClose, @NonNull Button bNext,
      @NonNull ImageView imageView4, @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.RIdDesignBottomSheet = RIdDesignBottomSheet;
    this.bClose = bClose;
    this.bNext = bNext;
    this.imageView4 = imageView4;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnotherAutorizationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnotherAutorizationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_another_autorization_info, parent, false);
    // When attachToParent is true the caller must pass a non-null parent, otherwise addView throws
    // NullPointerException. The one-argument inflate always passes null and false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnotherAutorizationInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This view is taken from the root by cast rather than by ID, so no missing-ID check applies
      // to it. A root that is not a LinearLayout throws ClassCastException here, before any lookup
      // runs.
      LinearLayout RIdDesignBottomSheet = (LinearLayout) rootView;

      id = R.id.b_close;
      Button bClose = ViewBindings.findChildViewById(rootView, id);
      if (bClose == null) {
        break missingId;
      }

      id = R.id.b_next;
      Button bNext = ViewBindings.findChildViewById(rootView, id);
      if (bNext == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      return new FragmentAnotherAutorizationInfoBinding((LinearLayout) rootView,
          RIdDesignBottomSheet, bClose, bNext, imageView4, ivClose);
    }
    // This line is reached only through a break, so id is the ID of the first missing view and the
    // NullPointerException carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
