/*
 * Gives typed access to the list_item_container layout: a RelativeLayout root with a TextView
 * name, a CheckBox selected, an AutofitTextView tare and an ImageView tracked. Inflate builds the
 * layout and hands the root to bind. bind checks the four children in that order and constructs
 * the binding only when all are present. The first one missing ends binding with a
 * NullPointerException naming it.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.grantland.widget.AutofitTextView;

import net.meltario.weightscalentep.R;

public final class ListItemContainerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final CheckBox selected;

  @NonNull
  public final AutofitTextView tare;

  @NonNull
  public final ImageView tracked;

  private ListItemContainerBinding(@NonNull RelativeLayout rootView, @NonNull TextView name,
      @NonNull CheckBox selected, @NonNull AutofitTextView tare, @NonNull ImageView tracked) {
    this.rootView = rootView;
    this.name = name;
    this.selected = selected;
    this.tare = tare;
    this.tracked = tracked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns this layout's RelativeLayout root, which is
    // what bind expects; passing parent still lets its layout parameters be applied.
    View root = inflater.inflate(R.layout.list_item_container, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemContainerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selected;
      CheckBox selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      id = R.id.tare;
      AutofitTextView tare = ViewBindings.findChildViewById(rootView, id);
      if (tare == null) {
        break missingId;
      }

      id = R.id.tracked;
      ImageView tracked = ViewBindings.findChildViewById(rootView, id);
      if (tracked == null) {
        break missingId;
      }

      // Casting to RelativeLayout makes bind throw ClassCastException for a root of any other
      // type.
      return new ListItemContainerBinding((RelativeLayout) rootView, name, selected, tare, tracked);
    }
    // With name and selected found but tare missing, id is R.id.tare and the message names the
    // tare resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
