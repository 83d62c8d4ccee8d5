/*
 * Wraps the view tree inflated from R.layout.activity_main and gives the caller typed, non-null
 * handles to its RelativeLayout root and nineteen identified descendants. Either inflate overload
 * builds the tree and hands it to bind. bind resolves each id in a fixed order and calls the
 * private constructor only when all of them were found, so a binding object never holds a null
 * field. A missing view makes bind throw a NullPointerException naming that id rather than return
 * a partly filled binding.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root is private and reached only through getRoot, which narrows the return type to
   * RelativeLayout; bind casts the view it is given to this type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout buttonDataSummary;

  @NonNull
  public final RelativeLayout buttonSync;

  @NonNull
  public final ImageView configImage;

  @NonNull
  public final ProgressBar configProgressBar;

  @NonNull
  public final RelativeLayout configView;

  @NonNull
  public final ImageView ftlogo;

  @NonNull
  public final ImageView imageviewIn;

  @NonNull
  public final ImageView imageviewOut;

  @NonNull
  public final ImageView imageviewSetup;

  @NonNull
  public final ImageView imageviewSummary;

  @NonNull
  public final ImageView imageviewSync;

  @NonNull
  public final ImageView imageviewWeight;

  @NonNull
  public final TextView textViewButton;

  @NonNull
  public final TextView textviewIn;

  @NonNull
  public final TextView textviewOut;

  @NonNull
  public final TextView textviewSetup;

  @NonNull
  public final TextView textviewSummary;

  @NonNull
  public final TextView textviewSync;

  @NonNull
  public final TextView textviewWeight;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check; the
   * constructor copies references and checks nothing itself.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout buttonDataSummary, @NonNull RelativeLayout buttonSync,
      @NonNull ImageView configImage, @NonNull ProgressBar configProgressBar,
      @NonNull RelativeLayout configView, @NonNull ImageView ftlogo, @NonNull ImageView imageviewIn,
      @NonNull ImageView imageviewOut, @NonNull ImageView imageviewSetup,
      @NonNull ImageView imageviewSummary, @NonNull ImageView imageviewSync,
      @NonNull ImageView imageviewWeight, @NonNull TextView textViewButton,
      @NonNull TextView textviewIn, @NonNull TextView textviewOut, @NonNull TextView textviewSetup,
      @NonNull TextView textviewSummary, @NonNull TextView textviewSync,
      @NonNull TextView textviewWeight) {
    this.rootView = rootView;
    this.buttonDataSummary = buttonDataSummary;
    this.buttonSync = buttonSync;
    this.configImage = configImage;
    this.configProgressBar = configProgressBar;
    this.configView = configView;
    this.ftlogo = ftlogo;
    this.imageviewIn = imageviewIn;
    this.imageviewOut = imageviewOut;
    this.imageviewSetup = imageviewSetup;
    this.imageviewSummary = imageviewSummary;
    this.imageviewSync = imageviewSync;
    this.imageviewWeight = imageviewWeight;
    this.textViewButton = textViewButton;
    this.textviewIn = textviewIn;
    this.textviewOut = textviewOut;
    this.textviewSetup = textviewSetup;
    this.textviewSummary = textviewSummary;
    this.textviewSync = textviewSync;
    this.textviewWeight = textviewWeight;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater ignores the root's layout_ attributes and nothing is attached, so
   * the caller must add the returned root to a window or container itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot forced to false lets the inflater build the root's layout
    // params from the parent's type, while leaving the adding to the branch below, so bind always
    // receives the inflated root itself.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly;
    // the one-argument inflate never takes this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after any break, it still holds the id whose
    // lookup just failed and the code below can name it.
    int id;
    // Each lookup runs in turn and the first null breaks out of this block, so with several views
    // missing only the earliest is reported: if config_image and textview_weight are both absent,
    // the error names config_image.
    missingId: {
      id = R.id.buttonDataSummary;
      // findChildViewById returns the match cast to the declared type, so a view with this id but
      // another class fails with a ClassCastException, not the missing-id error.
      RelativeLayout buttonDataSummary = ViewBindings.findChildViewById(rootView, id);
      if (buttonDataSummary == null) {
        break missingId;
      }

      id = R.id.buttonSync;
      RelativeLayout buttonSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.config_image;
      ImageView configImage = ViewBindings.findChildViewById(rootView, id);
      if (configImage == null) {
        break missingId;
      }

      id = R.id.config_progress_bar;
      ProgressBar configProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (configProgressBar == null) {
        break missingId;
      }

      id = R.id.config_view;
      RelativeLayout configView = ViewBindings.findChildViewById(rootView, id);
      if (configView == null) {
        break missingId;
      }

      id = R.id.ftlogo;
      ImageView ftlogo = ViewBindings.findChildViewById(rootView, id);
      if (ftlogo == null) {
        break missingId;
      }

      id = R.id.imageview_in;
      ImageView imageviewIn = ViewBindings.findChildViewById(rootView, id);
      if (imageviewIn == null) {
        break missingId;
      }

      id = R.id.imageview_out;
      ImageView imageviewOut = ViewBindings.findChildViewById(rootView, id);
      if (imageviewOut == null) {
        break missingId;
      }

      id = R.id.imageview_setup;
      ImageView imageviewSetup = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSetup == null) {
        break missingId;
      }

      id = R.id.imageview_summary;
      ImageView imageviewSummary = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSummary == null) {
        break missingId;
      }

      id = R.id.imageview_sync;
      ImageView imageviewSync = ViewBindings.findChildViewById(rootView, id);
      if (imageviewSync == null) {
        break missingId;
      }

      id = R.id.imageview_weight;
      ImageView imageviewWeight = ViewBindings.findChildViewById(rootView, id);
      if (imageviewWeight == null) {
        break missingId;
      }

      id = R.id.text_view_button;
      TextView textViewButton = ViewBindings.findChildViewById(rootView, id);
      if (textViewButton == null) {
        break missingId;
      }

      id = R.id.textview_in;
      TextView textviewIn = ViewBindings.findChildViewById(rootView, id);
      if (textviewIn == null) {
        break missingId;
      }

      id = R.id.textview_out;
      TextView textviewOut = ViewBindings.findChildViewById(rootView, id);
      if (textviewOut == null) {
        break missingId;
      }

      id = R.id.textview_setup;
      TextView textviewSetup = ViewBindings.findChildViewById(rootView, id);
      if (textviewSetup == null) {
        break missingId;
      }

      id = R.id.textview_summary;
      TextView textviewSummary = ViewBindings.findChildViewById(rootView, id);
      if (textviewSummary == null) {
        break missingId;
      }

      id = R.id.textview_sync;
      TextView textviewSync = ViewBindings.findChildViewById(rootView, id);
      if (textviewSync == null) {
        break missingId;
      }

      id = R.id.textview_weight;
      TextView textviewWeight = ViewBindings.findChildViewById(rootView, id);
      if (textviewWeight == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed; the cast requires the layout's root
      // element to be a RelativeLayout.
      return new ActivityMainBinding((RelativeLayout) rootView, buttonDataSummary, buttonSync,
          configImage, configProgressBar, configView, ftlogo, imageviewIn, imageviewOut,
          imageviewSetup, imageviewSummary, imageviewSync, imageviewWeight, textViewButton,
          textviewIn, textviewOut, textviewSetup, textviewSummary, textviewSync, textviewWeight);
    }
    // getResourceName turns the numeric id into its full package:type/entry form, so the message
    // shows the id as the layout declares it.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException matches the @NonNull promise on every field; a layout lacking one of
    // these ids fails here at bind time rather than on first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
