/*
 * Wraps the button_select_user layout, whose change_user button and tv_change_user text are the
 * same views CustomButtonSelectUser looks up by hand. inflate creates the tree and passes it to
 * bind, which checks both children and hands them to the private constructor.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class ButtonSelectUserBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button changeUser;

  @NonNull
  public final TextView tvChangeUser;

  private ButtonSelectUserBinding(@NonNull FrameLayout rootView, @NonNull Button changeUser,
      @NonNull TextView tvChangeUser) {
    this.rootView = rootView;
    this.changeUser = changeUser;
    this.tvChangeUser = tvChangeUser;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonSelectUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonSelectUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.button_select_user, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonSelectUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in field order, change_user first. If both views are missing, the
      // exception names only change_user, because the first failure breaks out.
      id = R.id.change_user;
      Button changeUser = ViewBindings.findChildViewById(rootView, id);
      if (changeUser == null) {
        break missingId;
      }

      id = R.id.tv_change_user;
      TextView tvChangeUser = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeUser == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose root is not a FrameLayout fails here
      // with ClassCastException.
      return new ButtonSelectUserBinding((FrameLayout) rootView, changeUser, tvChangeUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
