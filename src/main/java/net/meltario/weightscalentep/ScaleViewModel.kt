/*
 * Holds the scale screen's state as LiveData: the scanned devices, the connection status text, the
 * weight, the last raw reading, the battery text and the selected device. Every update uses
 * postValue, so these methods can be called from background threads, and observers get the values
 * later on the main thread. Each step is logged to Logcat and also through Remote.
 */
package net.meltario.weightscalentep

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import net.meltario.weightscalentep.device.NRF52Device

class ScaleViewModel : ViewModel() {
    private val connectionDebugTag = "ConnectionDebug"
    private val _deviceList = MutableLiveData<List<DeviceInformation>>(emptyList())
    val deviceList: LiveData<List<DeviceInformation>> = _deviceList
    /**
     * Mirrors the last list posted to _deviceList, because postValue does not update value at
     * once; reading value instead could miss a pending device and let a duplicate in.
     */
    private var latestDeviceList: List<DeviceInformation> = emptyList()

    private val _connectionState = MutableLiveData<String>("Disconnected")
    val connectionState: LiveData<String> = _connectionState
    
    private val _weight = MutableLiveData<String>("0.00")
    val weight: LiveData<String> = _weight

    private val _rawData = MutableLiveData<String>("--")
    val rawData: LiveData<String> = _rawData

    private val _batteryLevel = MutableLiveData<String>("--%")
    val batteryLevel: LiveData<String> = _batteryLevel

    val selectedDevice = MutableLiveData<DeviceInformation?>(null)

    /**
     * Adds a scanned device unless one with the same address is already listed.
     */
    @Synchronized
    fun addScannedDevice(device: DeviceInformation) {
        logConnectionDebug("addScannedDevice name=${device.scaleName} address=${device.scaleUuid}")

        // @Synchronized keeps two callers from both passing the duplicate check and one addition
        // being lost. A device whose scaleUuid is already listed is skipped even if its name
        // differs.
        val currentList = latestDeviceList.toMutableList()
        // Avoid duplicates
        if (currentList.none { it.scaleUuid == device.scaleUuid }) {
            currentList.add(device)
            latestDeviceList = currentList
            _deviceList.postValue(currentList)
            logConnectionDebug("deviceAdded count=${currentList.size}")
        } else {
            logConnectionDebug("deviceSkippedDuplicate address=${device.scaleUuid}")
        }
    }

    @Synchronized
    fun clearDevices() {
        // This count comes from the posted value, which can lag behind latestDeviceList while a
        // post is still pending.
        logConnectionDebug("clearDevices previousCount=${_deviceList.value?.size ?: 0}")
        latestDeviceList = emptyList()
        _deviceList.postValue(emptyList())
        selectedDevice.postValue(null)
    }

    fun updateConnectionState(code: NRF52Device.ReturnCode) {
        val stateMsg = when (code) {
            NRF52Device.ReturnCode.NRF52DEVICE_OK -> "Connected"
            NRF52Device.ReturnCode.NRF52DEVICE_DEVICE_DISCONNECTED -> "Disconnected"
            NRF52Device.ReturnCode.NRF52DEVICE_DEVICE_ALREADY_DISCONNECTED -> "Already Disconnected"
            NRF52Device.ReturnCode.NRF52DEVICE_NONNTEP_SCALE -> "Invalid Device (Non-NTEP)"
            NRF52Device.ReturnCode.NRF52DEVICE_CONNECTION_TIMEOUT -> "Connection Timeout"
            NRF52Device.ReturnCode.NRF52DEVICE_BLUETOOTH_IS_OFF -> "Bluetooth is OFF"
            else -> "Status: $code"
        }
        logConnectionDebug("updateConnectionState code=$code stateMsg=$stateMsg")
        _connectionState.postValue(stateMsg)
        
        // Only the exact "Connected" text keeps the readings. Every other state resets weight and
        // battery to their starting text, so old readings are not shown after a disconnect or an
        // error.
        if (stateMsg != "Connected") {
            _weight.postValue("0.00")
            _batteryLevel.postValue("--%")
        }
    }

    fun updateBattery(level: Int) {
        logConnectionDebug("updateBattery level=$level")
        // There is no range check: the level is shown as given, so 87 becomes "87%".
        _batteryLevel.postValue("$level%")
    }

    fun setConnectingState() {
        logConnectionDebug("setConnectingState")
        _connectionState.postValue("Connecting...")
    }

    fun processRawData(data: String) {
        logConnectionDebug("processRawData data=$data")
        _rawData.postValue("Raw: $data")
        
        // Extract weight using regex: the first decimal number, like 1.72
        val weightRegex = "\\d+\\.\\d+".toRegex()
        // For "W: 1.72 kg" the match is "1.72". For "12 kg" there is no decimal point, so nothing
        // matches and the weight keeps its last value.
        val match = weightRegex.find(data)
        
        if (match != null) {
            val weightValue = match.value
            logConnectionDebug("processRawData extractedWeight=$weightValue")
            _weight.postValue(weightValue)
        } else {
            logConnectionDebug("processRawData noWeightMatch")
        }
    }

    private fun logConnectionDebug(message: String) {
        Log.d(connectionDebugTag, "ScaleViewModel - $message")
        // Every message is also sent through Remote's shared instance, tagged with the class name
        // and the ConnectionDebug tag.
        Remote.getInstance().logDebug(message, "ScaleViewModel", connectionDebugTag)
    }
}
