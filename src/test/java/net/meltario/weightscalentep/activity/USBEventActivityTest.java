package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class USBEventActivityTest {

    @Test
    public void usbAttachOpensSplashWhenNotRunningAndClosesQuietlyWhenRunning() throws Exception {
        AppHost.prepareDevice();
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        USBEventActivity first = Robolectric.buildActivity(USBEventActivity.class, attached).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> splash.getAppModel() != null, 10000);
        ActivityController<USBEventActivity> second = Robolectric.buildActivity(USBEventActivity.class, attached).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
    }
}
