/*
 * A plain stand-in of a Bluetooth LE bed under Robolectric's shadows, for runs and tests on this
 * machine (a device is not rebuilt). One bed of one of the three kinds the app tells apart: OK,
 * CB (Sino) or Dacheng. It advertises its name and a scan record (OK: "OK" at bytes 9-10, then its
 * serial; Dacheng: "DOT" at bytes 7-9; CB: neither), offers the GATT services of its kind with a
 * notify characteristic (0x2902 descriptor) and a write characteristic, connects when the app asks,
 * records every frame the app writes, keeps the state the commands change and answers by
 * notification in the frames the app decodes:
 * - OK: each massage or light command is answered with its value (A5 5A CS 00 02 CODE 00 VALUE),
 *   or with the 0x2050 status when more than one value changed; a memory call with its code.
 * - CB: massage keys and the query key (3) are answered with the status split in a 20-byte F4 FE 16
 *   head and a 3-byte tail; the alarm query E2 80 03 with ED 80 03 HH MM REPEAT TYPE.
 * - Dacheng: 00 B0 / 00 C0 are answered with the massage / alarm report of both sides, side A in
 *   bytes 4-10 and side B in bytes 11-17. The last byte of a command picks the side: 1 A, 2 B, 0 both.
 * A held key is a frame resent every 300 ms: motors move on each one, anything else acts once per
 * press (a stop frame or another frame ends the press).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleBed {

    public enum Type { OK, CB, DACHENG }

    public enum Motor { HEAD, FOOT, HEAD_TILT, LUMBAR, HIPS }

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int STEP = 5;

    /** Motor positions (0-100) of the presets, in Motor order. */
    private static final String[] PRESETS = {"flat", "zg", "anti", "lounge", "tv", "m1", "m2",
            "memory2", "memory3", "memory4", "memory5"};
    private static final int[][] PRESET_POSITIONS = {{0, 0, 0, 0, 0}, {30, 40, 0, 10, 0},
            {15, 0, 0, 0, 0}, {60, 20, 0, 0, 0}, {70, 30, 10, 0, 0}, {40, 10, 0, 0, 0},
            {20, 50, 0, 0, 0}, {60, 20, 0, 0, 0}, {70, 30, 10, 0, 0}, {15, 0, 0, 0, 0},
            {40, 10, 0, 0, 0}};

    /** What one side of the bed keeps (OK and CB beds have side A only). */
    private static class Side {
        final int[] motors = new int[5];
        String memory;
        boolean massage;
        int minutes, head = 1, foot = 1, wave = 1;
        int alarmHour, alarmMin, alarmRepeat, alarmType;
        boolean alarmOn;

        void massage(boolean on) {
            massage = on;
            minutes = on ? Math.max(minutes, 10) : 0;
        }

        void minutes(int m) {
            minutes = Math.max(0, Math.min(30, m));
            massage = minutes > 0;
        }
    }

    private final Type type;
    private final String serial;
    private final BluetoothDevice device;
    private final UUID notifyService, notifyChar, writeService, writeChar;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = new ArrayList<>();
    private final Side[] sides = {new Side(), new Side()};
    private boolean light, notifying, advertised;
    private byte[] lastKey;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** An OK bed gets the serial "A3B0110000000000": 3 motors, with massage. */
    public BleBed(Type type, String address, String name) {
        this(type, address, name, "A3B0110000000000");
    }

    /** serial is advertised by an OK bed only: its 2nd character is the motor count, 5-6 "00" no massage. */
    public BleBed(Type type, String address, String name, String serial) {
        this.type = type;
        this.serial = serial;
        String[] ids = type == Type.OK
                ? new String[]{"00001000", "00001002", "00001000", "00001001"}
                : type == Type.CB ? new String[]{"0000ffe0", "0000ffe4", "0000ffe5", "0000ffe9"}
                : new String[]{"6e400001", "6e400003", "6e400001", "6e400002"};
        String base = type == Type.DACHENG ? "-b5a3-f393-e0a9-e50e24dcca9e" : "-0000-1000-8000-00805f9b34fb";
        notifyService = UUID.fromString(ids[0] + base);
        notifyChar = UUID.fromString(ids[1] + base);
        writeService = UUID.fromString(ids[2] + base);
        writeChar = UUID.fromString(ids[3] + base);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::offer);
    }

    /**
     * Delivers the advertisement to the scans running now and leaves it for later scans (which
     * Robolectric delivers inside startScan). Nothing while Bluetooth is off.
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), -50, 0L);
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        if (!advertised) {
            advertised = true;
            shadow.addScanResult(result);
        }
        for (ScanCallback callback : new ArrayList<>(shadow.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The last frame the app wrote, or null. */
    public byte[] lastWritten() {
        return written.isEmpty() ? null : written.get(written.size() - 1).clone();
    }

    /** Every frame the app wrote, oldest first. */
    public List<byte[]> written() {
        return new ArrayList<>(written);
    }

    /** Side A's motor position, 0 (down) to 100. */
    public int position(Motor motor) {
        return position(1, motor);
    }

    /** side 1 is A, 2 is B (Dacheng). */
    public int position(int side, Motor motor) {
        return sides[side - 1].motors[motor.ordinal()];
    }

    /**
     * The last preset side A was sent to: OK "flat", "anti", "lounge", "m1", "zg", "tv", "m2";
     * CB and Dacheng by their key: "flat", "zg", "memory2" .. "memory5". Null before any.
     */
    public String lastMemory() {
        return lastMemory(1);
    }

    public String lastMemory(int side) {
        return sides[side - 1].memory;
    }

    public boolean isLightOn() {
        return light;
    }

    private byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 1, 6}, 0, 3);
        byte[] data = type == Type.OK ? ("\0\0\0\0OK" + serial).getBytes(StandardCharsets.US_ASCII)
                : type == Type.DACHENG ? "\0\0DOT\0\0\0\0".getBytes(StandardCharsets.US_ASCII) : new byte[0];
        if (data.length > 0) {
            out.write(data.length + 1);
            out.write(0xFF);
            out.write(data, 0, data.length);
        }
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** Runs inside connectGatt: the GATT tree, a relay of the app's callback, then the link. */
    private void offer(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService readService = new BluetoothGattService(notifyService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyChar,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        readService.addCharacteristic(notify);
        BluetoothGattService sendService = writeService.equals(notifyService) ? readService
                : new BluetoothGattService(writeService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        sendService.addCharacteristic(new BluetoothGattCharacteristic(writeChar,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(readService);
        if (sendService != readService) {
            shadow.addDiscoverableService(sendService);
        }
        shadow.allowCharacteristicNotification(notify);
        gatt = newGatt;
        app = shadow.getGattCallback();
        notifying = false;
        shadow.setGattCallback(new Relay(app));
        // the app keeps its gatt only once connectGatt has returned
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** Passes every callback on to the app's, and hands the bed what the app writes. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Relay(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                lastKey = null;
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(CCCD)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            to.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().equals(writeChar)) {
                byte[] frame = characteristic.getValue().clone();
                written.add(frame);
                receive(frame);
            }
            to.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            to.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            to.onCharacteristicChanged(g, characteristic);
        }
    }

    /** Sends one notification a moment later, in a characteristic object of its own. */
    private void answer(byte[] value) {
        final BluetoothGatt g = gatt;
        final BluetoothGattCallback to = app;
        main.post(() -> {
            if (!notifying || g != gatt || !shadowOf(g).isConnected()) {
                return;
            }
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(notifyChar,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.setValue(value);
            to.onCharacteristicChanged(g, c);
        });
    }

    private void receive(byte[] f) {
        if (type == Type.OK) {
            receiveOk(f);
        } else if (type == Type.CB) {
            receiveSino(f);
        } else {
            receiveDacheng(f);
        }
    }

    /** True while the same key frame is resent, i.e. the key is still held. */
    private boolean held(byte[] f) {
        boolean same = Arrays.equals(f, lastKey);
        lastKey = f;
        return same;
    }

    private static int level(int l) {
        return Math.max(1, Math.min(3, l));
    }

    private static void move(Side s, Motor m, int direction) {
        s.motors[m.ordinal()] = Math.max(0, Math.min(100, s.motors[m.ordinal()] + direction * STEP));
    }

    /** Moves the motors whose up / down bits are set; bits holds {up, down} pairs in Motor order. */
    private static void moveBits(Side s, long key, int... bits) {
        for (int i = 0; i < bits.length; i += 2) {
            Motor m = Motor.values()[i / 2];
            if ((key & bits[i]) != 0) {
                move(s, m, 1);
            }
            if ((key & bits[i + 1]) != 0) {
                move(s, m, -1);
            }
        }
    }

    private static void recall(Side s, String preset) {
        s.memory = preset;
        System.arraycopy(PRESET_POSITIONS[Arrays.asList(PRESETS).indexOf(preset)], 0, s.motors, 0, 5);
    }

    // ---- OK: A5 5A CS 00 LEN CMDhi CMDlo PAYLOAD, CS = ~(sum of bytes 3..end) ----

    private void receiveOk(byte[] f) {
        if (f.length < 7 || (f[0] & 0xFF) != 0xA5 || f[1] != 0x5A) {
            return;
        }
        int code = (f[5] & 0xFF) << 8 | f[6] & 0xFF;
        int arg = f.length > 7 ? f[7] & 0xFF : 0;
        Side s = sides[0];
        if (code == 0x2050) {
            answer(okFrame(0x2050, okStatus()));
            return;
        }
        boolean held = held(f);
        switch (code) {
            case 0x2001: case 0x2002: move(s, Motor.HEAD, code == 0x2001 ? 1 : -1); return;
            case 0x2003: case 0x2004: move(s, Motor.FOOT, code == 0x2003 ? 1 : -1); return;
            case 0x200B: case 0x200C:
                move(s, Motor.HEAD, code == 0x200B ? 1 : -1);
                move(s, Motor.FOOT, code == 0x200B ? 1 : -1);
                return;
            case 0x2005: case 0x2006: move(s, Motor.HEAD_TILT, code == 0x2005 ? 1 : -1); return;
            case 0x2007: case 0x2008: move(s, Motor.LUMBAR, code == 0x2007 ? 1 : -1); return;
            default:
                break;
        }
        if (held) {
            return;
        }
        int preset = Arrays.asList(0x2066, 0x2060, 0x2063, 0x2061, 0x2062, 0x2064, 0x2065).indexOf(code);
        if (preset >= 0) {
            recall(s, PRESETS[preset]);
            answer(okFrame(code, new byte[0]));
            return;
        }
        if (code == 0x2080) {
            light = !light;
            answer(okFrame(0x2080, new byte[]{0, (byte) (light ? 1 : 0)}));
            return;
        }
        byte[] before = okStatus();
        int reply;
        switch (code) {
            case 0x2081: s.massage(arg != 0); reply = 0x2081; break;
            case 0x2082: s.minutes(arg); reply = 0x2082; break;
            case 0x2083: s.wave = level(arg); reply = 0x2083; break;
            case 0x2070: s.wave = level(s.wave + 1); reply = 0x2083; break;
            case 0x2071: s.wave = level(s.wave - 1); reply = 0x2083; break;
            case 0x2084: s.head = level(arg); reply = 0x2084; break;
            case 0x2020: s.head = level(s.head + 1); reply = 0x2084; break;
            case 0x2021: s.head = level(s.head - 1); reply = 0x2084; break;
            case 0x2085: s.foot = level(arg); reply = 0x2085; break;
            case 0x2030: s.foot = level(s.foot + 1); reply = 0x2085; break;
            case 0x2031: s.foot = level(s.foot - 1); reply = 0x2085; break;
            case 0x2086: s.head = s.foot = level(arg); reply = 0x2050; break;
            case 0x2096: s.head = s.foot = level(s.head + 1); reply = 0x2050; break;
            case 0x2097: s.head = s.foot = level(s.head - 1); reply = 0x2050; break;
            default: return;
        }
        byte[] after = okStatus();
        int changed = 0;
        for (int i = 0; i < after.length; i++) {
            changed += before[i] != after[i] ? 1 : 0;
        }
        if (reply == 0x2050 || changed > 1) {
            answer(okFrame(0x2050, after));
        } else {
            int value = reply == 0x2081 ? (s.massage ? 1 : 0) : reply == 0x2082 ? s.minutes
                    : reply == 0x2083 ? s.wave : reply == 0x2084 ? s.head : s.foot;
            answer(okFrame(reply, new byte[]{0, (byte) value}));
        }
    }

    /** Payload of 0x2050: spare, head, foot, timer 1-3 (10-30 min), wave, light, massage. */
    private byte[] okStatus() {
        Side s = sides[0];
        return new byte[]{0, (byte) s.head, (byte) s.foot, (byte) (s.minutes / 10), (byte) s.wave,
                (byte) (light ? 1 : 0), (byte) (s.massage ? 1 : 0)};
    }

    private static byte[] okFrame(int code, byte[] payload) {
        byte[] f = new byte[7 + payload.length];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[4] = (byte) payload.length;
        f[5] = (byte) (code >> 8);
        f[6] = (byte) code;
        System.arraycopy(payload, 0, f, 7, payload.length);
        int sum = 0;
        for (int i = 3; i < f.length; i++) {
            sum += f[i];
        }
        f[2] = (byte) ~sum;
        return f;
    }

    // ---- CB (Sino): E6 FE 16 KEY(4, little-endian) LEVEL CS, CS = ~(sum of the other bytes) ----

    private void receiveSino(byte[] f) {
        int h0 = f[0] & 0xFF, h1 = f.length > 1 ? f[1] & 0xFF : 0;
        Side s = sides[0];
        if (h0 == 0xE2 && h1 == 0x80) {
            answer(sinoFrame(new byte[]{(byte) 0xED, (byte) 0x80, 3, (byte) s.alarmHour, (byte) s.alarmMin,
                    (byte) s.alarmRepeat, (byte) s.alarmType, 0, 0, 0, 0, 0, 0, 0, 0, 0}));
            return;
        }
        if (h0 == 0xED && h1 == 0x80 && f.length >= 7) {
            s.alarmHour = f[3];
            s.alarmMin = f[4];
            s.alarmRepeat = f[5] & 0xFF;
            s.alarmType = f[6];
            s.alarmOn = (s.alarmHour | s.alarmMin | s.alarmRepeat | s.alarmType) != 0;
            return;
        }
        if (f.length < 9 || h0 != 0xE6 || h1 != 0xFE || f[2] != 0x16) {
            return;
        }
        long key = (f[3] & 0xFF) | (f[4] & 0xFF) << 8 | (f[5] & 0xFF) << 16 | (long) (f[6] & 0xFF) << 24;
        int lvl = (f[7] & 0xFF) >> 6;
        if (key == 3) {
            sinoStatus();
            return;
        }
        boolean held = held(f);
        moveBits(s, key, 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80);
        if (held) {
            return;
        }
        String[] presets = {"zg", "memory2", "memory3", "memory4", "memory5"};
        for (int i = 0; i < presets.length; i++) {
            if ((key & 0x1000 << i) != 0) {
                recall(s, presets[i]);
            }
        }
        if ((key & 0x08000000) != 0) {
            recall(s, "flat");
        }
        if ((key & 0x20000) != 0) {
            light = !light;
        }
        if (massageKeys(s, key, 0x100, 0, 0, 0x800, 0x800000, 0x400, 0x1000000, 0, 0x04000000)
                | sinoLevels(s, key, lvl)) {
            sinoStatus();
        }
    }

    /** Timer (0x200) and wave (0x10000000) carry their level 1-3 in bits 6-7 of the level byte. */
    private static boolean sinoLevels(Side s, long key, int lvl) {
        boolean changed = false;
        if ((key & 0x200) != 0 && lvl > 0) {
            s.minutes(lvl * 10);
            changed = true;
        }
        if ((key & 0x10000000) != 0) {
            s.wave = level(lvl > 0 ? lvl : s.wave + 1);
            changed = true;
        }
        for (int i = 1; i <= 3; i++) {
            if ((key & 0x40000 << i) != 0) {
                s.head = s.foot = i;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The massage keys both protocols share, given by their bits (0: the protocol has none):
     * on/off toggle, timer +/-, head +/-, foot +/-, wave +/-. Also the stop-all key 0x2000000.
     */
    private static boolean massageKeys(Side s, long key, int toggle, int timerUp, int timerDown,
                                       int headUp, int headDown, int footUp, int footDown, int waveUp, int waveDown) {
        int[] bits = {toggle, timerUp, timerDown, headUp, headDown, footUp, footDown, waveUp, waveDown, 0x2000000};
        boolean changed = false;
        for (int i = 0; i < bits.length; i++) {
            if (bits[i] == 0 || (key & bits[i]) == 0) {
                continue;
            }
            changed = true;
            switch (i) {
                case 0: s.massage(!s.massage); break;
                case 1: s.minutes(s.minutes + 10); break;
                case 2: s.minutes(s.minutes - 10); break;
                case 3: s.head = level(s.head + 1); break;
                case 4: s.head = level(s.head - 1); break;
                case 5: s.foot = level(s.foot + 1); break;
                case 6: s.foot = level(s.foot - 1); break;
                case 7: s.wave = level(s.wave + 1); break;
                case 8: s.wave = level(s.wave - 1); break;
                default: s.massage(false); break;
            }
        }
        return changed;
    }

    /**
     * The status in a 20-byte F4 FE 16 head and a 3-byte tail: byte 11 head and 12 foot intensity
     * (2 per level), 19 massage time (1-3 = 10-30 min, 0 off), 21 wave + 1, 22 the checksum.
     */
    private void sinoStatus() {
        Side s = sides[0];
        byte[] f = new byte[23];
        f[0] = (byte) 0xF4;
        f[1] = (byte) 0xFE;
        f[2] = 0x16;
        f[11] = (byte) (s.head * 2);
        f[12] = (byte) (s.foot * 2);
        f[19] = (byte) (s.massage ? s.minutes / 10 : 0);
        f[21] = (byte) (s.wave + 1);
        f = sinoFrame(f);
        answer(Arrays.copyOf(f, 20));
        answer(Arrays.copyOfRange(f, 20, 23));
    }

    private static byte[] sinoFrame(byte[] f) {
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) ~sum;
        return f;
    }

    // ---- Dacheng: LEN TYPE ... BED; type 2 key (4, big-endian), 3 massage level, 4 clock, 5 alarm ----

    private void receiveDacheng(byte[] f) {
        if (f.length == 2 && f[0] == 0) {
            if ((f[1] & 0xFF) == 0xB0 || (f[1] & 0xFF) == 0xC0) {
                answer(dachengReport(f[1] == (byte) 0xB0));
            }
            return;
        }
        if (f.length < 5) {
            return;
        }
        int bed = f[f.length - 1];
        List<Side> to = bed == 1 ? Arrays.asList(sides[0]) : bed == 2 ? Arrays.asList(sides[1]) : Arrays.asList(sides);
        if (f[1] == 3) {
            for (Side s : to) {
                int l = level(f[3]);
                switch (f[2]) {
                    case 1: s.minutes(l * 10); break;
                    case 2: s.head = l; break;
                    case 3: s.foot = l; break;
                    case 4: s.wave = l; break;
                    default: break;
                }
            }
        } else if (f[1] == 5 && f.length >= 9) {
            for (Side s : to) {
                s.alarmRepeat = f[2] & 0xFF;
                s.alarmType = bcd(f[3]);
                s.alarmHour = bcd(f[4]);
                s.alarmMin = bcd(f[5]);
                s.alarmOn = f[7] == 1;
            }
        } else if (f[1] == 2 && f.length >= 7) {
            long key = (long) (f[2] & 0xFF) << 24 | (f[3] & 0xFF) << 16 | (f[4] & 0xFF) << 8 | (f[5] & 0xFF);
            boolean held = held(f);
            for (Side s : to) {
                moveBits(s, key, 0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200);
            }
            if (held) {
                return;
            }
            if ((key & 0x20000) != 0) {
                light = !light;
            }
            String[] presets = {"zg", "memory2", "memory3", "memory4", "memory5"};
            for (Side s : to) {
                for (int i = 0; i < presets.length; i++) {
                    if ((key & 0x1000 << i) != 0) {
                        recall(s, presets[i]);
                    }
                }
                if ((key & 0x08000000) != 0) {
                    recall(s, "flat");
                }
                // 0x80000 and 0x100000 are also the protocol's overall levels 1 and 2; the
                // five-motor massage page sends them as wave- and timer-
                massageKeys(s, key, 0x10000000, 0x20000000, 0x100000, 0x800, 0x800000, 0x400, 0x1000000,
                        0x04000000, 0x80000);
                if ((key & 0x200000) != 0) {
                    s.head = s.foot = 3;
                }
            }
        }
    }

    /**
     * 10 0B|0C 00 00, then a 7-byte block for side A (bytes 4-10) and one for side B (11-17).
     * Massage: time in 5-minute steps, 0, wave, head, foot. Alarm: repeat, type (1 massage,
     * 2 memory), BCD hour, BCD minute, 0, on.
     */
    private byte[] dachengReport(boolean massage) {
        byte[] f = new byte[18];
        f[0] = 16;
        f[1] = (byte) (massage ? 0x0B : 0x0C);
        for (int i = 0; i < 2; i++) {
            Side s = sides[i];
            int o = 4 + 7 * i;
            if (massage) {
                f[o] = (byte) (s.massage ? s.minutes / 5 : 0);
                f[o + 2] = (byte) s.wave;
                f[o + 3] = (byte) s.head;
                f[o + 4] = (byte) s.foot;
            } else {
                f[o] = (byte) s.alarmRepeat;
                f[o + 1] = (byte) s.alarmType;
                f[o + 2] = (byte) (s.alarmHour / 10 << 4 | s.alarmHour % 10);
                f[o + 3] = (byte) (s.alarmMin / 10 << 4 | s.alarmMin % 10);
                f[o + 5] = (byte) (s.alarmOn ? 1 : 0);
            }
        }
        return f;
    }

    private static int bcd(byte b) {
        return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
    }
}
