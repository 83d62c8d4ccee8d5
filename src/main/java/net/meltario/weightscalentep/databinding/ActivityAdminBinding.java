/*
 * Gives typed, non-null references to the views of the activity_admin layout, so callers reach
 * them through fields rather than repeated id lookups. Either inflate overload builds the view
 * tree from R.layout.activity_admin and passes it to bind. bind checks each required child in a
 * fixed order, stops at the first one that is absent, and hands the rest to the private
 * constructor. bind can also be called on a tree that was inflated elsewhere, and getRoot then
 * returns that same top view.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class ActivityAdminBinding implements ViewBinding {
  /**
   * The view that was passed to bind, kept so getRoot can return it; activityAdmin refers to this
   * same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityAdmin;

  @NonNull
  public final Button buttonClearData;

  @NonNull
  public final Button buttonClearErrorLog;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonCopyErrorLog;

  @NonNull
  public final Button buttonDebugURL;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final Button buttonForceSync;

  @NonNull
  public final Button buttonRegister;

  @NonNull
  public final Button buttonResendEvents;

  @NonNull
  public final TextView textAdmin;

  @NonNull
  public final TextView textIdBadge;

  private ActivityAdminBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityAdmin, @NonNull Button buttonClearData,
      @NonNull Button buttonClearErrorLog, @NonNull LinearLayout buttonContainer,
      @NonNull Button buttonCopyErrorLog, @NonNull Button buttonDebugURL, @NonNull Button buttonDone,
      @NonNull Button buttonForceSync, @NonNull Button buttonRegister,
      @NonNull Button buttonResendEvents, @NonNull TextView textAdmin,
      @NonNull TextView textIdBadge) {
    this.rootView = rootView;
    this.activityAdmin = activityAdmin;
    this.buttonClearData = buttonClearData;
    this.buttonClearErrorLog = buttonClearErrorLog;
    this.buttonContainer = buttonContainer;
    this.buttonCopyErrorLog = buttonCopyErrorLog;
    this.buttonDebugURL = buttonDebugURL;
    this.buttonDone = buttonDone;
    this.buttonForceSync = buttonForceSync;
    this.buttonRegister = buttonRegister;
    this.buttonResendEvents = buttonResendEvents;
    this.textAdmin = textAdmin;
    this.textIdBadge = textIdBadge;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. The parent is
    // still passed so the inflater can build layout params that suit it, and the view is then
    // added by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdminBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // The root itself serves as activityAdmin. findChildViewById searches below the root, not
      // the root itself, so the root is cast instead of looked up. A root that is not a
      // RelativeLayout throws ClassCastException here, before any child is checked.
      RelativeLayout activityAdmin = (RelativeLayout) rootView;

      // The first lookup that returns null ends the block, so when several views are missing only
      // the earliest one in this order is named.
      id = R.id.buttonClearData;
      Button buttonClearData = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearData == null) {
        break missingId;
      }

      id = R.id.buttonClearErrorLog;
      Button buttonClearErrorLog = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearErrorLog == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonCopyErrorLog;
      Button buttonCopyErrorLog = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyErrorLog == null) {
        break missingId;
      }

      id = R.id.buttonDebugURL;
      Button buttonDebugURL = ViewBindings.findChildViewById(rootView, id);
      if (buttonDebugURL == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.buttonForceSync;
      Button buttonForceSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonForceSync == null) {
        break missingId;
      }

      id = R.id.buttonRegister;
      Button buttonRegister = ViewBindings.findChildViewById(rootView, id);
      if (buttonRegister == null) {
        break missingId;
      }

      id = R.id.buttonResendEvents;
      Button buttonResendEvents = ViewBindings.findChildViewById(rootView, id);
      if (buttonResendEvents == null) {
        break missingId;
      }

      id = R.id.textAdmin;
      TextView textAdmin = ViewBindings.findChildViewById(rootView, id);
      if (textAdmin == null) {
        break missingId;
      }

      id = R.id.textIdBadge;
      TextView textIdBadge = ViewBindings.findChildViewById(rootView, id);
      if (textIdBadge == null) {
        break missingId;
      }

      // All eleven child lookups succeeded; the second cast repeats the one made above, so it
      // cannot fail here.
      return new ActivityAdminBinding((RelativeLayout) rootView, activityAdmin, buttonClearData,
          buttonClearErrorLog, buttonContainer, buttonCopyErrorLog, buttonDebugURL, buttonDone,
          buttonForceSync, buttonRegister, buttonResendEvents, textAdmin, textIdBadge);
    }
    // This is reached only through a break, so id still holds the lookup that failed. For example,
    // a missing buttonDone gives a name of the form net.meltario.weightscalentep:id/buttonDone,
    // and that name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
