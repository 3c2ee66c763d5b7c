// Stand-in for the app's server, which can't be had: a loopback JDK HttpServer that answers the
// app's requests from a data folder, the app data JSON (basic auth) and a coupons file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class StandInServer {

    private static final Pattern REDEEM = Pattern.compile("/api/v2/(?:tours/([^/]+)/)?coupons/([^/]+)/redeem");
    private static final Pattern TOUR_FILE = Pattern.compile("/api/v2/tours/([^/]+)/file");

    private final HttpServer mServer;
    private final File mDataDir;
    private final String mAuth;
    private final Map<String, JsonObject> mCoupons = new HashMap<>();
    private final Map<String, List<JsonObject>> mRedeemed = new HashMap<>();

    private StandInServer(int port, File dataDir, File appDataJson, File couponsFile) throws IOException {
        mDataDir = dataDir;
        JsonObject appData = read(appDataJson).getAsJsonObject();
        String user = appData.get("app_id").getAsString() + ":" + appData.get("token").getAsString();
        mAuth = "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
        if (couponsFile != null) {
            for (JsonElement e : read(couponsFile).getAsJsonArray()) {
                mCoupons.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static StandInServer start(int port, File dataDir, File appDataJson, File couponsFile) {
        try {
            StandInServer server = new StandInServer(port, dataDir, appDataJson, couponsFile);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static JsonElement read(File file) throws IOException {
        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Matcher redeem = REDEEM.matcher(path);
        Matcher tourFile = TOUR_FILE.matcher(path);
        if (path.startsWith("/api/") && !mAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, null);
        } else if (method.equals("POST") && redeem.matches()) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            redeem(ex, redeem.group(1), redeem.group(2), params(body).get("email_address"));
        } else if (method.equals("GET") && path.equals("/api/v2/coupon_redemptions")) {
            String email = params(ex.getRequestURI().getRawQuery()).get("email_address");
            JsonArray list = new JsonArray();
            mRedeemed.getOrDefault(email, List.of()).forEach(list::add);
            send(ex, 200, list);
        } else if (method.equals("GET") && tourFile.matches()) {
            sendFile(ex, new File(mDataDir, "tours/" + tourFile.group(1) + ".zip"), false);
        } else if (method.equals("GET")) {
            String encoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
            sendFile(ex, new File(mDataDir, path), encoding != null && encoding.contains("gzip"));
        } else {
            send(ex, 404, null);
        }
    }

    private void redeem(HttpExchange ex, String group, String code, String email) throws IOException {
        JsonObject coupon = mCoupons.get(code);
        JsonElement couponGroup = coupon == null ? null : coupon.get("tour_version_group_id");
        List<JsonObject> redeemed = mRedeemed.computeIfAbsent(email, k -> new ArrayList<>());
        if (coupon == null || group != null && (couponGroup == null || !couponGroup.getAsString().equals(group))) {
            send(ex, 404, null);
        } else if (coupon.has("cancelled") && coupon.get("cancelled").getAsBoolean()) {
            send(ex, 410, null);
        } else if (redeemed.stream().anyMatch(c -> c.get("code").getAsString().equals(code))) {
            send(ex, 403, null);
        } else {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            if (couponGroup != null) {
                answer.add("tour_version_group_id", couponGroup);
            }
            redeemed.add(answer);
            send(ex, 200, answer);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        if (json != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        write(ex, status, json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange ex, File file, boolean gzip) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, null);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(bytes);
            }
            bytes = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        write(ex, 200, bytes);
    }

    private static void write(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) {
        StandInServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]),
                args.length > 3 ? new File(args[3]) : null);
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort());
    }
}
