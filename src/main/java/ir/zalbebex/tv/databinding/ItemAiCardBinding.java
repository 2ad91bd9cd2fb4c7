/*
 * Wraps the card item layout. inflate builds it, and bind finds a frame, two images, and a title
 * by ID and stores them in final fields. Callers reach them through those fields and getRoot. If
 * any one of the four is missing, bind throws instead of returning a binding.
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
 * A view binding class generated for the XML layout {@code item_ai_card}. It provides direct access
 * to views with IDs by their declared names, eliminating the need for {@code findViewById} calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ItemAiCardBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so a root of another type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cardBox;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final ImageView cardPhoneOnly;

  @NonNull
  public final TextView cardTitle;

  /**
   * The constructor is private, so instances come only from bind after all four children have been
   * found.
   */
  private ItemAiCardBinding(@NonNull final LinearLayout rootView, @NonNull final FrameLayout cardBox,
      @NonNull final ImageView cardImage, @NonNull final ImageView cardPhoneOnly,
      @NonNull final TextView cardTitle) {
    this.rootView = rootView;
    this.cardBox = cardBox;
    this.cardImage = cardImage;
    this.cardPhoneOnly = cardPhoneOnly;
    this.cardTitle = cardTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiCardBinding inflate(@NonNull final LayoutInflater inflater) {
    // This uses a null parent and no attaching, so the root gets only the layout params from its
    // own file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiCardBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater is never asked to attach. When attachToParent is true, addView does it here, so
    // parent must then be non-null or a NullPointerException follows.
    final View root = inflater.inflate(R.layout.item_ai_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiCardBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    // The four IDs are checked in order, and the first absent one is reported. For example, if
    // cardBox and cardImage exist but cardPhoneOnly does not, id is R.id.cardPhoneOnly at the
    // break.
    missingId: {
      id = R.id.cardBox;
      final FrameLayout cardBox = ViewBindings.findChildViewById(rootView, id);
      if (cardBox == null) {
        break missingId;
      }

      id = R.id.cardImage;
      // Assigning to ImageView casts the found view, so a view with this ID of another type throws
      // ClassCastException.
      final ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.cardPhoneOnly;
      final ImageView cardPhoneOnly = ViewBindings.findChildViewById(rootView, id);
      if (cardPhoneOnly == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      final TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      return new ItemAiCardBinding((LinearLayout) rootView, cardBox, cardImage, cardPhoneOnly,
          cardTitle);
    }
    // This is reached only after a break. getResourceName yields a name of the form
    // package:id/entry for the exception message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
