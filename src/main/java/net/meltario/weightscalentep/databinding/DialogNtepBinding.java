/*
 * Binds the dialog_ntep layout, a ConstraintLayout that holds two buttons inside a button row,
 * four LinearLayout sections and two text views, to final typed fields. Both inflate overloads
 * create the view tree and then pass its root to bind. bind resolves every child by ID and throws
 * if any one is absent, so a constructed binding always has all nine views. The views are taken as
 * they are; nothing here sets their text or listeners.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class DialogNtepBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot with the ConstraintLayout type so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonBack;

  @NonNull
  public final Button buttonNo;

  @NonNull
  public final TableRow buttons;

  @NonNull
  public final LinearLayout ccLayout;

  @NonNull
  public final LinearLayout modelLayout;

  @NonNull
  public final LinearLayout snLayout;

  @NonNull
  public final TextView textUnitID;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final LinearLayout versionLayout;

  private DialogNtepBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonBack,
      @NonNull Button buttonNo, @NonNull TableRow buttons, @NonNull LinearLayout ccLayout,
      @NonNull LinearLayout modelLayout, @NonNull LinearLayout snLayout,
      @NonNull TextView textUnitID, @NonNull TextView textView3,
      @NonNull LinearLayout versionLayout) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonNo = buttonNo;
    this.buttons = buttons;
    this.ccLayout = ccLayout;
    this.modelLayout = modelLayout;
    this.snLayout = snLayout;
    this.textUnitID = textUnitID;
    this.textView3 = textView3;
    this.versionLayout = versionLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNtepBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent. The root is left detached, and its layout params
    // come only from the layout file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNtepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false. Attaching happens by hand below, only when the
    // caller asks for it.
    View root = inflater.inflate(R.layout.dialog_ntep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // With attachToParent set, a failure in bind leaves the root already inside parent.
    return bind(root);
  }

  @NonNull
  public static DialogNtepBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // The lookups run in a fixed order from buttonBack to versionLayout, and id is updated before
    // each one. If the layout lacks both buttons and versionLayout, the exception names buttons,
    // because it is checked earlier.
    missingId: {
      id = R.id.buttonBack;
      Button buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.buttonNo;
      Button buttonNo = ViewBindings.findChildViewById(rootView, id);
      if (buttonNo == null) {
        break missingId;
      }

      id = R.id.buttons;
      TableRow buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.ccLayout;
      LinearLayout ccLayout = ViewBindings.findChildViewById(rootView, id);
      if (ccLayout == null) {
        break missingId;
      }

      id = R.id.modelLayout;
      LinearLayout modelLayout = ViewBindings.findChildViewById(rootView, id);
      if (modelLayout == null) {
        break missingId;
      }

      id = R.id.snLayout;
      LinearLayout snLayout = ViewBindings.findChildViewById(rootView, id);
      if (snLayout == null) {
        break missingId;
      }

      id = R.id.textUnitID;
      TextView textUnitID = ViewBindings.findChildViewById(rootView, id);
      if (textUnitID == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.versionLayout;
      LinearLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      // All nine children are present at this point. The root cast throws ClassCastException if
      // bind was handed a view that is not a ConstraintLayout.
      return new DialogNtepBinding((ConstraintLayout) rootView, buttonBack, buttonNo, buttons,
          ccLayout, modelLayout, snLayout, textUnitID, textView3, versionLayout);
    }
    // Converts the failing numeric ID to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
