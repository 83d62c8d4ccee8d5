/*
 * Binds the employee_group_row layout, a LinearLayout holding two indicator images and two text
 * views, to final typed fields. A root from either inflate overload or from an outside caller goes
 * through bind. bind searches the four children in order, and the first missing one is reported by
 * resource name in a NullPointerException. After construction the fields always point to the same
 * four views.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class EmployeeGroupRowBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageClockIndicator;

  @NonNull
  public final ImageView imageCollapseIndicator;

  @NonNull
  public final TextView textEmployeeName;

  @NonNull
  public final TextView textTime;

  /**
   * Private, so a binding exists only after bind has confirmed all four children.
   */
  private EmployeeGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageClockIndicator, @NonNull ImageView imageCollapseIndicator,
      @NonNull TextView textEmployeeName, @NonNull TextView textTime) {
    this.rootView = rootView;
    this.imageClockIndicator = imageClockIndicator;
    this.imageCollapseIndicator = imageCollapseIndicator;
    this.textEmployeeName = textEmployeeName;
    this.textTime = textTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmployeeGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmployeeGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is fixed at false. Attaching, when asked for, happens through addView, which
    // fails on a null parent.
    View root = inflater.inflate(R.layout.employee_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child throws here even when the row has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static EmployeeGroupRowBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // id tracks the step being checked. If imageCollapseIndicator and textTime are both absent,
    // the message names imageCollapseIndicator, since it comes first.
    missingId: {
      id = R.id.imageClockIndicator;
      ImageView imageClockIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageClockIndicator == null) {
        break missingId;
      }

      id = R.id.imageCollapseIndicator;
      ImageView imageCollapseIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageCollapseIndicator == null) {
        break missingId;
      }

      id = R.id.textEmployeeName;
      TextView textEmployeeName = ViewBindings.findChildViewById(rootView, id);
      if (textEmployeeName == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = ViewBindings.findChildViewById(rootView, id);
      if (textTime == null) {
        break missingId;
      }

      // All four lookups succeeded. A root that is not a LinearLayout throws ClassCastException
      // here.
      return new EmployeeGroupRowBinding((LinearLayout) rootView, imageClockIndicator,
          imageCollapseIndicator, textEmployeeName, textTime);
    }
    // Converts the leftover numeric ID to a resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
