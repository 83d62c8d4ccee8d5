/*
 * Holds typed references to the fragment_data layout: a FrameLayout root with a SortableTableView
 * from the de.codecrafters tableview library, a RelativeLayout and a text view. Inflation through
 * either overload ends in bind, which requires all three children and otherwise throws a
 * NullPointerException naming the first one absent. The table view field uses the library class
 * without type arguments.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.codecrafters.tableview.SortableTableView;

import net.meltario.weightscalentep.R;

public final class FragmentDataBinding implements ViewBinding {
  /**
   * Root of the fragment layout, exposed by getRoot as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout listEmptyContainer;

  @NonNull
  public final SortableTableView tableView;

  @NonNull
  public final TextView textEmptyList;

  private FragmentDataBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout listEmptyContainer, @NonNull SortableTableView tableView,
      @NonNull TextView textEmptyList) {
    this.rootView = rootView;
    this.listEmptyContainer = listEmptyContainer;
    this.tableView = tableView;
    this.textEmptyList = textEmptyList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attachToParent only controls the manual addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDataBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // Children are checked in the order listEmptyContainer, tableView, textEmptyList. If the last
    // two are both missing, tableView is reported.
    missingId: {
      id = R.id.listEmptyContainer;
      RelativeLayout listEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyContainer == null) {
        break missingId;
      }

      id = R.id.tableView;
      SortableTableView tableView = ViewBindings.findChildViewById(rootView, id);
      if (tableView == null) {
        break missingId;
      }

      id = R.id.textEmptyList;
      TextView textEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyList == null) {
        break missingId;
      }

      // Reached only with all three views found. The cast throws ClassCastException if the root is
      // not a FrameLayout.
      return new FragmentDataBinding((FrameLayout) rootView, listEmptyContainer, tableView,
          textEmptyList);
    }
    // Turns the failed numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
