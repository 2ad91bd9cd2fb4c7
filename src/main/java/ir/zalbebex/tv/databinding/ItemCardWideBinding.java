/*
 * Wraps the wide card layout. It has the same five fields and the same lookup order as
 * ItemCardBinding, but it inflates R.layout.item_card_wide. inflate passes the new tree to bind,
 * which fills final fields or throws on the first missing child. Callers reach the views through
 * those fields and getRoot.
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
 * A view binding class generated for the XML layout {@code item_card_wide}. It provides direct
 * access to views with IDs by their declared names, eliminating the need for {@code findViewById}
 * calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ItemCardWideBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so a wide card layout with another root type
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cardBox;

  @NonNull
  public final ImageView cardImage;

  /**
   * This is declared as View rather than a subclass, so the lookup accepts any widget type under
   * this ID.
   */
  @NonNull
  public final View cardProgress;

  @NonNull
  public final ImageView cardSeen;

  @NonNull
  public final TextView cardTitle;

  /**
   * The constructor is private, and bind calls it only after every child has been found.
   */
  private ItemCardWideBinding(@NonNull final LinearLayout rootView, @NonNull final FrameLayout cardBox,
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
  public static ItemCardWideBinding inflate(@NonNull final LayoutInflater inflater) {
    // This has no parent and no attaching, so only the layout params declared in the wide card
    // file apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCardWideBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // This always passes false to the inflater and attaches through addView below instead. That
    // path requires a non-null parent whenever attachToParent is true.
    final View root = inflater.inflate(R.layout.item_card_wide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCardWideBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    // The five IDs are checked in field order. For example, if only cardTitle is missing, the
    // first four lookups succeed and the block exits with id equal to R.id.cardTitle.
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
      final View cardProgress = ViewBindings.findChildViewById(rootView, id);
      if (cardProgress == null) {
        break missingId;
      }

      id = R.id.cardSeen;
      // Assigning to ImageView casts the result, so a view with this ID of another type throws
      // ClassCastException.
      final ImageView cardSeen = ViewBindings.findChildViewById(rootView, id);
      if (cardSeen == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      final TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      return new ItemCardWideBinding((LinearLayout) rootView, cardBox, cardImage, cardProgress,
          cardSeen, cardTitle);
    }
    // This runs only after a break. It turns the int ID into a name of the form package:id/entry
    // so the exception names the missing view.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
