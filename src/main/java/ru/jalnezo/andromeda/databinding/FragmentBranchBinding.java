/*
 * Holds direct references to the views of the fragment_branch layout, so callers can reach them
 * without looking each one up again. inflate builds the view tree from R.layout.fragment_branch
 * and passes its root to bind. bind finds the thirteen child views by id and builds the binding
 * only when all of them exist, with a ScrollView as the root. getRoot returns that root for use as
 * the fragment's content view. Every field is final and set once, so the binding holds no changing
 * state.
 */
package ru.jalnezo.andromeda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.andromeda.R;

public final class FragmentBranchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button andromedaBranchBtnMap;

  @NonNull
  public final Button andromedaBranchBtnServices;

  @NonNull
  public final Button andromedaBranchBtnWorkers;

  @NonNull
  public final TextView andromedaBranchTvAbout;

  @NonNull
  public final TextView andromedaBranchTvAddress;

  @NonNull
  public final TextView andromedaBranchTvEmail;

  @NonNull
  public final TextView andromedaBranchTvName;

  @NonNull
  public final TextView andromedaBranchTvPhones;

  @NonNull
  public final TextView andromedaBranchTvWorkingPeriod;

  @NonNull
  public final Button andromedaBtnHome;

  @NonNull
  public final Button andromedaClinicsBtnRecord;

  /**
   * The binding keeps only the container view and adds no fragment to it.
   */
  @NonNull
  public final FragmentContainerView mapFragmentContainer;

  @NonNull
  public final RecyclerView recyclerPromotion;

  private FragmentBranchBinding(@NonNull ScrollView rootView, @NonNull Button andromedaBranchBtnMap,
      @NonNull Button andromedaBranchBtnServices, @NonNull Button andromedaBranchBtnWorkers,
      @NonNull TextView andromedaBranchTvAbout, @NonNull TextView andromedaBranchTvAddress,
      @NonNull TextView andromedaBranchTvEmail, @NonNull TextView andromedaBranchTvName,
      @NonNull TextView andromedaBranchTvPhones, @NonNull TextView andromedaBranchTvWorkingPeriod,
      @NonNull Button andromedaBtnHome, @NonNull Button andromedaClinicsBtnRecord,
      @NonNull FragmentContainerView mapFragmentContainer,
      @NonNull RecyclerView recyclerPromotion) {
    this.rootView = rootView;
    this.andromedaBranchBtnMap = andromedaBranchBtnMap;
    this.andromedaBranchBtnServices = andromedaBranchBtnServices;
    this.andromedaBranchBtnWorkers = andromedaBranchBtnWorkers;
    this.andromedaBranchTvAbout = andromedaBranchTvAbout;
    this.andromedaBranchTvAddress = andromedaBranchTvAddress;
    this.andromedaBranchTvEmail = andromedaBranchTvEmail;
    this.andromedaBranchTvName = andromedaBranchTvName;
    this.andromedaBranchTvPhones = andromedaBranchTvPhones;
    this.andromedaBranchTvWorkingPeriod = andromedaBranchTvWorkingPeriod;
    this.andromedaBtnHome = andromedaBtnHome;
    this.andromedaClinicsBtnRecord = andromedaClinicsBtnRecord;
    this.mapFragmentContainer = mapFragmentContainer;
    this.recyclerPromotion = recyclerPromotion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBranchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means no parent LayoutParams are applied to the root, and the
    // root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBranchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach false and the root is added by hand afterwards, so
    // root is the layout's own top view and not the parent that LayoutInflater returns when
    // attaching; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_branch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBranchBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the missing view's id.
    int id;
    missingId: {
      // Views are checked in field order and the first missing one stops the search, so the error
      // names only that id even when several are absent; for example, if andromeda_branch_tv_email
      // and recycler_promotion are both missing, id stays at R.id.andromeda_branch_tv_email.
      id = R.id.andromeda_branch_btn_map;
      // findChildViewById searches the descendants of rootView for the id and yields null when
      // nothing matches, which the check below turns into a break.
      Button andromedaBranchBtnMap = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchBtnMap == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_btn_services;
      Button andromedaBranchBtnServices = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchBtnServices == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_btn_workers;
      Button andromedaBranchBtnWorkers = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchBtnWorkers == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_tv_about;
      TextView andromedaBranchTvAbout = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchTvAbout == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_tv_address;
      TextView andromedaBranchTvAddress = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchTvAddress == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_tv_email;
      TextView andromedaBranchTvEmail = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchTvEmail == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_tv_name;
      TextView andromedaBranchTvName = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchTvName == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_tv_phones;
      TextView andromedaBranchTvPhones = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchTvPhones == null) {
        break missingId;
      }

      id = R.id.andromeda_branch_tv_working_period;
      TextView andromedaBranchTvWorkingPeriod = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBranchTvWorkingPeriod == null) {
        break missingId;
      }

      id = R.id.andromeda_btn_home;
      Button andromedaBtnHome = ViewBindings.findChildViewById(rootView, id);
      if (andromedaBtnHome == null) {
        break missingId;
      }

      id = R.id.andromeda_clinics_btn_record;
      Button andromedaClinicsBtnRecord = ViewBindings.findChildViewById(rootView, id);
      if (andromedaClinicsBtnRecord == null) {
        break missingId;
      }

      id = R.id.map_fragment_container;
      FragmentContainerView mapFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapFragmentContainer == null) {
        break missingId;
      }

      id = R.id.recycler_promotion;
      RecyclerView recyclerPromotion = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPromotion == null) {
        break missingId;
      }

      // This is reached only after all thirteen lookups succeed, so the constructor never receives
      // a null view.
      return new FragmentBranchBinding((ScrollView) rootView, andromedaBranchBtnMap,
          andromedaBranchBtnServices, andromedaBranchBtnWorkers, andromedaBranchTvAbout,
          andromedaBranchTvAddress, andromedaBranchTvEmail, andromedaBranchTvName,
          andromedaBranchTvPhones, andromedaBranchTvWorkingPeriod, andromedaBtnHome,
          andromedaClinicsBtnRecord, mapFragmentContainer, recyclerPromotion);
    }
    // getResourceName turns the int id into its full "package:id/name" form, so the message names
    // the view and not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
