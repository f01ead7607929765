/*
 * Gives typed access to the fragment_banner layout, whose root is a CardView holding a button, an
 * image and two text views. inflate creates the tree and passes it to bind. bind takes the root
 * itself as the card, finds the four children by ID, and either returns the binding or throws,
 * naming the first child that is missing.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class FragmentBannerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView bannerCard;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvBannerText;

  @NonNull
  public final TextView tvBannerTitle;

  private FragmentBannerBinding(@NonNull CardView rootView, @NonNull CardView bannerCard,
      @NonNull Button btnAction, @NonNull ImageView ivClose, @NonNull TextView tvBannerText,
      @NonNull TextView tvBannerTitle) {
    this.rootView = rootView;
    this.bannerCard = bannerCard;
    this.btnAction = btnAction;
    this.ivClose = ivClose;
    this.tvBannerText = tvBannerText;
    this.tvBannerTitle = tvBannerTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, and attachToParent is honored by the addView below;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBannerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID left in "id" for the error message.
    int id;
    missingId: {
      // bannerCard is the root itself rather than a child lookup, so bannerCard and getRoot()
      // return the same object. This cast runs first, so a root that is not a CardView fails with
      // ClassCastException before any child is searched.
      CardView bannerCard = (CardView) rootView;

      // Children are checked in the order btn_action, iv_close, tv_banner_text, tv_banner_title.
      // With iv_close and tv_banner_title both absent, the error names iv_close.
      id = R.id.btn_action;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_banner_text;
      TextView tvBannerText = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerText == null) {
        break missingId;
      }

      id = R.id.tv_banner_title;
      TextView tvBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerTitle == null) {
        break missingId;
      }

      return new FragmentBannerBinding((CardView) rootView, bannerCard, btnAction, ivClose,
          tvBannerText, tvBannerTitle);
    }
    // Reached only through a break; turns the numeric ID still held in id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
