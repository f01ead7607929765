/*
 * Binds card_group_faq: a CardView root with a group title, a collapse arrow image, a LinearLayout
 * and a nested RecyclerView. bind verifies four children by ID in that order and builds the
 * object, while inflate only inflates and delegates to bind. The root is exposed twice, through
 * getRoot and through the public card field, and both refer to the same view.
 */
package ru.jalnezo.simedpatientcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.jalnezo.simedpatientcommon.R;

public final class CardGroupFaqBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final AppCompatImageView imageCollapseArrow;

  @NonNull
  public final LinearLayout layoutGroup;

  @NonNull
  public final RecyclerView recyclerView;

  private CardGroupFaqBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull TextView groupName, @NonNull AppCompatImageView imageCollapseArrow,
      @NonNull LinearLayout layoutGroup, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.card = card;
    this.groupName = groupName;
    this.imageCollapseArrow = imageCollapseArrow;
    this.layoutGroup = layoutGroup;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardGroupFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardGroupFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_group_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardGroupFaqBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // card is the root itself, not a child lookup, so it needs no ID check and cannot trigger
      // the missing-ID error. The cast throws ClassCastException if the root is not a CardView.
      CardView card = (CardView) rootView;

      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      // Each lookup overwrites id before testing, so after a break id names exactly the first view
      // not found. For example, it is image_collapse_arrow when only group_name exists.
      id = R.id.image_collapse_arrow;
      AppCompatImageView imageCollapseArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageCollapseArrow == null) {
        break missingId;
      }

      id = R.id.layout_group;
      LinearLayout layoutGroup = ViewBindings.findChildViewById(rootView, id);
      if (layoutGroup == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new CardGroupFaqBinding((CardView) rootView, card, groupName, imageCollapseArrow,
          layoutGroup, recyclerView);
    }
    // getResourceName turns the int ID into its full resource name for the message. It throws
    // Resources.NotFoundException if these resources do not know the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
