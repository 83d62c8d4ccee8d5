package net.meltario.core.networkManagement;

import static net.belvolin.fiblibrary.FlexHubDevice.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.belvolin.fiblibrary.FlexHubDevice;
import net.meltario.weightscalentep.AppHost;
import net.meltario.weightscalentep.FlexHubApp;

@RunWith(RobolectricTestRunner.class)
public class CoreFIBConnectionManagerTest {

    @Test
    public void commandsGoOutAsFramesAndCompleteOnTheHubsAnswerOrItsTimeout() throws Exception {
        FlexHubDevice hub = new FlexHubDevice();
        CoreFIBConnectionManager fib = FlexHubApp.start().getFIBConnectionManager();
        hub.advertise();
        AppHost.waitFor(() -> fib.getCurrentState() == CoreFIBConnectionManager.STATE_CONNECTED, 10000);
        hub.frames.clear();

        assertEquals("FIB 2.1", fib.getFIBVersion());
        run(fib::nfcStart);
        run(fib::scaleStart);
        run(done -> fib.printLines(Collections.singletonList("Ana"), done));
        // Version; NFC config, subscriptions to blocks 1, 4, 5, 6, 8 and 9, light off; scale start;
        // the line and an empty write to serial port 1.
        assertEquals(text(Arrays.asList(frame(0), frame(33, new byte[]{1}), frame(31, new byte[]{1, 1}),
                frame(31, new byte[]{1, 4}), frame(31, new byte[]{1, 5}), frame(31, new byte[]{1, 6}),
                frame(31, new byte[]{1, 8}), frame(31, new byte[]{1, 9}), frame(32, new byte[]{1, 0}), frame(71),
                frame(0x14, "\u0001Ana"), frame(0x14, new byte[]{1}))), text(hub.frames));

        // Without an answer the first frame waits 4 s, and the command ends there.
        hub.answering = false;
        hub.frames.clear();
        long start = System.currentTimeMillis();
        run(fib::nfcStart);
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(text(Collections.singletonList(frame(33, new byte[]{1}))), text(hub.frames));
    }

    private static void run(Consumer<CoreFIBConnectionManager.FIBCommandCompleteCallback> command) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        command.accept(done::countDown);
        assertTrue(done.await(6, TimeUnit.SECONDS));
    }

    private static String text(List<byte[]> frames) {
        StringBuilder out = new StringBuilder();
        for (byte[] frame : frames) {
            out.append(Arrays.toString(frame)).append('\n');
        }
        return out.toString();
    }
}
