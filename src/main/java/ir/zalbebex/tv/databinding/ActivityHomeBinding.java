/*
 * Holds typed references to the views of the home screen layout, so callers reach them without
 * looking each one up again. Callers either inflate the layout, which builds the view tree and
 * then hands its root to bind, or call bind on a tree they already have. bind resolves every
 * required id under the root before it calls the private constructor, so each public field is
 * non-null once an instance exists. The first id that cannot be found stops binding with an
 * exception that names it. The top bar is wrapped in its own nested binding instead of being held
 * as a plain view.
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

/**
 * Instances never change: every field is final and is set once in the private constructor.
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind gets it by casting the view it was given, so a
   * root of another class fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView heroDesc;

  @NonNull
  public final ImageView heroImage;

  @NonNull
  public final LinearLayout heroInfo;

  @NonNull
  public final TextView heroMeta;

  @NonNull
  public final View heroScrim;

  @NonNull
  public final TextView heroTitle;

  @NonNull
  public final TextView notice;

  @NonNull
  public final RecyclerView rows;

  @NonNull
  public final TextView stateBody;

  @NonNull
  public final LinearLayout stateBox;

  @NonNull
  public final Button stateRetry;

  @NonNull
  public final TextView stateTitle;

  /**
   * bind finds the top bar container as a plain View and passes it to ViewTopbarBinding.bind, so
   * the bar's own children are reached through this object.
   */
  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * Private, so the only way to get an instance is through bind, which passes only views it has
   * already checked for null.
   */
  private ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull TextView heroDesc,
      @NonNull ImageView heroImage, @NonNull LinearLayout heroInfo, @NonNull TextView heroMeta,
      @NonNull View heroScrim, @NonNull TextView heroTitle, @NonNull TextView notice,
      @NonNull RecyclerView rows, @NonNull TextView stateBody, @NonNull LinearLayout stateBox,
      @NonNull Button stateRetry, @NonNull TextView stateTitle, @NonNull ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.heroDesc = heroDesc;
    this.heroImage = heroImage;
    this.heroInfo = heroInfo;
    this.heroMeta = heroMeta;
    this.heroScrim = heroScrim;
    this.heroTitle = heroTitle;
    this.notice = notice;
    this.rows = rows;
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
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the layout_
    // attributes on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's own root and not the parent,
    // which is the view bind must search; passing parent still lets the inflater build layout
    // params of the parent's type.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every failed lookup one shared exit; id always holds the id tried
    // last, which is the missing one when a break leaves the block.
    missingId: {
      // Lookups run in a fixed order and stop at the first absent view, so with heroImage and rows
      // both missing the message names only heroImage.
      id = R.id.heroDesc;
      // findChildViewById returns a generic type, so this assignment casts; a view of another
      // class with this id throws ClassCastException instead of taking the missing-id path.
      TextView heroDesc = ViewBindings.findChildViewById(rootView, id);
      if (heroDesc == null) {
        break missingId;
      }

      id = R.id.heroImage;
      ImageView heroImage = ViewBindings.findChildViewById(rootView, id);
      if (heroImage == null) {
        break missingId;
      }

      id = R.id.heroInfo;
      LinearLayout heroInfo = ViewBindings.findChildViewById(rootView, id);
      if (heroInfo == null) {
        break missingId;
      }

      id = R.id.heroMeta;
      TextView heroMeta = ViewBindings.findChildViewById(rootView, id);
      if (heroMeta == null) {
        break missingId;
      }

      id = R.id.heroScrim;
      View heroScrim = ViewBindings.findChildViewById(rootView, id);
      if (heroScrim == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      id = R.id.notice;
      TextView notice = ViewBindings.findChildViewById(rootView, id);
      if (notice == null) {
        break missingId;
      }

      id = R.id.rows;
      RecyclerView rows = ViewBindings.findChildViewById(rootView, id);
      if (rows == null) {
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
      // An exception from the nested bind propagates directly and does not go through the
      // missing-id message below.
      ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      // Reached only when all thirteen lookups succeeded.
      return new ActivityHomeBinding((FrameLayout) rootView, heroDesc, heroImage, heroInfo, heroMeta,
          heroScrim, heroTitle, notice, rows, stateBody, stateBox, stateRetry, stateTitle,
          binding_topBar);
    }
    // Turns the numeric id into its full resource name, so the message shows a readable name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException even though nothing was dereferenced; a caller that wants to
    // catch a missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
