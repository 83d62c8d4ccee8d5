/*
 * Holds typed references to the views of the activity_config layout so callers can use them
 * without looking each one up. Either inflate method builds the view tree from
 * R.layout.activity_config and passes its root to bind. bind finds every required child by id, in
 * a fixed order, and stops at the first one that is absent by throwing a NullPointerException that
 * names it. If all are found, bind calls the private constructor once to fill every final field.
 * The fields are never reassigned, so one binding stays tied to a single view tree for its whole
 * life.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.meltario.weightscalentep.R;

/**
 * The fields are declared non-null but are filled from lookups that can return null, so these
 * suppressions hide the nullness warnings that follow; the null checks in bind are what keep the
 * non-null promise.
 */
@SuppressWarnings({"ConstantConditions", "MissingNullability", "RedundantSuppression"})
public final class ActivityConfigBinding implements ViewBinding {
  // Top-level view of the inflated layout, exposed only through getRoot; it is the same object
  // bind casts and stores as relativeLayout.
  @NonNull
  private final ConstraintLayout rootView;

  // Each public field is final, so callers cannot swap in another view, but they can still change
  // the view's state; the capitalised name matches the layout id R.id.PrinterRow that bind looks
  // up.
  @NonNull
  public final LinearLayout PrinterRow;

  @NonNull
  public final LinearLayout WeighingRow;

  @NonNull
  public final LinearLayout activeTasksRow;

  @NonNull
  public final TableRow autoSyncInnerRow;

  // SeekBar rather than a plain View, because bind reads it with that type; if the layout ever
  // puts another kind of view under this id, the assignment in bind throws ClassCastException.
  @NonNull
  public final SeekBar autoSyncRateBar;

  @NonNull
  public final LinearLayout autoTriggerContainerScanRow;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final Button buttonPair;

  @NonNull
  public final Button buttonPairPrinter;

  @NonNull
  public final Button buttonPairWeighing;

  @NonNull
  public final Button buttonSave;

  // The only ImageButton in the binding; the other buttons are plain Button fields.
  @NonNull
  public final ImageButton buttonSettings;

  @NonNull
  public final CheckBox checkAutoPrintMode;

  @NonNull
  public final CheckBox checkAutoTriggerMode;

  @NonNull
  public final CheckBox checkEmployeeBarcodeMode;

  @NonNull
  public final CheckBox checkEnableAutoSync;

  @NonNull
  public final CheckBox checkEnableFastScale;

  @NonNull
  public final CheckBox checkEnableHourlyMode;

  @NonNull
  public final CheckBox checkEnableMultiMode;

  @NonNull
  public final CheckBox checkEnableNetOnly;

  @NonNull
  public final CheckBox checkEnablePrinting;

  @NonNull
  public final CheckBox checkEnableSyncEvents;

  @NonNull
  public final LinearLayout employeeBarcodeRow;

  @NonNull
  public final LinearLayout fastScaleRow;

  @NonNull
  public final LinearLayout flexHubRow;

  // Kept as its own field next to radioConnectADK and radioConnectBLE, so code can read the
  // group's checked id or test a single button directly; the binding sets no selection or listener
  // on any of them.
  @NonNull
  public final RadioGroup groupConnectionMode;

  // Paired with radioContainerTagModeHex and radioContainerTagModeText in the same way
  // groupConnectionMode is paired with its two buttons.
  @NonNull
  public final RadioGroup groupContainerTagModes;

  // A second SeekBar besides autoSyncRateBar; each field is matched to the layout by its own id,
  // never by position.
  @NonNull
  public final SeekBar hourlyModeSlider;

  // The field name repeats the layout id as it stands, so renaming the id in the layout also
  // renames this field and every place that uses it.
  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final TableRow macBox;

  @NonNull
  public final TableRow multiModeRow;

  @NonNull
  public final LinearLayout netOnlyRow;

  @NonNull
  public final TableRow printOnAuto;

  @NonNull
  public final TableRow printOnSaveRow;

  @NonNull
  public final LinearLayout printRow;

  @NonNull
  public final TableRow printerBox;

  @NonNull
  public final TableRow printerSelect;

