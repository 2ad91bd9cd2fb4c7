/*
 * Holds typed references to the forty-one views of the player screen layout: buttons, image views,
 * text views, progress bars, containers and a media3 PlayerView. Callers either inflate the
 * layout, which builds the tree and passes its root to bind, or call bind on a tree they already
 * have. bind resolves every id in a fixed order and only then calls the private constructor, so
 * each public field is non-null once an instance exists. The first id that cannot be found ends
 * binding with an exception that names it, and no instance is created.
 */
package ir.zalbebex.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ir.zalbebex.tv.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * Private and typed FrameLayout; getRoot returns it with that type, and bind gets it by casting
   * the view it was given.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnAspect;

  @NonNull
  public final Button btnAudio;

  /**
   * btnForward, btnPlay and btnRewind are ImageView, unlike the other btn fields, which are
   * Button; the layout's view classes must match these types or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final ImageView btnForward;

  @NonNull
  public final ImageView btnPlay;

  @NonNull
  public final Button btnQuality;

  @NonNull
  public final ImageView btnRewind;

  @NonNull
  public final Button btnSpeed;

  @NonNull
  public final Button btnSubtitle;

  @NonNull
  public final Button btnVolume;

  /**
   * bind finds each field by its own id anywhere below the root, so the layout's nesting can
   * change without touching this class as long as every id and view class stays the same.
   */
  @NonNull
  public final FrameLayout controls;

  @NonNull
  public final LinearLayout gate;

  @NonNull
  public final Button gateAction;

  @NonNull
  public final TextView gateBody;

  @NonNull
  public final TextView gateTitle;

  @NonNull
  public final FrameLayout intro;

  /**
   * Typed as plain View, so any view class in the layout satisfies it, and only View methods are
   * available on it without a cast.
   */
  @NonNull
  public final View introGlow;

  @NonNull
  public final ImageView introLogo;

  @NonNull
  public final TextView introSite;

  @NonNull
  public final TextView introText;

  @NonNull
  public final ProgressBar plBar;

  @NonNull
  public final LinearLayout plButtons;

  @NonNull
  public final LinearLayout plCluster;

  @NonNull
  public final TextView plDuration;

  @NonNull
  public final TextView plHint;

  @NonNull
  public final TextView plPosition;

  @NonNull
  public final TextView plSeekBubble;

  @NonNull
  public final TextView plState;

  @NonNull
  public final TextView plTitle;

  /**
   * The class comes from the media3 UI library; the layout must use that class or a subclass of it
   * for the cast in bind to succeed.
   */
  @NonNull
  public final PlayerView player;

  @NonNull
  public final LinearLayout sheet;

  @NonNull
  public final LinearLayout sheetList;

  @NonNull
  public final TextView sheetTitle;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final LinearLayout upNext;

  @NonNull
  public final Button upNextCancel;

  @NonNull
  public final Button upNextPlay;

  @NonNull
  public final TextView upNextText;

  @NonNull
  public final ProgressBar volBar;

  @NonNull
  public final LinearLayout volBox;

  @NonNull
  public final ImageView volIcon;

  @NonNull
  public final TextView volValue;

  /**
   * Private, with one parameter per field in field order; bind passes its locals by position, so
   * adding a view means updating the field, this list, the assignments and the call in bind
   * together, all in the same order.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull Button btnAspect,
      @NonNull Button btnAudio, @NonNull ImageView btnForward, @NonNull ImageView btnPlay,
      @NonNull Button btnQuality, @NonNull ImageView btnRewind, @NonNull Button btnSpeed,
      @NonNull Button btnSubtitle, @NonNull Button btnVolume, @NonNull FrameLayout controls,
      @NonNull LinearLayout gate, @NonNull Button gateAction, @NonNull TextView gateBody,
      @NonNull TextView gateTitle, @NonNull FrameLayout intro, @NonNull View introGlow,
      @NonNull ImageView introLogo, @NonNull TextView introSite, @NonNull TextView introText,
      @NonNull ProgressBar plBar, @NonNull LinearLayout plButtons, @NonNull LinearLayout plCluster,
      @NonNull TextView plDuration, @NonNull TextView plHint, @NonNull TextView plPosition,
      @NonNull TextView plSeekBubble, @NonNull TextView plState, @NonNull TextView plTitle,
      @NonNull PlayerView player, @NonNull LinearLayout sheet, @NonNull LinearLayout sheetList,
      @NonNull TextView sheetTitle, @NonNull ProgressBar spinner, @NonNull LinearLayout upNext,
      @NonNull Button upNextCancel, @NonNull Button upNextPlay, @NonNull TextView upNextText,
      @NonNull ProgressBar volBar, @NonNull LinearLayout volBox, @NonNull ImageView volIcon,
      @NonNull TextView volValue) {
    this.rootView = rootView;
    this.btnAspect = btnAspect;
    this.btnAudio = btnAudio;
    this.btnForward = btnForward;
    this.btnPlay = btnPlay;
    this.btnQuality = btnQuality;
    this.btnRewind = btnRewind;
    this.btnSpeed = btnSpeed;
    this.btnSubtitle = btnSubtitle;
    this.btnVolume = btnVolume;
    this.controls = controls;
    this.gate = gate;
    this.gateAction = gateAction;
    this.gateBody = gateBody;
    this.gateTitle = gateTitle;
    this.intro = intro;
    this.introGlow = introGlow;
    this.introLogo = introLogo;
    this.introSite = introSite;
    this.introText = introText;
    this.plBar = plBar;
    this.plButtons = plButtons;
    this.plCluster = plCluster;
    this.plDuration = plDuration;
    this.plHint = plHint;
    this.plPosition = plPosition;
    this.plSeekBubble = plSeekBubble;
    this.plState = plState;
    this.plTitle = plTitle;
    this.player = player;
    this.sheet = sheet;
    this.sheetList = sheetList;
    this.sheetTitle = sheetTitle;
    this.spinner = spinner;
    this.upNext = upNext;
    this.upNextCancel = upNextCancel;
    this.upNextPlay = upNextPlay;
    this.upNextText = upNextText;
    this.volBar = volBar;
    this.volBox = volBox;
    this.volIcon = volIcon;
    this.volValue = volValue;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the layout_ attributes on the root element are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root; with true it would
    // return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // Attaching happens after inflation and before binding; parent must be non-null in this branch
    // or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives all 41 lookups one shared failure exit: each null result breaks out
    // with id still set to the id just tried.
    missingId: {
      // Lookups run in a fixed order and only the first absent view is reported; with btnSpeed and
      // volBox both missing, the message names btnSpeed.
      id = R.id.btnAspect;
      // The generic return type makes this assignment a cast, so a view of another class with this
      // id throws ClassCastException instead of reaching the missing-id message.
      Button btnAspect = ViewBindings.findChildViewById(rootView, id);
      if (btnAspect == null) {
        break missingId;
      }

      id = R.id.btnAudio;
      Button btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btnForward;
      ImageView btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnQuality;
      Button btnQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnQuality == null) {
        break missingId;
      }

      id = R.id.btnRewind;
      ImageView btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      Button btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btnSubtitle;
      Button btnSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitle == null) {
        break missingId;
      }

      id = R.id.btnVolume;
      Button btnVolume = ViewBindings.findChildViewById(rootView, id);
      if (btnVolume == null) {
        break missingId;
      }

      id = R.id.controls;
      FrameLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.gate;
      LinearLayout gate = ViewBindings.findChildViewById(rootView, id);
      if (gate == null) {
        break missingId;
      }

      id = R.id.gateAction;
      Button gateAction = ViewBindings.findChildViewById(rootView, id);
      if (gateAction == null) {
        break missingId;
      }

      id = R.id.gateBody;
      TextView gateBody = ViewBindings.findChildViewById(rootView, id);
      if (gateBody == null) {
        break missingId;
      }

      id = R.id.gateTitle;
      TextView gateTitle = ViewBindings.findChildViewById(rootView, id);
      if (gateTitle == null) {
        break missingId;
      }

      id = R.id.intro;
      FrameLayout intro = ViewBindings.findChildViewById(rootView, id);
      if (intro == null) {
        break missingId;
      }

      id = R.id.introGlow;
      // Declared as View, so this lookup can fail only because the id is absent, never because of
      // the view's class.
      View introGlow = ViewBindings.findChildViewById(rootView, id);
      if (introGlow == null) {
        break missingId;
      }

      id = R.id.introLogo;
      ImageView introLogo = ViewBindings.findChildViewById(rootView, id);
      if (introLogo == null) {
        break missingId;
      }

      id = R.id.introSite;
      TextView introSite = ViewBindings.findChildViewById(rootView, id);
      if (introSite == null) {
        break missingId;
      }

      id = R.id.introText;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.plBar;
      ProgressBar plBar = ViewBindings.findChildViewById(rootView, id);
      if (plBar == null) {
        break missingId;
      }

      id = R.id.plButtons;
      LinearLayout plButtons = ViewBindings.findChildViewById(rootView, id);
      if (plButtons == null) {
        break missingId;
      }

      id = R.id.plCluster;
      LinearLayout plCluster = ViewBindings.findChildViewById(rootView, id);
      if (plCluster == null) {
        break missingId;
      }

      id = R.id.plDuration;
      TextView plDuration = ViewBindings.findChildViewById(rootView, id);
      if (plDuration == null) {
        break missingId;
      }

      id = R.id.plHint;
      TextView plHint = ViewBindings.findChildViewById(rootView, id);
      if (plHint == null) {
        break missingId;
      }

      id = R.id.plPosition;
      TextView plPosition = ViewBindings.findChildViewById(rootView, id);
      if (plPosition == null) {
        break missingId;
      }

      id = R.id.plSeekBubble;
      TextView plSeekBubble = ViewBindings.findChildViewById(rootView, id);
      if (plSeekBubble == null) {
        break missingId;
      }

      id = R.id.plState;
      TextView plState = ViewBindings.findChildViewById(rootView, id);
      if (plState == null) {
        break missingId;
      }

      id = R.id.plTitle;
      TextView plTitle = ViewBindings.findChildViewById(rootView, id);
      if (plTitle == null) {
        break missingId;
      }

      id = R.id.player;
      // A view with this id that is not a PlayerView throws ClassCastException here.
      PlayerView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.sheet;
      LinearLayout sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }

      id = R.id.sheetList;
      LinearLayout sheetList = ViewBindings.findChildViewById(rootView, id);
      if (sheetList == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.upNext;
      LinearLayout upNext = ViewBindings.findChildViewById(rootView, id);
      if (upNext == null) {
        break missingId;
      }

      id = R.id.upNextCancel;
      Button upNextCancel = ViewBindings.findChildViewById(rootView, id);
      if (upNextCancel == null) {
        break missingId;
      }

      id = R.id.upNextPlay;
      Button upNextPlay = ViewBindings.findChildViewById(rootView, id);
      if (upNextPlay == null) {
        break missingId;
      }

      id = R.id.upNextText;
      TextView upNextText = ViewBindings.findChildViewById(rootView, id);
      if (upNextText == null) {
        break missingId;
      }

      id = R.id.volBar;
      ProgressBar volBar = ViewBindings.findChildViewById(rootView, id);
      if (volBar == null) {
        break missingId;
      }

      id = R.id.volBox;
      LinearLayout volBox = ViewBindings.findChildViewById(rootView, id);
      if (volBox == null) {
        break missingId;
      }

      id = R.id.volIcon;
      ImageView volIcon = ViewBindings.findChildViewById(rootView, id);
      if (volIcon == null) {
        break missingId;
      }

      // Last lookup; once it passes, every local is non-null.
      id = R.id.volValue;
      TextView volValue = ViewBindings.findChildViewById(rootView, id);
      if (volValue == null) {
        break missingId;
      }

      // Arguments are positional and must follow the constructor's parameter order; swapping
      // neighbours of the same type, such as the runs of TextView or Button, compiles silently and
      // wires fields to the wrong views; the root cast throws ClassCastException if the root is
      // not a FrameLayout.
      return new ActivityPlayerBinding((FrameLayout) rootView, btnAspect, btnAudio, btnForward,
          btnPlay, btnQuality, btnRewind, btnSpeed, btnSubtitle, btnVolume, controls, gate,
          gateAction, gateBody, gateTitle, intro, introGlow, introLogo, introSite, introText,
          plBar, plButtons, plCluster, plDuration, plHint, plPosition, plSeekBubble, plState,
          plTitle, player, sheet, sheetList, sheetTitle, spinner, upNext, upNextCancel, upNextPlay,
          upNextText, volBar, volBox, volIcon, volValue);
    }
    // Reached only through a break; getResourceName turns the stored id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a caller that wants to catch a missing view must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
