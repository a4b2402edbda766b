/*
 * Stand-in for the vendor's web API (StringUtil's domains, the leaderboard host, the firmware
 * check server). One HTTP server on loopback that keeps accounts and their data in memory and
 * computes each answer from what was stored, in the app's {"result","message","data"} envelope
 * (plus the server's "servertime"). The app's own URLs reach it through the JVM proxy setting:
 * start() points http.proxyHost and http.proxyPort at it; requests are routed by path only,
 * whatever the host.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorServer {
    /** One endpoint: the request's parameters (query and form body) in, the reply's data out. */
    public interface Route {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** Thrown by a route to answer {"result": code, "message": message, "data": ""}. */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the server keeps for one account. */
    public static class Account {
        public final String userId;
        public final String password;
        /** mail, userName, birthDate, gender, height, weight, their units, countryId, imgUrl: as registered, else these defaults */
        public final JSONObject profile = new JSONObject(Map.of("height", "170", "weight", "65", "heightUnit", "0",
                "weightUnit", "0", "countryId", 0, "imgUrl", ""));
        public final Map<String, Integer> goals = new LinkedHashMap<>();
        public final List<JSONObject> reminders = new ArrayList<>();
        /** Sleep records, each the details array of one night, in upload order. */
        public final List<JSONArray> sleep = new ArrayList<>();
        /** Heart-rate samples: heartAvg, heartMin, heartMax, startTime, endTime (local times). */
        public final List<JSONObject> heart = new ArrayList<>();
        /** Leaderboard: the steps last sent and when; friends and the requests made to this one, by mail. */
        public int steps;
        public String stepTime = "";
        public final Set<String> friends = new LinkedHashSet<>();
        public final Set<String> requests = new LinkedHashSet<>();

        Account(String userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    /** where the check server says the firmware zip is; served from /firmware/ */
    public static final String FIRMWARE_URL = "http://fw-server.example/firmware/L38ITX_Nordic.zip";
    /** the firmware the check server offers: N<nordic>R<resource map>H<heart rate>, remind "0"/"1" */
    public String firmwareVersion = "N1.0R1.0H1.0";
    public String firmwareRemind = "1";
    /** the version each firmware check reported */
    public final List<String> firmwareChecks = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Bind refusals: the watch is bound to another account; the account has a watch of that model. */
    public static final String HELD_ELSEWHERE = "7786", SAME_TYPE_BOUND = "7787";
    /** bound watches: watch id -> {userId, model} */
    public final Map<String, String[]> watches = new LinkedHashMap<>();
    /** firmware version each watch reported (with its bind, or after it) */
    public final Map<String, String> watchVersions = new HashMap<>();

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextId = 1;
    private HttpServer server;

    public VendorServer() {
        route("/selnorex/api/sleep/total", this::sleepTotal);
        route("/selnorex/api/sport-info/target", p -> goals(account(p)));
        route("/sport/api/get_remind_info", p -> new JSONArray(account(p).reminders));
        route("/selnorex/api/heart/total", this::heartTotal);
        route("/leaderBoard/uploadLeaderBoard", p -> {
            Account a = member(p.get("accountId"));
            a.steps = Integer.parseInt(p.get("step"));
            a.stepTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            return "";
        });
        route("/leaderBoard/queryLeaderBoard", this::board);
        route("/leaderBoard/queryJoin", this::search);
        route("/leaderBoard/joinFriend", p -> {
            member(p.get("friendId")).requests.add(mail(member(p.get("accountId"))));
            return "";
        });
        route("/leaderBoard/getPendingFriend", p -> {
            JSONArray data = new JSONArray();
            for (String asking : member(p.get("accountId")).requests) {
                data.put(entry(member(asking), 0));
            }
            return data;
        });
        route("/leaderBoard/handlerFriend", this::handleRequest);
        route("/sport/api/reg_for_france", this::register);
        route("/sport/api/login", this::login);
        route("/common/api/check_version", p -> {
            firmwareChecks.add(p.get("version"));
            return new JSONObject().put("version", firmwareVersion).put("updateurl", FIRMWARE_URL)
                    .put("remindFlag", firmwareRemind);
        });
        route("/selnorex/api/token", p -> {
            if (!accepts(p.get("userId"), p.get("password"))) {
                throw new Refusal("1", "not signed in");
            }
            return "token-" + p.get("userId");
        });
        route("/selnorex/api/sport-info/target/set", this::setGoalsFrom);
        route("/sport/api/get_binddevices", this::checkBind);
        route("/sport/api/device_bind", p -> {
            checkBind(p);
            watches.put(p.get("watchId"), new String[]{p.get("userId"), p.get("deviceType")});
            watchVersions.put(p.get("watchId"), p.get("version"));
            return "";
        });
        route("/sport/api/device_unbind", this::unbind);
        route("/sport/api/set_device_version", p -> {
            watchVersions.put(p.get("watchId"), p.get("version"));
            return "";
        });
        route("/sport/api/get_device_version", p -> new JSONObject().put("firmwareVersion", newestFirmware()));
        route("/common/api/get_firmware_info", p -> new JSONObject().put("firmwareVersion", newestFirmware())
                .put("url", "http://fw.vendor.example/firmware/" + p.get("deviceType").replace(' ', '_') + "-" + newestFirmware() + ".zip"));
    }

    /** Adds or replaces the endpoint at path; the data it returns goes out with result "0". */
    public synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Answers every request to path with the HTTP status given (0 restores the route). */
    public synchronized void failRoute(String path, int httpStatus) {
        if (httpStatus == 0) {
            failures.remove(path);
        } else {
            failures.put(path, httpStatus);
        }
    }

    /** Starts on a free loopback port and points the JVM's http proxy at it. */
    public VendorServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/firmware/", this::firmware);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops; the proxy setting stays on the closed port, so later requests fail on loopback. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- seeding, and the store the routes share

    public synchronized Account addAccount(String userId, String password) {
        Account account = new Account(userId, password);
        accounts.put(userId, account);
        return account;
    }

    /** Sign-in: a registered account with its own password. */
    public synchronized boolean accepts(String userId, String password) {
        Account account = accounts.get(userId);
        return account != null && account.password.equals(password);
    }

    public synchronized void setGoals(String userId, int sleep, int steps, int distance, int active, int calories) {
        Map<String, Integer> goals = accounts.get(userId).goals;
        goals.put("sleep_target", sleep);
        goals.put("steps_target", steps);
        goals.put("distance_target", distance);
        goals.put("active_target", active);
        goals.put("calories_target", calories);
    }

    /** Stores a reminder (type an 8-digit code, time "HH:mm", repeat 7 '0'/'1'); returns its id. */
    public synchronized int addReminder(String userId, String type, String time, String repeat, String text, boolean on) {
        int id = nextId++;
        JSONObject reminder = new JSONObject(Map.of("id", String.valueOf(id), "type", type, "time", time,
                "repeat", repeat, "text", text, "status", on ? "1" : "0"));
        accounts.get(userId).reminders.add(reminder);
        return id;
    }

    /** Stores one night of sleep: status[i] from startMs[i] on (ms, local wall clock as UTC). */
    public synchronized void putSleepRecord(String userId, int[] status, long[] startMs) {
        JSONArray details = new JSONArray();
        for (int i = 0; i < status.length; i++) {
            details.put(new JSONObject(Map.of("id", nextId++, "status", status[i], "startTime", startMs[i])));
        }
        accounts.get(userId).sleep.add(details);
    }

    /** Stores one heart-rate sample: from start to end ("yyyy-MM-dd HH:mm:ss", local). */
    public synchronized void putHeartRate(String userId, String start, String end, int min, int max, int avg) {
        accounts.get(userId).heart.add(new JSONObject(Map.of("heartAvg", avg, "heartMin", min, "heartMax", max,
                "startTime", start, "endTime", end)));
    }

    // ---- routes

    private Account account(Map<String, String> params) throws Refusal {
        Account account = accounts.get(params.get("userId"));
        if (account == null) {
            throw new Refusal("1", "unknown user");
        }
        return account;
    }

    private JSONArray goals(Account account) {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Integer> goal : account.goals.entrySet()) {
            data.put(new JSONObject(Map.of("property", goal.getKey(), "value", goal.getValue())));
        }
        return data;
    }

    /** The nights that begin within [startTime, endTime]. */
    private Object sleepTotal(Map<String, String> params) throws Exception {
        long start = Long.parseLong(params.get("startTime"));
        long end = Long.parseLong(params.get("endTime"));
        JSONArray data = new JSONArray();
        for (JSONArray details : account(params).sleep) {
            long first = details.getJSONObject(0).getLong("startTime");
            if (first >= start && first <= end) {
                data.put(new JSONObject().put("details", details));
            }
        }
        return data;
    }

    /** The samples that start within [startTime, endTime]. */
    private Object heartTotal(Map<String, String> p) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject sample : account(p).heart) {
            String start = sample.getString("startTime");
            if (start.compareTo(p.get("startTime")) >= 0 && start.compareTo(p.get("endTime")) <= 0) {
                data.put(sample);
            }
        }
        return data;
    }

    // ---- leaderboard: accounts by mail

    private static String mail(Account a) {
        return a.profile.optString("mail");
    }

    private Account member(String mail) throws Refusal {
        for (Account a : accounts.values()) {
            if (mail(a).equalsIgnoreCase(mail)) {
                return a;
            }
        }
        throw new Refusal("1", "unknown account");
    }

    /** An account as the friend lists show it; ddStatus 0 stranger, 1 asked, 2 friend. */
    private static JSONObject entry(Account a, int ddStatus) throws Exception {
        return new JSONObject().put("accountId", mail(a)).put("userName", a.profile.optString("userName"))
                .put("iconUrl", "").put("ddStatus", ddStatus).put("sportsStep", String.valueOf(a.steps))
                .put("timeStr", a.stepTime);
    }

    /** The account and its friends, most steps first, ranked from 1. */
    private Object board(Map<String, String> p) throws Exception {
        Account me = member(p.get("accountId"));
        List<Account> board = new ArrayList<>(List.of(me));
        for (String friend : me.friends) {
            board.add(member(friend));
        }
        board.sort((a, b) -> b.steps - a.steps);
        JSONArray data = new JSONArray();
        for (Account a : board) {
            data.put(entry(a, 2).put("rank", String.valueOf(data.length() + 1)));
        }
        return data;
    }

    /** Accounts whose name or mail holds userName (any case). */
    private Object search(Map<String, String> p) throws Exception {
        Account me = member(p.get("accountId"));
        String name = p.getOrDefault("userName", "").toLowerCase();
        JSONArray data = new JSONArray();
        for (Account a : accounts.values()) {
            if (a.profile.optString("userName").toLowerCase().contains(name) || mail(a).toLowerCase().contains(name)) {
                data.put(entry(a, me.friends.contains(mail(a)) ? 2 : a.requests.contains(mail(me)) ? 1 : 0));
            }
        }
        return data;
    }

    /** type 1 accepts a request made to accountId by friendId, anything else refuses it. */
    private Object handleRequest(Map<String, String> p) throws Exception {
        Account me = member(p.get("accountId")), asking = member(p.get("friendId"));
        if (!me.requests.remove(mail(asking))) {
            throw new Refusal("1", "no such request");
        }
        if ("1".equals(p.get("type"))) {
            me.friends.add(mail(asking));
            asking.friends.add(mail(me));
        }
        return "";
    }

    private Object register(Map<String, String> p) throws Exception {
        for (Account a : accounts.values()) {
            if (a.profile.optString("mail").equalsIgnoreCase(p.get("mail"))) {
                throw new Refusal("1", "this email is already registered");
            }
        }
        Account account = addAccount("u" + nextId++, p.get("password"));
        for (String key : new String[]{"mail", "userName", "birthDate", "gender", "height", "weight", "heightUnit",
                "weightUnit", "countryId", "imgUrl"}) {
            account.profile.put(key, p.getOrDefault(key, account.profile.optString(key)));
        }
        return new JSONObject().put("id", account.userId.substring(1)).put("userId", account.userId);
    }

    /** Sign-in by mail and password: the account's profile in the login reply's form. */
    private Object login(Map<String, String> p) throws Exception {
        for (Account a : accounts.values()) {
            if (a.profile.optString("mail").equalsIgnoreCase(p.get("mail")) && a.password.equals(p.get("password"))) {
                String watchId = "";
                for (Map.Entry<String, String[]> w : watches.entrySet()) {
                    if (w.getValue()[0].equals(a.userId)) {
                        watchId = w.getKey();
                    }
                }
                return new JSONObject(a.profile.toString()).put("id", a.userId.substring(1)).put("userId", a.userId)
                        .put("password", a.password).put("nickName", a.profile.optString("userName"))
                        .put("isBind", watchId.isEmpty() ? "0" : "1").put("watchId", watchId);
            }
        }
        throw new Refusal("1", "wrong email or password");
    }

    /**
     * The firmware zip: application.zip (application.bin, application.dat) and Picture.bin,
     * Heartrate.bin, kl17.bin, TouchPanel.bin; each .bin a 4- or 5-byte header and a small image.
     */
    public static byte[] firmwareZip() throws IOException {
        ByteArrayOutputStream application = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(application)) {
            put(zip, "application.bin", image(4, 446));
            put(zip, "application.dat", image(0, 14));
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(all)) {
            put(zip, "application.zip", application.toByteArray());
            put(zip, "Picture.bin", image(4, 100));
            put(zip, "Heartrate.bin", image(5, 100));
            put(zip, "kl17.bin", image(4, 100));
            put(zip, "TouchPanel.bin", image(5, 100));
        }
        return all.toByteArray();
    }

    private static byte[] image(int header, int length) {
        byte[] b = new byte[header + length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i < header ? 0xA0 + i : i * 7);
        }
        return b;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(1_500_000_000_000L); // fixed, so the zip is the same bytes each time
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    private void firmware(HttpExchange exchange) throws IOException {
        byte[] zip = firmwareZip();
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, zip.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(zip);
        }
    }

    /** Goals given by name (steps_target, ...); the others stay. */
    private Object setGoalsFrom(Map<String, String> params) throws Refusal {
        Map<String, Integer> goals = account(params).goals;
        for (String key : new String[]{"sleep_target", "steps_target", "distance_target", "active_target", "calories_target"}) {
            if (params.containsKey(key)) {
                goals.put(key, Integer.parseInt(params.get(key)));
            }
        }
        return "";
    }

    /** Refuses a watch bound to another account or a second watch of one model; else the account's watches. */
    private Object checkBind(Map<String, String> params) throws Exception {
        String userId = account(params).userId;
        String watchId = params.get("watchId");
        String[] holder = watches.get(watchId);
        if (holder != null && !holder[0].equals(userId)) {
            throw new Refusal(HELD_ELSEWHERE, "watch bound to another account");
        }
        JSONArray mine = new JSONArray();
        for (Map.Entry<String, String[]> w : watches.entrySet()) {
            if (w.getValue()[0].equals(userId)) {
                if (w.getValue()[1].equals(params.get("deviceType")) && !w.getKey().equals(watchId)) {
                    throw new Refusal(SAME_TYPE_BOUND, "a watch of this model is bound");
                }
                mine.put(new JSONObject().put("watchId", w.getKey()).put("deviceType", w.getValue()[1]));
            }
        }
        return mine;
    }

    private Object unbind(Map<String, String> params) throws Refusal {
        String[] holder = watches.get(params.get("watchId"));
        if (holder == null || !holder[0].equals(account(params).userId)) {
            throw new Refusal("1", "watch not bound to this account");
        }
        watches.remove(params.get("watchId"));
        return "";
    }

    /** The newest firmware, "major.minor": the nordic part of the version the check server offers. */
    private String newestFirmware() {
        return firmwareVersion.substring(1, firmwareVersion.indexOf('R'));
    }

    // ---- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        int status = failures.getOrDefault(path, route == null ? 404 : 200);
        String body = "";
        if (status == 200) {
            try {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String code = "0", message = "ok";
                Object data;
                try {
                    data = route.answer(params);
                } catch (Refusal r) {
                    code = r.code;
                    message = r.getMessage();
                    data = "";
                }
                body = new JSONObject().put("result", code).put("message", message).put("data", data)
                        .put("servertime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).toString();
            } catch (Exception e) {
                status = 500;
                body = String.valueOf(e);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
