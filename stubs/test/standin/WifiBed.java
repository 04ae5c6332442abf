/*
 * A plain stand-in of a Wi-Fi bed for runs and tests on this machine (a device is not rebuilt),
 * written from the frames the app builds (OREBedBleProtocol, SinoProtocol) and the reports its
 * OREDeviceManager.handleData reads. Ids starting with "6" are Sino control boxes, the others
 * speak OREBedBleProtocol.
 * TCP 9090 at the bed's own loopback address (127.0.0.2, 127.0.0.3, ... as a home network gives each
 * bed its own), which the cloud stand-in reports as its ip: {"tt_download":"HEX"} in,
 * {"tt_upload":"hex"} out, one JSON object per write.
 * TCP 5050 at the hotspot's address (127.0.0.1, where -Dsmartbed.ap points the app): the set-up credentials in, {"device_id":...} out; the bed is then on that Wi-Fi and
 * known to the cloud stand-in, which passes it tt_download commands and reads its last report.
 * It keeps what the commands change (motion, light, massage, alarm) and reports from that state.
 * The app repeats a command every 300 ms while its button is held and sends stop on release: the
 * frames of one press act once, and a memory preset held for 5 s is saved and acknowledged.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WifiBed implements CloudServer.Bed {

    public static final int PORT = 9090;
    public static final int AP_PORT = 5050;
    private static final String AP_HOST = "127.0.0.1";
    private static int lastHost = 1;
    /** Frames of one held preset that make 5 s at the app's 300 ms repeat. */
    private static final int SAVE_FRAMES = 17;

    private final String deviceId;
    private final String tags;
    private final String mac;
    private final String host;
    private final CloudServer cloud;
    private final boolean sino;
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket bedServer;
    private ServerSocket apServer;
    private String ssid;
    private String bssid;
    private String password;

    private String motion;        // the motor or preset running, null when stopped
    private String held;          // the frame of the press going on over the socket
    private int heldFrames;
    private boolean light;
    private boolean massageOn;
    private int intensity;        // 1..3 (head and foot together), 0 when massage is off
    private int wave;             // 1..3, 0 when off
    private int timer;            // minutes: 10, 20, 30, 0 when off
    private int alarmHour, alarmMin, alarmRepeat, alarmType;
    private String lastReport;

    /** tags: the control box's motor code the cloud lists, e.g. "30" for three motors. */
    public WifiBed(String deviceId, String tags, CloudServer cloud) {
        this.deviceId = deviceId;
        this.tags = tags;
        this.cloud = cloud;
        this.sino = deviceId.startsWith("6");
        int h = deviceId.hashCode();
        synchronized (WifiBed.class) {
            this.host = "127.0.0." + ++lastHost;
        }
        this.mac = String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, h >> 16 & 0xFF, h >> 8 & 0xFF, h & 0xFF);
    }

    public void start() throws IOException {
        start(PORT, AP_PORT);
    }

    /** Listens at its own address and at the hotspot's (0 picks a free port). */
    public synchronized void start(int bedPort, int apPort) throws IOException {
        bedServer = listen(bedPort, false);
        apServer = listen(apPort, true);
        System.out.println("bed " + deviceId + ": listening on " + getBedPort() + ", set-up on " + getApPort());
    }

    /** Switches the bed off: it closes its links and the cloud sees it offline. */
    public synchronized void stop() {
        for (ServerSocket server : new ServerSocket[]{bedServer, apServer}) {
            close(server);
        }
        for (Socket client : clients) {
            close(client);
        }
        clients.clear();
        bedServer = null;
        apServer = null;
    }

    public synchronized int getBedPort() {
        return bedServer.getLocalPort();
    }

    public synchronized int getApPort() {
        return apServer.getLocalPort();
    }

    /**
     * Joins a Wi-Fi, as the bed does with the credentials it gets at set-up, and becomes known to
     * the cloud. A run can start with a bed set up earlier this way.
     */
    public void join(String ssid, String bssid) {
        synchronized (this) {
            this.ssid = ssid;
            this.bssid = bssid;
        }
        cloud.registerDevice(deviceId, this);
    }

    /**
     * The motor or preset running, in the app's words (headup, footdown, unionup, headtiltdown,
     * lumbarup, flat, anti, lounge, memory, zg, tv), or null when stopped: the app shows none of it.
     */
    public synchronized String motion() {
        return motion;
    }

    @Override
    public String mac() {
        return mac;
    }

    /** The Wi-Fi password the bed was given at set-up. */
    public synchronized String password() {
        return password;
    }

    @Override
    public synchronized String bssid() {
        return bssid;
    }

    @Override
    public synchronized String wifi() {
        return ssid;
    }

    @Override
    public String ip() {
        return host;
    }

    @Override
    public String tags() {
        return tags;
    }

    @Override
    public synchronized boolean isOnline() {
        return ssid != null && bedServer != null;
    }

    /** A command relayed by the cloud: one press, sent once. */
    @Override
    public String ttDownload(String hex) {
        return isOnline() ? command(hex, false) : null;
    }

    @Override
    public synchronized String lastReport() {
        return lastReport;
    }

    private ServerSocket listen(int port, final boolean ap) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(ap ? AP_HOST : host, port));
        Thread accept = new Thread(() -> {
            while (true) {
                final Socket client;
                try {
                    client = server.accept();
                } catch (IOException e) {
                    return; // stopped
                }
                Thread link = new Thread(() -> {
                    if (ap) {
                        setUp(client);
                    } else {
                        serve(client);
                    }
                }, "bed-" + deviceId + "-link");
                link.setDaemon(true);
                link.start();
            }
        }, "bed-" + deviceId + "-" + port);
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** Port 5050: reads the credentials, joins that Wi-Fi and answers with the bed's id. */
    private void setUp(Socket client) {
        try (Socket socket = client) {
            String text = readObject(new BufferedInputStream(socket.getInputStream()));
            if (text == null) {
                return;
            }
            JsonObject credentials = JsonParser.parseString(text).getAsJsonObject();
            String ssid = text(credentials, "ssid");
            System.out.println("bed " + deviceId + ": set-up " + text);
            if (ssid.isEmpty()) {
                return; // no network to join: no answer
            }
            synchronized (this) {
                password = text(credentials, "password");
            }
            // Known to the cloud before the answer, so that the app's first bind finds it.
            join(ssid, text(credentials, "bssid"));
            JsonObject reply = new JsonObject();
            reply.addProperty("device_id", deviceId);
            OutputStream out = socket.getOutputStream();
            out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("bed " + deviceId + ": set-up failed: " + e);
        }
    }

    /** Port 9090: each tt_download is decoded; a report goes back on the same link. */
    private void serve(Socket socket) {
        synchronized (this) {
            clients.add(socket);
        }
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            for (String text; (text = readObject(in)) != null; ) {
                String hex;
                try {
                    hex = text(JsonParser.parseString(text).getAsJsonObject(), "tt_download");
                } catch (RuntimeException e) {
                    continue;
                }
                String report = command(hex, true);
                if (report != null) {
                    JsonObject upload = new JsonObject();
                    upload.addProperty("tt_upload", report);
                    synchronized (socket) {
                        OutputStream out = socket.getOutputStream();
                        out.write(upload.toString().getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // the app closed the link, or the bed was stopped
        } finally {
            synchronized (this) {
                clients.remove(socket);
            }
            close(socket);
        }
    }

    /** Decodes one frame; returns the report it makes (hex) or null. */
    private synchronized String command(String hex, boolean socket) {
        byte[] f = bytes(hex);
        if (f == null || f.length < 5) {
            return null;
        }
        return sino ? sino(f, hex, socket) : ore(f, hex, socket);
    }

    /** A status or alarm report, kept as the last one for the cloud (a preset's ack is not a status). */
    private String report(String hex) {
        lastReport = hex;
        return hex;
    }

    /** Counts the frames of the press this one belongs to (1 for a new press). */
    private int press(String hex, boolean socket) {
        heldFrames = socket && hex.equalsIgnoreCase(held) ? heldFrames + 1 : 1;
        held = socket ? hex : null;
        return heldFrames;
    }

    /** OREBedBleProtocol: A5 5A CS 00 LEN CMDhi CMDlo payload, CS = ~(sum of bytes 3..) */
    private String ore(byte[] f, String hex, boolean socket) {
        if (f.length < 7 || (f[0] & 0xFF) != 0xA5 || f[1] != 0x5A || f.length != 7 + (f[4] & 0xFF)
                || f[2] != oreSum(f)) {
            return null;
        }
        int code = (f[5] & 0xFF) << 8 | f[6] & 0xFF;
        int arg = f.length > 7 ? f[7] : 0;
        if (code == 0x2050) {
            return oreStatus();
        }
        int frames = press(hex, socket);
        String[] moves = {"stop", "headup", "headdown", "footup", "footdown", "headtiltup", "headtiltdown",
                "lumbarup", "lumbardown", null, null, "unionup", "uniondown"};
        if (code >= 0x2000 && code <= 0x200C && moves[code - 0x2000] != null) {
            motion = code == 0x2000 ? null : moves[code - 0x2000];
            return null;
        }
        String[] presets = {"zg", "lounge", "tv", "anti", "memory", null, "flat"};
        if (code >= 0x2060 && code <= 0x2066 && presets[code - 0x2060] != null) {
            motion = presets[code - 0x2060];
            // Held 5 s, a preset keeps the position; the bed acks with the preset's code (not flat).
            return code != 0x2066 && frames == SAVE_FRAMES ? oreFrame(code, new byte[0]) : null;
        }
        if (frames > 1) {
            return null;
        }
        switch (code) {
            case 0x2080:
                light = !light;
                break;
            case 0x2081:
                setMassage(arg == 1);
                break;
            case 0x2082:
                if (massageOn && (arg == 10 || arg == 20 || arg == 30)) timer = arg;
                break;
            case 0x2086:
                if (massageOn && arg >= 1 && arg <= 3) intensity = arg;
                break;
            case 0x2096:
            case 0x2097:
                if (massageOn) intensity = Math.max(1, Math.min(3, intensity + (code == 0x2096 ? 1 : -1)));
                break;
            case 0x2083:
                if (massageOn && arg >= 1 && arg <= 3) wave = arg;
                break;
            case 0x2070:
            case 0x2071:
                if (massageOn) wave = Math.max(1, Math.min(3, wave + (code == 0x2070 ? 1 : -1)));
                break;
            default:
                return null;
        }
        return oreStatus();
    }

    /** Status 0x2050, read at bytes 8..13: head, foot, timer code, wave, light, massage on. */
    private String oreStatus() {
        return report(oreFrame(0x2050, new byte[]{0, (byte) intensity, (byte) intensity, (byte) (timer / 10),
                (byte) wave, (byte) (light ? 1 : 0), (byte) (massageOn ? 1 : 0)}));
    }

    private static String oreFrame(int code, byte[] payload) {
        byte[] f = new byte[7 + payload.length];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[4] = (byte) payload.length;
        f[5] = (byte) (code >> 8);
        f[6] = (byte) code;
        System.arraycopy(payload, 0, f, 7, payload.length);
        f[2] = oreSum(f);
        return hex(f);
    }

    private static byte oreSum(byte[] f) {
        int sum = 0;
        for (int i = 3; i < f.length; i++) {
            sum += f[i];
        }
        return (byte) ~sum;
    }

    /**
     * SinoProtocol: E6 FE 16 mask(4 bytes, little-endian) level CS; the alarm ED 80 03 hh mm rr tt
     * 00x8 CS and its query E2 80 03 00 CS; CS = ~(sum of the bytes before it).
     */
    private String sino(byte[] f, String hex, boolean socket) {
        int head = (f[0] & 0xFF) << 8 | f[1] & 0xFF;
        if (f[f.length - 1] != sinoSum(f)) {
            return null;
        }
        if (head == 0xE280 && f.length == 5) {
            return alarmReport();
        }
        if (head == 0xED80 && f.length == 16) {
            // all zero clears the alarm
            alarmHour = f[3] & 0xFF;
            alarmMin = f[4] & 0xFF;
            alarmRepeat = f[5] & 0xFF;
            alarmType = f[6] & 0xFF;
            return null;
        }
        if (head != 0xE6FE || f.length != 9 || f[2] != 0x16) {
            return null;
        }
        int mask = f[3] & 0xFF | (f[4] & 0xFF) << 8 | (f[5] & 0xFF) << 16 | (f[6] & 0xFF) << 24;
        int level = (f[7] & 0xFF) >> 6; // 0x40, 0x80, 0xC0 give 1, 2, 3
        if (mask == 3) {
            return sinoStatus();
        }
        int frames = press(hex, socket);
        String move = sinoMove(mask);
        if (move != null) {
            motion = move.equals("stop") ? null : move;
            return null;
        }
        if (frames > 1) {
            return null;
        }
        switch (mask) {
            case 0x20000:
                light = !light;
                break;
            case 0x100:
                setMassage(!massageOn);
                break;
            case 0x200:
                if (massageOn && level > 0) timer = level * 10;
                break;
            case 0x80000:
            case 0x100000:
            case 0x200000:
                if (massageOn) intensity = Integer.numberOfTrailingZeros(mask) - 18;
                break;
            case 0xC00:
            case 0x1800000:
                if (massageOn) intensity = Math.max(1, Math.min(3, intensity + (mask == 0xC00 ? 1 : -1)));
                break;
            case 0x10000000:
                if (massageOn) wave = level > 0 ? level : Math.min(3, wave + 1);
                break;
            case 0x04000000:
                if (massageOn) wave = Math.max(1, wave - 1);
                break;
            default:
                return null;
        }
        return sinoStatus();
    }

    private static String sinoMove(int mask) {
        switch (mask) {
            case 0: return "stop";
            case 0x1: return "headup";
            case 0x2: return "headdown";
            case 0x4: return "footup";
            case 0x8: return "footdown";
            case 0x5: return "unionup";
            case 0xA: return "uniondown";
            case 0x10: return "headtiltup";
            case 0x20: return "headtiltdown";
            case 0x40: return "lumbarup";
            case 0x80: return "lumbardown";
            case 0x08000000: return "flat";
            case 0x8000: return "anti";
            case 0x2000: return "lounge";
            case 0x10000: return "memory";
            case 0x1000: return "zg";
            case 0x4000: return "tv";
            default: return null;
        }
    }

    /**
     * Massage status, one digit a field: timer (1..3 = 10..30 min), head and foot intensity
     * (2, 4, 6 for 1..3), light (1 on), wave plus one. Massage counts as on while any is set.
     */
    private String sinoStatus() {
        return report("" + timer / 10 + intensity * 2 + intensity * 2 + (light ? 1 : 0) + (wave + 1));
    }

    /** ED 80 03 hh mm rr tt 00x8 CS; all zero when no alarm is set. */
    private String alarmReport() {
        byte[] f = new byte[16];
        f[0] = (byte) 0xED;
        f[1] = (byte) 0x80;
        f[2] = 3;
        f[3] = (byte) alarmHour;
        f[4] = (byte) alarmMin;
        f[5] = (byte) alarmRepeat;
        f[6] = (byte) alarmType;
        f[15] = sinoSum(f);
        return report(hex(f));
    }

    private static byte sinoSum(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i];
        }
        return (byte) ~sum;
    }

    /** On starts the default programme (intensity 1, wave 1, 10 minutes); off clears it. */
    private void setMassage(boolean on) {
        if (on && !massageOn) {
            intensity = 1;
            wave = 1;
            timer = 10;
        } else if (!on) {
            intensity = 0;
            wave = 0;
            timer = 0;
        }
        massageOn = on;
    }

    /** The next whole JSON object on the stream (bytes between objects are skipped), or null at its end. */
    private static String readObject(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        for (int b; (b = in.read()) != -1; ) {
            if (depth == 0 && b != '{') {
                continue;
            }
            frame.write(b);
            if (inString) {
                if (escape) {
                    escape = false;
                } else if (b == '\\') {
                    escape = true;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                return new String(frame.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Hex text (either case) to bytes, or null when it is not whole bytes of hex. */
    private static byte[] bytes(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** The value of key as text, "" when it is absent or null. */
    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
