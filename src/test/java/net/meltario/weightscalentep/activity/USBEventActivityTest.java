/*
 * Checks the USB attach path in two parts. The first reads the manifest's meta-data for
 * USBEventActivity and follows it to a device filter. The second checks how the activity reacts.
 * When no app model is loaded yet, an attach starts SplashActivity. Once a SplashActivity has
 * loaded its model, a second attach closes straight away without starting anything.
 */
package net.meltario.weightscalentep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
public class USBEventActivityTest {

    @Test
    public void usbAttachOpensSplashWhenNotRunningAndClosesQuietlyWhenRunning() throws Exception {
        AppHost.prepareDevice();
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Android opens the app for an attached device only through the manifest's device filter
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, USBEventActivity.class), PackageManager.GET_META_DATA);
        // The meta-data entry keyed by the attach action holds the resource ID of the filter XML,
        // which is opened here as a parser.
        XmlResourceParser filter = app.getResources().getXml(info.metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // The empty loop advances the parser until it stands on the first usb-device start tag,
        // whose attributes are read below.
        while (filter.next() != XmlPullParser.START_TAG || !"usb-device".equals(filter.getName())) {
        }
        assertEquals("1155", filter.getAttributeValue(null, "product-id"));

        USBEventActivity first = Robolectric.buildActivity(USBEventActivity.class, attached).setup().get();
        // With nothing loaded yet, the attach screen's only visible effect is to start
        // SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls for up to 10000 ms until the splash screen has built its app model, which is the
        // state the second attach sees as running.
        AppHost.waitFor(() -> splash.getAppModel() != null, 10000);
        // Only create() is run, which is enough for the activity to decide to finish; destroy()
        // then releases it.
        ActivityController<USBEventActivity> second = Robolectric.buildActivity(USBEventActivity.class, attached).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
    }
}
