package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ir.zalbebex.tv.R;

/**
 * A view binding class generated for the XML layout {@code item_chip}. It provides direct access to
 * views with IDs by their declared names, eliminating the need for {@code findViewById} calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ItemChipBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private ItemChipBinding(@NonNull final Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChipBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChipBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.item_chip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * item_chip has no child IDs, so binding is only a null check and a cast. A root that is not a
   * Button throws ClassCastException.
   */
  @NonNull
  public static ItemChipBinding bind(@NonNull final View rootView) {
    // Explicit check because, with no lookups, a null root would otherwise reach the cast
    // unnoticed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemChipBinding((Button) rootView);
  }
}
