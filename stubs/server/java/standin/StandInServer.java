/*
 * STAND-IN, not the maker's services. One small JDK HTTP server on 127.0.0.1 that plays the four
 * outside services the app talks to, for tests and local runs; its in-memory store starts from
 * standin/seed.json (test resources, or stubs/server/resources when run from the project folder).
 *
 *   /v1/            REST API of HttpUtil (Spring-Data-REST-like: "_embedded.<name>[]", "page.totalElements")
 *   /v1/files       photo upload (multipart "files", "organizationUUID", "patientUUID"); GET of an answered URL gives the bytes
 *   /face/OSAv1/    face diagnosis of ThirdPortUtil (multipart "img", "height", "weight", "neck", "age")
 *   /sms/           SMS gateway of VerificationCodeTool: POST JSON {appId, templateId, phone, params[serial, code]};
 *                   GET /sms/last?phone= answers the last message to that phone
 *   /update/        update service of VersionTool: GET ?appKey=&flag= answers {versionCode, versionName, url, description}
 *
 * Record scoping: a patient record is visible to a userId when its "registerUserId" is absent or
 * equals that id. The app's sync (PATCH obstructiveSleepApneaAdults/synchronization) sends the record
 * as the Patient model serializes it, with no separate user id, so only the record's own
 * registerUserId scopes it.
 * "Newest first" is by gmtModified (set by the server when a synced record does not carry it), then oid.
 *
 * Face diagnosis (a model service in reality; here a plain formula):
 *   bmi = weight / (height in m)^2, rounded to a whole number (the app reads it as an int);
 *   x = clamp(0.5 * (bmi - 20) / 20 + 0.3 * (neck - 34) / 12 + 0.2 * (age - 20) / 60, 0, 1);
 *   predict_proba = [(1 - x)^2, 2x(1 - x), x^2] (none or mild, moderate, severe; they sum to 1);
 *   threapy_plan: weight loss when bmi >= 28, weight control when 24 <= bmi < 28, CPAP when neck >= 40,
 *   otherwise (no other plan) side sleeping and lifestyle; processed_img is the stored upload itself.
 *
 * Start alone: main([port]) prints the base URLs; tests call StandInServer.get(), which also sets the
 * system properties osa.api.url, osa.face.url, osa.sms.url and osa.update.url that the app reads.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Runs one JDK HttpServer on loopback and sends every request through handle, which picks a
 * handler by path prefix; a handler returning null becomes a 404, and a RuntimeException becomes a
 * 400 carrying its message. The handlers and the synchronized test helpers share the in-memory
 * lists and lock on this same object, so requests and test calls run one at a time. reset() loads
 * the seed once in the constructor, before start, and tests may call it again to return to that
 * state.
 */
public final class StandInServer {

    private static final Type MAP = new TypeToken<Map<String, Object>>() {
    }.getType();
    private static final String PATIENTS = "obstructiveSleepApneaAdults";
    private static final String[] FACE_KEYS = {"faceFront", "faceLeft", "faceRight", "faceRemark"};

    private static StandInServer instance;

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    private final HttpServer server;
    /** http://127.0.0.1:PORT/ */
    private final String root;

