/*
 * Holds typed references to the eighteen views of the fragment_family_profile layout under its
 * ScrollView root: edit fields, text views, images, layouts and a button. The one-argument inflate
 * defers to the three-argument one, which inflates the layout, optionally adds it to a parent, and
 * passes the root to bind. bind looks up each child by ID in declaration order. It returns a fully
 * populated binding or throws a NullPointerException naming the first ID not found, so a caller
 * never receives a binding with a null field.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

/**
 * Fields are public and final, so callers read views directly and each instance stays tied to the
 * tree it was bound to.
 */
public final class FragmentFamilyProfileBinding implements ViewBinding {
  /**
   * Private root, returned through getRoot typed as ScrollView rather than plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSignAgreement;

  @NonNull
  public final LinearLayout commProfileClProfile;

  @NonNull
  public final ImageView commProfileIvLogout;

  /**
   * This field is declared as EditText, as are commProfileTvName, commProfileTvPatronimyc and
   * commProfileTvSurname, so getText on them returns an Editable. Among the commProfileTv fields,
   * only commProfileTvNoUserData is a plain TextView.
   */
  @NonNull
  public final EditText commProfileTvBirthdate;

  @NonNull
  public final EditText commProfileTvName;

  @NonNull
  public final TextView commProfileTvNoUserData;

  @NonNull
  public final EditText commProfileTvPatronimyc;

  @NonNull
  public final EditText commProfileTvSurname;

  /**
   * This ConstraintLayout is a child found by ID, separate from the root, which is the ScrollView.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText etDocumentPerson;

  @NonNull
  public final ImageView ivDoctActive;

  @NonNull
  public final LinearLayout llDocumentForPerson;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView tvDocumentForPerson;

  @NonNull
  public final TextView tvRole;

  /**
   * Called only from bind after every lookup has succeeded; the constructor itself accepts
   * whatever it is given.
   */
  private FragmentFamilyProfileBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSignAgreement, @NonNull LinearLayout commProfileClProfile,
      @NonNull ImageView commProfileIvLogout, @NonNull EditText commProfileTvBirthdate,
      @NonNull EditText commProfileTvName, @NonNull TextView commProfileTvNoUserData,
      @NonNull EditText commProfileTvPatronimyc, @NonNull EditText commProfileTvSurname,
      @NonNull ConstraintLayout constraintLayout, @NonNull EditText etDocumentPerson,
      @NonNull ImageView ivDoctActive, @NonNull LinearLayout llDocumentForPerson,
      @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textView8, @NonNull TextView tvDocumentForPerson, @NonNull TextView tvRole) {
    this.rootView = rootView;
    this.btnSignAgreement = btnSignAgreement;
    this.commProfileClProfile = commProfileClProfile;
    this.commProfileIvLogout = commProfileIvLogout;
    this.commProfileTvBirthdate = commProfileTvBirthdate;
    this.commProfileTvName = commProfileTvName;
    this.commProfileTvNoUserData = commProfileTvNoUserData;
    this.commProfileTvPatronimyc = commProfileTvPatronimyc;
    this.commProfileTvSurname = commProfileTvSurname;
    this.constraintLayout = constraintLayout;
    this.etDocumentPerson = etDocumentPerson;
    this.ivDoctActive = ivDoctActive;
    this.llDocumentForPerson = llDocumentForPerson;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.tvDocumentForPerson = tvDocumentForPerson;
    this.tvRole = tvRole;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFamilyProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // The resulting tree is detached, and the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFamilyProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Attaching is left to the explicit
    // addView so that bind always receives the layout root, because inflating with attach set
    // would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_family_profile, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFamilyProfileBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID left in "id" for the error message.
    int id;
    // Every lookup overwrites id before searching. If textView6 and tv_role are both missing, the
    // block exits at textView6 and the later checks never run, so the error reports textView6.
    missingId: {
      id = R.id.btn_sign_agreement;
      Button btnSignAgreement = ViewBindings.findChildViewById(rootView, id);
      if (btnSignAgreement == null) {
        break missingId;
      }

      id = R.id.comm_profile_cl_profile;
      LinearLayout commProfileClProfile = ViewBindings.findChildViewById(rootView, id);
      if (commProfileClProfile == null) {
        break missingId;
      }

      id = R.id.comm_profile_iv_logout;
      ImageView commProfileIvLogout = ViewBindings.findChildViewById(rootView, id);
      if (commProfileIvLogout == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_birthdate;
      EditText commProfileTvBirthdate = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvBirthdate == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_name;
      EditText commProfileTvName = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvName == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_no_user_data;
      TextView commProfileTvNoUserData = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvNoUserData == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_patronimyc;
      EditText commProfileTvPatronimyc = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvPatronimyc == null) {
        break missingId;
      }

      id = R.id.comm_profile_tv_surname;
      EditText commProfileTvSurname = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvSurname == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.et_document_person;
      EditText etDocumentPerson = ViewBindings.findChildViewById(rootView, id);
      if (etDocumentPerson == null) {
        break missingId;
      }

      id = R.id.iv_doct_active;
      ImageView ivDoctActive = ViewBindings.findChildViewById(rootView, id);
      if (ivDoctActive == null) {
        break missingId;
      }

      id = R.id.ll_document_for_person;
      LinearLayout llDocumentForPerson = ViewBindings.findChildViewById(rootView, id);
      if (llDocumentForPerson == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.tv_document_for_person;
      TextView tvDocumentForPerson = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentForPerson == null) {
        break missingId;
      }

      id = R.id.tv_role;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; binding a View of another type throws
      // ClassCastException instead of the missing-view error.
      return new FragmentFamilyProfileBinding((ScrollView) rootView, btnSignAgreement,
          commProfileClProfile, commProfileIvLogout, commProfileTvBirthdate, commProfileTvName,
          commProfileTvNoUserData, commProfileTvPatronimyc, commProfileTvSurname, constraintLayout,
          etDocumentPerson, ivDoctActive, llDocumentForPerson, textView5, textView6, textView7,
          textView8, tvDocumentForPerson, tvRole);
    }
    // getResourceName converts the ID kept in id into a package:id/entry name for the message, and
    // it is called only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning a partial binding means callers get all eighteen views or
    // none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
