/*
 * A small stand-in of the cloud service, which can't be had here, written from the app's
 * calls (OREUserManager, OREDeviceManager), for runs and tests on this machine. HTTP on port 2300.
 * It keeps users, verification codes, tokens and each user's bound beds in memory. It makes the
 * codes itself and prints them on System.out (the app never shows one); lastCode returns them.
 * Beds join through registerDevice.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CloudServer {

    public static final int PORT = 2300;

    /**
     * What the cloud needs from a bed. wifi is the SSID of the network the bed is on.
     */
    public interface Bed {
        String mac();
        String bssid();
        String wifi();
        String ip();
        String tags();
        boolean isOnline();
        /** Passes a command frame (hex) to the bed; returns the bed's answer (hex) or null. */
        String ttDownload(String hex);
        /** The hex of the bed's last tt_upload report, or null before its first one. */
        String lastReport();
    }

    private static class User {
        String id, phone = "", email = "", name, password;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();       // token -> user id
    private final Map<String, String> regCodes = new HashMap<>();     // phone/email -> code
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Bed> devices = new HashMap<>();
    private final Map<String, String> owners = new LinkedHashMap<>(); // device id -> user id, in bind order
    private final Map<String, String> deviceNames = new HashMap<>();
    private final Map<String, String> bedTypes = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 10001;
    private HttpServer server;

    /** Starts listening on 127.0.0.1:2300; returns the port. */
    public int start() throws IOException {
        return start(PORT);
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("cloud: listening on " + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Makes a bed known to the cloud, so that a user can bind it. */
    public synchronized void registerDevice(String deviceId, Bed bed) {
        devices.put(deviceId, bed);
        System.out.println("cloud: device " + deviceId + " registered");
    }

    /** The last code made for this phone or email, or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            reply = answer(ex);
        } catch (RuntimeException e) {
            reply = error("1", "Bad request");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject answer(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        String userId = ex.getRequestHeaders().getFirst("userid");
        String token = ex.getRequestHeaders().getFirst("token");
        System.out.println("cloud: " + route + " (timezone " + ex.getRequestHeaders().getFirst("timezone") + ")");
        JsonObject body = readBody(ex.getRequestBody());

        switch (route) {
            case "POST /code/reg/phone":
                return sendCode(regCodes, text(body, "phone"), false);
            case "POST /code/reg/email":
                return sendCode(regCodes, text(body, "email"), false);
            case "POST /code/reset/phone":
                return sendCode(resetCodes, text(body, "phone"), true);
            case "POST /code/reset/email":
                return sendCode(resetCodes, text(body, "email"), true);
            case "POST /user/register/phone":
                return register(text(body, "phone"), "", text(body, "password"), text(body, "code"));
            case "POST /user/register/email":
                return register("", text(body, "email"), text(body, "password"), text(body, "code"));
            case "POST /user/login":
                return login(text(body, "user"), text(body, "password"));
            case "POST /user/reset/password":
                return resetPassword(text(body, "user"), text(body, "password"), text(body, "code"));
            default:
                break;
        }

        // Everything below needs a valid session.
        User user = userId == null || token == null || !userId.equals(tokens.get(token)) ? null : users.get(userId);
        if (user == null) {
            return error("2", "Invalid token");
        }
        String deviceId = text(body, "device_id");
        switch (route) {
            case "GET /user/get/info":
                return ok(info(user));
            case "GET /user/logout":
                tokens.remove(token);
                return ok(null);
            case "POST /user/rename":
                user.name = text(body, "user_name");
                return ok(null);
            case "POST /user/change/password":
                if (!user.password.equals(text(body, "oldpassword"))) {
                    return error("1", "The old password is wrong");
                }
                user.password = text(body, "newpassword");
                tokens.values().removeIf(user.id::equals);
                return ok(null);
            case "GET /devices/100/1":
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : owners.entrySet()) {
                    if (e.getValue().equals(user.id)) {
                        list.add(deviceJson(e.getKey()));
                    }
                }
                return ok(list);
            case "POST /device/bind":
                if (!devices.containsKey(deviceId)) {
                    return error("1", "Device not found");
                }
                if (owners.containsKey(deviceId) && !owners.get(deviceId).equals(user.id)) {
                    return error("1", "The device is bound to another account");
                }
                owners.put(deviceId, user.id);
                return ok(null);
            default:
                break;
        }

        // The remaining calls act on one of the user's bound beds.
        if (!route.startsWith("POST /device/")) {
            return error("404", "Unknown request " + route);
        }
        if (!user.id.equals(owners.get(deviceId))) {
            return error("1", "Device not bound");
        }
        Bed bed = devices.get(deviceId);
        switch (route) {
            case "POST /device/unbind":
                owners.remove(deviceId);
                return ok(null);
            case "POST /device/rename":
                deviceNames.put(deviceId, text(body, "device_name"));
                return ok(null);
            case "POST /device/set/type":
                bedTypes.put(deviceId, text(body, "bed_type"));
                return ok(null);
            case "POST /device/get/netinfo":
                JsonObject net = new JsonObject();
                net.addProperty("ip", bed.ip());
                net.addProperty("mac", bed.mac());
                net.addProperty("wifi", bed.wifi());
                net.addProperty("bssid", bed.bssid());
                return ok(net);
            case "POST /device/get/status":
                JsonObject status = new JsonObject();
                status.addProperty("is_online", bed.isOnline() ? "1" : "0");
                JsonObject upload = new JsonObject();
                if (bed.lastReport() != null) {
                    upload.addProperty("tt_upload", bed.lastReport());
                }
                status.addProperty("peripherals", upload.toString());
                return ok(status);
            case "POST /device/tt_download":
                if (!bed.isOnline()) {
                    return error("3", "Device offline");
                }
                System.out.println("cloud: " + deviceId + " tt_download " + text(body, "cmd") + " -> " + bed.ttDownload(text(body, "cmd")));
                return ok(null);
            default:
                return error("404", "Unknown request " + route);
        }
    }

    private JsonObject sendCode(Map<String, String> pool, String account, boolean mustExist) {
        if (mustExist && find(account) == null) {
            return error("1", "No account with this phone or email");
        }
        if (!mustExist && find(account) != null) {
            return error("1", "This phone or email is already registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pool.put(account, code);
        lastCodes.put(account, code);
        System.out.println("cloud: code for " + account + ": " + code);
        return ok(null);
    }

    private JsonObject register(String phone, String email, String password, String code) {
        String account = phone.isEmpty() ? email : phone;
        if (find(account) != null) {
            return error("1", "This phone or email is already registered");
        }
        if (code.isEmpty() || !code.equals(regCodes.get(account))) {
            return error("1", "The verification code is wrong");
        }
        regCodes.remove(account);
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.phone = phone;
        user.email = email;
        user.name = phone.isEmpty() ? email.split("@")[0] : phone;
        user.password = password;
        users.put(user.id, user);
        return ok(null);
    }

    private JsonObject login(String account, String password) {
        User user = find(account);
        if (user == null) {
            return error("1", "No account with this phone or email");
        }
        if (!user.password.equals(password)) {
            return error("1", "The password is wrong");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("token", token);
        data.add("info", info(user));
        return ok(data);
    }

    private JsonObject resetPassword(String account, String password, String code) {
        User user = find(account);
        if (user == null) {
            return error("1", "No account with this phone or email");
        }
        if (code.isEmpty() || !code.equals(resetCodes.get(account))) {
            return error("1", "The verification code is wrong");
        }
        resetCodes.remove(account);
        user.password = password;
        return ok(null);
    }

    /** The user whose id, phone or email this is, or null. */
    private User find(String account) {
        if (account.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (user.id.equals(account) || user.phone.equals(account) || user.email.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject info(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("email", user.email);
        info.addProperty("phone", user.phone);
        info.addProperty("user_name", user.name);
        return info;
    }

    /** One entry of the bed list, with the field names of OREDeviceModel. */
    private JsonObject deviceJson(String deviceId) {
        Bed bed = devices.get(deviceId);
        JsonObject device = new JsonObject();
        device.addProperty("device_id", deviceId);
        device.addProperty("device_name", deviceNames.containsKey(deviceId) ? deviceNames.get(deviceId) : deviceId);
        device.addProperty("ip", bed.ip());
        device.addProperty("tags", bedTypes.containsKey(deviceId) ? bedTypes.get(deviceId) : bed.tags()); // set/type's bed_type is the tags code
        device.addProperty("mac", bed.mac());
        device.addProperty("wifi", bed.wifi());
        device.addProperty("bssid", bed.bssid());
        device.addProperty("is_online", bed.isOnline() ? "1" : "0");
        device.addProperty("dev_type", bedTypes.containsKey(deviceId) ? bedTypes.get(deviceId) : "0");
        return device;
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    /** The value of key as text, "" when it is absent or null. */
    private static String text(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", "0");
        reply.addProperty("msg", "success");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject error(String errno, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", errno);
        reply.addProperty("msg", msg);
        return reply;
    }
}
