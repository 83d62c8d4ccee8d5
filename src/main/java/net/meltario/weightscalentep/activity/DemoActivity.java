/*
 * Scale test screen that keeps its UI state in ScaleViewModel and feeds it from the shared
 * NRF52Device. Scan results, connection changes, raw data and battery readings arrive through
 * device callbacks and go into the view model. They reach the views through LiveData observers
 * bound to this activity's lifecycle. Buttons scan, connect to the selected device, disconnect and
 * send a zero command. Connection and read callbacks are registered under one owner key so
 * onDestroy can remove exactly those added here.
 */
package net.meltario.weightscalentep.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Unit;

import net.meltario.unitManagement.MassUnit;
import net.meltario.weightscalentep.DeviceAdapter;
import net.meltario.weightscalentep.DeviceInformation;
import net.meltario.weightscalentep.ScaleViewModel;
import net.meltario.weightscalentep.databinding.ActivityDemoBinding;
import net.meltario.weightscalentep.device.NRF52Device;
import net.meltario.weightscalentep.device.callbacks.BatteryLevelCallback;
import net.meltario.weightscalentep.device.callbacks.ConnectionCallback;
import net.meltario.weightscalentep.device.callbacks.ReadCallback;
import net.meltario.weightscalentep.device.callbacks.ScanningCallback;

/**
 * Scale test screen: scans for scales, connects to the one picked in the list and shows its live
 * weight, raw data and battery. The scale's reading is taken as kg; rgUnit picks kg or lbs for the
 * display.
 */
public class DemoActivity extends AppCompatActivity {

    /**
     * Key under which this screen's connection and read callbacks are added and later removed, so
     * callbacks that other owners added to the shared device stay in place.
     */
    private static final String CALLBACK_OWNER = "DEMO_ACTIVITY";

    private ActivityDemoBinding binding;
    private ScaleViewModel viewModel;
    private NRF52Device bleDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDemoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(ScaleViewModel.class);
        // The device object is shared: init runs only when getInstance returns null, so a device
        // created elsewhere is reused.
        bleDevice = NRF52Device.getInstance();
        if (bleDevice == null) {
            bleDevice = NRF52Device.init(this);
        }

        // Tapping a row only records the choice in the view model, and the adapter's highlight
        // follows through the selected-device observer below. The lambda returns Unit.INSTANCE
        // because the adapter takes a Kotlin function.
        DeviceAdapter adapter = new DeviceAdapter(device -> {
            viewModel.getSelectedDevice().setValue(device);
            return Unit.INSTANCE;
        });
        binding.rvDevices.setAdapter(adapter);

        viewModel.getDeviceList().observe(this, devices -> {
            adapter.submitList(devices);
            binding.tvEmptyState.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        });
        viewModel.getSelectedDevice().observe(this, adapter::setSelectedDevice);
        viewModel.getConnectionState().observe(this, binding.tvConnectionStatus::setText);
        // A new reading and a unit switch both redraw through showWeight, so the current unit is
        // applied to the latest weight either way.
        viewModel.getWeight().observe(this, weight -> showWeight());
        viewModel.getRawData().observe(this, binding.tvRawData::setText);
        viewModel.getBatteryLevel().observe(this, level -> binding.tvBatteryLevel.setText("Battery: " + level));
        binding.rgUnit.setOnCheckedChangeListener((group, checkedId) -> showWeight());

        bleDevice.addConnectionCallback(CALLBACK_OWNER, new ConnectionCallback() {
            @Override
            public void onDeviceConnection(NRF52Device.ReturnCode returnCode) {
                viewModel.updateConnectionState(returnCode);
            }
        });
        bleDevice.addReadCallback(CALLBACK_OWNER, new ReadCallback() {
            @Override
            public void onData(String message) {
                viewModel.processRawData(message);
            }
        });
        // The battery callback is set without an owner key, so onDestroy clears it by setting null
        // rather than removing it by key.
        bleDevice.setBatteryLevelCallback(new BatteryLevelCallback() {
            @Override
            public void onData(Integer batteryLevel) {
                viewModel.updateBattery(batteryLevel);
            }
        });

        binding.btnScan.setOnClickListener(v -> {
            // The list is cleared before each scan so devices found by an earlier scan do not
            // linger.
            viewModel.clearDevices();
            binding.progressBar.setVisibility(View.VISIBLE);
            bleDevice.startScan(new ScanningCallback() {
                @Override
                public void onScanningEvent(NRF52Device.ReturnCode returnCode, DeviceInformation deviceInformation) {
                    if (returnCode == NRF52Device.ReturnCode.NRF52DEVICE_DEVICE_DISCOVERED) {
                        viewModel.addScannedDevice(deviceInformation);
                    } else {
                        // The scan ended, or was refused because Bluetooth or location is off.
                        binding.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onScanningError(int errorCode) {
                    binding.progressBar.setVisibility(View.GONE);
                }
            });
        });

        binding.btnConnect.setOnClickListener(v -> {
            DeviceInformation selected = viewModel.getSelectedDevice().getValue();
            // connect(null) returns without a callback, which would leave "Connecting..." shown.
            if (selected == null) {
                Toast.makeText(this, "Select a scale first", Toast.LENGTH_SHORT).show();
                return;
            }
            // The connecting state is shown before connect so the later connection callback can
            // replace it with the outcome.
            viewModel.setConnectingState();
            bleDevice.connect(selected);
        });

        binding.btnDisconnect.setOnClickListener(v -> bleDevice.disconnect());

        binding.btnZero.setOnClickListener(v -> {
            if (bleDevice.isConnected()) {
                bleDevice.sendMessageWithoutResponse("Zero=1#");
                Toast.makeText(this, "Zero command sent", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Connect to the scale first", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The view model's weight is always a decimal number such as "0.00", so it parses.
     */
    private void showWeight() {
        String weight = viewModel.getWeight().getValue();
        if (binding.rbLbs.isChecked()) {
            // Example: a weight of "10.00" with lbs checked converts 10 kg to about 22.0462 lb,
            // which LB.roundValue shows as "22.05".
            float lbs = MassUnit.KG.convertTo(Float.parseFloat(weight), MassUnit.LB);
            binding.tvLiveWeight.setText(MassUnit.LB.roundValue(lbs));
        } else {
            binding.tvLiveWeight.setText(weight);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing by owner key stops the shared device from calling into this destroyed
        // activity's view model, and leaves callbacks that other screens added untouched.
        bleDevice.removeConnectionCallback(CALLBACK_OWNER);
        bleDevice.removeReadCallback(CALLBACK_OWNER);
        bleDevice.setBatteryLevelCallback(null);
    }
}
