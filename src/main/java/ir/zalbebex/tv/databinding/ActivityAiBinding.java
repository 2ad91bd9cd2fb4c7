/*
 * Gives typed, non-null access to the views of the activity_ai layout, so callers use fields
 * instead of looking up IDs. Both inflate overloads inflate the layout and pass its root to bind.
 * bind finds ten required children by ID, wraps the topBar child in a ViewTopbarBinding and hands
 * them all to the private constructor. The fields are final, so a binding keeps pointing at the
 * tree it was built from, and getRoot returns the FrameLayout at the top of that tree.
 */
package ir.zalbebex.tv.databinding;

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

public final class ActivityAiBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout aiPhone;

  @NonNull
  public final Button aiPhoneClose;

  @NonNull
  public final TextView aiPhoneTitle;

  @NonNull
  public final TextView aiPhoneUrl;

  @NonNull
  public final RecyclerView aiRows;

  @NonNull
  public final TextView stateBody;

  @NonNull
  public final LinearLayout stateBox;

  @NonNull
  public final Button stateRetry;

  @NonNull
  public final TextView stateTitle;

  /**
   * A nested binding rather than a View, so the top bar's own children are reached through its
   * fields.
   */
  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * Does no checks itself; the non-null promise on every field holds only because bind rejects any
   * missing view before calling this.
   */
  private ActivityAiBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout aiPhone,
      @NonNull Button aiPhoneClose, @NonNull TextView aiPhoneTitle, @NonNull TextView aiPhoneUrl,
      @NonNull RecyclerView aiRows, @NonNull TextView stateBody, @NonNull LinearLayout stateBox,
      @NonNull Button stateRetry, @NonNull TextView stateTitle, @NonNull ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.aiPhone = aiPhone;
    this.aiPhoneClose = aiPhoneClose;
    this.aiPhoneTitle = aiPhoneTitle;
    this.aiPhoneUrl = aiPhoneUrl;
    this.aiRows = aiRows;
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
  public static ActivityAiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build LayoutParams for the root. attachToRoot
    // stays false, so the call returns the layout root itself rather than the parent, and the
    // addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAiBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    missingId: {
      id = R.id.aiPhone;
      LinearLayout aiPhone = ViewBindings.findChildViewById(rootView, id);
      if (aiPhone == null) {
        break missingId;
      }

      id = R.id.aiPhoneClose;
      Button aiPhoneClose = ViewBindings.findChildViewById(rootView, id);
      if (aiPhoneClose == null) {
        break missingId;
      }

      id = R.id.aiPhoneTitle;
      TextView aiPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (aiPhoneTitle == null) {
        break missingId;
      }

      id = R.id.aiPhoneUrl;
      TextView aiPhoneUrl = ViewBindings.findChildViewById(rootView, id);
      if (aiPhoneUrl == null) {
        break missingId;
      }

      id = R.id.aiRows;
      RecyclerView aiRows = ViewBindings.findChildViewById(rootView, id);
      if (aiRows == null) {
        break missingId;
      }

      id = R.id.stateBody;
      TextView stateBody = ViewBindings.findChildViewById(rootView, id);
      if (stateBody == null) {
        break missingId;
      }

      id = R.id.stateBox;
      LinearLayout stateBox = ViewBindings.findChildViewById(rootView, id);
      if (stateBox == null) {
        break missingId;
      }

      id = R.id.stateRetry;
      Button stateRetry = ViewBindings.findChildViewById(rootView, id);
      if (stateRetry == null) {
        break missingId;
      }

      id = R.id.stateTitle;
      TextView stateTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateTitle == null) {
        break missingId;
      }

      id = R.id.topBar;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      // topBar is found as a plain View and bound separately, so anything ViewTopbarBinding.bind
      // throws comes out of this method unchanged.
      ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      // rootView must itself be a FrameLayout; any other root passes every lookup and then fails
      // on this cast.
      return new ActivityAiBinding((FrameLayout) rootView, aiPhone, aiPhoneClose, aiPhoneTitle,
          aiPhoneUrl, aiRows, stateBody, stateBox, stateRetry, stateTitle, binding_topBar);
    }
    // getResourceName gives the package:id/name form of the ID saved before the break. Because the
    // lookups run in the order above, if aiRows and topBar are both absent the message names only
    // aiRows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
