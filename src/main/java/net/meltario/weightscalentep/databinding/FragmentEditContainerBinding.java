/*
 * Binds the fragment_edit_container layout, a FrameLayout with a ListView and a text view. The
 * resource IDs container_list and no_data are stored in the fields containerList and noData.
 * Either inflate overload passes the root to bind, which throws a NullPointerException naming the
 * first absent child, so both fields are always set.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class FragmentEditContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView containerList;

  @NonNull
  public final TextView noData;

  private FragmentEditContainerBinding(@NonNull FrameLayout rootView,
      @NonNull ListView containerList, @NonNull TextView noData) {
    // Fields are final and assigned once from values bind has already checked.
    this.rootView = rootView;
    this.containerList = containerList;
    this.noData = noData;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here. A true attachToParent with a null parent throws at the
    // addView below.
    View root = inflater.inflate(R.layout.fragment_edit_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditContainerBinding bind(@NonNull View rootView) {
    // id holds the first missing view's ID for the error message.
    int id;
    // The lookups use the resource IDs, not the field names. If both are missing, container_list
    // is reported because it is searched first.
    missingId: {
      id = R.id.container_list;
      ListView containerList = ViewBindings.findChildViewById(rootView, id);
      if (containerList == null) {
        break missingId;
      }

      id = R.id.no_data;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the view is not a FrameLayout.
      return new FragmentEditContainerBinding((FrameLayout) rootView, containerList, noData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
