// Stand-in for the UsbSerial library (not served by any registry): serial over the device's bulk
// endpoints, line settings sent as a CDC SET_LINE_CODING request.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

public class UsbSerialDevice {
    private static final int TIMEOUT = 100;

    private final UsbDeviceConnection connection;
    private final UsbInterface dataInterface;
    private final int controlIndex;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private int baudRate = 9600;
    private int dataBits = UsbSerialInterface.DATA_BITS_8;
    private int stopBits = UsbSerialInterface.STOP_BITS_1;
    private int parity = UsbSerialInterface.PARITY_NONE;
    private volatile Thread reader;

    private UsbSerialDevice(UsbDeviceConnection connection, UsbInterface dataInterface, int controlIndex,
                            UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.dataInterface = dataInterface;
        this.controlIndex = controlIndex;
        this.in = in;
        this.out = out;
    }

    /** Returns null when the device has no interface with both a bulk IN and a bulk OUT endpoint. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        // This stub drives any device with a bulk IN and OUT endpoint pair as CDC, whereas
        // UsbSerial chooses a chip-specific driver, such as FTDI, CP210x, CH34x or PL2303, by
        // vendor and product id.
        int controlIndex = -1;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlIndex < 0) {
                controlIndex = usbInterface.getId();
            }
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
            if (in != null && out != null) {
                return new UsbSerialDevice(connection, usbInterface,
                        controlIndex >= 0 ? controlIndex : usbInterface.getId(), in, out);
            }
        }
        return null;
    }

    public boolean open() {
        if (!connection.claimInterface(dataInterface, true)) return false;
        // SET_CONTROL_LINE_STATE: DTR and RTS on
        connection.controlTransfer(0x21, 0x22, 0x03, controlIndex, null, 0, TIMEOUT);
        setLineCoding();
        return true;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        setLineCoding();
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        setLineCoding();
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        setLineCoding();
    }

    public void setParity(int parity) {
        this.parity = parity;
        setLineCoding();
    }

    public void setFlowControl(int flowControl) {
    }

    private void setLineCoding() {
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                (byte) (baudRate >> 24), (byte) stopBits, (byte) parity, (byte) dataBits};
        connection.controlTransfer(0x21, 0x20, 0, controlIndex, coding, coding.length, TIMEOUT);
    }

    public void write(byte[] data) {
        connection.bulkTransfer(out, data, data.length, 1000);
    }

    public void read(UsbSerialInterface.UsbReadCallback callback) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[Math.max(64, in.getMaxPacketSize())];
            while (reader == Thread.currentThread()) {
                int length = connection.bulkTransfer(in, buffer, buffer.length, TIMEOUT);
                if (length > 0) callback.onReceivedData(Arrays.copyOf(buffer, length));
            }
        }, "UsbSerialRead");
        reader = thread;
        thread.start();
    }

    public void close() {
        Thread thread = reader;
        reader = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        connection.releaseInterface(dataInterface);
        connection.close();
    }
}
