/*
 * Holds typed references to 43 child views of the activity_weight layout and to its RelativeLayout
 * root, each looked up once by id so callers do not repeat findViewById calls. Callers get an
 * instance from either inflate overload, which inflates the layout and passes the new root to
 * bind, or by calling bind directly on a root inflated elsewhere. bind checks the required ids in
 * a fixed order and fails on the first one it cannot find, so a returned binding never holds a
 * null view. Every field is final, so the binding keeps the views present at bind time and does
 * not follow later changes to the hierarchy.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

public final class ActivityWeightBinding implements ViewBinding {
  /**
   * The root is private and exposed only through getRoot, which returns it typed as RelativeLayout
   * rather than View, so callers can use layout-specific methods without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public fields are final and assigned once by the private constructor; each is non-null because
   * bind refuses to construct the binding when any lookup returns null.
   */
  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final Button buttonPrint;

  @NonNull
  public final ImageView buttonZero;

  @NonNull
  public final GridView containerGrid;

  @NonNull
  public final LinearLayout extendedWeightView;

  @NonNull
  public final TextView grossValueText;

  @NonNull
  public final RelativeLayout grossView;

  /**
   * Bound from the id image_bin; this field and textTotal are the only ones whose id is not
   * spelled the same as the field, so a search for the id by field name will miss them.
   */
  @NonNull
  public final ImageView imageBin;

  @NonNull
  public final ImageView imageScanEmployee;

  @NonNull
  public final ImageView imageSuccess;

  @NonNull
  public final ScrollView listScroll;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView netValueText;

  @NonNull
  public final RelativeLayout netView;

  @NonNull
  public final RelativeLayout scanBadgeLayout;

  @NonNull
  public final LinearLayout scanBarcodeLayout;

  @NonNull
  public final RelativeLayout scanContainerLayout;

  @NonNull
  public final LinearLayout successHolder;

  @NonNull
  public final RelativeLayout tareHolder;

  @NonNull
  public final TextView tareValueText;

  @NonNull
  public final TextView textBleBattery;

  @NonNull
  public final TextView textConnectionStatus;

  @NonNull
  public final TextView textDeviceName;

  @NonNull
  public final TextView textEmployee;

  @NonNull
  public final TextView textGrossUnitsWeight;

  @NonNull
  public final TextView textNetUnitsWeight;

  @NonNull
  public final TextView textPrinterName;

  @NonNull
  public final TextView textScaleError;

  @NonNull
  public final TextView textScanEmployee;

  @NonNull
  public final TextView textSuccess;

  @NonNull
  public final TextView textTareUnitsWeight;

  @NonNull
  public final TextView textTitleGross;

  @NonNull
  public final TextView textTitleNet;

  @NonNull
  public final TextView textTitleTare;

  @NonNull
  public final TextView textTitleTotalNet;

  /**
   * Bound from text_total rather than a camelCase id; renaming that id in the layout also requires
   * changing its lookup in bind.
   */
  @NonNull
  public final TextView textTotal;

  @NonNull
  public final TextView textTotalNet;

  @NonNull
  public final TextView textWeigh;

  @NonNull
  public final LinearLayout totalLayout;

  @NonNull
  public final LinearLayout valueLayout;

  @NonNull
  public final RelativeLayout weighView;

  /**
   * Private so that instances come only from bind, which guarantees non-null arguments. The
   * parameter order must match the argument order in bind's return statement, because many
   * adjacent parameters share a type, such as the long run of TextViews. A swap would still
   * compile but would wire the wrong view to a field.
   */
  private ActivityWeightBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout bottomBar,
      @NonNull Button buttonDone, @NonNull LinearLayout buttonLayout, @NonNull Button buttonPrint,
      @NonNull ImageView buttonZero, @NonNull GridView containerGrid,
      @NonNull LinearLayout extendedWeightView, @NonNull TextView grossValueText,
      @NonNull RelativeLayout grossView, @NonNull ImageView imageBin,
      @NonNull ImageView imageScanEmployee, @NonNull ImageView imageSuccess,
      @NonNull ScrollView listScroll, @NonNull ImageView logo, @NonNull TextView netValueText,
      @NonNull RelativeLayout netView, @NonNull RelativeLayout scanBadgeLayout,
      @NonNull LinearLayout scanBarcodeLayout, @NonNull RelativeLayout scanContainerLayout,
      @NonNull LinearLayout successHolder, @NonNull RelativeLayout tareHolder,
      @NonNull TextView tareValueText, @NonNull TextView textBleBattery,
      @NonNull TextView textConnectionStatus, @NonNull TextView textDeviceName,
      @NonNull TextView textEmployee, @NonNull TextView textGrossUnitsWeight,
      @NonNull TextView textNetUnitsWeight, @NonNull TextView textPrinterName,
      @NonNull TextView textScaleError, @NonNull TextView textScanEmployee,
      @NonNull TextView textSuccess, @NonNull TextView textTareUnitsWeight,
      @NonNull TextView textTitleGross, @NonNull TextView textTitleNet,
      @NonNull TextView textTitleTare, @NonNull TextView textTitleTotalNet,
      @NonNull TextView textTotal, @NonNull TextView textTotalNet, @NonNull TextView textWeigh,
      @NonNull LinearLayout totalLayout, @NonNull LinearLayout valueLayout,
      @NonNull RelativeLayout weighView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.buttonDone = buttonDone;
    this.buttonLayout = buttonLayout;
    this.buttonPrint = buttonPrint;
    this.buttonZero = buttonZero;
    this.containerGrid = containerGrid;
    this.extendedWeightView = extendedWeightView;
    this.grossValueText = grossValueText;
    this.grossView = grossView;
    this.imageBin = imageBin;
    this.imageScanEmployee = imageScanEmployee;
    this.imageSuccess = imageSuccess;
    this.listScroll = listScroll;
    this.logo = logo;
    this.netValueText = netValueText;
    this.netView = netView;
    this.scanBadgeLayout = scanBadgeLayout;
    this.scanBarcodeLayout = scanBarcodeLayout;
    this.scanContainerLayout = scanContainerLayout;
    this.successHolder = successHolder;
    this.tareHolder = tareHolder;
    this.tareValueText = tareValueText;
    this.textBleBattery = textBleBattery;
    this.textConnectionStatus = textConnectionStatus;
    this.textDeviceName = textDeviceName;
    this.textEmployee = textEmployee;
    this.textGrossUnitsWeight = textGrossUnitsWeight;
    this.textNetUnitsWeight = textNetUnitsWeight;
    this.textPrinterName = textPrinterName;
    this.textScaleError = textScaleError;
    this.textScanEmployee = textScanEmployee;
    this.textSuccess = textSuccess;
    this.textTareUnitsWeight = textTareUnitsWeight;
    this.textTitleGross = textTitleGross;
    this.textTitleNet = textTitleNet;
    this.textTitleTare = textTitleTare;
    this.textTitleTotalNet = textTitleTotalNet;
    this.textTotal = textTotal;
    this.textTotalNet = textTotalNet;
    this.textWeigh = textWeigh;
    this.totalLayout = totalLayout;
    this.valueLayout = valueLayout;
    this.weighView = weighView;
  }

  /**
   * Satisfies ViewBinding.getRoot with a narrower return type; this is the view a caller attaches
   * to a window or container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for a detached root: it passes a null parent and attachToParent false, so
   * the root's layout_ attributes produce no LayoutParams and nothing is added to any container.
   */
  @NonNull
  public static ActivityWeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater uses parent to build LayoutParams for the root, and attachToParent decides
   * whether the root is then added to parent. When attachToParent is true, parent must be
   * non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityWeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false: with true, LayoutInflater returns the parent
    // instead of the inflated root, and bind would then search and cast the wrong view. Attaching
    // is done explicitly below instead.
    View root = inflater.inflate(R.layout.activity_weight, parent, false);
    if (attachToParent) {
      // The root is added before bind runs; bind searches only beneath the root, so attaching does
      // not change which views are found.
      parent.addView(root);
    }
    // A required id that is absent from the inflated layout surfaces here as the
    // NullPointerException thrown by bind.
    return bind(root);
  }

  /**
   * Accepts any root view, such as one inflated elsewhere. rootView must be a RelativeLayout,
   * because the constructor call casts it. Each view found must be assignable to its local's
   * declared type, otherwise the implicit cast from the generic lookup throws ClassCastException.
   * Lookups stop at the first missing id, so later ids go unchecked in that call.
   */
  @NonNull
  public static ActivityWeightBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The labeled block gives failures a single exit: every null check breaks out of it, and the
    // only other way out is the return at its end. Reaching the code after the block therefore
    // means the latest id assignment names the missing view.
    missingId: {
      id = R.id.bottomBar;
      // findChildViewById searches the descendants of rootView, not rootView itself, and yields
      // null when none carries the id.
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.buttonPrint;
      Button buttonPrint = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrint == null) {
        break missingId;
      }

      id = R.id.buttonZero;
      ImageView buttonZero = ViewBindings.findChildViewById(rootView, id);
      if (buttonZero == null) {
        break missingId;
      }

      id = R.id.containerGrid;
      GridView containerGrid = ViewBindings.findChildViewById(rootView, id);
      if (containerGrid == null) {
        break missingId;
      }

      id = R.id.extendedWeightView;
      LinearLayout extendedWeightView = ViewBindings.findChildViewById(rootView, id);
      if (extendedWeightView == null) {
        break missingId;
      }

      id = R.id.grossValueText;
      TextView grossValueText = ViewBindings.findChildViewById(rootView, id);
      if (grossValueText == null) {
        break missingId;
      }

      id = R.id.grossView;
      RelativeLayout grossView = ViewBindings.findChildViewById(rootView, id);
      if (grossView == null) {
        break missingId;
      }

      // Example: if every view up to grossView is found but image_bin is absent, id still holds
      // R.id.image_bin when the break runs, and the exception message ends with id/image_bin.
      id = R.id.image_bin;
      ImageView imageBin = ViewBindings.findChildViewById(rootView, id);
      if (imageBin == null) {
        break missingId;
      }

      id = R.id.imageScanEmployee;
      ImageView imageScanEmployee = ViewBindings.findChildViewById(rootView, id);
      if (imageScanEmployee == null) {
        break missingId;
      }

      id = R.id.imageSuccess;
      ImageView imageSuccess = ViewBindings.findChildViewById(rootView, id);
      if (imageSuccess == null) {
        break missingId;
      }

      id = R.id.listScroll;
      ScrollView listScroll = ViewBindings.findChildViewById(rootView, id);
      if (listScroll == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.netValueText;
      TextView netValueText = ViewBindings.findChildViewById(rootView, id);
      if (netValueText == null) {
        break missingId;
      }

      id = R.id.netView;
      RelativeLayout netView = ViewBindings.findChildViewById(rootView, id);
      if (netView == null) {
        break missingId;
      }

      id = R.id.scanBadgeLayout;
      RelativeLayout scanBadgeLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanBadgeLayout == null) {
        break missingId;
      }

      id = R.id.scanBarcodeLayout;
      LinearLayout scanBarcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanBarcodeLayout == null) {
        break missingId;
      }

      id = R.id.scanContainerLayout;
      RelativeLayout scanContainerLayout = ViewBindings.findChildViewById(rootView, id);
      if (scanContainerLayout == null) {
        break missingId;
      }

      id = R.id.successHolder;
      LinearLayout successHolder = ViewBindings.findChildViewById(rootView, id);
      if (successHolder == null) {
        break missingId;
      }

      id = R.id.tareHolder;
      RelativeLayout tareHolder = ViewBindings.findChildViewById(rootView, id);
      if (tareHolder == null) {
        break missingId;
      }

      id = R.id.tareValueText;
      TextView tareValueText = ViewBindings.findChildViewById(rootView, id);
      if (tareValueText == null) {
        break missingId;
      }

      id = R.id.textBleBattery;
      TextView textBleBattery = ViewBindings.findChildViewById(rootView, id);
      if (textBleBattery == null) {
        break missingId;
      }

      id = R.id.textConnectionStatus;
      TextView textConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textConnectionStatus == null) {
        break missingId;
      }

      id = R.id.textDeviceName;
      TextView textDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceName == null) {
        break missingId;
      }

      id = R.id.textEmployee;
      TextView textEmployee = ViewBindings.findChildViewById(rootView, id);
      if (textEmployee == null) {
        break missingId;
      }

      id = R.id.textGrossUnitsWeight;
      TextView textGrossUnitsWeight = ViewBindings.findChildViewById(rootView, id);
      if (textGrossUnitsWeight == null) {
        break missingId;
      }

      id = R.id.textNetUnitsWeight;
      TextView textNetUnitsWeight = ViewBindings.findChildViewById(rootView, id);
      if (textNetUnitsWeight == null) {
        break missingId;
      }

      id = R.id.textPrinterName;
      TextView textPrinterName = ViewBindings.findChildViewById(rootView, id);
      if (textPrinterName == null) {
        break missingId;
      }

      id = R.id.textScaleError;
      TextView textScaleError = ViewBindings.findChildViewById(rootView, id);
      if (textScaleError == null) {
        break missingId;
      }

      id = R.id.textScanEmployee;
      TextView textScanEmployee = ViewBindings.findChildViewById(rootView, id);
      if (textScanEmployee == null) {
        break missingId;
      }

      id = R.id.textSuccess;
      TextView textSuccess = ViewBindings.findChildViewById(rootView, id);
      if (textSuccess == null) {
        break missingId;
      }

      id = R.id.textTareUnitsWeight;
      TextView textTareUnitsWeight = ViewBindings.findChildViewById(rootView, id);
      if (textTareUnitsWeight == null) {
        break missingId;
      }

      id = R.id.textTitleGross;
      TextView textTitleGross = ViewBindings.findChildViewById(rootView, id);
      if (textTitleGross == null) {
        break missingId;
      }

      id = R.id.textTitleNet;
      TextView textTitleNet = ViewBindings.findChildViewById(rootView, id);
      if (textTitleNet == null) {
        break missingId;
      }

      id = R.id.textTitleTare;
      TextView textTitleTare = ViewBindings.findChildViewById(rootView, id);
      if (textTitleTare == null) {
        break missingId;
      }

      id = R.id.textTitleTotalNet;
      TextView textTitleTotalNet = ViewBindings.findChildViewById(rootView, id);
      if (textTitleTotalNet == null) {
        break missingId;
      }

      id = R.id.text_total;
      TextView textTotal = ViewBindings.findChildViewById(rootView, id);
      if (textTotal == null) {
        break missingId;
      }

      id = R.id.textTotalNet;
      TextView textTotalNet = ViewBindings.findChildViewById(rootView, id);
      if (textTotalNet == null) {
        break missingId;
      }

      id = R.id.textWeigh;
      TextView textWeigh = ViewBindings.findChildViewById(rootView, id);
      if (textWeigh == null) {
        break missingId;
      }

      id = R.id.totalLayout;
      LinearLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      id = R.id.valueLayout;
      LinearLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      // Last lookup; a new required view needs its own assign-find-check step inside the block
      // before the return, or it will never be reported when missing.
      id = R.id.weighView;
      RelativeLayout weighView = ViewBindings.findChildViewById(rootView, id);
      if (weighView == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, only after all the lookups have
      // succeeded. Argument order mirrors the constructor's parameter list.
      return new ActivityWeightBinding((RelativeLayout) rootView, bottomBar, buttonDone,
          buttonLayout, buttonPrint, buttonZero, containerGrid, extendedWeightView, grossValueText,
          grossView, imageBin, imageScanEmployee, imageSuccess, listScroll, logo, netValueText,
          netView, scanBadgeLayout, scanBarcodeLayout, scanContainerLayout, successHolder,
          tareHolder, tareValueText, textBleBattery, textConnectionStatus, textDeviceName,
          textEmployee, textGrossUnitsWeight, textNetUnitsWeight, textPrinterName, textScaleError,
          textScanEmployee, textSuccess, textTareUnitsWeight, textTitleGross, textTitleNet,
          textTitleTare, textTitleTotalNet, textTotal, textTotalNet, textWeigh, totalLayout,
          valueLayout, weighView);
    }
    // Runs only after a break. getResourceName turns the numeric id into its full
    // package:type/entry name, and itself throws Resources.NotFoundException if the id is not
    // among the resources of rootView's context.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception; bind never returns null, so callers need no null check on
    // its result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
