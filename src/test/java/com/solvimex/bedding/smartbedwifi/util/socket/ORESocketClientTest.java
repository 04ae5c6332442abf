/*
 * Tests drive an ORESocketClient against a real ServerSocket on loopback and record each callback
 * as a string in the events list. A test connects, accepts the peer on the server side, and then
 * pumps the main looper through waitEvents until enough events arrive. It then compares the whole
 * list, so the order of events and the absence of extra ones are both checked. The last test only
 * checks the static hex helpers.
 */
package com.solvimex.bedding.smartbedwifi.util.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ORESocketClient against a peer on loopback. Callbacks are posted to the main looper, so the
 * tests run it while waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class ORESocketClientTest {

    /**
     * JUnit 4 makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The read timeout is 300 ms only where a silent peer must be dropped quickly; 5000 matches
     * waitEvents' limit, so the other links are not cut by it while a test waits.
     */
    private ORESocketClient newClient(int readTimeout) {
        ORESocketClient client = new ORESocketClient(new ORESocketClientConfig.Builder()
                .setConnectTimeout(2000)
                .setReadTimeout(readTimeout)
                .setTcpNoDelay(true)
                .build());
        client.setCallback(new ORESocketClientCallback() {
            @Override
            public void onConnectSuccess(ORESocketClient socketClient) {
                add("connect");
            }

            @Override
            public void onConnectFailed(ORESocketClient socketClient) {
                add("failed");
            }

            @Override
            public void onDisconnect(ORESocketClient socketClient) {
                add("disconnect");
            }

            @Override
            public void onWriteFailed(ORESocketClient socketClient, byte[] order) {
                add("writeFailed");
            }

            @Override
            public void onReceive(ORESocketClient socketClient, byte[] data) {
                // Received bytes are decoded as UTF-8 so that each delivered JSON object appears
                // in the list as its exact text.
                add(new String(data, StandardCharsets.UTF_8));
            }
        });
        return client;
    }

    /**
     * Callbacks must come on the main thread: OREApManager's go on to views without posting.
     */
    private void add(String event) {
        // A callback on the wrong thread is stored with a prefix, so the later assertEquals on the
        // list fails and shows which event it was.
        events.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off main thread: " + event);
    }

    /**
     * The method returns quietly after 5 s; it is the assertion that reports missing events.
     */
    private void waitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            // idle() runs the callbacks the client has posted, and the sleep gives the client's
            // own work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ServerSocket loopback() throws Exception {
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    @Test
    public void connectSendAndDisconnect() throws Exception {
        try (ServerSocket server = loopback()) {
            ORESocketClient client = newClient(5000);
            client.connect("127.0.0.1", server.getLocalPort(), null);
            Socket peer = server.accept();
            waitEvents(1);
            assertEquals(Arrays.asList("connect"), events);
            assertTrue(client.isConnect());
            assertEquals("127.0.0.1", client.getRemoteIp());

            byte[] order = "{\"tt_download\":\"A55ADF00002000\"}".getBytes();
            client.send(order);
            byte[] got = new byte[order.length];
            // readFully blocks until every byte is in, so the check holds even if send writes the
            // order in several chunks.
            new DataInputStream(peer.getInputStream()).readFully(got);
            assertArrayEquals(order, got);

            client.disconnect();
            // Exactly one onDisconnect must follow disconnect(); a second event would break the
            // list equality.
            waitEvents(2);
            assertEquals(Arrays.asList("connect", "disconnect"), events);
            assertFalse(client.isConnect());
            peer.close();
        }
    }

    @Test
    public void oneReceivePerJsonObjectThenPeerClose() throws Exception {
        try (ServerSocket server = loopback()) {
            newClient(5000).connect("127.0.0.1", server.getLocalPort(), null);
            Socket peer = server.accept();
            OutputStream out = peer.getOutputStream();
            // two objects in one write (a brace inside a string), then one object split in two
            out.write("{\"tt_upload\":\"a}\"}{\"device_id\":\"4212\"}".getBytes());
            out.flush();
            out.write("{\"tt_upload\":".getBytes());
            out.flush();
            // The pause makes it likely that the two halves reach the client in separate reads, so
            // the client must keep the partial object until its closing brace.
            Thread.sleep(100);
            out.write("\"32413\"}".getBytes());
            // Closing the peer ends the stream, which must yield "disconnect" after the three
            // objects. That makes five events with the connect.
            peer.close();
            waitEvents(5);
            assertEquals(Arrays.asList("connect", "{\"tt_upload\":\"a}\"}", "{\"device_id\":\"4212\"}",
                    "{\"tt_upload\":\"32413\"}", "disconnect"), events);
        }
    }

    @Test
    public void connectToClosedPortFails() throws Exception {
        int port;
        try (ServerSocket server = loopback()) {
            // The server is closed as soon as its port is read, so nothing is listening when the
            // client connects.
            port = server.getLocalPort();
        }
        ORESocketClient client = newClient(5000);
        client.connect("127.0.0.1", port, null);
        waitEvents(1);
        assertEquals(Arrays.asList("failed"), events);
        assertFalse(client.isConnect());
    }

    @Test
    public void readTimeoutEndsSilentLink() throws Exception {
        try (ServerSocket server = loopback()) {
            // The peer never writes, so the 300 ms read timeout must end the link: connect, then
            // disconnect, with no data events.
            ORESocketClient client = newClient(300);
            client.connect("127.0.0.1", server.getLocalPort(), null);
            Socket peer = server.accept();
            waitEvents(2);
            assertEquals(Arrays.asList("connect", "disconnect"), events);
            assertFalse(client.isConnect());
            peer.close();
        }
    }

    @Test
    public void hexConversions() {
        // the bed's reports are lower-cased by OREDeviceManager; Sino status reports have odd length
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0x0F}, ORESocketClient.hexStringToByte("a55a0F"));
        // With an odd length the last digit is dropped: "32413" gives 0x32, 0x41.
        assertArrayEquals(new byte[]{0x32, 0x41}, ORESocketClient.hexStringToByte("32413"));
        // The output is upper case with two digits per byte, so 0x0A keeps its leading zero.
        assertEquals("0AFF", ORESocketClient.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}));
    }
}