  // bind finds each radio button by its own id and does not go through its group, so a button
  // moved out of the group in the layout would still bind here.
  @NonNull
  public final RadioButton radioConnectADK;

  @NonNull
  public final RadioButton radioConnectBLE;

  @NonNull
  public final RadioButton radioContainerTagModeHex;

  @NonNull
  public final RadioButton radioContainerTagModeText;

  // Not looked up by id: bind fills it by casting the root view itself, so it is the same object
  // getRoot returns, a ConstraintLayout in spite of its name.
  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final LinearLayout rescanRow;

  @NonNull
  public final LinearLayout rowContainerTagMode;

  // Bound like any other child, so it must sit somewhere below the root; a ScrollView placed at
  // the root would not be found by the child search in bind.
  @NonNull
  public final ScrollView scrollView2;

  // The binding only holds the Spinner; it sets no adapter, so the entries come from whatever code
  // fills it later.
  @NonNull
  public final Spinner spinnerPrinters;

  @NonNull
  public final TableRow syncEventsRow;

  @NonNull
  public final LinearLayout syncRow;

  @NonNull
  public final TextView textActiveTasks;

  @NonNull
  public final TextView textBuildNum;

  @NonNull
  public final TextView textConfig;

  @NonNull
  public final TextView textConnectionStatus;

  @NonNull
  public final TextView textEnableAutoPrintMode;

  @NonNull
  public final TextView textEnableAutoSync;

  @NonNull
  public final TextView textEnableAutoTriggerMode;

  @NonNull
  public final TextView textEnableEmployeeBarcodeMode;

  @NonNull
  public final TextView textEnableFastScale;

  @NonNull
  public final TextView textEnableFlexHub;

  @NonNull
  public final TextView textEnableHourlyMode;

  @NonNull
  public final TextView textEnableMultiMode;

  @NonNull
  public final TextView textEnableNetOnly;

  @NonNull
  public final TextView textEnablePrinter;

  @NonNull
  public final TextView textEnablePrinting;

  @NonNull
  public final TextView textEnableSyncEvents;

  @NonNull
  public final TextView textEnableWeighing;

  @NonNull
  public final TextView textMac;

  @NonNull
  public final TextView textMacTitle;

  @NonNull
  public final TextView textMeasuringUnit;

  @NonNull
  public final TextView textRescanTime;

  // The only EditText among the fields; every other text field is a read-only TextView type, so
  // user input on this screen is read from this field.
  @NonNull
  public final EditText textSetRescanTime;

  @NonNull
  public final TextView textTrackingID;

  @NonNull
  public final TextView textVersionCode;

  @NonNull
  public final LinearLayout timeModeRow;

  @NonNull
  public final RadioGroup unitSelectionGroup;

  @NonNull
  public final LinearLayout unitsRow;

