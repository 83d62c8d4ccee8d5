/*
 * Wraps an inflated task-group row layout and holds direct references to its collapse-indicator
 * image and three text views, so callers avoid repeated lookups. Both inflate forms inflate
 * without attaching, optionally add the root to the parent, and hand the root to bind. bind looks
 * up each child by id in a fixed order, then either builds the binding or throws an exception
 * naming the first view it could not find. The root must be a LinearLayout, because bind casts it.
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

public final class TaskGroupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageCollapseIndicator;

  @NonNull
  public final TextView textTaskName;

  @NonNull
  public final TextView textTaskType;

  @NonNull
  public final TextView textTotals;

  private TaskGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageCollapseIndicator, @NonNull TextView textTaskName,
      @NonNull TextView textTaskType, @NonNull TextView textTotals) {
    this.rootView = rootView;
    this.imageCollapseIndicator = imageCollapseIndicator;
    this.textTaskName = textTaskName;
    this.textTaskType = textTaskType;
    this.textTotals = textTotals;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflated root gets no layout params from a parent, and the row
    // stays detached until someone adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps the row root as the
    // returned view; passing true to inflate would make it return the parent instead.
    View root = inflater.inflate(R.layout.task_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskGroupRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the constructor, leaving id set
    // to the id that was not found.
    missingId: {
      id = R.id.imageCollapseIndicator;
      ImageView imageCollapseIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageCollapseIndicator == null) {
        break missingId;
      }

      id = R.id.textTaskName;
      TextView textTaskName = ViewBindings.findChildViewById(rootView, id);
      if (textTaskName == null) {
        break missingId;
      }

      id = R.id.textTaskType;
      TextView textTaskType = ViewBindings.findChildViewById(rootView, id);
      if (textTaskType == null) {
        break missingId;
      }

      id = R.id.textTotals;
      TextView textTotals = ViewBindings.findChildViewById(rootView, id);
      if (textTotals == null) {
        break missingId;
      }

      return new TaskGroupRowBinding((LinearLayout) rootView, imageCollapseIndicator, textTaskName,
          textTaskType, textTotals);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
