/*
 * Binds R.layout.activity_setup. Either inflate overload builds the tree and passes its root to
 * bind, which finds eight required descendants by id and only then calls the private constructor.
 * The result holds the RelativeLayout root, the two buttons, the ViewPager with its TabLayout, an
 * image, a text view and two LinearLayouts as final, non-null fields. A missing id makes bind
 * throw a NullPointerException instead of returning.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.meltario.weightscalentep.R;

public final class ActivitySetupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final ImageView ftclock;

  @NonNull
  public final LinearLayout pageHolder;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView textSetup;

  private ActivitySetupBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonCancel,
      @NonNull LinearLayout buttonContainer, @NonNull Button buttonDone, @NonNull ImageView ftclock,
      @NonNull LinearLayout pageHolder, @NonNull ViewPager pager, @NonNull TabLayout tabLayout,
      @NonNull TextView textSetup) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonContainer = buttonContainer;
    this.buttonDone = buttonDone;
    this.ftclock = ftclock;
    this.pageHolder = pageHolder;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.textSetup = textSetup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params; attaching is done below, so the
    // same root reaches bind whether or not it joins the parent.
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    // A true attachToParent needs a non-null parent; the one-argument inflate always passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so a break leaves the failing id here for the error
    // message.
    int id;
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.ftclock;
      ImageView ftclock = ViewBindings.findChildViewById(rootView, id);
      if (ftclock == null) {
        break missingId;
      }

      id = R.id.pageHolder;
      LinearLayout pageHolder = ViewBindings.findChildViewById(rootView, id);
      if (pageHolder == null) {
        break missingId;
      }

      id = R.id.pager;
      // The typed result is cast to the declared class, so the layout must declare a ViewPager
      // here and a TabLayout at tab_layout, or subclasses of them, or the assignment throws
      // ClassCastException.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textSetup;
      TextView textSetup = ViewBindings.findChildViewById(rootView, id);
      if (textSetup == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the root must be a RelativeLayout for this
      // cast.
      return new ActivitySetupBinding((RelativeLayout) rootView, buttonCancel, buttonContainer,
          buttonDone, ftclock, pageHolder, pager, tabLayout, textSetup);
    }
    // Lookups run in field order, so when several views are missing the message names the
    // earliest, such as buttonCancel rather than textSetup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