  // Private, so bind is the only way to obtain an instance, and bind calls it only after every
  // lookup has returned non-null. The parameters are positional and many share a type, such as the
  // long run of TextViews, so swapping two arguments in bind would still compile but would attach
  // the wrong view to a field.
  private ActivityConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout PrinterRow, @NonNull LinearLayout WeighingRow,
      @NonNull LinearLayout activeTasksRow, @NonNull TableRow autoSyncInnerRow,
      @NonNull SeekBar autoSyncRateBar, @NonNull LinearLayout autoTriggerContainerScanRow,
      @NonNull LinearLayout buttonContainer, @NonNull Button buttonPair,
      @NonNull Button buttonPairPrinter, @NonNull Button buttonPairWeighing,
      @NonNull Button buttonSave, @NonNull ImageButton buttonSettings,
      @NonNull CheckBox checkAutoPrintMode, @NonNull CheckBox checkAutoTriggerMode,
      @NonNull CheckBox checkEmployeeBarcodeMode, @NonNull CheckBox checkEnableAutoSync,
      @NonNull CheckBox checkEnableFastScale, @NonNull CheckBox checkEnableHourlyMode,
      @NonNull CheckBox checkEnableMultiMode, @NonNull CheckBox checkEnableNetOnly,
      @NonNull CheckBox checkEnablePrinting, @NonNull CheckBox checkEnableSyncEvents,
      @NonNull LinearLayout employeeBarcodeRow, @NonNull LinearLayout fastScaleRow,
      @NonNull LinearLayout flexHubRow, @NonNull RadioGroup groupConnectionMode,
      @NonNull RadioGroup groupContainerTagModes, @NonNull SeekBar hourlyModeSlider,
      @NonNull LinearLayout linearLayout7, @NonNull TableRow macBox,
      @NonNull TableRow multiModeRow, @NonNull LinearLayout netOnlyRow,
      @NonNull TableRow printOnAuto, @NonNull TableRow printOnSaveRow,
      @NonNull LinearLayout printRow, @NonNull TableRow printerBox,
      @NonNull TableRow printerSelect, @NonNull RadioButton radioConnectADK,
      @NonNull RadioButton radioConnectBLE, @NonNull RadioButton radioContainerTagModeHex,
      @NonNull RadioButton radioContainerTagModeText, @NonNull ConstraintLayout relativeLayout,
      @NonNull LinearLayout rescanRow, @NonNull LinearLayout rowContainerTagMode,
      @NonNull ScrollView scrollView2, @NonNull Spinner spinnerPrinters,
      @NonNull TableRow syncEventsRow, @NonNull LinearLayout syncRow,
      @NonNull TextView textActiveTasks, @NonNull TextView textBuildNum,
      @NonNull TextView textConfig, @NonNull TextView textConnectionStatus,
      @NonNull TextView textEnableAutoPrintMode, @NonNull TextView textEnableAutoSync,
      @NonNull TextView textEnableAutoTriggerMode, @NonNull TextView textEnableEmployeeBarcodeMode,
      @NonNull TextView textEnableFastScale, @NonNull TextView textEnableFlexHub,
      @NonNull TextView textEnableHourlyMode, @NonNull TextView textEnableMultiMode,
      @NonNull TextView textEnableNetOnly, @NonNull TextView textEnablePrinter,
      @NonNull TextView textEnablePrinting, @NonNull TextView textEnableSyncEvents,
      @NonNull TextView textEnableWeighing, @NonNull TextView textMac,
      @NonNull TextView textMacTitle, @NonNull TextView textMeasuringUnit,
      @NonNull TextView textRescanTime, @NonNull EditText textSetRescanTime,
      @NonNull TextView textTrackingID, @NonNull TextView textVersionCode,
      @NonNull LinearLayout timeModeRow, @NonNull RadioGroup unitSelectionGroup,
      @NonNull LinearLayout unitsRow) {
    // Each parameter is copied straight into the final field of the same name, with no checks;
    // bind has already rejected null lookups before calling.
    this.rootView = rootView;
    this.PrinterRow = PrinterRow;
    this.WeighingRow = WeighingRow;
    this.activeTasksRow = activeTasksRow;
    this.autoSyncInnerRow = autoSyncInnerRow;
    this.autoSyncRateBar = autoSyncRateBar;
    this.autoTriggerContainerScanRow = autoTriggerContainerScanRow;
    this.buttonContainer = buttonContainer;
    this.buttonPair = buttonPair;
    this.buttonPairPrinter = buttonPairPrinter;
    this.buttonPairWeighing = buttonPairWeighing;
    this.buttonSave = buttonSave;
    this.buttonSettings = buttonSettings;
    this.checkAutoPrintMode = checkAutoPrintMode;
    this.checkAutoTriggerMode = checkAutoTriggerMode;
    this.checkEmployeeBarcodeMode = checkEmployeeBarcodeMode;
    this.checkEnableAutoSync = checkEnableAutoSync;
    this.checkEnableFastScale = checkEnableFastScale;
    this.checkEnableHourlyMode = checkEnableHourlyMode;
    this.checkEnableMultiMode = checkEnableMultiMode;
    this.checkEnableNetOnly = checkEnableNetOnly;
    this.checkEnablePrinting = checkEnablePrinting;
    this.checkEnableSyncEvents = checkEnableSyncEvents;
    this.employeeBarcodeRow = employeeBarcodeRow;
    this.fastScaleRow = fastScaleRow;
    this.flexHubRow = flexHubRow;
    this.groupConnectionMode = groupConnectionMode;
    this.groupContainerTagModes = groupContainerTagModes;
    this.hourlyModeSlider = hourlyModeSlider;
    this.linearLayout7 = linearLayout7;
    this.macBox = macBox;
    this.multiModeRow = multiModeRow;
    this.netOnlyRow = netOnlyRow;
    this.printOnAuto = printOnAuto;
    this.printOnSaveRow = printOnSaveRow;
    this.printRow = printRow;
    this.printerBox = printerBox;
    this.printerSelect = printerSelect;
    this.radioConnectADK = radioConnectADK;
    this.radioConnectBLE = radioConnectBLE;
    this.radioContainerTagModeHex = radioContainerTagModeHex;
    this.radioContainerTagModeText = radioContainerTagModeText;
    // Receives the same object as rootView, because bind passes the cast root for both.
    this.relativeLayout = relativeLayout;
    this.rescanRow = rescanRow;
    this.rowContainerTagMode = rowContainerTagMode;
    this.scrollView2 = scrollView2;
    this.spinnerPrinters = spinnerPrinters;
    this.syncEventsRow = syncEventsRow;
    this.syncRow = syncRow;
    this.textActiveTasks = textActiveTasks;
    this.textBuildNum = textBuildNum;
    this.textConfig = textConfig;
    this.textConnectionStatus = textConnectionStatus;
    this.textEnableAutoPrintMode = textEnableAutoPrintMode;
    this.textEnableAutoSync = textEnableAutoSync;
    this.textEnableAutoTriggerMode = textEnableAutoTriggerMode;
    this.textEnableEmployeeBarcodeMode = textEnableEmployeeBarcodeMode;
    this.textEnableFastScale = textEnableFastScale;
    this.textEnableFlexHub = textEnableFlexHub;
    this.textEnableHourlyMode = textEnableHourlyMode;
    this.textEnableMultiMode = textEnableMultiMode;
    this.textEnableNetOnly = textEnableNetOnly;
    this.textEnablePrinter = textEnablePrinter;
    this.textEnablePrinting = textEnablePrinting;
    this.textEnableSyncEvents = textEnableSyncEvents;
    this.textEnableWeighing = textEnableWeighing;
    this.textMac = textMac;
    this.textMacTitle = textMacTitle;
    this.textMeasuringUnit = textMeasuringUnit;
    this.textRescanTime = textRescanTime;
    this.textSetRescanTime = textSetRescanTime;
    this.textTrackingID = textTrackingID;
    this.textVersionCode = textVersionCode;
    this.timeModeRow = timeModeRow;
    this.unitSelectionGroup = unitSelectionGroup;
    this.unitsRow = unitsRow;
  }

  // Overrides ViewBinding.getRoot with the narrower ConstraintLayout return type, so callers get
  // the concrete root type without a cast; the value is fixed when the binding is built.
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  // Inflates with no parent and no attaching, so the root gets no layout parameters from a parent
  // and is not yet in any hierarchy; the caller has to place getRoot() somewhere itself.
  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  // When attachToParent is true, parent must be non-null, because it is used directly to add the
  // root; with false, parent is only used while inflating and may be null.
  @NonNull
  public static ActivityConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater, because with true the inflater returns the parent
    // instead of the new layout root, and bind would then search the wrong view and cast it.
    // Passing parent still lets the root's layout parameters be built for that parent.
    View root = inflater.inflate(R.layout.activity_config, parent, false);
    // The root is attached by hand only after inflating, so bind below always receives the
    // layout's own root whether or not it ends up in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any id missing from the inflated layout turns into the NullPointerException thrown by bind,
    // so a failed inflate call leaves no binding behind; with attachToParent true the root has
    // already been added to parent by then.
    return bind(root);
  }

  // Works on any view tree that holds all the required ids below a ConstraintLayout root, not only
  // one produced by inflate. The lookups run in a fixed order that starts with the capitalised ids
  // and then goes alphabetically, and only the first missing id is reported; for example, with
  // both buttonSave and textMac absent, the message names buttonSave. A root that is not a
  // ConstraintLayout throws ClassCastException at the relativeLayout cast, but only if the lookups
  // before it have all succeeded.
  @NonNull
  public static ActivityConfigBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id whose
    // lookup just failed, which the error message below turns into a name.
    int id;
    // Every failed lookup breaks out of this block, and success returns from inside it, so the
    // code after the block runs only on failure. The label shares its name with the String
    // declared after the block; Java keeps labels and variables apart, so the two do not clash.
    missingId: {
      id = R.id.PrinterRow;
      // ViewBindings.findChildViewById searches the root's children and their descendants but not
      // the root itself, and returns null when no view carries the id. Its result is cast to the
      // declared variable type, so a view with the right id but the wrong class throws
      // ClassCastException here and not the missing-view error.
      LinearLayout PrinterRow = ViewBindings.findChildViewById(rootView, id);
      if (PrinterRow == null) {
        break missingId;
      }

      id = R.id.WeighingRow;
      LinearLayout WeighingRow = ViewBindings.findChildViewById(rootView, id);
      if (WeighingRow == null) {
        break missingId;
      }

      id = R.id.activeTasksRow;
      LinearLayout activeTasksRow = ViewBindings.findChildViewById(rootView, id);
      if (activeTasksRow == null) {
        break missingId;
      }

      id = R.id.autoSyncInnerRow;
      TableRow autoSyncInnerRow = ViewBindings.findChildViewById(rootView, id);
      if (autoSyncInnerRow == null) {
        break missingId;
      }

      id = R.id.autoSyncRateBar;
      SeekBar autoSyncRateBar = ViewBindings.findChildViewById(rootView, id);
      if (autoSyncRateBar == null) {
        break missingId;
      }

      id = R.id.autoTriggerContainerScanRow;
      LinearLayout autoTriggerContainerScanRow = ViewBindings.findChildViewById(rootView, id);
      if (autoTriggerContainerScanRow == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.buttonPair;
      Button buttonPair = ViewBindings.findChildViewById(rootView, id);
      if (buttonPair == null) {
        break missingId;
      }

      id = R.id.buttonPairPrinter;
      Button buttonPairPrinter = ViewBindings.findChildViewById(rootView, id);
      if (buttonPairPrinter == null) {
        break missingId;
      }

      id = R.id.buttonPairWeighing;
      Button buttonPairWeighing = ViewBindings.findChildViewById(rootView, id);
      if (buttonPairWeighing == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.buttonSettings;
      // Declared as ImageButton to match the field; if the layout changes the widget type at this
      // id, the field, the constructor parameter and this variable must change together.
      ImageButton buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.checkAutoPrintMode;
      CheckBox checkAutoPrintMode = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoPrintMode == null) {
        break missingId;
      }

      id = R.id.checkAutoTriggerMode;
      CheckBox checkAutoTriggerMode = ViewBindings.findChildViewById(rootView, id);
      if (checkAutoTriggerMode == null) {
        break missingId;
      }

      id = R.id.checkEmployeeBarcodeMode;
      CheckBox checkEmployeeBarcodeMode = ViewBindings.findChildViewById(rootView, id);
      if (checkEmployeeBarcodeMode == null) {
        break missingId;
      }

      id = R.id.checkEnableAutoSync;
      CheckBox checkEnableAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (checkEnableAutoSync == null) {
        break missingId;
      }

      id = R.id.checkEnableFastScale;
      CheckBox checkEnableFastScale = ViewBindings.findChildViewById(rootView, id);
      if (checkEnableFastScale == null) {
        break missingId;
      }

      id = R.id.checkEnableHourlyMode;
      CheckBox checkEnableHourlyMode = ViewBindings.findChildViewById(rootView, id);
      if (checkEnableHourlyMode == null) {
        break missingId;
      }

      id = R.id.checkEnableMultiMode;
      CheckBox checkEnableMultiMode = ViewBindings.findChildViewById(rootView, id);
      if (checkEnableMultiMode == null) {
        break missingId;
      }

      id = R.id.checkEnableNetOnly;
      CheckBox checkEnableNetOnly = ViewBindings.findChildViewById(rootView, id);
      if (checkEnableNetOnly == null) {
        break missingId;
      }

      id = R.id.checkEnablePrinting;
      CheckBox checkEnablePrinting = ViewBindings.findChildViewById(rootView, id);
      if (checkEnablePrinting == null) {
        break missingId;
      }

      id = R.id.checkEnableSyncEvents;
      CheckBox checkEnableSyncEvents = ViewBindings.findChildViewById(rootView, id);
      if (checkEnableSyncEvents == null) {
        break missingId;
      }

      id = R.id.employeeBarcodeRow;
      LinearLayout employeeBarcodeRow = ViewBindings.findChildViewById(rootView, id);
      if (employeeBarcodeRow == null) {
        break missingId;
      }

      id = R.id.fastScaleRow;
      LinearLayout fastScaleRow = ViewBindings.findChildViewById(rootView, id);
      if (fastScaleRow == null) {
        break missingId;
      }

      id = R.id.flexHubRow;
      LinearLayout flexHubRow = ViewBindings.findChildViewById(rootView, id);
      if (flexHubRow == null) {
        break missingId;
      }

      id = R.id.groupConnectionMode;
      // The group is found like every other child; its buttons are checked separately further
      // down, so a group present with a button missing still fails at that button's id.
      RadioGroup groupConnectionMode = ViewBindings.findChildViewById(rootView, id);
      if (groupConnectionMode == null) {
        break missingId;
      }

      id = R.id.groupContainerTagModes;
      RadioGroup groupContainerTagModes = ViewBindings.findChildViewById(rootView, id);
      if (groupContainerTagModes == null) {
        break missingId;
      }

      id = R.id.hourlyModeSlider;
      SeekBar hourlyModeSlider = ViewBindings.findChildViewById(rootView, id);
      if (hourlyModeSlider == null) {
        break missingId;
      }

      id = R.id.linearLayout7;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.macBox;
      TableRow macBox = ViewBindings.findChildViewById(rootView, id);
      if (macBox == null) {
        break missingId;
      }

      id = R.id.multiModeRow;
      TableRow multiModeRow = ViewBindings.findChildViewById(rootView, id);
      if (multiModeRow == null) {
        break missingId;
      }

      id = R.id.netOnlyRow;
      LinearLayout netOnlyRow = ViewBindings.findChildViewById(rootView, id);
      if (netOnlyRow == null) {
        break missingId;
      }

      id = R.id.printOnAuto;
      TableRow printOnAuto = ViewBindings.findChildViewById(rootView, id);
      if (printOnAuto == null) {
        break missingId;
      }

      id = R.id.printOnSaveRow;
      TableRow printOnSaveRow = ViewBindings.findChildViewById(rootView, id);
      if (printOnSaveRow == null) {
        break missingId;
      }

      id = R.id.printRow;
      LinearLayout printRow = ViewBindings.findChildViewById(rootView, id);
      if (printRow == null) {
        break missingId;
      }

      id = R.id.printerBox;
      TableRow printerBox = ViewBindings.findChildViewById(rootView, id);
      if (printerBox == null) {
        break missingId;
      }

      id = R.id.printerSelect;
      TableRow printerSelect = ViewBindings.findChildViewById(rootView, id);
      if (printerSelect == null) {
        break missingId;
      }

      id = R.id.radioConnectADK;
      RadioButton radioConnectADK = ViewBindings.findChildViewById(rootView, id);
      if (radioConnectADK == null) {
        break missingId;
      }

      id = R.id.radioConnectBLE;
      RadioButton radioConnectBLE = ViewBindings.findChildViewById(rootView, id);
      if (radioConnectBLE == null) {
        break missingId;
      }

      id = R.id.radioContainerTagModeHex;
      RadioButton radioContainerTagModeHex = ViewBindings.findChildViewById(rootView, id);
      if (radioContainerTagModeHex == null) {
        break missingId;
      }

      id = R.id.radioContainerTagModeText;
      RadioButton radioContainerTagModeText = ViewBindings.findChildViewById(rootView, id);
      if (radioContainerTagModeText == null) {
        break missingId;
      }

      // Taken by casting the root and not by id lookup, because the child search above never
      // matches the root view itself. A root of any other class throws ClassCastException here,
      // after the first forty lookups have already run.
      ConstraintLayout relativeLayout = (ConstraintLayout) rootView;

      id = R.id.rescanRow;
      LinearLayout rescanRow = ViewBindings.findChildViewById(rootView, id);
      if (rescanRow == null) {
        break missingId;
      }

      id = R.id.rowContainerTagMode;
      LinearLayout rowContainerTagMode = ViewBindings.findChildViewById(rootView, id);
      if (rowContainerTagMode == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      // The scroll container is required like the rows inside it; because the child search looks
      // through descendants at any depth, views nested inside it are found the same way as views
      // placed directly under the root.
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      id = R.id.spinnerPrinters;
      Spinner spinnerPrinters = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPrinters == null) {
        break missingId;
      }

      id = R.id.syncEventsRow;
      TableRow syncEventsRow = ViewBindings.findChildViewById(rootView, id);
      if (syncEventsRow == null) {
        break missingId;
      }

      id = R.id.syncRow;
      LinearLayout syncRow = ViewBindings.findChildViewById(rootView, id);
      if (syncRow == null) {
        break missingId;
      }

      id = R.id.textActiveTasks;
      TextView textActiveTasks = ViewBindings.findChildViewById(rootView, id);
      if (textActiveTasks == null) {
        break missingId;
      }

      id = R.id.textBuildNum;
      TextView textBuildNum = ViewBindings.findChildViewById(rootView, id);
      if (textBuildNum == null) {
        break missingId;
      }

      id = R.id.textConfig;
      TextView textConfig = ViewBindings.findChildViewById(rootView, id);
      if (textConfig == null) {
        break missingId;
      }

      id = R.id.textConnectionStatus;
      TextView textConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textConnectionStatus == null) {
        break missingId;
      }

      id = R.id.textEnableAutoPrintMode;
      TextView textEnableAutoPrintMode = ViewBindings.findChildViewById(rootView, id);
      if (textEnableAutoPrintMode == null) {
        break missingId;
      }

      id = R.id.textEnableAutoSync;
      TextView textEnableAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (textEnableAutoSync == null) {
        break missingId;
      }

      id = R.id.textEnableAutoTriggerMode;
      TextView textEnableAutoTriggerMode = ViewBindings.findChildViewById(rootView, id);
      if (textEnableAutoTriggerMode == null) {
        break missingId;
      }

      id = R.id.textEnableEmployeeBarcodeMode;
      TextView textEnableEmployeeBarcodeMode = ViewBindings.findChildViewById(rootView, id);
      if (textEnableEmployeeBarcodeMode == null) {
        break missingId;
      }

      id = R.id.textEnableFastScale;
      TextView textEnableFastScale = ViewBindings.findChildViewById(rootView, id);
      if (textEnableFastScale == null) {
        break missingId;
      }

      id = R.id.textEnableFlexHub;
      TextView textEnableFlexHub = ViewBindings.findChildViewById(rootView, id);
      if (textEnableFlexHub == null) {
        break missingId;
      }

      id = R.id.textEnableHourlyMode;
      TextView textEnableHourlyMode = ViewBindings.findChildViewById(rootView, id);
      if (textEnableHourlyMode == null) {
        break missingId;
      }

      id = R.id.textEnableMultiMode;
      TextView textEnableMultiMode = ViewBindings.findChildViewById(rootView, id);
      if (textEnableMultiMode == null) {
        break missingId;
      }

      id = R.id.textEnableNetOnly;
      TextView textEnableNetOnly = ViewBindings.findChildViewById(rootView, id);
      if (textEnableNetOnly == null) {
        break missingId;
      }

      id = R.id.textEnablePrinter;
      TextView textEnablePrinter = ViewBindings.findChildViewById(rootView, id);
      if (textEnablePrinter == null) {
        break missingId;
      }

      id = R.id.textEnablePrinting;
      TextView textEnablePrinting = ViewBindings.findChildViewById(rootView, id);
      if (textEnablePrinting == null) {
        break missingId;
      }

      id = R.id.textEnableSyncEvents;
      TextView textEnableSyncEvents = ViewBindings.findChildViewById(rootView, id);
      if (textEnableSyncEvents == null) {
        break missingId;
      }

      id = R.id.textEnableWeighing;
      TextView textEnableWeighing = ViewBindings.findChildViewById(rootView, id);
      if (textEnableWeighing == null) {
        break missingId;
      }

      id = R.id.textMac;
      TextView textMac = ViewBindings.findChildViewById(rootView, id);
      if (textMac == null) {
        break missingId;
      }

      id = R.id.textMacTitle;
      TextView textMacTitle = ViewBindings.findChildViewById(rootView, id);
      if (textMacTitle == null) {
        break missingId;
      }

      id = R.id.textMeasuringUnit;
      TextView textMeasuringUnit = ViewBindings.findChildViewById(rootView, id);
      if (textMeasuringUnit == null) {
        break missingId;
      }

      id = R.id.textRescanTime;
      TextView textRescanTime = ViewBindings.findChildViewById(rootView, id);
      if (textRescanTime == null) {
        break missingId;
      }

      id = R.id.textSetRescanTime;
      // Typed as EditText, the only editable view the binding checks for; a plain TextView under
      // this id would pass the null check but fail the cast.
      EditText textSetRescanTime = ViewBindings.findChildViewById(rootView, id);
      if (textSetRescanTime == null) {
        break missingId;
      }

      id = R.id.textTrackingID;
      TextView textTrackingID = ViewBindings.findChildViewById(rootView, id);
      if (textTrackingID == null) {
        break missingId;
      }

      id = R.id.textVersionCode;
      TextView textVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (textVersionCode == null) {
        break missingId;
      }

      id = R.id.timeModeRow;
      LinearLayout timeModeRow = ViewBindings.findChildViewById(rootView, id);
      if (timeModeRow == null) {
        break missingId;
      }

      id = R.id.unitSelectionGroup;
      RadioGroup unitSelectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (unitSelectionGroup == null) {
        break missingId;
      }

      id = R.id.unitsRow;
      LinearLayout unitsRow = ViewBindings.findChildViewById(rootView, id);
      if (unitsRow == null) {
        // The last required lookup; reaching the next statement means every id checked above was
        // found with the expected type.
        break missingId;
      }

      // Casts the root a second time for the rootView parameter; the argument list must follow the
      // constructor's parameter order exactly, including relativeLayout, which takes the same
      // object as the first argument.
      return new ActivityConfigBinding((ConstraintLayout) rootView, PrinterRow, WeighingRow,
          activeTasksRow, autoSyncInnerRow, autoSyncRateBar, autoTriggerContainerScanRow,
          buttonContainer, buttonPair, buttonPairPrinter, buttonPairWeighing, buttonSave,
          buttonSettings, checkAutoPrintMode, checkAutoTriggerMode, checkEmployeeBarcodeMode,
          checkEnableAutoSync, checkEnableFastScale, checkEnableHourlyMode, checkEnableMultiMode,
          checkEnableNetOnly, checkEnablePrinting, checkEnableSyncEvents, employeeBarcodeRow,
          fastScaleRow, flexHubRow, groupConnectionMode, groupContainerTagModes, hourlyModeSlider,
          linearLayout7, macBox, multiModeRow, netOnlyRow, printOnAuto, printOnSaveRow, printRow,
          printerBox, printerSelect, radioConnectADK, radioConnectBLE, radioContainerTagModeHex,
          radioContainerTagModeText, relativeLayout, rescanRow, rowContainerTagMode, scrollView2,
          spinnerPrinters, syncEventsRow, syncRow, textActiveTasks, textBuildNum, textConfig,
          textConnectionStatus, textEnableAutoPrintMode, textEnableAutoSync,
          textEnableAutoTriggerMode, textEnableEmployeeBarcodeMode, textEnableFastScale,
          textEnableFlexHub, textEnableHourlyMode, textEnableMultiMode, textEnableNetOnly,
          textEnablePrinter, textEnablePrinting, textEnableSyncEvents, textEnableWeighing, textMac,
          textMacTitle, textMeasuringUnit, textRescanTime, textSetRescanTime, textTrackingID,
          textVersionCode, timeModeRow, unitSelectionGroup, unitsRow);
    }
    // Reached only after a break, with id still holding the failing lookup's value.
    // getResourceName turns the number into the full "package:type/entry" form, such as
    // net.meltario.weightscalentep:id/textMac for a missing textMac, which is easier to trace than
    // the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a plain NullPointerException with the resource name appended, for
    // example "Missing required view with ID: net.meltario.weightscalentep:id/textMac", so callers
    // that want to handle a layout without one of these views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
