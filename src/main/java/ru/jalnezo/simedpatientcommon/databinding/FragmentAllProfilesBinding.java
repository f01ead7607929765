/*
 * Holds typed references to the views of the fragment_all_profiles layout, whose root is a
 * LinearLayout containing a fragment container, a RecyclerView, two ConstraintLayouts and several
 * buttons, images and text views. The three-argument inflate builds the tree and hands its root to
 * bind, and the one-argument inflate calls it with no parent. bind looks up fourteen child views
 * by ID. It either returns a binding holding all of them or throws, naming the first one it could
 * not find. Every field is final, so a binding stays tied to the one tree it was built from.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Instances come only from bind, because the constructor is private; implementing ViewBinding lets
 * callers reach the root generically through getRoot.
 */
public final class FragmentAllProfilesBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, kept private and exposed through getRoot with the narrower
   * LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView banner;

  @NonNull
  public final Button btnRemoveProfile;

  @NonNull
  public final ImageView commProfileIvLogout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageButton imgbtAddUser;

  @NonNull
  public final TextView infoZeroFamily;

  @NonNull
  public final ConstraintLayout mainUserCl;

  @NonNull
  public final RecyclerView rvUsers;

  @NonNull
  public final TextView tvMainUserFio;

  @NonNull
  public final TextView tvMainUserPhone;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvUserDateBirthday;

  @NonNull
  public final TextView tvWaitingSendCode;

  @NonNull
  public final TextView userPhone;

  /**
   * Only stores the views; it makes no checks of its own, so each argument is non-null only
   * because bind tested it first.
   */
  private FragmentAllProfilesBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView banner, @NonNull Button btnRemoveProfile,
      @NonNull ImageView commProfileIvLogout, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageButton imgbtAddUser, @NonNull TextView infoZeroFamily,
      @NonNull ConstraintLayout mainUserCl, @NonNull RecyclerView rvUsers,
      @NonNull TextView tvMainUserFio, @NonNull TextView tvMainUserPhone, @NonNull TextView tvRole,
      @NonNull TextView tvUserDateBirthday, @NonNull TextView tvWaitingSendCode,
      @NonNull TextView userPhone) {
    this.rootView = rootView;
    this.banner = banner;
    this.btnRemoveProfile = btnRemoveProfile;
    this.commProfileIvLogout = commProfileIvLogout;
    this.constraintLayout = constraintLayout;
    this.imgbtAddUser = imgbtAddUser;
    this.infoZeroFamily = infoZeroFamily;
    this.mainUserCl = mainUserCl;
    this.rvUsers = rvUsers;
    this.tvMainUserFio = tvMainUserFio;
    this.tvMainUserPhone = tvMainUserPhone;
    this.tvRole = tvRole;
    this.tvUserDateBirthday = tvUserDateBirthday;
    this.tvWaitingSendCode = tvWaitingSendCode;
    this.userPhone = userPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params, and the
    // tree stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true. The parent is still passed
    // so the root's layout params are generated from it, and the returned view is the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_all_profiles, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after attaching, so a layout that lacks a view throws only after its root is
    // already inside the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAllProfilesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID left in "id" for the error message.
    int id;
    // Lookups run in declaration order, and the first one to return null decides the reported ID.
    // If both rv_users and tv_role are absent, id still holds R.id.rv_users when the break fires,
    // and the tv_role check never runs.
    missingId: {
      id = R.id.banner;
      FragmentContainerView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btn_remove_profile;
      Button btnRemoveProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveProfile == null) {
        break missingId;
      }

      id = R.id.comm_profile_iv_logout;
      ImageView commProfileIvLogout = ViewBindings.findChildViewById(rootView, id);
      if (commProfileIvLogout == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.imgbt_add_user;
      ImageButton imgbtAddUser = ViewBindings.findChildViewById(rootView, id);
      if (imgbtAddUser == null) {
        break missingId;
      }

      id = R.id.infoZeroFamily;
      TextView infoZeroFamily = ViewBindings.findChildViewById(rootView, id);
      if (infoZeroFamily == null) {
        break missingId;
      }

      id = R.id.main_user_cl;
      ConstraintLayout mainUserCl = ViewBindings.findChildViewById(rootView, id);
      if (mainUserCl == null) {
        break missingId;
      }

      id = R.id.rv_users;
      RecyclerView rvUsers = ViewBindings.findChildViewById(rootView, id);
      if (rvUsers == null) {
        break missingId;
      }

      id = R.id.tv_main_user_fio;
      TextView tvMainUserFio = ViewBindings.findChildViewById(rootView, id);
      if (tvMainUserFio == null) {
        break missingId;
      }

      id = R.id.tv_main_user_phone;
      TextView tvMainUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvMainUserPhone == null) {
        break missingId;
      }

      id = R.id.tv_role;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tv_user_date_birthday;
      TextView tvUserDateBirthday = ViewBindings.findChildViewById(rootView, id);
      if (tvUserDateBirthday == null) {
        break missingId;
      }

      id = R.id.tv_waiting_send_code;
      TextView tvWaitingSendCode = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitingSendCode == null) {
        break missingId;
      }

      id = R.id.user_phone;
      TextView userPhone = ViewBindings.findChildViewById(rootView, id);
      if (userPhone == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type ends in
      // ClassCastException rather than the missing-view error.
      return new FragmentAllProfilesBinding((LinearLayout) rootView, banner, btnRemoveProfile,
          commProfileIvLogout, constraintLayout, imgbtAddUser, infoZeroFamily, mainUserCl, rvUsers,
          tvMainUserFio, tvMainUserPhone, tvRole, tvUserDateBirthday, tvWaitingSendCode, userPhone);
    }
    // getResourceName turns the int left in id into a package:id/entry string, so the message
    // names the view, for example one ending in id/tv_role.
    String missingId = rootView.getResources().getResourceName(id);
    // Here a NullPointerException means the layout and this binding disagree, not that an argument
    // was null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
