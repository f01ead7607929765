/*
 * Binds the fragment_profile layout to typed fields, so callers reach its views without doing
 * their own lookups. A caller can inflate the layout through either inflate method, both of which
 * end in bind, or pass an already inflated root straight to bind. bind looks up each required
 * child by resource ID in a fixed order and passes every found view to the private constructor, so
 * a returned binding holds a non-null reference in each field. If any lookup fails, no binding is
 * built and a NullPointerException names the first missing ID.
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
 * Instances come only from bind, because the constructor is private, and every view reference is
 * final and set once.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the root it is given to ScrollView, so
   * the layout's top element must be a ScrollView or that cast throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view field is filled from a lookup in bind that has already been checked against
   * null, which is what backs the NonNull annotations.
   */
  @NonNull
  public final Button btnSignAgreement;

  @NonNull
  public final LinearLayout commProfileClProfile;

  @NonNull
  public final ImageView commProfileIvLogout;

  @NonNull
  public final EditText commProfileTvBirthdate;

  @NonNull
  public final EditText commProfileTvCommPhone;

  @NonNull
  public final EditText commProfileTvName;

  @NonNull
  public final TextView commProfileTvNoUserData;

  @NonNull
  public final EditText commProfileTvPatronimyc;

  @NonNull
  public final EditText commProfileTvSurname;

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
  public final TextView textView9;

  @NonNull
  public final TextView tvBottomPrivacyPolicy;

  @NonNull
  public final TextView tvDocumentForPerson;

  @NonNull
  public final TextView tvRole;

  /**
   * Only stores references; all checking happens in bind beforehand, and the arguments follow the
   * same order as the lookups there.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull Button btnSignAgreement,
      @NonNull LinearLayout commProfileClProfile, @NonNull ImageView commProfileIvLogout,
      @NonNull EditText commProfileTvBirthdate, @NonNull EditText commProfileTvCommPhone,
      @NonNull EditText commProfileTvName, @NonNull TextView commProfileTvNoUserData,
      @NonNull EditText commProfileTvPatronimyc, @NonNull EditText commProfileTvSurname,
      @NonNull ConstraintLayout constraintLayout, @NonNull EditText etDocumentPerson,
      @NonNull ImageView ivDoctActive, @NonNull LinearLayout llDocumentForPerson,
      @NonNull TextView textView5, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textView8, @NonNull TextView textView9, @NonNull TextView tvBottomPrivacyPolicy,
      @NonNull TextView tvDocumentForPerson, @NonNull TextView tvRole) {
    this.rootView = rootView;
    this.btnSignAgreement = btnSignAgreement;
    this.commProfileClProfile = commProfileClProfile;
    this.commProfileIvLogout = commProfileIvLogout;
    this.commProfileTvBirthdate = commProfileTvBirthdate;
    this.commProfileTvCommPhone = commProfileTvCommPhone;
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
    this.textView9 = textView9;
    this.tvBottomPrivacyPolicy = tvBottomPrivacyPolicy;
    this.tvDocumentForPerson = tvDocumentForPerson;
    this.tvRole = tvRole;
  }

  /**
   * Narrows the View return type of ViewBinding to ScrollView, so callers get the concrete root
   * without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; with a null parent the inflated root receives no
   * layout parameters from a container.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so the parent only supplies layout parameters
    // and inflate returns the layout's own root rather than the parent; the addView below is the
    // single place the root joins the parent.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attachment happens before the lookups, so if bind throws, the root has already been added to
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds these IDs, not only one produced by inflate; each lookup
   * is generic, so a view found under an ID but of another type fails the implicit cast with
   * ClassCastException.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its ID in id for the error message.
    int id;
    missingId: {
      // Lookups stop at the first null, so when several views are missing the message names only
      // the earliest; with btn_sign_agreement and tv_role both absent, only btn_sign_agreement is
      // reported.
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

      id = R.id.comm_profile_tv_comm_phone;
      EditText commProfileTvCommPhone = ViewBindings.findChildViewById(rootView, id);
      if (commProfileTvCommPhone == null) {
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

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tv_bottomPrivacyPolicy;
      TextView tvBottomPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomPrivacyPolicy == null) {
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

      // Reached only when all 21 lookups returned a view; none of them checks rootView itself, so
      // the ScrollView cast is the only check on the root's type.
      return new FragmentProfileBinding((ScrollView) rootView, btnSignAgreement,
          commProfileClProfile, commProfileIvLogout, commProfileTvBirthdate,
          commProfileTvCommPhone, commProfileTvName, commProfileTvNoUserData,
          commProfileTvPatronimyc, commProfileTvSurname, constraintLayout, etDocumentPerson,
          ivDoctActive, llDocumentForPerson, textView5, textView6, textView7, textView8, textView9,
          tvBottomPrivacyPolicy, tvDocumentForPerson, tvRole);
    }
    // Reached only through a break, so id still holds the ID that failed; getResourceName turns it
    // into the package:type/entry form, so a missing tv_role gives a message ending in id/tv_role.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a partly filled binding; the failure shows at
    // bind time instead of when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
