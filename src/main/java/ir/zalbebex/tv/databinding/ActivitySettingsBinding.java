/*
 * Wraps the settings layout, whose root is a ScrollView. inflate builds the tree and passes it to
 * bind, which resolves ten widgets and a nested top-bar binding into final fields. Callers use
 * these fields and getRoot. bind either returns a binding with every field filled or throws on the
 * first view it cannot find.
 */
package ir.zalbebex.tv.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

/**
 * A view binding class generated for the XML layout {@code activity_settings}. It provides direct
 * access to views with IDs by their declared names, eliminating the need for {@code findViewById}
 * calls.
 */
@SuppressLint("all")
@SuppressWarnings("all")
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * getRoot returns this field typed as ScrollView, because bind casts the view it was given to
   * ScrollView; any other root type throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView stAccount;

  /**
   * The lookup assigns to Button, so a view under R.id.stAuth of another type fails with
   * ClassCastException inside bind.
   */
  @NonNull
  public final Button stAuth;

  @NonNull
  public final LinearLayout stBuyCard;

  @NonNull
  public final TextView stBuyHint;

  @NonNull
  public final TextView stBuyUrl;

  @NonNull
  public final TextView stHint;

  @NonNull
  public final LinearLayout stSubCard;

  @NonNull
  public final TextView stSubDetail;

  @NonNull
  public final TextView stSubState;

  @NonNull
  public final TextView stVersion;

  /**
   * This is the nested binding for the included top bar, produced by ViewTopbarBinding.bind, not a
   * raw view.
   */
  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * The constructor is private, so instances come only from bind, once every argument has been
   * found.
   */
  private ActivitySettingsBinding(@NonNull final ScrollView rootView,
      @NonNull final TextView stAccount, @NonNull final Button stAuth,
      @NonNull final LinearLayout stBuyCard, @NonNull final TextView stBuyHint,
      @NonNull final TextView stBuyUrl, @NonNull final TextView stHint,
      @NonNull final LinearLayout stSubCard, @NonNull final TextView stSubDetail,
      @NonNull final TextView stSubState, @NonNull final TextView stVersion,
      @NonNull final ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.stAccount = stAccount;
    this.stAuth = stAuth;
    this.stBuyCard = stBuyCard;
    this.stBuyHint = stBuyHint;
    this.stBuyUrl = stBuyUrl;
    this.stHint = stHint;
    this.stSubCard = stSubCard;
    this.stSubDetail = stSubDetail;
    this.stSubState = stSubState;
    this.stVersion = stVersion;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull final LayoutInflater inflater) {
    // This passes a null parent and false, so the root has no parent and its layout params come
    // from the layout file alone.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // The inflater is never asked to attach. When attachToParent is true, addView does it here,
    // and parent must then be non-null or addView throws NullPointerException.
    final View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull final View rootView) {
    // On the first missing view, leave the block with its ID kept in id.
    int id;
    // The eleven IDs are checked in declaration order, and only the first missing one is reported.
    // For example, if the first eight are present and stSubState is missing, id equals
    // R.id.stSubState when the block is left.
    missingId: {
      id = R.id.stAccount;
      final TextView stAccount = ViewBindings.findChildViewById(rootView, id);
      if (stAccount == null) {
        break missingId;
      }

      id = R.id.stAuth;
      final Button stAuth = ViewBindings.findChildViewById(rootView, id);
      if (stAuth == null) {
        break missingId;
      }

      id = R.id.stBuyCard;
      final LinearLayout stBuyCard = ViewBindings.findChildViewById(rootView, id);
      if (stBuyCard == null) {
        break missingId;
      }

      id = R.id.stBuyHint;
      final TextView stBuyHint = ViewBindings.findChildViewById(rootView, id);
      if (stBuyHint == null) {
        break missingId;
      }

      id = R.id.stBuyUrl;
      final TextView stBuyUrl = ViewBindings.findChildViewById(rootView, id);
      if (stBuyUrl == null) {
        break missingId;
      }

      id = R.id.stHint;
      final TextView stHint = ViewBindings.findChildViewById(rootView, id);
      if (stHint == null) {
        break missingId;
      }

      id = R.id.stSubCard;
      final LinearLayout stSubCard = ViewBindings.findChildViewById(rootView, id);
      if (stSubCard == null) {
        break missingId;
      }

      id = R.id.stSubDetail;
      final TextView stSubDetail = ViewBindings.findChildViewById(rootView, id);
      if (stSubDetail == null) {
        break missingId;
      }

      id = R.id.stSubState;
      final TextView stSubState = ViewBindings.findChildViewById(rootView, id);
      if (stSubState == null) {
        break missingId;
      }

      id = R.id.stVersion;
      final TextView stVersion = ViewBindings.findChildViewById(rootView, id);
      if (stVersion == null) {
        break missingId;
      }

      id = R.id.topBar;
      final View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      // This runs only after the top bar view is found; any exception from ViewTopbarBinding.bind
      // passes straight to the caller.
      final ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      return new ActivitySettingsBinding((ScrollView) rootView, stAccount, stAuth, stBuyCard, stBuyHint,
          stBuyUrl, stHint, stSubCard, stSubDetail, stSubState, stVersion, binding_topBar);
    }
    // This is reached only through a break. The int ID is turned into a name of the form
    // package:id/entry, so the NullPointerException message names the missing view.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
