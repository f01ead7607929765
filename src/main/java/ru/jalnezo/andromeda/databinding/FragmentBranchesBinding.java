/*
 * Binds the three child views of the fragment_branches layout, whose root must be a
 * NestedScrollView. inflate builds the tree and hands it to bind, which finds the record button
 * and the two RecyclerViews by id. If any lookup fails, bind throws a NullPointerException naming
 * the first missing id; otherwise every field is non-null.
 */
package ru.jalnezo.andromeda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.andromeda.R;

public final class FragmentBranchesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button andromedaClinicsBtnRecord;

  @NonNull
  public final RecyclerView clinicsRvList;

  @NonNull
  public final RecyclerView recyclerPromotion;

  private FragmentBranchesBinding(@NonNull NestedScrollView rootView,
      @NonNull Button andromedaClinicsBtnRecord, @NonNull RecyclerView clinicsRvList,
      @NonNull RecyclerView recyclerPromotion) {
    this.rootView = rootView;
    this.andromedaClinicsBtnRecord = andromedaClinicsBtnRecord;
    this.clinicsRvList = clinicsRvList;
    this.recyclerPromotion = recyclerPromotion;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBranchesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBranchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is called with attach false and the root is added by hand, so root is the
    // layout's top view and not the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_branches, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBranchesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the missing view's id.
    int id;
    missingId: {
      // The lookup order matters only for the error: with several views missing, the message names
      // the earliest one in this order.
      id = R.id.andromeda_clinics_btn_record;
      Button andromedaClinicsBtnRecord = ViewBindings.findChildViewById(rootView, id);
      if (andromedaClinicsBtnRecord == null) {
        break missingId;
      }

      id = R.id.clinics_rv_list;
      RecyclerView clinicsRvList = ViewBindings.findChildViewById(rootView, id);
      if (clinicsRvList == null) {
        break missingId;
      }

      id = R.id.recycler_promotion;
      RecyclerView recyclerPromotion = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPromotion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a NestedScrollView.
      return new FragmentBranchesBinding((NestedScrollView) rootView, andromedaClinicsBtnRecord,
          clinicsRvList, recyclerPromotion);
    }
    // getResourceName gives the readable "package:id/name" form of the id left by the failed
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
