/*
 * Wraps the dialog_select_text layout, whose RelativeLayout root contains a ListView, cancel and
 * done buttons inside a container, a select-all image button, an image and a heading text view.
 * The layout is inflated by either inflate overload, then bind finds each child by ID in a fixed
 * order. The first missing child stops the search with a NullPointerException naming it, so a
 * constructed binding always has all seven views. Fields are public and final, and the root is
 * reachable through getRoot.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class DialogSelectTextBinding implements ViewBinding {
  /**
   * Root view of the layout, exposed by getRoot as a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final ImageView imageEmployees;

  @NonNull
  public final ImageButton selectAllButton;

  @NonNull
  public final ListView taskList;

  @NonNull
  public final TextView textSelect;

  /**
   * Constructor stays private so only bind, after its null checks, can create a binding.
   */
  private DialogSelectTextBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonCancel,
      @NonNull LinearLayout buttonContainer, @NonNull Button buttonDone,
      @NonNull ImageView imageEmployees, @NonNull ImageButton selectAllButton,
      @NonNull ListView taskList, @NonNull TextView textSelect) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonContainer = buttonContainer;
    this.buttonDone = buttonDone;
    this.imageEmployees = imageEmployees;
    this.selectAllButton = selectAllButton;
    this.taskList = taskList;
    this.textSelect = textSelect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the attach flag fixed at false, so the parent only shapes layout params.
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_select_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogSelectTextBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // id is set before each lookup and is left holding the ID that failed when the block breaks.
    // If taskList and textSelect are both absent, taskList is reported, because it is checked
    // first.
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

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.imageEmployees;
      ImageView imageEmployees = ViewBindings.findChildViewById(rootView, id);
      if (imageEmployees == null) {
        break missingId;
      }

      id = R.id.selectAllButton;
      ImageButton selectAllButton = ViewBindings.findChildViewById(rootView, id);
      if (selectAllButton == null) {
        break missingId;
      }

      id = R.id.taskList;
      ListView taskList = ViewBindings.findChildViewById(rootView, id);
      if (taskList == null) {
        break missingId;
      }

      id = R.id.textSelect;
      TextView textSelect = ViewBindings.findChildViewById(rootView, id);
      if (textSelect == null) {
        break missingId;
      }

      // Reached only if all seven lookups succeeded. The root cast throws ClassCastException when
      // the view is not a RelativeLayout.
      return new DialogSelectTextBinding((RelativeLayout) rootView, buttonCancel, buttonContainer,
          buttonDone, imageEmployees, selectAllButton, taskList, textSelect);
    }
    // Reached only via break. The resource name makes the exception message show which child the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
