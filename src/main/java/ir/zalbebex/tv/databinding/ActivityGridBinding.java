/*
 * Gives typed, non-null access to the views of the activity_grid layout through final fields set
 * once at creation. The inflate overloads inflate the layout and pass its root to bind. bind finds
 * 13 children by ID in a fixed order, wraps topBar in a ViewTopbarBinding and calls the private
 * constructor. A missing child stops the process with an exception naming it.
 */
package ir.zalbebex.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

public final class ActivityGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView gGrid;

  @NonNull
  public final TextView gHeroDesc;

  @NonNull
  public final ImageView gHeroImage;

  @NonNull
  public final LinearLayout gHeroInfo;

  @NonNull
  public final TextView gHeroMeta;

  /**
   * Typed as plain View, so whatever class the layout uses for this ID is accepted; only its
   * presence is checked.
   */
  @NonNull
  public final View gHeroScrim;

  @NonNull
  public final TextView gHeroTitle;

  @NonNull
  public final TextView gTitle;

  @NonNull
  public final TextView stateBody;

  @NonNull
  public final LinearLayout stateBox;

  @NonNull
  public final Button stateRetry;

  @NonNull
  public final TextView stateTitle;

  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * Takes the already-found views positionally in field order; it does no checks, so the non-null
   * promise rests on bind.
   */
  private ActivityGridBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView gGrid,
      @NonNull TextView gHeroDesc, @NonNull ImageView gHeroImage, @NonNull LinearLayout gHeroInfo,
      @NonNull TextView gHeroMeta, @NonNull View gHeroScrim, @NonNull TextView gHeroTitle,
      @NonNull TextView gTitle, @NonNull TextView stateBody, @NonNull LinearLayout stateBox,
      @NonNull Button stateRetry, @NonNull TextView stateTitle, @NonNull ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.gGrid = gGrid;
    this.gHeroDesc = gHeroDesc;
    this.gHeroImage = gHeroImage;
    this.gHeroInfo = gHeroInfo;
    this.gHeroMeta = gHeroMeta;
    this.gHeroScrim = gHeroScrim;
    this.gHeroTitle = gHeroTitle;
    this.gTitle = gTitle;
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
  public static ActivityGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams for the root. attachToRoot stays false, so the layout root
    // is returned, and the addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    missingId: {
      id = R.id.gGrid;
      // The local's declared type acts as a cast on findChildViewById's generic result, so a
      // non-RecyclerView under gGrid throws ClassCastException instead of the missing-view error.
      RecyclerView gGrid = ViewBindings.findChildViewById(rootView, id);
      if (gGrid == null) {
        break missingId;
      }

      id = R.id.gHeroDesc;
      TextView gHeroDesc = ViewBindings.findChildViewById(rootView, id);
      if (gHeroDesc == null) {
        break missingId;
      }

      id = R.id.gHeroImage;
      ImageView gHeroImage = ViewBindings.findChildViewById(rootView, id);
      if (gHeroImage == null) {
        break missingId;
      }

      id = R.id.gHeroInfo;
      LinearLayout gHeroInfo = ViewBindings.findChildViewById(rootView, id);
      if (gHeroInfo == null) {
        break missingId;
      }

      id = R.id.gHeroMeta;
      TextView gHeroMeta = ViewBindings.findChildViewById(rootView, id);
      if (gHeroMeta == null) {
        break missingId;
      }

      id = R.id.gHeroScrim;
      View gHeroScrim = ViewBindings.findChildViewById(rootView, id);
      if (gHeroScrim == null) {
        break missingId;
      }

      id = R.id.gHeroTitle;
      TextView gHeroTitle = ViewBindings.findChildViewById(rootView, id);
      if (gHeroTitle == null) {
        break missingId;
      }

      id = R.id.gTitle;
      TextView gTitle = ViewBindings.findChildViewById(rootView, id);
      if (gTitle == null) {
        break missingId;
      }

      // The state views and topBar use the same IDs and field names as in the detail and AI
      // bindings.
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
      // Any exception from the nested bind passes out unchanged, after the twelve views above were
      // found.
      ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      // rootView must be a FrameLayout itself, or this cast throws even though every lookup
      // succeeded.
      return new ActivityGridBinding((FrameLayout) rootView, gGrid, gHeroDesc, gHeroImage,
          gHeroInfo, gHeroMeta, gHeroScrim, gHeroTitle, gTitle, stateBody, stateBox, stateRetry,
          stateTitle, binding_topBar);
    }
    // For example, if gHeroImage and gTitle are both missing, the message gives only gHeroImage's
    // package:id/name, since it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
