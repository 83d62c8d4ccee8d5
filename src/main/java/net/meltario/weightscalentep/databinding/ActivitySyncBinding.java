/*
 * Binds R.layout.activity_sync, giving typed access to its RelativeLayout root and eight
 * descendants: two buttons, an EditText, an ImageView, a TextView and three LinearLayouts. inflate
 * creates the tree and hands it to bind. bind checks each id in turn and builds the binding only
 * when none is missing, so every public field is non-null once an instance exists. A missing id
 * ends in a NullPointerException naming it.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class ActivitySyncBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backBtn;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EditText editTextInput;

  @NonNull
  public final ImageView ftsync;

  @NonNull
  public final Button retryBtn;

  @NonNull
  public final LinearLayout syncContainer;

  @NonNull
  public final TextView textSync;

  /**
   * Private, so only bind creates instances, and only after each argument has passed its null
   * check.
   */
  private ActivitySyncBinding(@NonNull RelativeLayout rootView, @NonNull Button backBtn,
      @NonNull LinearLayout buttonContainer, @NonNull LinearLayout container,
      @NonNull EditText editTextInput, @NonNull ImageView ftsync, @NonNull Button retryBtn,
      @NonNull LinearLayout syncContainer, @NonNull TextView textSync) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.buttonContainer = buttonContainer;
    this.container = container;
    this.editTextInput = editTextInput;
    this.ftsync = ftsync;
    this.retryBtn = retryBtn;
    this.syncContainer = syncContainer;
    this.textSync = textSync;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root take layout params from it, while attaching is left to the
    // branch below; a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_sync, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySyncBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so its last value is still readable after a break.
    int id;
    missingId: {
      id = R.id.backBtn;
      Button backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.editTextInput;
      // The view at editTextInput must be an EditText or a subclass; a view of another class with
      // this id fails the implicit cast with ClassCastException rather than being reported
      // missing.
      EditText editTextInput = ViewBindings.findChildViewById(rootView, id);
      if (editTextInput == null) {
        break missingId;
      }

      id = R.id.ftsync;
      ImageView ftsync = ViewBindings.findChildViewById(rootView, id);
      if (ftsync == null) {
        break missingId;
      }

      id = R.id.retryBtn;
      Button retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.syncContainer;
      LinearLayout syncContainer = ViewBindings.findChildViewById(rootView, id);
      if (syncContainer == null) {
        break missingId;
      }

      id = R.id.textSync;
      TextView textSync = ViewBindings.findChildViewById(rootView, id);
      if (textSync == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast requires a RelativeLayout root.
      return new ActivitySyncBinding((RelativeLayout) rootView, backBtn, buttonContainer, container,
          editTextInput, ftsync, retryBtn, syncContainer, textSync);
    }
    // Lookups run in field order, so with both backBtn and textSync absent the message names
    // backBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
