/*
 * Binds the dialog_usb_permission layout: a RelativeLayout root with a button bar holding cancel
 * and connect buttons, an image and a text view. The inflate overloads create the tree and hand it
 * to bind, which checks five children by ID and throws on the first absent one. syncContainer is
 * taken from the root itself, not searched for, so it always refers to the same view that getRoot
 * returns.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class DialogUsbPermissionBinding implements ViewBinding {
  /**
   * Holds the same object as syncContainer, with both set from the view passed to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonBar;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonConnect;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout syncContainer;

  @NonNull
  public final TextView textView2;

  private DialogUsbPermissionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonBar, @NonNull Button buttonCancel, @NonNull Button buttonConnect,
      @NonNull ImageView imageView, @NonNull RelativeLayout syncContainer,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.buttonCancel = buttonCancel;
    this.buttonConnect = buttonConnect;
    this.imageView = imageView;
    this.syncContainer = syncContainer;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsbPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUsbPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false. Attachment, if requested, happens
    // next, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_usb_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUsbPermissionBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // The order of checks sets which ID is reported. If buttonCancel and textView2 are both
    // missing, buttonCancel appears in the message.
    missingId: {
      id = R.id.buttonBar;
      LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonConnect;
      Button buttonConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup, so it can never break out as missing. A root of
      // another type throws ClassCastException here, before textView2 is checked.
      RelativeLayout syncContainer = (RelativeLayout) rootView;

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // All five searched children are present. The same root is passed twice, as rootView and as
      // syncContainer.
      return new DialogUsbPermissionBinding((RelativeLayout) rootView, buttonBar, buttonCancel,
          buttonConnect, imageView, syncContainer, textView2);
    }
    // The numeric ID left by the failed step becomes a resource name for the NullPointerException
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
