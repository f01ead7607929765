/*
 * Binds fragment_barcode, a ConstraintLayout screen with a card view, a barcode image, logo and
 * card images, two progress bars, error, header and name texts, discount and points values with
 * their titles, and several container layouts. inflate inflates the layout and passes it to bind.
 * bind looks up each of the eighteen children by ID, stops at the first one absent and throws with
 * its name, and otherwise hands all of them to the private constructor. getRoot returns the root
 * ConstraintLayout.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentBarcodeBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which is the view a host returns from onCreateView
   * or passes to setContentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is final and non-null once built, since bind refuses to create the
   * object if any lookup returns null.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView code128Barcode;

  @NonNull
  public final ImageView commBarcodeIvCardimage;

  @NonNull
  public final ImageView commBarcodeIvLogo;

  @NonNull
  public final LinearLayout commBarcodeLlCardlayout;

  @NonNull
  public final ProgressBar commBarcodePb;

  @NonNull
  public final TextView commBarcodeTvError;

  @NonNull
  public final TextView commBarcodeTvFio;

  @NonNull
  public final TextView commBarcodeTvHeader;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final FrameLayout frameLayout2;

  @NonNull
  public final LinearLayout line1;

  @NonNull
  public final LinearLayout llCardInformation;

  @NonNull
  public final ProgressBar pbLoad;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvDiscountTitle;

  @NonNull
  public final TextView tvPoints;

  @NonNull
  public final TextView tvPointsTitle;

  /**
   * The parameter order must match the argument order in bind's return statement. Many
   * neighbouring views share a type (several TextView, ImageView, LinearLayout, FrameLayout and
   * ProgressBar), so a swap would still compile but bind the wrong view to a field.
   */
  private FragmentBarcodeBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView code128Barcode, @NonNull ImageView commBarcodeIvCardimage,
      @NonNull ImageView commBarcodeIvLogo, @NonNull LinearLayout commBarcodeLlCardlayout,
      @NonNull ProgressBar commBarcodePb, @NonNull TextView commBarcodeTvError,
      @NonNull TextView commBarcodeTvFio, @NonNull TextView commBarcodeTvHeader,
      @NonNull FrameLayout frameLayout, @NonNull FrameLayout frameLayout2,
      @NonNull LinearLayout line1, @NonNull LinearLayout llCardInformation,
      @NonNull ProgressBar pbLoad, @NonNull TextView tvDiscount, @NonNull TextView tvDiscountTitle,
      @NonNull TextView tvPoints, @NonNull TextView tvPointsTitle) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.code128Barcode = code128Barcode;
    this.commBarcodeIvCardimage = commBarcodeIvCardimage;
    this.commBarcodeIvLogo = commBarcodeIvLogo;
    this.commBarcodeLlCardlayout = commBarcodeLlCardlayout;
    this.commBarcodePb = commBarcodePb;
    this.commBarcodeTvError = commBarcodeTvError;
    this.commBarcodeTvFio = commBarcodeTvFio;
    this.commBarcodeTvHeader = commBarcodeTvHeader;
    this.frameLayout = frameLayout;
    this.frameLayout2 = frameLayout2;
    this.line1 = line1;
    this.llCardInformation = llCardInformation;
    this.pbLoad = pbLoad;
    this.tvDiscount = tvDiscount;
    this.tvDiscountTitle = tvDiscountTitle;
    this.tvPoints = tvPoints;
    this.tvPointsTitle = tvPointsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // This shortcut passes no parent, so the root gets no layout parameters from a container and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so bind can run before it joins the parent. parent,
    // when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_barcode, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBarcodeBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: every break jumps past the return to the throw, and id still holds the ID
    // tried last.
    missingId: {
      // The lookup order follows field order. For example, if both pb_load and tv_points are
      // absent, the error names pb_load because it is checked first.
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.code128_barcode;
      ImageView code128Barcode = ViewBindings.findChildViewById(rootView, id);
      if (code128Barcode == null) {
        break missingId;
      }

      id = R.id.comm_barcode_iv_cardimage;
      ImageView commBarcodeIvCardimage = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodeIvCardimage == null) {
        break missingId;
      }

      id = R.id.comm_barcode_iv_logo;
      ImageView commBarcodeIvLogo = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodeIvLogo == null) {
        break missingId;
      }

      id = R.id.comm_barcode_ll_cardlayout;
      LinearLayout commBarcodeLlCardlayout = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodeLlCardlayout == null) {
        break missingId;
      }

      // The two ProgressBars, comm_barcode_pb and pb_load, are bound separately, and both must
      // exist in the layout.
      id = R.id.comm_barcode_pb;
      ProgressBar commBarcodePb = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodePb == null) {
        break missingId;
      }

      id = R.id.comm_barcode_tv_error;
      TextView commBarcodeTvError = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodeTvError == null) {
        break missingId;
      }

      id = R.id.comm_barcode_tv_fio;
      TextView commBarcodeTvFio = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodeTvFio == null) {
        break missingId;
      }

      id = R.id.comm_barcode_tv_header;
      TextView commBarcodeTvHeader = ViewBindings.findChildViewById(rootView, id);
      if (commBarcodeTvHeader == null) {
        break missingId;
      }

      // frameLayout and frameLayout2 are distinct IDs, and each one is required.
      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.frameLayout2;
      FrameLayout frameLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout2 == null) {
        break missingId;
      }

      id = R.id.line1;
      LinearLayout line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.ll_card_information;
      LinearLayout llCardInformation = ViewBindings.findChildViewById(rootView, id);
      if (llCardInformation == null) {
        break missingId;
      }

      id = R.id.pb_load;
      ProgressBar pbLoad = ViewBindings.findChildViewById(rootView, id);
      if (pbLoad == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_discount_title;
      TextView tvDiscountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountTitle == null) {
        break missingId;
      }

      id = R.id.tv_points;
      TextView tvPoints = ViewBindings.findChildViewById(rootView, id);
      if (tvPoints == null) {
        break missingId;
      }

      id = R.id.tv_points_title;
      TextView tvPointsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsTitle == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose root is not a ConstraintLayout fails
      // with ClassCastException only after all eighteen lookups succeed.
      return new FragmentBarcodeBinding((ConstraintLayout) rootView, cardView, code128Barcode,
          commBarcodeIvCardimage, commBarcodeIvLogo, commBarcodeLlCardlayout, commBarcodePb,
          commBarcodeTvError, commBarcodeTvFio, commBarcodeTvHeader, frameLayout, frameLayout2,
          line1, llCardInformation, pbLoad, tvDiscount, tvDiscountTitle, tvPoints, tvPointsTitle);
    }
    // getResourceName yields the full package:type/entry name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
