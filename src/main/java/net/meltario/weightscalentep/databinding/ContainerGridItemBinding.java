/*
 * Binds the container_grid_item layout: inflate creates it and passes the root to bind. bind looks
 * up the name, tare, tare-label and tracked views and reuses the root itself as mainView. It
 * throws on the first required id it cannot find, so a returned binding has no null fields.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class ContainerGridItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView containerName;

  @NonNull
  public final TextView containerTare;

  @NonNull
  public final TextView containerTareLabel;

  /**
   * Refers to the same object as the private root, so getRoot and this field return the same view.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final ImageView tracked;

  private ContainerGridItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView containerName, @NonNull TextView containerTare,
      @NonNull TextView containerTareLabel, @NonNull RelativeLayout mainView,
      @NonNull ImageView tracked) {
    this.rootView = rootView;
    this.containerName = containerName;
    this.containerTare = containerTare;
    this.containerTareLabel = containerTareLabel;
    this.mainView = mainView;
    this.tracked = tracked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContainerGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.container_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerGridItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.container_name;
      TextView containerName = ViewBindings.findChildViewById(rootView, id);
      if (containerName == null) {
        break missingId;
      }

      id = R.id.container_tare;
      TextView containerTare = ViewBindings.findChildViewById(rootView, id);
      if (containerTare == null) {
        break missingId;
      }

      id = R.id.container_tare_label;
      TextView containerTareLabel = ViewBindings.findChildViewById(rootView, id);
      if (containerTareLabel == null) {
        break missingId;
      }

      // mainView needs no lookup or null check because it is the root itself; findChildViewById
      // searches only descendants, so a lookup could not return the root. This cast runs before
      // tracked is looked up, so a root that is not a RelativeLayout fails here with
      // ClassCastException even when tracked is also missing.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = R.id.tracked;
      ImageView tracked = ViewBindings.findChildViewById(rootView, id);
      if (tracked == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as mainView.
      return new ContainerGridItemBinding((RelativeLayout) rootView, containerName, containerTare,
          containerTareLabel, mainView, tracked);
    }
    // Reached only through a break; id holds the id that failed, for example R.id.tracked when the
    // first three lookups succeed but tracked is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
