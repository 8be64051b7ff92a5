// Replacement for the app's REST server, which is not here: the seven endpoints of Constants on
// localhost:8765, with users, tokens, ads and earnings kept in memory. Every reply has a status
// ("success" or "fail"), a code ("1", or "5" for an unknown token), a message and, where there is
// one, data. A login with an unknown mobile and a sign-up with a taken one are refused with an HTTP
// error status (404, 409); other refusals come with 200. Run it alone with org.json on the class
// path (see README); the tests start it in-process.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * start creates at most one HttpServer on localhost and routes every /api/ request to handle on a
 * single shared ApiServer, so all clients see the same users. handle parses the body as JSON (an
 * empty body becomes {}), then, under the instance lock, resets httpStatus to 200 and calls
 * answer, which may raise it. An unmatched path gives 404, and malformed JSON gives 400 with an
 * empty object. answer serves register, login and forgot_password without a token, then finds the
 * user by the Authorization header with a leading "token " removed. Each advertisement call
 * credits and returns the first unseen ad; once all are seen, data holds only the counts.
 */
public class ApiServer {

    public static final int PORT = 8765;
    static final String YOUTUBE_LINK = "https://www.youtube.com/";
    static final String REFERRAL_HOST = "www.example.com/refer/";

    // id, code, name, link, price, type
    static final String[][] ADS = {
            {"1", "AD101", "Daily deals", "https://www.example.com/ads/deals", "0.50", "web"},
            {"2", "AD102", "Travel offers", "https://www.example.com/ads/travel", "0.75", "web"},
            {"3", "AD103", "Mobile recharge", "https://www.example.com/ads/recharge", "1.00", "web"},
    };

    private static HttpServer server;

    private static class User {
        final JSONObject details;
        final String referralCode;
        final List<String> seenAds = new ArrayList<>();
        final JSONArray earnings = new JSONArray();
        BigDecimal wallet = new BigDecimal("0.00");

        User(JSONObject details, String referralCode) {
            this.details = details;
            this.referralCode = referralCode;
        }
    }

    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private int httpStatus;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Listening on http://localhost:" + PORT + "/api/");
    }

    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            return; // one is listening already
        }
        final ApiServer api = new ApiServer();
        server.createContext("/api/", exchange -> api.handle(exchange));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            synchronized (this) {
                httpStatus = 200;
                reply = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body),
                        exchange.getRequestHeaders().getFirst("Authorization"));
                status = httpStatus;
            }
            if (reply == null) {
                status = 404;
                reply = reply(false, "0", "No such endpoint", null);
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject body, String authorization) throws JSONException {
        String mobile = body.optString("mobile");
        switch (path) {
            case "register":
                if (usersByMobile.containsKey(mobile)) {
                    httpStatus = 409;
                    return reply(false, "0", "This mobile number is already registered", null);
                }
                usersByMobile.put(mobile, new User(body, "REF" + (1000 + usersByMobile.size())));
                return reply(true, "1", "Registered successfully", null);
            case "login":
                User user = usersByMobile.get(mobile);
                if (user == null) {
                    httpStatus = 404;
                    return reply(false, "0", "This mobile number is not registered", null);
                }
                if (!user.details.optString("password").equals(body.optString("password"))) {
                    return reply(false, "0", "Invalid mobile number or password", null);
                }
                String token = UUID.randomUUID().toString();
                usersByToken.put(token, user);
                return reply(true, "1", "Logged in", new JSONObject().put("token", token));
            case "forgot_password":
                if (!usersByMobile.containsKey(mobile)) {
                    return reply(false, "0", "This mobile number is not registered", null);
                }
                return reply(true, "1", "A reset link has been sent to " + mobile, null);
        }

        User user = authorization == null ? null : usersByToken.get(authorization.replaceFirst("^token ", ""));
        if (user == null) {
            return reply(false, "5", "Invalid or expired token", null);
        }
        switch (path) {
            case "user_details":
                JSONObject userinfo = new JSONObject();
                for (String key : new String[]{"name", "email", "mobile", "gender"}) {
                    userinfo.put(key, user.details.optString(key));
                }
                return reply(true, "1", "User details", taskCounts(user)
                        .put("userinfo", userinfo)
                        .put("userbonusdata", new JSONObject().put("wallet_amount", user.wallet.toPlainString()))
                        .put("youtube_link", YOUTUBE_LINK));
            case "advertisement":
                JSONObject data = taskCounts(user);
                for (String[] ad : ADS) {
                    if (user.seenAds.contains(ad[0])) continue;
                    // Served once, the ad counts as seen and its price is credited.
                    user.seenAds.add(ad[0]);
                    user.wallet = user.wallet.add(new BigDecimal(ad[4]));
                    user.earnings.put(new JSONObject().put("advt_name", ad[2]).put("advt_price", ad[4])
                            .put("created_at", new SimpleDateFormat("dd MMM yyyy, HH:mm").format(new Date())));
                    data.put("ads", new JSONObject().put("id", ad[0]).put("advt_code", ad[1]).put("advt_name", ad[2])
                            .put("advt_link", ad[3]).put("advt_price", ad[4]).put("advt_type", ad[5]));
                    break;
                }
                return reply(true, "1", "Advertisement", data);
            case "earnings":
                return reply(true, "1", "Earnings", user.earnings);
            case "referral":
                return reply(true, "1", "Referral", new JSONObject().put("referal_id", REFERRAL_HOST + user.referralCode));
        }
        return null;
    }

    private static JSONObject taskCounts(User user) throws JSONException {
        return new JSONObject().put("task_seen", user.seenAds.size()).put("task_unseen", ADS.length - user.seenAds.size());
    }

    private static JSONObject reply(boolean success, String code, String message, Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("status", success ? "success" : "fail").put("code", code).put("message", message);
        return data == null ? reply : reply.put("data", data);
    }
}
