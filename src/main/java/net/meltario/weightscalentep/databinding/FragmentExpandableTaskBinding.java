/*
 * Gives typed access to the views of the fragment_expandable_task layout: an empty-state
 * container, a search field, an expandable list and a text view under a RelativeLayout root.
 * Instances are made only by bind, reached directly or through either inflate overload. bind
 * checks each of the four children before constructing, so none of the public fields is ever null.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class FragmentExpandableTaskBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout listEmptyContainer;

  @NonNull
  public final SearchView search;

  @NonNull
  public final ExpandableListView taskExpandableList;

  @NonNull
  public final TextView textUnlocked;

  private FragmentExpandableTaskBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listEmptyContainer, @NonNull SearchView search,
      @NonNull ExpandableListView taskExpandableList, @NonNull TextView textUnlocked) {
    this.rootView = rootView;
    this.listEmptyContainer = listEmptyContainer;
    this.search = search;
    this.taskExpandableList = taskExpandableList;
    this.textUnlocked = textUnlocked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExpandableTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the result has no
    // parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExpandableTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs; when
    // attaching is asked for, it follows as a separate addView on a non-null parent.
    View root = inflater.inflate(R.layout.fragment_expandable_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExpandableTaskBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.listEmptyContainer;
      RelativeLayout listEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyContainer == null) {
        break missingId;
      }

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.taskExpandableList;
      ExpandableListView taskExpandableList = ViewBindings.findChildViewById(rootView, id);
      if (taskExpandableList == null) {
        break missingId;
      }

      id = R.id.textUnlocked;
      TextView textUnlocked = ViewBindings.findChildViewById(rootView, id);
      if (textUnlocked == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FragmentExpandableTaskBinding((RelativeLayout) rootView, listEmptyContainer,
          search, taskExpandableList, textUnlocked);
    }
    // Only the first missing child is reported: with both search and taskExpandableList absent,
    // the search lookup breaks first and only its name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