    private final List<Map<String, Object>> organizations = new ArrayList<>();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> patients = new ArrayList<>();
    private final List<Map<String, Object>> versions = new ArrayList<>();
    /** "id/name" -> bytes */
    private final Map<String, byte[]> files = new HashMap<>();
    /** phone -> last message */
    private final Map<String, Map<String, Object>> sms = new HashMap<>();
    private long nextFileId;
    private volatile boolean failing;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The single "/" context receives every path; dispatch by prefix happens in handle, not in
        // separate contexts.
        server.createContext("/", this::handle);
        // Loading the seed before start means the first request already sees the seed data.
        reset();
        server.start();
    }

    /** The one server of this JVM, started on a free port on first call; sets the app's URL properties. */
    public static synchronized StandInServer get() {
        if (instance == null) {
            try {
                // Port 0 lets the system pick a free port; root reads the bound port afterwards,
                // so the URLs carry the real number.
                instance = new StandInServer(0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty("osa.api.url", instance.apiUrl());
            System.setProperty("osa.face.url", instance.root + "face/OSAv1/");
            System.setProperty("osa.sms.url", instance.root + "sms/");
            System.setProperty("osa.update.url", instance.root + "update/");
        }
        return instance;
    }

    /** Starts the server on the port given (or a free one) and prints the base URLs. */
    public static void main(String[] args) throws IOException {
        // The server started here becomes the shared instance only when get() has not made one
        // yet; unlike get(), main sets no osa.* system properties and only prints them.
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        synchronized (StandInServer.class) {
            if (instance == null) {
                instance = s;
            }
        }
        System.out.println("Stand-in server (not the real services) on 127.0.0.1:" + s.server.getAddress().getPort());
        System.out.println("  -Dosa.api.url=" + s.apiUrl());
        System.out.println("  -Dosa.face.url=" + s.root + "face/OSAv1/");
        System.out.println("  -Dosa.sms.url=" + s.root + "sms/");
        System.out.println("  -Dosa.update.url=" + s.root + "update/");
        System.out.println("  demo account 13800138000 / 123456; SMS codes are printed here and at " + s.root + "sms/last?phone=");
    }

    public String apiUrl() {
        return root + "v1/";
    }

    // #region API for tests

    /** Back to the seed data: store, files, SMS and the failing switch. */
    public synchronized void reset() {
        // Each "${base}" in the seed becomes this server's API URL, so stored file URLs point at
        // the running port.
        Map<String, Object> seed = gson.fromJson(readSeed().replace("${base}", apiUrl()), MAP);
        organizations.clear();
        users.clear();
        patients.clear();
        versions.clear();
        files.clear();
        sms.clear();
        organizations.addAll(maps(seed.get("organizations")));
        users.addAll(maps(seed.get("users")));
        patients.addAll(maps(seed.get("patients")));
        versions.addAll(maps(seed.get("versions")));
        files.put("seed/face.png", seedPhoto());
        nextFileId = 1;
        failing = false;
    }

    /** The code of the last SMS to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        Map<String, Object> message = sms.get(phone);
        return message == null ? null : (String) message.get("code");
    }

    /** What an administrator does: the account with this phone becomes approved. */
    public synchronized void approve(String phone) {
        for (Map<String, Object> user : users) {
            if (phone.equals(user.get("userPhoneNumber"))) {
                user.put("userAuthenticationState", 1L);
            }
        }
    }

    /** The stored accounts (live). */
    public List<Map<String, Object>> users() {
        return users;
    }

    /** The stored patient records (live). */
    public List<Map<String, Object>> patients() {
        return patients;
    }

    /** Stores a record as given, assigning oid and uuid when missing. */
    public synchronized Map<String, Object> addPatient(Map<String, Object> patient) {
        Map<String, Object> stored = new LinkedHashMap<>(patient);
        if (stored.get("oid") == null) {
            stored.put("oid", nextOid(patients));
        }
        stored.putIfAbsent("uuid", UUID.randomUUID().toString());
        patients.add(stored);
        return stored;
    }

    /** While set, every /v1/ and /face/ request answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** Sets the newest version the update service offers (for every app in its data). */
    public synchronized void setLatestVersion(int code, String name) {
        for (Map<String, Object> version : versions) {
            version.put("versionCode", (long) code);
            version.put("versionName", name);
        }
    }

    // #endregion

    // #region HTTP

    private static final class Answer {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private Answer json(int status, Object value) {
        return new Answer(status, gson.toJson(value).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            // The failing check sits outside the lock, and the request body has already been read,
            // so a failing request never waits on other handlers.
            if (failing && (path.startsWith("/v1/") || path.startsWith("/face/"))) {
                // no body
                answer = new Answer(500, new byte[0], "application/json");
            } else {
                synchronized (this) {
                    if (path.startsWith("/v1/")) {
                        answer = api(method, path.substring(4), query, body);
                    } else if (path.startsWith("/face/OSAv1")) {
                        answer = face(body);
                    } else if (path.startsWith("/sms/")) {
                        answer = sms(method, path.substring(5), query, body);
                    } else if (path.startsWith("/update/")) {
                        answer = update(query);
                    } else {
                        answer = null;
                    }
                }
            }
            if (answer == null) {
                answer = json(404, Collections.singletonMap("message", "no such resource: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = json(400, Collections.singletonMap("message", String.valueOf(e.getMessage())));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        // A length of -1 tells HttpExchange that no body follows; a 204 answer, or any empty body
        // such as the failing 500, takes this path.
        boolean empty = answer.body.length == 0 || answer.status == 204;
        exchange.sendResponseHeaders(answer.status, empty ? -1 : answer.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    // #endregion

    // #region REST API

    private Answer api(String method, String path, Map<String, String> query, byte[] body) {
        boolean get = method.equals("GET");
        boolean patch = method.equals("PATCH");
        if (get && path.equals("organizations")) {
            return hal("organizations", organizations, null);
        }
        if (get && path.equals("users/search/login")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> user : users) {
                if (eq(user.get("userPhoneNumber"), query.get("userPhoneNumber"))
                        && eq(user.get("loginPassword"), query.get("loginPassword"))) {
                    found.add(user);
                }
            }
            return hal("users", found, null);
        }
        if (get && path.equals("users/search/userPhoneNumber")) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> user : users) {
                if (eq(user.get("userPhoneNumber"), query.get("userPhoneNumber"))) {
                    found.add(user);
                }
            }
            return hal("users", found, null);
        }
        if (method.equals("POST") && path.equals("users")) {
            return createUser(object(body));
        }
        if (patch && path.matches("users/\\d+")) {
            Map<String, Object> user = byOid(users, path.substring(6));
            if (user == null) {
                return null;
            }
            merge(user, object(body));
            return json(200, user);
        }
        if (get && path.equals(PATIENTS + "/search/searchIdentity")) {
            return searchIdentity(query.get("identity"), toLong(query.get("userId")));
        }
        if (get && path.equals(PATIENTS + "/search/statistics")) {
            return statistics(toLong(query.get("userId")));
        }
        if (get && path.equals(PATIENTS + "/search/history")) {
            return history(query);
        }
        if (patch && path.equals(PATIENTS + "/synchronization")) {
            return synchronize(object(body));
        }
        if (path.matches(PATIENTS + "/\\d+")) {
            Map<String, Object> patient = byOid(patients, path.substring(PATIENTS.length() + 1));
            if (patient == null) {
                return null;
            }
            if (method.equals("DELETE")) {
                patients.remove(patient);
                return new Answer(204, new byte[0], "application/json");
            }
            if (patch) {
                Map<String, Object> changes = object(body);
                if (changes.containsKey("section02") && !(changes.get("section02") instanceof List)) {
                    return json(400, Collections.singletonMap("message", "section02 must be the list of check records"));
                }
                merge(patient, changes);
                return json(200, patient);
            }
        }
        if (method.equals("POST") && path.equals("files")) {
            List<String> urls = new ArrayList<>();
            for (Part part : Part.parse(body)) {
                if (part.fileName != null) {
                    urls.add(storeFile(part.fileName, part.data));
                }
            }
            return json(200, urls);
        }
        if (get && path.startsWith("files/")) {
            byte[] data = files.get(decode(path.substring(6)));
            return data == null ? null : new Answer(200, data, "application/octet-stream");
        }
        return null;
    }

    private Answer createUser(Map<String, Object> user) {
        for (Map<String, Object> other : users) {
            if (eq(other.get("userPhoneNumber"), user.get("userPhoneNumber"))) {
                return json(409, Collections.singletonMap("message", "phone number already registered"));
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>(user);
        stored.values().removeIf(v -> v == null);
        stored.put("oid", nextOid(users));
        if (text(stored.get("uuid")).isEmpty()) {
            stored.put("uuid", UUID.randomUUID().toString());
        }
        // a new account waits for an administrator (PATCH users/{oid} with userAuthenticationState 1)
        stored.put("userAuthenticationState", 0L);
        stored.putIfAbsent("gmtModified", System.currentTimeMillis());
        users.add(stored);
        return json(201, stored);
    }

    private Answer searchIdentity(String identity, Long userId) {
        List<Map<String, Object>> found = new ArrayList<>();
        if (identity != null && !identity.trim().isEmpty()) {
            for (Map<String, Object> patient : newestFirst(visible(userId))) {
                if (identity.trim().equals(patient.get("hospitalId")) || identity.trim().equals(patient.get("hospitalNumber"))) {
                    // a single-result finder: the most recent record with that identity
                    found.add(patient);
                    break;
                }
            }
        }
        return hal(PATIENTS, found, null);
    }

    private Answer statistics(Long userId) {
        int infoCount = 0;
        int checkCount = 0;
        int pictureCount = 0;
        for (Map<String, Object> patient : visible(userId)) {
            infoCount++;
            for (Object picture : list(patient.get("pictures"))) {
                pictureCount += hasPath(picture) ? 1 : 0;
            }
            for (Object record : list(patient.get("section02"))) {
                checkCount++;
                if (record instanceof Map) {
                    for (String key : FACE_KEYS) {
                        pictureCount += hasPath(((Map<?, ?>) record).get(key)) ? 1 : 0;
                    }
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("infoCount", infoCount);
        answer.put("checkCount", checkCount);
        answer.put("pictureCount", pictureCount);
        return json(200, answer);
    }

    private Answer history(Map<String, String> query) {
        Map<String, Object> condition = query.containsKey("condition") && !query.get("condition").equals("null")
                ? object(query.get("condition").getBytes(StandardCharsets.UTF_8)) : new HashMap<>();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> patient : newestFirst(visible(toLong(query.get("userId"))))) {
            if (matches(patient, condition)) {
                found.add(patient);
            }
        }
        // Negative pages are treated as 0 and sizes below 1 as 1. For example, page=1 and size=20
        // over 45 matches gives from=20, a slice of entries 20 to 39, and totalPages=(45+19)/20=3;
        // a page past the end clamps from to 45 and returns an empty slice.
        int page = Math.max(0, toLong(query.get("page")) == null ? 0 : toLong(query.get("page")).intValue());
        int size = toLong(query.get("size")) == null ? 20 : Math.max(1, toLong(query.get("size")).intValue());
        int from = Math.min(found.size(), page * size);
        List<Map<String, Object>> slice = found.subList(from, Math.min(found.size(), from + size));
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("size", size);
        paging.put("totalElements", found.size());
        paging.put("totalPages", (found.size() + size - 1) / size);
        paging.put("number", page);
        return hal(PATIENTS, slice, paging);
    }

    /** The history condition keys of HistoryActivity.getHttpList; blank values do not filter. */
    private static boolean matches(Map<String, Object> p, Map<String, Object> c) {
        if (!contains(p.get("hospitalId"), c.get("osaa1_1")) || !contains(p.get("hospitalNumber"), c.get("osaa1_2"))
                || !contains(p.get("cardId"), c.get("osaa1_3")) || !contains(p.get("name"), c.get("osaa1_4"))
                || !contains(p.get("diagnosisOther"), c.get("osaa1_9_3"))) {
            return false;
        }
        if (!equal(p.get("gender"), c.get("osaa1_5")) || !equal(p.get("diagnosisSure"), c.get("osaa1_9_4"))) {
            return false;
        }
        if (!oneOf(text(p.get("nationality")), c.get("osaa1_8"))
                || !oneOf(first(p.get("diagnosisAhi")), c.get("osaa1_9_1"))
                || !oneOf(first(p.get("diagnosisSpo2")), c.get("osaa1_9_2"))) {
            return false;
        }
        // check-record bounds: one record of the patient must meet all of them
        Integer dateFrom = day(c.get("osaa2_1_1"));
        Integer dateTo = day(c.get("osaa2_1_2"));
        Double ageFrom = number(c.get("osaa2_2_1"));
        Double ageTo = number(c.get("osaa2_2_2"));
        if (dateFrom == null && dateTo == null && ageFrom == null && ageTo == null) {
            return true;
        }
        for (Object item : list(p.get("section02"))) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<?, ?> record = (Map<?, ?>) item;
            Integer date = day(record.get("checkDate"));
            Double age = number(record.get("age"));
            if ((dateFrom == null || date != null && date >= dateFrom) && (dateTo == null || date != null && date <= dateTo)
                    && (ageFrom == null || age != null && age >= ageFrom) && (ageTo == null || age != null && age <= ageTo)) {
                return true;
            }
        }
        return false;
    }

    private Answer synchronize(Map<String, Object> record) {
        // the app's local-store columns (row id, upload state) mean nothing on the server
        record.remove("sqlitId");
        record.remove("salitState");
        record.putIfAbsent("gmtModified", System.currentTimeMillis());
        for (Map<String, Object> patient : patients) {
            if (!text(record.get("uuid")).isEmpty() && record.get("uuid").equals(patient.get("uuid"))) {
                record.remove("oid");
                merge(patient, record);
                return json(200, patient);
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>(record);
        stored.values().removeIf(v -> v == null);
        stored.put("oid", nextOid(patients));
        if (text(stored.get("uuid")).isEmpty()) {
            stored.put("uuid", UUID.randomUUID().toString());
        }
        patients.add(stored);
        return json(201, stored);
    }

    private List<Map<String, Object>> visible(Long userId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> patient : patients) {
            Long owner = toLong(patient.get("registerUserId"));
            if (owner == null || owner.equals(userId)) {
                found.add(patient);
            }
        }
        return found;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        Comparator<Map<String, Object>> byTime = Comparator.comparing(p -> orZero(toLong(p.get("gmtModified"))));
        // reversed() applies to the whole chain, so both gmtModified and oid sort descending; a
        // missing value counts as 0 and therefore sorts last.
        sorted.sort(byTime.thenComparing(p -> orZero(toLong(p.get("oid")))).reversed());
        return sorted;
    }

    private String storeFile(String name, byte[] data) {
        // The key takes the id before the increment, and the URL below uses nextFileId - 1, so
        // both name the same file. Encoding turns a space into %20, and the GET files/ branch
        // decodes it back to the stored key.
        String key = (nextFileId++) + "/" + name;
        files.put(key, data);
        return apiUrl() + "files/" + (nextFileId - 1) + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private Answer hal(String name, List<Map<String, Object>> list, Map<String, Object> page) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("_embedded", Collections.singletonMap(name, list));
        if (page != null) {
            answer.put("page", page);
        }
        return json(200, answer);
    }

    // #endregion

    // #region face, SMS, update

    private Answer face(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        Part image = null;
        for (Part part : Part.parse(body)) {
            if (part.fileName != null && part.name.equals("img")) {
                image = part;
            } else {
                fields.put(part.name, new String(part.data, StandardCharsets.UTF_8).trim());
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        Double height = number(fields.get("height"));
        Double weight = number(fields.get("weight"));
        if (image == null || !isImage(image.data)) {
            answer.put("status", 1);
            answer.put("msg", "上传的文件不是图片");
            return json(200, answer);
        }
        if (height == null || weight == null || height <= 0 || weight <= 0) {
            answer.put("status", 1);
            answer.put("msg", "身高或体重无效");
            return json(200, answer);
        }
        double neck = number(fields.get("neck")) == null ? 0 : number(fields.get("neck"));
        double age = number(fields.get("age")) == null ? 0 : number(fields.get("age"));
        // Height is taken in centimetres. For example, weight 80 and height 175 give 80 / 1.75² ≈
        // 26.1, stored as 26. With neck 38 and age 50, x = 0.15 + 0.1 + 0.1 = 0.35, giving
        // predict_proba [0.4225, 0.455, 0.1225], and the only plan is weight control.
        long bmi = Math.round(weight / Math.pow(height / 100, 2));
        double x = Math.max(0, Math.min(1, 0.5 * (bmi - 20) / 20 + 0.3 * (neck - 34) / 12 + 0.2 * (age - 20) / 60));

        List<Map<String, String>> plans = new ArrayList<>();
        if (bmi >= 28) {
            plans.add(plan("减重", "BMI≥28，控制饮食并规律运动，3-6个月内减重5%-10%"));
        } else if (bmi >= 24) {
            plans.add(plan("控制体重", "BMI在24-28之间，避免体重继续增加"));
        }
        if (neck >= 40) {
            plans.add(plan("持续气道正压通气(CPAP)", "颈围≥40cm，睡眠监测确诊后夜间佩戴呼吸机"));
        }
        if (plans.isEmpty()) {
            plans.add(plan("体位及生活方式", "侧卧睡眠，睡前避免饮酒和服用镇静药物"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bmi", bmi);
        data.put("threapy_plan", plans);
        data.put("processed_img", storeFile(image.fileName, image.data));
        data.put("predict_proba", List.of(round((1 - x) * (1 - x)), round(2 * x * (1 - x)), round(x * x)));
        answer.put("status", 0);
        answer.put("msg", "");
        answer.put("data", List.of(data));
        return json(200, answer);
    }

    private static Map<String, String> plan(String method, String note) {
        Map<String, String> plan = new LinkedHashMap<>();
        plan.put("治疗方法", method);
        plan.put("说明", note);
        return plan;
    }

    private static boolean isImage(byte[] data) {
        boolean png = data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        boolean jpeg = data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        boolean webp = data.length > 12 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                && new String(data, 8, 4, StandardCharsets.ISO_8859_1).equals("WEBP");
        if (png || jpeg || webp) {
            return true;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private Answer sms(String method, String path, Map<String, String> query, byte[] body) {
        if (method.equals("GET") && path.equals("last")) {
            Map<String, Object> message = sms.get(query.get("phone"));
            return message == null ? null : json(200, message);
        }
        if (!method.equals("POST") || !path.isEmpty()) {
            return null;
        }
        Map<String, Object> request = object(body);
        String phone = text(request.get("phone"));
        List<?> params = list(request.get("params"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!phone.matches("1\\d{10}") || params.size() < 2) {
            answer.put("code", 1);
            answer.put("msg", "手机号或参数无效");
            return json(200, answer);
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("phone", phone);
        message.put("appId", request.get("appId"));
        message.put("templateId", request.get("templateId"));
        message.put("serial", String.valueOf(params.get(0)));
        message.put("code", String.valueOf(params.get(1)));
        message.put("time", System.currentTimeMillis());
        sms.put(phone, message);
        System.out.println("SMS to " + phone + ": code " + params.get(1) + " (serial " + params.get(0) + ")");
        answer.put("code", 0);
        answer.put("msg", "OK");
        return json(200, answer);
    }

    private Answer update(Map<String, String> query) {
        Map<String, Object> newest = null;
        for (Map<String, Object> version : versions) {
            boolean app = eq(text(version.get("appKey")), query.get("appKey"));
            boolean flag = version.get("flag") == null || eq(text(version.get("flag")), query.get("flag"));
            if (app && flag && (newest == null || orZero(toLong(version.get("versionCode"))) > orZero(toLong(newest.get("versionCode"))))) {
                newest = version;
            }
        }
        if (newest == null) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String key : new String[]{"versionCode", "versionName", "url", "description"}) {
            answer.put(key, newest.get(key));
        }
        return json(200, answer);
    }

    // #endregion

    // #region helpers

    /** One part of a multipart/form-data body; the boundary is read from the body's first line. */
    private static final class Part {
        String name;
        String fileName;
        byte[] data;

        static List<Part> parse(byte[] body) {
            List<Part> parts = new ArrayList<>();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int lineEnd = text.indexOf("\r\n");
            if (!text.startsWith("--") || lineEnd < 0) {
                return parts;
            }
            // The delimiter includes the CRLF in front of the boundary, so each part's data ends
            // before that line break. A "--" straight after a delimiter marks the closing
            // boundary.
            String delimiter = "\r\n" + text.substring(0, lineEnd);
            int start = lineEnd + 2;
            while (true) {
                int end = text.indexOf(delimiter, start);
                int headersEnd = text.indexOf("\r\n\r\n", start);
                if (end < 0 || headersEnd < 0 || headersEnd > end) {
                    return parts;
                }
                Part part = new Part();
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("(?i)content-disposition:.*?\\bfilename=\"([^\"]*)\"").matcher(headers);
                part.name = name.find() ? name.group(1) : "";
                part.fileName = file.find() ? file.group(1) : null;
                part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
                parts.add(part);
                start = end + delimiter.length();
                if (text.startsWith("--", start)) {
                    return parts;
                }
                start += 2;
            }
        }
    }

    private Map<String, Object> object(byte[] body) {
        Map<String, Object> map = gson.fromJson(new String(body, StandardCharsets.UTF_8), MAP);
        return map == null ? new LinkedHashMap<>() : map;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object item : list(value)) {
            list.add(new LinkedHashMap<>((Map<String, Object>) item));
        }
        return list;
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : Collections.emptyList();
    }

    /** PATCH semantics: given keys replace the stored ones (a null removes), oid stays. */
    private static void merge(Map<String, Object> stored, Map<String, Object> changes) {
        changes.remove("oid");
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (change.getValue() == null) {
                stored.remove(change.getKey());
            } else {
                stored.put(change.getKey(), change.getValue());
            }
        }
    }

    private static Map<String, Object> byOid(List<Map<String, Object>> list, String oid) {
        for (Map<String, Object> item : list) {
            if (Long.valueOf(oid).equals(toLong(item.get("oid")))) {
                return item;
            }
        }
        return null;
    }

    private static long nextOid(List<Map<String, Object>> list) {
        long max = 0;
        for (Map<String, Object> item : list) {
            max = Math.max(max, orZero(toLong(item.get("oid"))));
        }
        return max + 1;
    }

    private static boolean hasPath(Object picture) {
        return picture instanceof Map && !text(((Map<?, ?>) picture).get("path")).isEmpty();
    }

    private static boolean eq(Object stored, Object given) {
        return given != null && given.equals(stored);
    }

    private static boolean contains(Object value, Object wanted) {
        return text(wanted).trim().isEmpty() || text(value).contains(text(wanted).trim());
    }

    private static boolean equal(Object value, Object wanted) {
        return text(wanted).trim().isEmpty() || text(value).equals(text(wanted).trim());
    }

    private static boolean oneOf(String value, Object wanted) {
        List<?> options = list(wanted);
        if (options.isEmpty()) {
            return true;
        }
        for (Object option : options) {
            if (text(option).trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String first(Object value) {
        String text = text(value);
        return text.isEmpty() ? "" : text.substring(0, 1);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** yyyy-MM-dd (or yyyy年M月d日 and the like) as yyyyMMdd; null when blank or unreadable. */
    private static Integer day(Object value) {
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(text(value));
        // Computing year*10000 + month*100 + day makes integer order match calendar order, which
        // the bound checks in matches depend on.
        return m.find() ? Integer.parseInt(m.group(1)) * 10000 + Integer.parseInt(m.group(2)) * 100 + Integer.parseInt(m.group(3)) : null;
    }

    private static Double number(Object value) {
        try {
            return text(value).trim().isEmpty() ? null : Double.valueOf(text(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long toLong(Object value) {
        // Numbers, including Gson's Long or Double values, pass through double and are truncated
        // toward zero; a string such as "3.7" also gives 3, and unreadable text gives null.
        Double number = value instanceof Number ? (Double) ((Number) value).doubleValue() : number(value);
        return number == null ? null : number.longValue();
    }

    private static long orZero(Long value) {
        return value == null ? 0 : value;
    }

    private static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static String readSeed() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return new String(Files.readAllBytes(Paths.get("stubs/server/resources/standin/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("no seed data standin/seed.json", e);
        }
    }

    /** The photo the seed records point at: a small face-coloured square. */
    private static byte[] seedPhoto() {
        return image(64, 64, "png");
    }

    /** A face-coloured image of the given size, encoded as png or jpg (also the stand-in camera's frame). */
    static byte[] image(int width, int height, String format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8C4A0));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // #endregion
}
