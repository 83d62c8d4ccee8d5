/*
 * Gives typed access to the views of the fragment_employee layout: an expandable list, an
 * empty-state container, a lock image, a search field and a text view under a RelativeLayout root.
 * Both inflate overloads build the layout and pass its root to bind. bind looks up every child by
 * ID and only then calls the private constructor, so an instance never holds a null field. When a
 * child cannot be found, bind throws a NullPointerException that names the missing resource.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class FragmentEmployeeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ExpandableListView employeeExpandableList;

  @NonNull
  public final RelativeLayout listEmptyContainer;

  @NonNull
  public final ImageView lock;

  @NonNull
  public final SearchView search;

  @NonNull
  public final TextView textUnlocked;

  private FragmentEmployeeBinding(@NonNull RelativeLayout rootView,
      @NonNull ExpandableListView employeeExpandableList,
      @NonNull RelativeLayout listEmptyContainer, @NonNull ImageView lock,
      @NonNull SearchView search, @NonNull TextView textUnlocked) {
    this.rootView = rootView;
    this.employeeExpandableList = employeeExpandableList;
    this.listEmptyContainer = listEmptyContainer;
    this.lock = lock;
    this.search = search;
    this.textUnlocked = textUnlocked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEmployeeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root receives no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEmployeeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the inflater returns the inflated root itself rather than the
    // parent. The parent is still passed so that its layout parameters can be built for the root,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_employee, parent, false);
    // With attachToParent true, the parent must be non-null, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEmployeeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.employeeExpandableList;
      ExpandableListView employeeExpandableList = ViewBindings.findChildViewById(rootView, id);
      if (employeeExpandableList == null) {
        break missingId;
      }

      id = R.id.listEmptyContainer;
      RelativeLayout listEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyContainer == null) {
        break missingId;
      }

      id = R.id.lock;
      ImageView lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }

      id = R.id.search;
      SearchView search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.textUnlocked;
      TextView textUnlocked = ViewBindings.findChildViewById(rootView, id);
      if (textUnlocked == null) {
        break missingId;
      }

      return new FragmentEmployeeBinding((RelativeLayout) rootView, employeeExpandableList,
          listEmptyContainer, lock, search, textUnlocked);
    }
    // id still holds the lookup that failed; if the lock image is absent, id is R.id.lock and
    // getResourceName gives its package:id/lock form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
