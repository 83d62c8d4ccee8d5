/*
 * Gives typed, non-null references to the views of the activity_demo layout. The inflate overloads
 * build the tree from R.layout.activity_demo and hand it to bind. bind looks up sixteen children
 * in a fixed order and passes them, with the root cast to ConstraintLayout, to the private
 * constructor. Unlike the other bindings shown, it keeps no field that names the root again, and
 * it casts the root only after all the child checks, so a wrong root type shows up late.
 */
package net.meltario.weightscalentep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.meltario.weightscalentep.R;

public final class ActivityDemoBinding implements ViewBinding {
  /**
   * The root, reachable only through getRoot, because no public field refers to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnConnect;

  @NonNull
  public final MaterialButton btnDisconnect;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialButton btnZero;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton rbKg;

  @NonNull
  public final RadioButton rbLbs;

  @NonNull
  public final RadioGroup rgUnit;

  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final TextView tvBatteryLevel;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvEmptyState;

  @NonNull
  public final TextView tvLiveWeight;

  @NonNull
  public final TextView tvRawData;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, after every lookup has returned a view.
   */
  private ActivityDemoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnConnect, @NonNull MaterialButton btnDisconnect,
      @NonNull MaterialButton btnScan, @NonNull MaterialButton btnZero,
      @NonNull LinearLayout llButtons, @NonNull ProgressBar progressBar, @NonNull RadioButton rbKg,
      @NonNull RadioButton rbLbs, @NonNull RadioGroup rgUnit, @NonNull RecyclerView rvDevices,
      @NonNull TextView tvBatteryLevel, @NonNull TextView tvConnectionStatus,
      @NonNull TextView tvEmptyState, @NonNull TextView tvLiveWeight, @NonNull TextView tvRawData,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConnect = btnConnect;
    this.btnDisconnect = btnDisconnect;
    this.btnScan = btnScan;
    this.btnZero = btnZero;
    this.llButtons = llButtons;
    this.progressBar = progressBar;
    this.rbKg = rbKg;
    this.rbLbs = rbLbs;
    this.rgUnit = rgUnit;
    this.rvDevices = rvDevices;
    this.tvBatteryLevel = tvBatteryLevel;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvEmptyState = tvEmptyState;
    this.tvLiveWeight = tvLiveWeight;
    this.tvRawData = tvRawData;
    this.tvTitle = tvTitle;
  }

  /**
   * The return type is narrowed to ConstraintLayout, so callers can use constraint-specific
   * methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach; the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here. A non-null parent only shapes the layout params, and the manual
    // addView below does any attaching before bind runs.
    View root = inflater.inflate(R.layout.activity_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDemoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // The root is not cast before these lookups. findChildViewById returns null for a root that
      // is not a ViewGroup, so such a root fails on this first lookup and is reported as a missing
      // btnConnect.
      id = R.id.btnConnect;
      MaterialButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnDisconnect;
      MaterialButton btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnZero;
      MaterialButton btnZero = ViewBindings.findChildViewById(rootView, id);
      if (btnZero == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // rbKg, rbLbs and rgUnit are each found anywhere under the root; nothing here checks that
      // the two buttons sit inside the group.
      id = R.id.rbKg;
      RadioButton rbKg = ViewBindings.findChildViewById(rootView, id);
      if (rbKg == null) {
        break missingId;
      }

      id = R.id.rbLbs;
      RadioButton rbLbs = ViewBindings.findChildViewById(rootView, id);
      if (rbLbs == null) {
        break missingId;
      }

      id = R.id.rgUnit;
      RadioGroup rgUnit = ViewBindings.findChildViewById(rootView, id);
      if (rgUnit == null) {
        break missingId;
      }

      // A view under this id that is not an androidx RecyclerView makes the inferred cast throw
      // ClassCastException here, rather than being reported as missing.
      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.tvBatteryLevel;
      TextView tvBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryLevel == null) {
        break missingId;
      }

      id = R.id.tvConnectionStatus;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvEmptyState;
      TextView tvEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyState == null) {
        break missingId;
      }

      id = R.id.tvLiveWeight;
      TextView tvLiveWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveWeight == null) {
        break missingId;
      }

      id = R.id.tvRawData;
      TextView tvRawData = ViewBindings.findChildViewById(rootView, id);
      if (tvRawData == null) {
        break missingId;
      }

      // The last lookup; if it fails, id is left as R.id.tvTitle for the message below.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All sixteen lookups passed. The root is cast only now, so a ViewGroup root other than
      // ConstraintLayout gets through every child check and then throws ClassCastException here.
      return new ActivityDemoBinding((ConstraintLayout) rootView, btnConnect, btnDisconnect,
          btnScan, btnZero, llButtons, progressBar, rbKg, rbLbs, rgUnit, rvDevices, tvBatteryLevel,
          tvConnectionStatus, tvEmptyState, tvLiveWeight, tvRawData, tvTitle);
    }
    // Reached only by a break. id is the first lookup that returned null, and getResourceName
    // renders it in package:type/entry form, for example
    // net.meltario.weightscalentep:id/rvDevices.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
