/*
 * Binds R.layout.activity_splash, the smallest of these layouts. inflate builds the tree, and bind
 * requires three descendants, two ImageViews and one TextView, before wrapping them with the
 * RelativeLayout root in a binding whose fields never change. If any one is missing, bind raises a
 * NullPointerException naming its id.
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

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ftlogo;

  @NonNull
  public final TextView ftversion;

  @NonNull
  public final ImageView secondsightlogo;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ftlogo,
      @NonNull TextView ftversion, @NonNull ImageView secondsightlogo) {
    this.rootView = rootView;
    this.ftlogo = ftlogo;
    this.ftversion = ftversion;
    this.secondsightlogo = secondsightlogo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params but defers
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so the failing lookup's id can still be named after a
    // break.
    int id;
    missingId: {
      id = R.id.ftlogo;
      ImageView ftlogo = ViewBindings.findChildViewById(rootView, id);
      if (ftlogo == null) {
        break missingId;
      }

      id = R.id.ftversion;
      TextView ftversion = ViewBindings.findChildViewById(rootView, id);
      if (ftversion == null) {
        break missingId;
      }

      id = R.id.secondsightlogo;
      ImageView secondsightlogo = ViewBindings.findChildViewById(rootView, id);
      if (secondsightlogo == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a RelativeLayout.
      return new ActivitySplashBinding((RelativeLayout) rootView, ftlogo, ftversion,
          secondsightlogo);
    }
    // With ftlogo found but ftversion absent, id still holds ftversion here, and that is the name
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
