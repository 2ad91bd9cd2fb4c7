/*
 * Wraps the search layout's view tree. Either inflate method builds the tree and passes its root
 * to bind. bind finds each required child by ID, wraps the top bar in a nested ViewTopbarBinding,
 * and stores the results in final fields. Callers then reach the views through those fields and
 * getRoot. If any view is missing, bind throws, so a partly filled binding is never returned.
 */
package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

/**
 * A view binding class generated for the XML layout {@code activity_search}. It provides direct
 * access to views with IDs by their declared names, eliminating the need for {@code findViewById}
 * calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ActivitySearchBinding implements ViewBinding {
  /**
   * bind casts the view it receives to LinearLayout, so a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sEmpty;

  @NonNull
  public final LinearLayout sKeyActions;

  @NonNull
  public final GridLayout sKeyboard;

  @NonNull
  public final TextView sQuery;

  @NonNull
  public final RecyclerView sResults;

  /**
   * This holds the nested binding for the top bar, built from the view found under R.id.topBar,
   * rather than a view.
   */
  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * The constructor is private, so instances come only from bind, after every argument has been
   * found.
   */
  private ActivitySearchBinding(@NonNull final LinearLayout rootView, @NonNull final TextView sEmpty,
      @NonNull final LinearLayout sKeyActions, @NonNull final GridLayout sKeyboard,
      @NonNull final TextView sQuery, @NonNull final RecyclerView sResults,
      @NonNull final ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.sEmpty = sEmpty;
    this.sKeyActions = sKeyActions;
    this.sKeyboard = sKeyboard;
    this.sQuery = sQuery;
    this.sResults = sResults;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // This always passes false to the inflater, so parent only supplies layout params and
    // attaching happens below. When attachToParent is true, parent must not be null, or addView
    // throws NullPointerException.
    final View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    // Lookups run in field order, and the first absent ID is the one reported. For example, if
    // sEmpty exists but sKeyActions does not, id holds R.id.sKeyActions at the break.
    missingId: {
      id = R.id.sEmpty;
      // findChildViewById is generic, so assigning its result to a TextView casts it; a view with
      // this ID but of another type throws ClassCastException.
      final TextView sEmpty = ViewBindings.findChildViewById(rootView, id);
      if (sEmpty == null) {
        break missingId;
      }

      id = R.id.sKeyActions;
      final LinearLayout sKeyActions = ViewBindings.findChildViewById(rootView, id);
      if (sKeyActions == null) {
        break missingId;
      }

      id = R.id.sKeyboard;
      final GridLayout sKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (sKeyboard == null) {
        break missingId;
      }

      id = R.id.sQuery;
      final TextView sQuery = ViewBindings.findChildViewById(rootView, id);
      if (sQuery == null) {
        break missingId;
      }

      id = R.id.sResults;
      final RecyclerView sResults = ViewBindings.findChildViewById(rootView, id);
      if (sResults == null) {
        break missingId;
      }

      id = R.id.topBar;
      final View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      final ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      return new ActivitySearchBinding((LinearLayout) rootView, sEmpty, sKeyActions, sKeyboard, sQuery,
          sResults, binding_topBar);
    }
    // This is reached only through a break. getResourceName turns the int ID into a name of the
    // form package:id/entry for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
