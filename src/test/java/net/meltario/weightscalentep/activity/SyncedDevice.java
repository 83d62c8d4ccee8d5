package net.meltario.weightscalentep.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.PortalHost;
import net.meltario.weightscalentep.R;
import portal.PortalServer;

/**
 * A registered device (PortalHost) that has run its sync screen against the portal stand-in, so
 * the tasks, containers and employees of customer 1001 are loaded.
 */
final class SyncedDevice {
    private SyncedDevice() {
    }

    static FairPickLiteActivity start(PortalServer portal) throws Exception {
        FairPickLiteActivity app = (FairPickLiteActivity) PortalHost.registeredDevice(portal);
        app.getSyncSettings().setSyncEventsEnabled(true);
        sync(new Intent());
        return app;
    }

    /** Opens the sync screen with the given extras and waits until it closes or shows its buttons */
    static SyncActivity sync(Intent extras) throws Exception {
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, extras).setup().get();
        AppHost.waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.buttonContainer).isShown(), 20000);
        return activity;
    }

    /** The next activity the app asked to start */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
