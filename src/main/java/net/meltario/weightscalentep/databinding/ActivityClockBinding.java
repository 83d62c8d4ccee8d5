/*
 * Gives typed, non-null references to the views of the activity_clock layout. The inflate
 * overloads build the tree from R.layout.activity_clock and pass it to bind. bind checks
 * twenty-two child ids one after another and builds the binding only if every one is found. If one
 * is missing, bind throws with that view's resource name, so a layout edit that drops or renames
 * an id fails as soon as the binding is created rather than later, when a field is first used.
 * Fields never change after construction, and getRoot returns the top view that was bound.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;
import net.meltario.weightscalentep.view.MaxHeightScrollView;

public final class ActivityClockBinding implements ViewBinding {
  /**
   * The view that was passed to bind, returned by getRoot; activityClockInOut is the same object
   * under a second name.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout activityClockInOut;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonPrint;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final GridView containerGrid;

  @NonNull
  public final TextView dateTextView;

  @NonNull
  public final TextView employeeLabel;

  @NonNull
  public final TableRow employeeSelectRow;

  @NonNull
  public final ImageView ftclock;

  @NonNull
  public final ImageView imageScanEmployee;

  @NonNull
  public final ImageView imageWeighEmptyContainer;

  @NonNull
  public final LinearLayout listEditor;

  /**
   * Typed as the app's own MaxHeightScrollView, so the layout must declare that class for this id;
   * a plain ScrollView there fails the cast in bind.
   */
  @NonNull
  public final MaxHeightScrollView listScroll;

  @NonNull
  public final LinearLayout scanLayout;

  /**
   * Declared as a plain View, so any view class in the layout under scannerFocusHolder is
   * accepted.
   */
  @NonNull
  public final View scannerFocusHolder;

  @NonNull
  public final TextView textConnectionStatus;

  @NonNull
  public final TextView textEmployee;

  @NonNull
  public final TextView textScanEmployee;

  @NonNull
  public final TextView textSelectedEmployeeName;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textWeighEmptyContainer;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final RelativeLayout weighLayout;

  /**
   * Only bind calls this, and only after every lookup is non-null, so no field can be null.
   */
  private ActivityClockBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityClockInOut, @NonNull LinearLayout buttonContainer,
      @NonNull Button buttonPrint, @NonNull Button buttonSave, @NonNull GridView containerGrid,
      @NonNull TextView dateTextView, @NonNull TextView employeeLabel,
      @NonNull TableRow employeeSelectRow, @NonNull ImageView ftclock,
      @NonNull ImageView imageScanEmployee, @NonNull ImageView imageWeighEmptyContainer,
      @NonNull LinearLayout listEditor, @NonNull MaxHeightScrollView listScroll,
      @NonNull LinearLayout scanLayout, @NonNull View scannerFocusHolder,
      @NonNull TextView textConnectionStatus, @NonNull TextView textEmployee,
      @NonNull TextView textScanEmployee, @NonNull TextView textSelectedEmployeeName,
      @NonNull TextView textTitle, @NonNull TextView textWeighEmptyContainer,
      @NonNull TextView timeTextView, @NonNull RelativeLayout weighLayout) {
    this.rootView = rootView;
    this.activityClockInOut = activityClockInOut;
    this.buttonContainer = buttonContainer;
    this.buttonPrint = buttonPrint;
    this.buttonSave = buttonSave;
    this.containerGrid = containerGrid;
    this.dateTextView = dateTextView;
    this.employeeLabel = employeeLabel;
    this.employeeSelectRow = employeeSelectRow;
    this.ftclock = ftclock;
    this.imageScanEmployee = imageScanEmployee;
    this.imageWeighEmptyContainer = imageWeighEmptyContainer;
    this.listEditor = listEditor;
    this.listScroll = listScroll;
    this.scanLayout = scanLayout;
    this.scannerFocusHolder = scannerFocusHolder;
    this.textConnectionStatus = textConnectionStatus;
    this.textEmployee = textEmployee;
    this.textScanEmployee = textScanEmployee;
    this.textSelectedEmployeeName = textSelectedEmployeeName;
    this.textTitle = textTitle;
    this.textWeighEmptyContainer = textWeighEmptyContainer;
    this.timeTextView = timeTextView;
    this.weighLayout = weighLayout;
  }

  /**
   * The return type is narrowed to RelativeLayout, so callers get layout-specific methods without
   * a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attach as false whatever the caller asked for. The parent is used only to build
    // layout params, and the manual addView below does the attaching, so bind runs on the same
    // root either way.
    View root = inflater.inflate(R.layout.activity_clock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // findChildViewById only searches beneath the root, so the root is taken by cast. A root of
      // any other class throws ClassCastException here, before the missing-view message can be
      // built.
      RelativeLayout activityClockInOut = (RelativeLayout) rootView;

      // Each step sets id before the lookup, so a break leaves id holding the view that was not
      // found.
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonPrint;
      Button buttonPrint = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrint == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      // The resource id is container_grid while the field is containerGrid; search the layout for
      // the underscored name.
      id = R.id.container_grid;
      GridView containerGrid = ViewBindings.findChildViewById(rootView, id);
      if (containerGrid == null) {
        break missingId;
      }

      id = R.id.dateTextView;
      TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
      if (dateTextView == null) {
        break missingId;
      }

      id = R.id.employeeLabel;
      TextView employeeLabel = ViewBindings.findChildViewById(rootView, id);
      if (employeeLabel == null) {
        break missingId;
      }

      id = R.id.employeeSelectRow;
      TableRow employeeSelectRow = ViewBindings.findChildViewById(rootView, id);
      if (employeeSelectRow == null) {
        break missingId;
      }

      id = R.id.ftclock;
      ImageView ftclock = ViewBindings.findChildViewById(rootView, id);
      if (ftclock == null) {
        break missingId;
      }

      id = R.id.imageScanEmployee;
      ImageView imageScanEmployee = ViewBindings.findChildViewById(rootView, id);
      if (imageScanEmployee == null) {
        break missingId;
      }

      id = R.id.imageWeighEmptyContainer;
      ImageView imageWeighEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageWeighEmptyContainer == null) {
        break missingId;
      }

      id = R.id.listEditor;
      LinearLayout listEditor = ViewBindings.findChildViewById(rootView, id);
      if (listEditor == null) {
        break missingId;
      }

      id = R.id.listScroll;
      // The generic return type is inferred from the variable, so a view of a different class
      // under this id fails with ClassCastException here instead of being reported as missing.
      MaxHeightScrollView listScroll = ViewBindings.findChildViewById(rootView, id);
      if (listScroll == null) {
        break missingId;
      }

      id = R.id.scanLayout;
      LinearLayout scanLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanLayout == null) {
        break missingId;
      }

      id = R.id.scannerFocusHolder;
      // A View variable accepts any class under this id, so only a missing id can fail at this
      // step.
      View scannerFocusHolder = ViewBindings.findChildViewById(rootView, id);
      if (scannerFocusHolder == null) {
        break missingId;
      }

      id = R.id.textConnectionStatus;
      TextView textConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textConnectionStatus == null) {
        break missingId;
      }

      id = R.id.textEmployee;
      TextView textEmployee = ViewBindings.findChildViewById(rootView, id);
      if (textEmployee == null) {
        break missingId;
      }

      id = R.id.textScanEmployee;
      TextView textScanEmployee = ViewBindings.findChildViewById(rootView, id);
      if (textScanEmployee == null) {
        break missingId;
      }

      id = R.id.textSelectedEmployeeName;
      TextView textSelectedEmployeeName = ViewBindings.findChildViewById(rootView, id);
      if (textSelectedEmployeeName == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.textWeighEmptyContainer;
      TextView textWeighEmptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (textWeighEmptyContainer == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.weighLayout;
      RelativeLayout weighLayout = ViewBindings.findChildViewById(rootView, id);
      if (weighLayout == null) {
        break missingId;
      }

      // All twenty-two lookups succeeded; the root cast repeats the one at the top of the block.
      return new ActivityClockBinding((RelativeLayout) rootView, activityClockInOut,
          buttonContainer, buttonPrint, buttonSave, containerGrid, dateTextView, employeeLabel,
          employeeSelectRow, ftclock, imageScanEmployee, imageWeighEmptyContainer, listEditor,
          listScroll, scanLayout, scannerFocusHolder, textConnectionStatus, textEmployee,
          textScanEmployee, textSelectedEmployeeName, textTitle, textWeighEmptyContainer,
          timeTextView, weighLayout);
    }
    // Reached only by a break. getResourceName turns the failed id into a package:type/entry name,
    // for example net.meltario.weightscalentep:id/weighLayout when the last lookup fails, and that
    // name is added to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
