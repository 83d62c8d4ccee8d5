package net.meltario.weightscalentep;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

import net.meltario.core.CoreActivity;
import net.meltario.weightscalentep.activity.SplashActivity;
import portal.PortalServer;

/**
 * Starts the portal stand-in (stubs/portal) on a free loopback port over a copy of its data, and
 * brings the app up behind the registration check, pointed at it.
 */
public final class PortalHost {
    public static final String CUSTOMER_ID = "1001";
    public static final String CUSTOMER_SECRET = "orchard-7731";

    private PortalHost() {
    }

    public static PortalServer start(Path dataCopy) throws Exception {
        try (Stream<Path> files = Files.list(Paths.get("stubs/portal/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, dataCopy.resolve(file.getFileName()));
            }
        }
        return PortalServer.start(0, dataCopy);
    }

    public static String url(PortalServer portal) {
        return "http://127.0.0.1:" + portal.getPort();
    }

    /**
     * The app model as the app builds it (FairPickLiteActivity, here through SplashActivity), with
     * the developer domain set to the portal and the customer id and secret a registered device holds.
     */
    public static CoreActivity registeredDevice(PortalServer portal) throws Exception {
        AppHost.prepareDevice();
        CoreActivity app = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.waitFor(() -> app.getAppModel() != null, 20000);
        app.getSyncSettings().setSelectedDomain(url(portal));
        app.getCustomerSettings().setCustomerID(CUSTOMER_ID);
        app.getCustomerSettings().setCustomerSecret(CUSTOMER_SECRET);
        return app;
    }
}
