/*
 * Gives typed access to the fourteen child views of the fragment_task layout under a
 * RelativeLayout root. These are an empty-state container, a LinearLayout, six
 * CoreSearchableSpinner views (spinList1 to spinList5 and taskSpinner) and six text views
 * (textList1 to textList5 and textUnlocked). The constructor is private, so a binding exists only
 * after bind has found every one of the fourteen children. The lookups run in a fixed order, and
 * the first child not found ends binding with a NullPointerException naming its resource.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.core.coreUtils.CoreSearchableSpinner;
import net.meltario.weightscalentep.R;

public final class FragmentTaskBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, whose return type is RelativeLayout rather than
   * plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout listEmptyContainer;

  @NonNull
  public final LinearLayout listView;

  @NonNull
  public final CoreSearchableSpinner spinList1;

  @NonNull
  public final CoreSearchableSpinner spinList2;

  @NonNull
  public final CoreSearchableSpinner spinList3;

  @NonNull
  public final CoreSearchableSpinner spinList4;

  @NonNull
  public final CoreSearchableSpinner spinList5;

  @NonNull
  public final CoreSearchableSpinner taskSpinner;

  @NonNull
  public final TextView textList1;

  @NonNull
  public final TextView textList2;

  @NonNull
  public final TextView textList3;

  @NonNull
  public final TextView textList4;

  @NonNull
  public final TextView textList5;

  @NonNull
  public final TextView textUnlocked;

  /**
   * Parameters follow the same order as the lookups in bind. Among fifteen arguments of repeating
   * types, swapping two of the same type would still compile, so the call in bind must stay in
   * step with this list.
   */
  private FragmentTaskBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listEmptyContainer, @NonNull LinearLayout listView,
      @NonNull CoreSearchableSpinner spinList1, @NonNull CoreSearchableSpinner spinList2,
      @NonNull CoreSearchableSpinner spinList3, @NonNull CoreSearchableSpinner spinList4,
      @NonNull CoreSearchableSpinner spinList5, @NonNull CoreSearchableSpinner taskSpinner,
      @NonNull TextView textList1, @NonNull TextView textList2, @NonNull TextView textList3,
      @NonNull TextView textList4, @NonNull TextView textList5, @NonNull TextView textUnlocked) {
    this.rootView = rootView;
    this.listEmptyContainer = listEmptyContainer;
    this.listView = listView;
    this.spinList1 = spinList1;
    this.spinList2 = spinList2;
    this.spinList3 = spinList3;
    this.spinList4 = spinList4;
    this.spinList5 = spinList5;
    this.taskSpinner = taskSpinner;
    this.textList1 = textList1;
    this.textList2 = textList2;
    this.textList3 = textList3;
    this.textList4 = textList4;
    this.textList5 = textList5;
    this.textUnlocked = textUnlocked;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is neither attached nor
    // given parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false keeps the return value as the inflated root, so bind receives the
    // layout's RelativeLayout rather than the parent.
    View root = inflater.inflate(R.layout.fragment_task, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTaskBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.listEmptyContainer;
      RelativeLayout listEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (listEmptyContainer == null) {
        break missingId;
      }

      id = R.id.listView;
      LinearLayout listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The five spinList lookups run in ascending order, ahead of taskSpinner and all text views,
      // so a missing spinner is reported before any missing text view.
      id = R.id.spinList1;
      CoreSearchableSpinner spinList1 = ViewBindings.findChildViewById(rootView, id);
      if (spinList1 == null) {
        break missingId;
      }

      id = R.id.spinList2;
      CoreSearchableSpinner spinList2 = ViewBindings.findChildViewById(rootView, id);
      if (spinList2 == null) {
        break missingId;
      }

      id = R.id.spinList3;
      CoreSearchableSpinner spinList3 = ViewBindings.findChildViewById(rootView, id);
      if (spinList3 == null) {
        break missingId;
      }

      id = R.id.spinList4;
      CoreSearchableSpinner spinList4 = ViewBindings.findChildViewById(rootView, id);
      if (spinList4 == null) {
        break missingId;
      }

      id = R.id.spinList5;
      CoreSearchableSpinner spinList5 = ViewBindings.findChildViewById(rootView, id);
      if (spinList5 == null) {
        break missingId;
      }

      id = R.id.taskSpinner;
      CoreSearchableSpinner taskSpinner = ViewBindings.findChildViewById(rootView, id);
      if (taskSpinner == null) {
        break missingId;
      }

      id = R.id.textList1;
      TextView textList1 = ViewBindings.findChildViewById(rootView, id);
      if (textList1 == null) {
        break missingId;
      }

      id = R.id.textList2;
      TextView textList2 = ViewBindings.findChildViewById(rootView, id);
      if (textList2 == null) {
        break missingId;
      }

      id = R.id.textList3;
      TextView textList3 = ViewBindings.findChildViewById(rootView, id);
      if (textList3 == null) {
        break missingId;
      }

      id = R.id.textList4;
      TextView textList4 = ViewBindings.findChildViewById(rootView, id);
      if (textList4 == null) {
        break missingId;
      }

      id = R.id.textList5;
      TextView textList5 = ViewBindings.findChildViewById(rootView, id);
      if (textList5 == null) {
        break missingId;
      }

      id = R.id.textUnlocked;
      TextView textUnlocked = ViewBindings.findChildViewById(rootView, id);
      if (textUnlocked == null) {
        break missingId;
      }

      // Argument order matches the constructor's parameter list; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new FragmentTaskBinding((RelativeLayout) rootView, listEmptyContainer, listView,
          spinList1, spinList2, spinList3, spinList4, spinList5, taskSpinner, textList1, textList2,
          textList3, textList4, textList5, textUnlocked);
    }
    // id holds the failed lookup. If both spinList3 and textList1 are absent, the search stops at
    // spinList3, so only R.id.spinList3 is named in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
