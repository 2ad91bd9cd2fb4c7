/*
 * Gives typed, non-null access to the views of the activity_detail layout through final fields
 * filled once at creation. Both inflate overloads inflate the layout and send its root to bind.
 * bind looks up 32 children by ID in a fixed order, wraps the topBar child in a ViewTopbarBinding
 * and passes everything to the private constructor. If any child is absent, no binding is made and
 * bind throws with that child's resource name. getRoot returns the FrameLayout at the top of the
 * tree, and the other fields point into that same tree.
 */
package ir.zalbebex.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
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
 * Instances can only be made by bind, since the constructor is private; inflate is a convenience
 * that still ends in bind.
 */
public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Private and returned by getRoot, which narrows ViewBinding's View return type to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The first view both passed to the constructor and looked up in bind, so its absence is
   * reported ahead of any other.
   */
  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final Button btnComment;

  @NonNull
  public final Button btnList;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnRate;

  @NonNull
  public final Button btnRestart;

  @NonNull
  public final LinearLayout dActions;

  @NonNull
  public final LinearLayout dCommentBox;

  @NonNull
  public final TextView dCommentText;

  @NonNull
  public final LinearLayout dComments;

  @NonNull
  public final TextView dCommentsTitle;

  @NonNull
  public final TextView dDesc;

  @NonNull
  public final RecyclerView dEpisodes;

  @NonNull
  public final TextView dEpisodesTitle;

  @NonNull
  public final LinearLayout dKeyActions;

  /**
   * Typed as android.widget.GridLayout, so the view under this ID must be that class or a
   * subclass; another grid class makes bind fail with a ClassCastException.
   */
  @NonNull
  public final GridLayout dKeyboard;

  @NonNull
  public final TextView dMeta;

  @NonNull
  public final LinearLayout dRateBox;

  @NonNull
  public final Button dRateClose;

  @NonNull
  public final TextView dRating;

  @NonNull
  public final RecyclerView dSeasons;

  @NonNull
  public final TextView dSeen;

  @NonNull
  public final ImageView dSeenIcon;

  @NonNull
  public final RecyclerView dSimilar;

  @NonNull
  public final TextView dSimilarTitle;

  @NonNull
  public final LinearLayout dStars;

  @NonNull
  public final TextView dTitle;

  /**
   * stateBody, stateBox, stateRetry, stateTitle and topBar share their IDs and field names with
   * the grid and AI bindings in this package, so the same names reach the matching views in all
   * three layouts.
   */
  @NonNull
  public final TextView stateBody;

  @NonNull
  public final LinearLayout stateBox;

  @NonNull
  public final Button stateRetry;

  @NonNull
  public final TextView stateTitle;

  /**
   * A nested binding, not a View; the top bar's children are reached through its own fields.
   */
  @NonNull
  public final ViewTopbarBinding topBar;

  /**
   * Arguments are assigned positionally in field order. Many share a type, so swapping two
   * TextView or Button arguments in bind would still compile yet point fields at the wrong views.
   */
  private ActivityDetailBinding(@NonNull FrameLayout rootView, @NonNull ImageView backdrop,
      @NonNull Button btnComment, @NonNull Button btnList, @NonNull Button btnPlay,
      @NonNull Button btnRate, @NonNull Button btnRestart, @NonNull LinearLayout dActions,
      @NonNull LinearLayout dCommentBox, @NonNull TextView dCommentText,
      @NonNull LinearLayout dComments, @NonNull TextView dCommentsTitle, @NonNull TextView dDesc,
      @NonNull RecyclerView dEpisodes, @NonNull TextView dEpisodesTitle,
      @NonNull LinearLayout dKeyActions, @NonNull GridLayout dKeyboard, @NonNull TextView dMeta,
      @NonNull LinearLayout dRateBox, @NonNull Button dRateClose, @NonNull TextView dRating,
      @NonNull RecyclerView dSeasons, @NonNull TextView dSeen, @NonNull ImageView dSeenIcon,
      @NonNull RecyclerView dSimilar, @NonNull TextView dSimilarTitle,
      @NonNull LinearLayout dStars, @NonNull TextView dTitle, @NonNull TextView stateBody,
      @NonNull LinearLayout stateBox, @NonNull Button stateRetry, @NonNull TextView stateTitle,
      @NonNull ViewTopbarBinding topBar) {
    this.rootView = rootView;
    this.backdrop = backdrop;
    this.btnComment = btnComment;
    this.btnList = btnList;
    this.btnPlay = btnPlay;
    this.btnRate = btnRate;
    this.btnRestart = btnRestart;
    this.dActions = dActions;
    this.dCommentBox = dCommentBox;
    this.dCommentText = dCommentText;
    this.dComments = dComments;
    this.dCommentsTitle = dCommentsTitle;
    this.dDesc = dDesc;
    this.dEpisodes = dEpisodes;
    this.dEpisodesTitle = dEpisodesTitle;
    this.dKeyActions = dKeyActions;
    this.dKeyboard = dKeyboard;
    this.dMeta = dMeta;
    this.dRateBox = dRateBox;
    this.dRateClose = dRateClose;
    this.dRating = dRating;
    this.dSeasons = dSeasons;
    this.dSeen = dSeen;
    this.dSeenIcon = dSeenIcon;
    this.dSimilar = dSimilar;
    this.dSimilarTitle = dSimilarTitle;
    this.dStars = dStars;
    this.dTitle = dTitle;
    this.stateBody = stateBody;
    this.stateBox = stateBox;
    this.stateRetry = stateRetry;
    this.stateTitle = stateTitle;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind searched, so every view held in the fields is a
    // descendant of it.
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root gets no
    // LayoutParams from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lets the inflater build LayoutParams for the root. attachToRoot is false, so the
    // call returns the layout root, and when attaching is asked for, addView does it next.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is made the same way whether or not the root was attached.
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error message.
    int id;
    // Only the final return leaves this block normally; each break falls through to the throw
    // after it.
    missingId: {
      // Lookups run in declaration order, and id is set before each one so the error names exactly
      // the view that failed. All 32 must be found before anything is built.
      id = R.id.backdrop;
      ImageView backdrop = ViewBindings.findChildViewById(rootView, id);
      if (backdrop == null) {
        break missingId;
      }

      id = R.id.btnComment;
      Button btnComment = ViewBindings.findChildViewById(rootView, id);
      if (btnComment == null) {
        break missingId;
      }

      id = R.id.btnList;
      Button btnList = ViewBindings.findChildViewById(rootView, id);
      if (btnList == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnRate;
      Button btnRate = ViewBindings.findChildViewById(rootView, id);
      if (btnRate == null) {
        break missingId;
      }

      id = R.id.btnRestart;
      Button btnRestart = ViewBindings.findChildViewById(rootView, id);
      if (btnRestart == null) {
        break missingId;
      }

      id = R.id.dActions;
      LinearLayout dActions = ViewBindings.findChildViewById(rootView, id);
      if (dActions == null) {
        break missingId;
      }

      id = R.id.dCommentBox;
      LinearLayout dCommentBox = ViewBindings.findChildViewById(rootView, id);
      if (dCommentBox == null) {
        break missingId;
      }

      id = R.id.dCommentText;
      TextView dCommentText = ViewBindings.findChildViewById(rootView, id);
      if (dCommentText == null) {
        break missingId;
      }

      id = R.id.dComments;
      LinearLayout dComments = ViewBindings.findChildViewById(rootView, id);
      if (dComments == null) {
        break missingId;
      }

      id = R.id.dCommentsTitle;
      TextView dCommentsTitle = ViewBindings.findChildViewById(rootView, id);
      if (dCommentsTitle == null) {
        break missingId;
      }

      id = R.id.dDesc;
      TextView dDesc = ViewBindings.findChildViewById(rootView, id);
      if (dDesc == null) {
        break missingId;
      }

      id = R.id.dEpisodes;
      // The declared local type acts as a cast on findChildViewById's generic result. A view of
      // another class under this ID throws ClassCastException rather than breaking out with the
      // missing-view message.
      RecyclerView dEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (dEpisodes == null) {
        break missingId;
      }

      id = R.id.dEpisodesTitle;
      TextView dEpisodesTitle = ViewBindings.findChildViewById(rootView, id);
      if (dEpisodesTitle == null) {
        break missingId;
      }

      id = R.id.dKeyActions;
      LinearLayout dKeyActions = ViewBindings.findChildViewById(rootView, id);
      if (dKeyActions == null) {
        break missingId;
      }

      id = R.id.dKeyboard;
      GridLayout dKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (dKeyboard == null) {
        break missingId;
      }

      id = R.id.dMeta;
      TextView dMeta = ViewBindings.findChildViewById(rootView, id);
      if (dMeta == null) {
        break missingId;
      }

      id = R.id.dRateBox;
      LinearLayout dRateBox = ViewBindings.findChildViewById(rootView, id);
      if (dRateBox == null) {
        break missingId;
      }

      id = R.id.dRateClose;
      Button dRateClose = ViewBindings.findChildViewById(rootView, id);
      if (dRateClose == null) {
        break missingId;
      }

      id = R.id.dRating;
      TextView dRating = ViewBindings.findChildViewById(rootView, id);
      if (dRating == null) {
        break missingId;
      }

      id = R.id.dSeasons;
      RecyclerView dSeasons = ViewBindings.findChildViewById(rootView, id);
      if (dSeasons == null) {
        break missingId;
      }

      id = R.id.dSeen;
      TextView dSeen = ViewBindings.findChildViewById(rootView, id);
      if (dSeen == null) {
        break missingId;
      }

      id = R.id.dSeenIcon;
      ImageView dSeenIcon = ViewBindings.findChildViewById(rootView, id);
      if (dSeenIcon == null) {
        break missingId;
      }

      id = R.id.dSimilar;
      RecyclerView dSimilar = ViewBindings.findChildViewById(rootView, id);
      if (dSimilar == null) {
        break missingId;
      }

      id = R.id.dSimilarTitle;
      TextView dSimilarTitle = ViewBindings.findChildViewById(rootView, id);
      if (dSimilarTitle == null) {
        break missingId;
      }

      id = R.id.dStars;
      LinearLayout dStars = ViewBindings.findChildViewById(rootView, id);
      if (dStars == null) {
        break missingId;
      }

      id = R.id.dTitle;
      TextView dTitle = ViewBindings.findChildViewById(rootView, id);
      if (dTitle == null) {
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
      // Found as a plain View with no class check, then handed to ViewTopbarBinding.bind, whose
      // exceptions pass out of this method unchanged.
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }
      ViewTopbarBinding binding_topBar = ViewTopbarBinding.bind(topBar);

      // rootView must itself be a FrameLayout; any other root passes all 32 lookups and then fails
      // here with a ClassCastException.
      return new ActivityDetailBinding((FrameLayout) rootView, backdrop, btnComment, btnList,
          btnPlay, btnRate, btnRestart, dActions, dCommentBox, dCommentText, dComments,
          dCommentsTitle, dDesc, dEpisodes, dEpisodesTitle, dKeyActions, dKeyboard, dMeta, dRateBox,
          dRateClose, dRating, dSeasons, dSeen, dSeenIcon, dSimilar, dSimilarTitle, dStars, dTitle,
          stateBody, stateBox, stateRetry, stateTitle, binding_topBar);
    }
    // getResourceName turns the saved id into package:id/name form. For example, if dRating and
    // dTitle are both absent, the message names only dRating because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
