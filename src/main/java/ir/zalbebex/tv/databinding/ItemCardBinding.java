/*
 * Wraps the card item layout. inflate creates the tree and bind resolves its frame, image,
 * progress view, seen marker, and title into final fields. Callers use those fields and getRoot.
 * bind throws on the first view it cannot find, so a returned binding always has every field set.
 */
package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

/**
 * A view binding class generated for the XML layout {@code item_card}. It provides direct access to
 * views with IDs by their declared names, eliminating the need for {@code findViewById} calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ItemCardBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout, so a root of another type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cardBox;

  @NonNull
  public final ImageView cardImage;

  /**
   * This is typed as plain View, so any widget carrying this ID is accepted and callers get only
   * View methods without casting.
   */
  @NonNull
  public final View cardProgress;

  @NonNull
  public final ImageView cardSeen;

  @NonNull
  public final TextView cardTitle;

  /**
   * The constructor is private, so bind is the only way to create an instance, and it runs only
   * after all five children have been found.
   */
  private ItemCardBinding(@NonNull final LinearLayout rootView, @NonNull final FrameLayout cardBox,
      @NonNull final ImageView cardImage, @NonNull final View cardProgress,
      @NonNull final ImageView cardSeen, @NonNull final TextView cardTitle) {
    this.rootView = rootView;
    this.cardBox = cardBox;
    this.cardImage = cardImage;
    this.cardProgress = cardProgress;
    this.cardSeen = cardSeen;
    this.cardTitle = cardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull final LayoutInflater inflater) {
    // This passes a null parent and false, so the root has no parent and only its own layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater only borrows parent for layout params. When attachToParent is true, addView
    // below attaches the root, and parent must then be non-null.
    final View root = inflater.inflate(R.layout.item_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    // Lookups follow declaration order, and the first miss ends the block. For example, if
    // cardBox, cardImage, and cardProgress exist but cardSeen is missing, id holds R.id.cardSeen
    // and only that ID is reported.
    missingId: {
      id = R.id.cardBox;
      final FrameLayout cardBox = ViewBindings.findChildViewById(rootView, id);
      if (cardBox == null) {
        break missingId;
      }

      id = R.id.cardImage;
      final ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.cardProgress;
      // Because the target type is View, this lookup can fail only by returning null, never by a
      // type cast.
      final View cardProgress = ViewBindings.findChildViewById(rootView, id);
      if (cardProgress == null) {
        break missingId;
      }

      id = R.id.cardSeen;
      final ImageView cardSeen = ViewBindings.findChildViewById(rootView, id);
      if (cardSeen == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      final TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      return new ItemCardBinding((LinearLayout) rootView, cardBox, cardImage, cardProgress,
          cardSeen, cardTitle);
    }
    // This is reached only through a break. The int ID becomes a name of the form package:id/entry
    // in the NullPointerException message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
