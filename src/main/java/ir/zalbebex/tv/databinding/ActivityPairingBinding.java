/*
 * Gives typed access to the five views of the pairing screen layout. inflate builds the layout and
 * passes its root to bind, which looks up each required id. bind creates the object only when all
 * five are found, so no public field is ever null; otherwise it throws an exception that names the
 * first missing id.
 */
package ir.zalbebex.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

public final class ActivityPairingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pCode;

  @NonNull
  public final Button pGuest;

  @NonNull
  public final Button pNewCode;

  @NonNull
  public final TextView pStatus;

  @NonNull
  public final TextView pUrl;

  /**
   * Private, so instances come only from bind, after every lookup has passed.
   */
  private ActivityPairingBinding(@NonNull FrameLayout rootView, @NonNull TextView pCode,
      @NonNull Button pGuest, @NonNull Button pNewCode, @NonNull TextView pStatus,
      @NonNull TextView pUrl) {
    this.rootView = rootView;
    this.pCode = pCode;
    this.pGuest = pGuest;
    this.pNewCode = pNewCode;
    this.pStatus = pStatus;
    this.pUrl = pUrl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root, not the parent, is returned and handed to
    // bind.
    View root = inflater.inflate(R.layout.activity_pairing, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPairingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first absent view and id then names it for the error below; with pGuest
    // and pUrl both missing, only pGuest is reported.
    missingId: {
      id = R.id.pCode;
      // The generic lookup casts on assignment, so a view of another class with this id throws
      // ClassCastException here.
      TextView pCode = ViewBindings.findChildViewById(rootView, id);
      if (pCode == null) {
        break missingId;
      }

      id = R.id.pGuest;
      Button pGuest = ViewBindings.findChildViewById(rootView, id);
      if (pGuest == null) {
        break missingId;
      }

      id = R.id.pNewCode;
      Button pNewCode = ViewBindings.findChildViewById(rootView, id);
      if (pNewCode == null) {
        break missingId;
      }

      id = R.id.pStatus;
      TextView pStatus = ViewBindings.findChildViewById(rootView, id);
      if (pStatus == null) {
        break missingId;
      }

      id = R.id.pUrl;
      TextView pUrl = ViewBindings.findChildViewById(rootView, id);
      if (pUrl == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException, even though all
      // five lookups have already passed.
      return new ActivityPairingBinding((FrameLayout) rootView, pCode, pGuest, pNewCode, pStatus,
          pUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, and no partly filled binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
