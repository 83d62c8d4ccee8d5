/*
 * Gives typed access to the task_child_row layout, a LinearLayout root with one TextView,
 * textEmployeeName. Inflate builds the layout and passes its root to bind, which constructs the
 * binding only if that child is found and otherwise throws a NullPointerException naming it.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class TaskChildRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textEmployeeName;

  private TaskChildRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textEmployeeName) {
    this.rootView = rootView;
    this.textEmployeeName = textEmployeeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskChildRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the row gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskChildRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the LinearLayout root itself for bind; attaching follows through
    // addView when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.task_child_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskChildRowBinding bind(@NonNull View rootView) {
    // A missing required child is reported by its ID.
    int id;
    missingId: {
      id = R.id.textEmployeeName;
      TextView textEmployeeName = ViewBindings.findChildViewById(rootView, id);
      if (textEmployeeName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new TaskChildRowBinding((LinearLayout) rootView, textEmployeeName);
    }
    // With a single lookup, id is always R.id.textEmployeeName when this line is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
