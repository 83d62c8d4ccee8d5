/*
 * Runs the app once for inspection rather than to assert anything. A -Dportal URL, when given,
 * replaces the sync domain while the splash screen settles. The activity left on top is then
 * described to standard output and drawn, together with any dialog, into a PNG.
 */
package net.meltario.weightscalentep;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.meltario.core.CoreActivity;
import net.meltario.weightscalentep.activity.SplashActivity;

/**
 * Starts the app under Robolectric, its host: launches SplashActivity on a device that granted
 * the permissions it asks for, lets it settle, prints the top activity with its visible texts and
 * any dialog, and writes target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dportal=http://127.0.0.1:PORT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepareDevice();
        String portal = System.getProperty("portal");
        // AppHost.settle is given a callback that changes the domain only once the app model
        // exists and the domain differs from the portal URL. Without -Dportal, portal is null and
        // the app keeps its own domain.
        Activity top = AppHost.settle(Robolectric.buildActivity(SplashActivity.class).setup().get(), 3000, activity -> {
            CoreActivity app = (CoreActivity) activity;
            if (portal != null && app.getAppModel() != null && !portal.equals(app.getSyncSettings().getDomain())) {
                app.getSyncSettings().setSelectedDomain(portal);
            }
        });
        System.out.println(AppHost.describe(top));
        writeScreen(top, new File("target/start-screen.png"));
    }

    private static void writeScreen(Activity top, File file) throws Exception {
        View root = top.getWindow().getDecorView();
        // Math.max keeps each side at least 1 pixel, because Bitmap.createBitmap rejects a zero
        // width or height, which a decor view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = AppHost.shownDialog();
        if (dialog != null) {
            View decor = dialog.getWindow().getDecorView();
            // A translucent black fill dims the activity underneath, and the translation then
            // centers the dialog's decor view. For example, a 480-wide bitmap and a 300-wide
            // dialog shift the dialog right by (480 - 300) / 2 = 90.
            canvas.drawColor(Color.argb(0x60, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
