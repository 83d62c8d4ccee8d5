/*
 * Holds typed references to the views of the dialog_debug_urls layout: three URL edit fields, a
 * save button, its container, a title row, a text view and the ftclock image, all under a
 * LinearLayout root. Callers either inflate the layout through one of the two inflate overloads or
 * pass an already inflated view to bind. Both paths end in bind, which looks up each child by ID
 * and builds the instance. Every field is final and set once, so a binding never changes which
 * views it points to.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class DialogDebugUrlsBinding implements ViewBinding {
  /**
   * Root of the layout, kept private and reached only through getRoot, which narrows the return
   * type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonSaveURLs;

  @NonNull
  public final EditText editFetchConfigURL;

  @NonNull
  public final EditText editFetchNewEventsURL;

  @NonNull
  public final EditText editSendEventsURL;

  @NonNull
  public final ImageView ftclock;

  @NonNull
  public final TextView textDebug;

  @NonNull
  public final TableRow titleRow;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogDebugUrlsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull Button buttonSaveURLs,
      @NonNull EditText editFetchConfigURL, @NonNull EditText editFetchNewEventsURL,
      @NonNull EditText editSendEventsURL, @NonNull ImageView ftclock, @NonNull TextView textDebug,
      @NonNull TableRow titleRow) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.buttonSaveURLs = buttonSaveURLs;
    this.editFetchConfigURL = editFetchConfigURL;
    this.editFetchNewEventsURL = editFetchNewEventsURL;
    this.editSendEventsURL = editSendEventsURL;
    this.ftclock = ftclock;
    this.textDebug = textDebug;
    this.titleRow = titleRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDebugUrlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the root gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDebugUrlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. A non-null
    // parent still supplies layout params here, and the addView below does the attaching. Passing
    // true with a null parent fails with a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_debug_urls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true, bind runs after the root is already in parent, so a missing
    // child throws while the view stays added.
    return bind(root);
  }

  @NonNull
  public static DialogDebugUrlsBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // Each step sets id before searching, so on a break id names exactly the view that failed. The
    // checks run in the order below and the first missing view wins: if both editFetchConfigURL
    // and textDebug are absent, the message names editFetchConfigURL.
    missingId: {
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonSaveURLs;
      Button buttonSaveURLs = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveURLs == null) {
        break missingId;
      }

      id = R.id.editFetchConfigURL;
      EditText editFetchConfigURL = ViewBindings.findChildViewById(rootView, id);
      if (editFetchConfigURL == null) {
        break missingId;
      }

      id = R.id.editFetchNewEventsURL;
      EditText editFetchNewEventsURL = ViewBindings.findChildViewById(rootView, id);
      if (editFetchNewEventsURL == null) {
        break missingId;
      }

      id = R.id.editSendEventsURL;
      EditText editSendEventsURL = ViewBindings.findChildViewById(rootView, id);
      if (editSendEventsURL == null) {
        break missingId;
      }

      id = R.id.ftclock;
      ImageView ftclock = ViewBindings.findChildViewById(rootView, id);
      if (ftclock == null) {
        break missingId;
      }

      id = R.id.textDebug;
      TextView textDebug = ViewBindings.findChildViewById(rootView, id);
      if (textDebug == null) {
        break missingId;
      }

      id = R.id.titleRow;
      TableRow titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view. The cast throws ClassCastException if
      // the given root is not a LinearLayout, because bind never checks the root's type
      // beforehand.
      return new DialogDebugUrlsBinding((LinearLayout) rootView, buttonContainer, buttonSaveURLs,
          editFetchConfigURL, editFetchNewEventsURL, editSendEventsURL, ftclock, textDebug,
          titleRow);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
