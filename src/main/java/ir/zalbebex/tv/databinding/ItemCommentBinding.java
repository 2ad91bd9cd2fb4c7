package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

/**
 * A view binding class generated for the XML layout {@code item_comment}. It provides direct access
 * to views with IDs by their declared names, eliminating the need for {@code findViewById} calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cmAuthor;

  @NonNull
  public final TextView cmBody;

  private ItemCommentBinding(@NonNull final LinearLayout rootView, @NonNull final TextView cmAuthor,
      @NonNull final TextView cmBody) {
    this.rootView = rootView;
    this.cmAuthor = cmAuthor;
    this.cmBody = cmBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflated unattached and added only when attachToParent is true. A null parent in that case
    // throws NullPointerException at addView.
    final View root = inflater.inflate(R.layout.item_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up cmAuthor, then cmBody. If both are missing, only cmAuthor is named.
   */
  @NonNull
  public static ItemCommentBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    missingId: {
      id = R.id.cmAuthor;
      final TextView cmAuthor = ViewBindings.findChildViewById(rootView, id);
      if (cmAuthor == null) {
        break missingId;
      }

      id = R.id.cmBody;
      final TextView cmBody = ViewBindings.findChildViewById(rootView, id);
      if (cmBody == null) {
        break missingId;
      }

      // The cast needs rootView to be the LinearLayout root of item_comment, or it throws
      // ClassCastException.
      return new ItemCommentBinding((LinearLayout) rootView, cmAuthor, cmBody);
    }
    // The ID is turned into its resource name so the message identifies which of the two views is
    // absent.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
