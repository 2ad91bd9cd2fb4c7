/*
 * Binds the top bar layout to typed fields. `inflate` builds the view tree from
 * `R.layout.view_topbar` and hands its root to `bind`. `bind` looks up the `nav` row and its
 * `HorizontalScrollView` by ID and wraps both with the root. The root must itself be a
 * `LinearLayout`, because `bind` casts it before building the binding.
 */
package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

/**
 * A view binding class for the XML layout {@code view_topbar}: the scroll view and the row
 * container of the top navigation bar.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ViewTopbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout nav;

  @NonNull
  public final HorizontalScrollView navScroll;

  private ViewTopbarBinding(@NonNull final LinearLayout rootView, @NonNull final LinearLayout nav,
      @NonNull final HorizontalScrollView navScroll) {
    this.rootView = rootView;
    this.nav = nav;
    this.navScroll = navScroll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopbarBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopbarBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards. `LayoutInflater.inflate`
    // returns the parent when it attaches, so this keeps `root` as the inflated layout itself in
    // both cases.
    final View root = inflater.inflate(R.layout.view_topbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTopbarBinding bind(@NonNull final View rootView) {
    int id;
    // The labelled block lets each failed lookup jump past the constructor while `id` still holds
    // the ID that was not found. A complete lookup returns from inside the block, so the code
    // after it runs only on a miss.
    missingId: {
      id = R.id.nav;
      final LinearLayout nav = ViewBindings.findChildViewById(rootView, id);
      if (nav == null) {
        break missingId;
      }

      id = R.id.navScroll;
      final HorizontalScrollView navScroll = ViewBindings.findChildViewById(rootView, id);
      if (navScroll == null) {
        break missingId;
      }

      return new ViewTopbarBinding((LinearLayout) rootView, nav, navScroll);
    }
    // Turns the numeric ID into its resource name, so the exception names the missing view rather
    // than a bare number.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
