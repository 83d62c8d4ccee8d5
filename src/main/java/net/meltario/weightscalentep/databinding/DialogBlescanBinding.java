/*
 * Binds the dialog_blescan layout to seven typed child-view fields plus its RelativeLayout root.
 * Both inflate overloads inflate without attaching and delegate to bind, which looks the ids up in
 * a fixed order and throws on the first one that is missing. The private constructor only stores
 * the results, so every field of a returned binding is non-null.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class DialogBlescanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonScan;

  @NonNull
  public final ImageView ftsync;

  @NonNull
  public final ListView listDevices;

  /**
   * Declared as a TableRow; the layout element with id scanBar must be a TableRow or a subclass,
   * otherwise bind throws ClassCastException.
   */
  @NonNull
  public final TableRow scanBar;

  @NonNull
  public final TextView textScan;

  /**
   * Parameter order must match the argument order in bind. buttonCancel and buttonScan share a
   * type, so swapping them would compile but wire each field to the other button.
   */
  private DialogBlescanBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonCancel,
      @NonNull LinearLayout buttonContainer, @NonNull Button buttonScan, @NonNull ImageView ftsync,
      @NonNull ListView listDevices, @NonNull TableRow scanBar, @NonNull TextView textScan) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonContainer = buttonContainer;
    this.buttonScan = buttonScan;
    this.ftsync = ftsync;
    this.listDevices = listDevices;
    this.scanBar = scanBar;
    this.textScan = textScan;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBlescanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   * Otherwise parent only supplies the root's layout params.
   */
  @NonNull
  public static DialogBlescanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the dialog's own root, which bind casts to
    // RelativeLayout; attaching happens explicitly afterwards.
    View root = inflater.inflate(R.layout.dialog_blescan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBlescanBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonScan;
      Button buttonScan = ViewBindings.findChildViewById(rootView, id);
      if (buttonScan == null) {
        break missingId;
      }

      id = R.id.ftsync;
      ImageView ftsync = ViewBindings.findChildViewById(rootView, id);
      if (ftsync == null) {
        break missingId;
      }

      id = R.id.listDevices;
      ListView listDevices = ViewBindings.findChildViewById(rootView, id);
      if (listDevices == null) {
        break missingId;
      }

      id = R.id.scanBar;
      TableRow scanBar = ViewBindings.findChildViewById(rootView, id);
      if (scanBar == null) {
        break missingId;
      }

      id = R.id.textScan;
      TextView textScan = ViewBindings.findChildViewById(rootView, id);
      if (textScan == null) {
        break missingId;
      }

      return new DialogBlescanBinding((RelativeLayout) rootView, buttonCancel, buttonContainer,
          buttonScan, ftsync, listDevices, scanBar, textScan);
    }
    // id holds the first missing id, for example R.id.listDevices when the four earlier lookups
    // succeed. The message then names it in full resource form, ending in id/listDevices.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
