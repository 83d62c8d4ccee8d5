/*
 * Runs two WifiDirectManager instances in one Robolectric app and checks peer listing, connect
 * result codes and a one-message exchange each way. Two custom shadows stand in for the P2P
 * service: P2pHost records channels in creation order and answers peer requests from a static
 * list, and P2pChannelHost makes closing a channel do nothing. The test seeds that list, fires the
 * peers-changed broadcast, and sets connection info so the first recorded channel is group owner.
 * It then runs each queued WifiService intent by hand, because Robolectric records service starts
 * without running them.
 */
package net.meltario.wifiDirectManagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiP2pManager;

import net.meltario.core.LibraryHost;
import net.meltario.weightscalentep.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WifiDirectManagerTest.P2pHost.class, WifiDirectManagerTest.P2pChannelHost.class})
public class WifiDirectManagerTest {

    /** Robolectric's channels have no connection to the P2P service, so closing one has nothing to release. */
    @Implements(WifiP2pManager.Channel.class)
    public static class P2pChannelHost {
        @Implementation
        protected void close() {
        }
    }

    /** Robolectric's Wi-Fi P2P shadow with the peer discovery it lacks; it keeps each channel it hands out. */
    @Implements(WifiP2pManager.class)
    public static class P2pHost extends ShadowWifiP2pManager {
        /**
         * Static so the test body can reach it without a shadow instance; index 0 is the first
         * channel that initialize returned.
         */
        static final List<WifiP2pManager.Channel> channels = new ArrayList<>();
        /**
         * Devices handed back by every requestPeers call; the test adds one before scanning.
         */
        static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

        @Override
        @Implementation
        protected WifiP2pManager.Channel initialize(android.content.Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
            // Delegates to ShadowWifiP2pManager so the channel still works with its
            // setConnectionInfo, then records it in creation order.
            WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
            channels.add(channel);
            return channel;
        }

        /**
         * Discovery starts nothing and calls neither listener method; peers reach a manager only
         * when it calls requestPeers.
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            // Answers synchronously on the caller's thread with whatever peers holds at that
            // moment, so an empty list gives an empty device list.
            listener.onPeersAvailable(new WifiP2pDeviceList(peers));
        }

        /**
         * Accepted without calling either listener method.
         */
        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    @Test
    public void peersConnectAndExchangeOneMessage() throws Exception {
        Application app = (Application) LibraryHost.start();
        WifiDirectManager owner = new WifiDirectManager(app);
        WifiDirectManager peer = new WifiDirectManager(app);
        owner.start(app);
        peer.start(app);

        WifiP2pDevice scale = new WifiP2pDevice();
        scale.deviceName = "Scale 2";
        scale.deviceAddress = "02:00:00:00:00:01";
        P2pHost.peers.add(scale);
        CompletableFuture<Map<String, String>> listed = new CompletableFuture<>();
        // The listing arrives as a name-to-address map; the broadcast below is what the test sends
        // to make the peer report it.
        peer.scanForDevices(listed::complete);
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        AppHost.waitFor(listed::isDone, 2000);
        // One entry, device name to MAC address, from the single seeded device.
        assertEquals(Collections.singletonMap("Scale 2", "02:00:00:00:00:01"), listed.get());

        List<Integer> codes = new ArrayList<>();
        // The address ending 09 is not in the peer list, so it yields CODE_UNKNOWN_DEVICE. The one
        // ending 01 was listed and yields CODE_CONNECTION_SUCCESSFUL, and the assertion also fixes
        // that order.
        peer.connectToDevice("02:00:00:00:00:09", codes::add);
        peer.connectToDevice("02:00:00:00:00:01", codes::add);
        AppHost.waitFor(() -> codes.size() == 2, 2000);
        assertEquals(List.of(WifiDirectManager.CODE_UNKNOWN_DEVICE, WifiDirectManager.CODE_CONNECTION_SUCCESSFUL), codes);

        // The group forms: the owner serves, the peer reaches it at this machine's address.
        ShadowWifiP2pManager p2p = Shadow.extract(app.getSystemService(WifiP2pManager.class));
        // Channel 0, the first one P2pHost recorded, gets owner status and channel 1 gets client
        // status; both groups are marked as formed.
        p2p.setConnectionInfo(P2pHost.channels.get(0), info(true));
        p2p.setConnectionInfo(P2pHost.channels.get(1), info(false));
        CompletableFuture<String> ownerGot = new CompletableFuture<>();
        CompletableFuture<String> peerGot = new CompletableFuture<>();
        owner.sendMessage("weigh 12 bins", ownerGot::complete, app);
        peer.sendMessage("12 bins weighed", peerGot::complete, app);
        // Waits until at least one service start is recorded, then idles the main looper so queued
        // main-thread work runs before the loop drains the recorded starts.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            // Each recorded intent is run as a WifiService through create and startCommand with
            // flags 0 and start id 1.
            Robolectric.buildService(WifiService.class, service).create().startCommand(0, 1);
        }

        // Each side must receive the other's text; 15 s bounds the socket exchange over loopback.
        assertEquals("12 bins weighed", ownerGot.get(15, TimeUnit.SECONDS));
        assertEquals("weigh 12 bins", peerGot.get(15, TimeUnit.SECONDS));
        owner.stop(app);
        peer.stop(app);
    }

    // Only isGroupOwner differs between the two channels; groupFormed and the loopback owner
    // address are the same for both.
    private static WifiP2pInfo info(boolean isGroupOwner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isGroupOwner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        return info;
    }
}
