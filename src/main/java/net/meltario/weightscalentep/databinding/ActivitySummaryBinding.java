/*
 * Binds R.layout.activity_summary, whose RelativeLayout root also serves as the public
 * activityBucketSummary field, so that field and getRoot return the same object. bind takes the
 * root first, then resolves six descendants by id in a fixed order. It builds the binding only
 * when all six are present; otherwise it throws a NullPointerException naming the first id not
 * found.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.meltario.weightscalentep.R;

public final class ActivitySummaryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityBucketSummary;

  @NonNull
  public final LinearLayout buttonBar;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final Button buttonPrint;

  @NonNull
  public final LinearLayout pageHolder;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  private ActivitySummaryBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityBucketSummary, @NonNull LinearLayout buttonBar,
      @NonNull Button buttonDone, @NonNull Button buttonPrint, @NonNull LinearLayout pageHolder,
      @NonNull ViewPager pager, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.activityBucketSummary = activityBucketSummary;
    this.buttonBar = buttonBar;
    this.buttonDone = buttonDone;
    this.buttonPrint = buttonPrint;
    this.pageHolder = pageHolder;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens next and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast before any lookup, so a root of another class fails with a ClassCastException
   * even when every id is present.
   */
  @NonNull
  public static ActivitySummaryBinding bind(@NonNull View rootView) {
    // The root layout itself is the activityBucketSummary view.
    RelativeLayout activityBucketSummary = (RelativeLayout) rootView;

    // findChildViewById searches the root's children, not the root itself, so
    // activityBucketSummary is taken from the root above instead of looked up.
    int id;
    missingId: {
      id = R.id.buttonBar;
      LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
      if (buttonBar == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.buttonPrint;
      Button buttonPrint = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrint == null) {
        break missingId;
      }

      id = R.id.pageHolder;
      LinearLayout pageHolder = ViewBindings.findChildViewById(rootView, id);
      if (pageHolder == null) {
        break missingId;
      }

      id = R.id.pager;
      // Each result is cast to its declared class, so pager and tab_layout must be a ViewPager and
      // a TabLayout, or subclasses of them, or the assignment throws ClassCastException.
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The root is passed twice, as getRoot's value and as activityBucketSummary, and both refer
      // to one object.
      return new ActivitySummaryBinding((RelativeLayout) rootView, activityBucketSummary,
          buttonBar, buttonDone, buttonPrint, pageHolder, pager, tabLayout);
    }
    // id still holds the lookup that broke out, for example buttonPrint when buttonBar and
    // buttonDone were found but buttonPrint was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
