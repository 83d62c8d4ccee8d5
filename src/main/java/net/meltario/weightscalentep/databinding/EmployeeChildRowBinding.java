/*
 * Gives typed access to the employee_child_row layout: a LinearLayout root with a single text
 * view. Both inflate overloads pass the new root to bind, which requires textTaskName to be
 * present and otherwise throws a NullPointerException naming the missing ID.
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

public final class EmployeeChildRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child this binding tracks. bind guarantees it is non-null.
   */
  @NonNull
  public final TextView textTaskName;

  private EmployeeChildRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textTaskName) {
    this.rootView = rootView;
    this.textTaskName = textTaskName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmployeeChildRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmployeeChildRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false. attachToParent true adds the row by
    // hand below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.employee_child_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmployeeChildRowBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // With a single lookup, any failure can only report textTaskName.
    missingId: {
      id = R.id.textTaskName;
      TextView textTaskName = ViewBindings.findChildViewById(rootView, id);
      if (textTaskName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the row root is not a LinearLayout.
      return new EmployeeChildRowBinding((LinearLayout) rootView, textTaskName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
