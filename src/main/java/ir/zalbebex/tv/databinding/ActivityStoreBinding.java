/*
 * Wraps the store layout, whose root is a FrameLayout. The layout holds a results grid, a payment
 * panel, a state box with a retry button, and a top bar. inflate builds the tree and passes it to
 * bind, which resolves thirteen views plus a nested top-bar binding into final fields. Callers
 * reach them through those fields and getRoot. bind throws on the first absent view instead of
 * returning a partial binding.
 */
package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

/**
 * A view binding class generated for the XML layout {@code activity_store}. It provides direct
 * access to views with IDs by their declared names, eliminating the need for {@code findViewById}
 * calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ActivityStoreBinding implements ViewBinding {
  /**
   * bind casts the incoming root to FrameLayout, so inflating or binding a tree whose root is
   * another type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView payBody;

  @NonNull
  public final Button payClose;

  @NonNull
  public final TextView payPrice;

  @NonNull
  public final TextView payTitle;

  @NonNull
  public final TextView payUrl;

  /**
   * The lookup assigns to RecyclerView, so a view with this ID of another type throws
   * ClassCastException in bind.
   */
  @NonNull
  public final RecyclerView stGrid;

  @NonNull
  public final TextView stHeading;

  @NonNull
  public final TextView stLead;

  @NonNull
  public final LinearLayout stPay;

  @NonNull
  public final TextView stateBody;

  @NonNull
  public final LinearLayout stateBox;

  @NonNull
  public final Button stateRetry;

  @NonNull
  public final TextView stateTitle;

  /**
   * This is the nested binding for the top bar, built from the view under R.id.topBar by
   * ViewTopbarBinding.bind.
   */
  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * The constructor is private, so bind is the only way to create an instance, and it calls this
   * only after all fourteen arguments have been found.
   */
  private ActivityStoreBinding(@NonNull final FrameLayout rootView, @NonNull final TextView payBody,
      @NonNull final Button payClose, @NonNull final TextView payPrice,
      @NonNull final TextView payTitle, @NonNull final TextView payUrl,
      @NonNull final RecyclerView stGrid, @NonNull final TextView stHeading,
      @NonNull final TextView stLead, @NonNull final LinearLayout stPay,
      @NonNull final TextView stateBody, @NonNull final LinearLayout stateBox,
      @NonNull final Button stateRetry, @NonNull final TextView stateTitle,
      @NonNull final ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.payBody = payBody;
    this.payClose = payClose;
    this.payPrice = payPrice;
    this.payTitle = payTitle;
    this.payUrl = payUrl;
    this.stGrid = stGrid;
    this.stHeading = stHeading;
    this.stLead = stLead;
    this.stPay = stPay;
    this.stateBody = stateBody;
    this.stateBox = stateBox;
    this.stateRetry = stateRetry;
    this.stateTitle = stateTitle;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull final LayoutInflater inflater) {
    // This gives a null parent and no attaching, so the root keeps only the layout params declared
    // in its own file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStoreBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater is never asked to attach, so parent is used only to build layout params.
    // attaching is done by addView below, which needs a non-null parent whenever attachToParent is
    // true.
    final View root = inflater.inflate(R.layout.activity_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStoreBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    // The IDs are checked in the order they are declared, and id always holds the one being
    // checked. For example, if payBody through stGrid exist but stHeading is missing, the break
    // leaves id equal to R.id.stHeading, and only that ID is reported.
    missingId: {
      id = R.id.payBody;
      final TextView payBody = ViewBindings.findChildViewById(rootView, id);
      if (payBody == null) {
        break missingId;
      }

      id = R.id.payClose;
      final Button payClose = ViewBindings.findChildViewById(rootView, id);
      if (payClose == null) {
        break missingId;
      }

      id = R.id.payPrice;
      final TextView payPrice = ViewBindings.findChildViewById(rootView, id);
      if (payPrice == null) {
        break missingId;
      }

      id = R.id.payTitle;
      final TextView payTitle = ViewBindings.findChildViewById(rootView, id);
      if (payTitle == null) {
        break missingId;
      }

      id = R.id.payUrl;
      final TextView payUrl = ViewBindings.findChildViewById(rootView, id);
      if (payUrl == null) {
        break missingId;
      }

      id = R.id.stGrid;
      final RecyclerView stGrid = ViewBindings.findChildViewById(rootView, id);
      if (stGrid == null) {
        break missingId;
      }

      id = R.id.stHeading;
      final TextView stHeading = ViewBindings.findChildViewById(rootView, id);
      if (stHeading == null) {
        break missingId;
      }

      id = R.id.stLead;
      final TextView stLead = ViewBindings.findChildViewById(rootView, id);
      if (stLead == null) {
        break missingId;
      }

      id = R.id.stPay;
      final LinearLayout stPay = ViewBindings.findChildViewById(rootView, id);
      if (stPay == null) {
        break missingId;
      }

      id = R.id.stateBody;
      final TextView stateBody = ViewBindings.findChildViewById(rootView, id);
      if (stateBody == null) {
        break missingId;
      }

      id = R.id.stateBox;
      final LinearLayout stateBox = ViewBindings.findChildViewById(rootView, id);
      if (stateBox == null) {
        break missingId;
      }

      id = R.id.stateRetry;
      final Button stateRetry = ViewBindings.findChildViewById(rootView, id);
      if (stateRetry == null) {
        break missingId;
      }

      id = R.id.stateTitle;
      final TextView stateTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateTitle == null) {
        break missingId;
      }

      id = R.id.topBar;
      final View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      // This runs only after the top bar view is found; anything ViewTopbarBinding.bind throws
      // reaches the caller unchanged.
      final ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      // This casts rootView to FrameLayout; because the views were found first, a wrong root type
      // surfaces only after every child has been found.
      return new ActivityStoreBinding((FrameLayout) rootView, payBody, payClose, payPrice, payTitle,
          payUrl, stGrid, stHeading, stLead, stPay, stateBody, stateBox, stateRetry, stateTitle,
          binding_topBar);
    }
    // This runs only after a break. getResourceName converts the int ID into a name of the form
    // package:id/entry for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
