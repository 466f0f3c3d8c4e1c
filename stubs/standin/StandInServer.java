// Stand-in for the SDK's platform server and for Facebook's Graph (sign-in and billing services,
// which this project cannot reach): one small HTTP server on this machine that keeps accounts,
// tokens and posts in memory and answers each call from its input. As billing it answers unpaid
// unless setPaid(true) is called. Run it alone with: java standin.StandInServer [port]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    public static final int PORT = 18080;
    private static StandInServer running;

    /** The platform's switches: 1 shows the pay channel list, 1 shows the user center. */
    public volatile int isCustom = 0;
    public volatile int isUcenter = 1;
    /** The Facebook user whom every sign-in signs in. */
    public volatile String fbUserId = "100001";
    public volatile String fbUserName = "Graph User";
    public volatile String fbUserEmail = "graph.user@example.com";
    /** What was posted to the Graph (photos and feed), and the apps activated, in order. */
    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<Map<String, String>>();
    public final List<String> activatedApps = new CopyOnWriteArrayList<String>();

    private boolean paid;
    private int nextKingnetId = 10000;
    private int nextOrderId = 0;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, FbToken> fbTokens = new HashMap<String, FbToken>();
    private final Gson gson = new Gson();

    private static class Account {
        String kingnetid;
        String password;
        String fbid;
    }

    private static class FbToken {
        String appId;
        Set<String> scope = new LinkedHashSet<String>();
    }

    /** Starts the server on PORT once; later calls return the running one. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.listen(PORT);
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StandInServer().listen(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    /** Billing: whether orders and the web pay page are paid. Only tests set it. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    private void listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        Object answer;
        synchronized (this) {
            if (path.startsWith("/m/mapp/")) {
                answer = platform(path.substring("/m/mapp/".length()), p);
                if (answer instanceof String) type = "text/html";
            } else {
                answer = graph(path.substring(1), p);
                if (((Map<?, ?>) answer).containsKey("error")) status = 400;
            }
        }
        byte[] body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object platform(String call, Map<String, String> p) {
        Account account;
        switch (call) {
            case "customMade":
                if (empty(p.get("packagename")) || empty(p.get("secret"))) return fail("packagename and secret are needed");
                return ok(map("is_custom", isCustom, "is_ucenter", isUcenter));
            case "getEnv":
                if (empty(p.get("env")) || empty(p.get("secret"))) return fail("env and secret are needed");
                return ok(map("env_secret", p.get("secret") + "_" + p.get("env")));
            case "login":
                return login(p);
            case "register":
                if (empty(p.get("account")) || empty(p.get("password"))) return fail("account and password are needed");
                if (accounts.containsKey(p.get("account"))) return fail("this account exists already");
                account = newAccount(p.get("account"));
                account.password = p.get("password");
                return loggedIn(account);
            case "bind":
                account = accounts.get(p.get("bindaccount"));
                if (account == null) return fail("no tourist account to bind");
                if (empty(p.get("account")) || empty(p.get("password"))) return fail("account and password are needed");
                if (accounts.containsKey(p.get("account"))) return fail("this account exists already");
                accounts.put(p.get("account"), account);
                account.password = p.get("password");
                return loggedIn(account);
            case "payChannel":
                if (!tokens.containsKey(p.get("token"))) return fail("invalid token");
                String t = p.get("taocan_type");
                List<Object> taocan = Arrays.asList(
                        map("id", t + "01", "name", "60 gems", "money", "0.99"),
                        map("id", t + "02", "name", "330 gems", "money", "4.99"));
                return ok(Arrays.asList(
                        map("name", "Card", "payurl", "card", "taocan", taocan),
                        map("name", "Web", "payurl", "web", "taocan", new ArrayList<Object>())));
            case "payOrder":
                if (!tokens.containsKey(p.get("token"))) return fail("invalid token");
                if (!paid) return fail("unpaid");
                String sid = p.get("sid");
                return ok(map("pay_site", sid != null && sid.matches("\\d{1,9}") ? Integer.parseInt(sid) : 0,
                        "order_id", ++nextOrderId));
            case "pay":
                int status = paid && tokens.containsKey(p.get("token")) ? 1 : 0;
                return "<html><body><p>Pay " + p.get("pay_type") + " in zone " + p.get("sid") + "</p>"
                        + "<script>android_pay.onPayFinished(" + status + ");</script></body></html>";
            default:
                return fail("unknown call " + call);
        }
    }

    private Object login(Map<String, String> p) {
        String name = p.get("account");
        if (empty(name)) return fail("account is needed");
        if ("1".equals(p.get("is_fb_business"))) {
            // the user's ids in the business' apps: one account for all of them
            JsonArray ids = JsonParser.parseString(name).getAsJsonArray();
            if (ids.size() == 0) return fail("no facebook id");
            name = ids.get(0).getAsJsonObject().get("id").getAsString() + "@facebook";
            for (JsonElement id : ids) {
                String known = id.getAsJsonObject().get("id").getAsString() + "@facebook";
                if (accounts.containsKey(known)) name = known;
            }
        }
        Account account = accounts.get(name);
        if (name.endsWith("@tourist") || name.endsWith("@facebook")) {
            if (account == null) account = newAccount(name);
            if (name.endsWith("@facebook")) account.fbid = name.substring(0, name.indexOf('@'));
        } else if (account == null) {
            return fail("this account does not exist");
        } else if (p.containsKey("token")) {
            if (tokens.get(p.get("token")) != account) return fail("your login has expired, enter your password");
        } else if (!String.valueOf(account.password).equals(p.get("password"))) {
            return fail("wrong password");
        }
        return loggedIn(account);
    }

    private Object graph(String path, Map<String, String> p) {
        if (path.endsWith("/activities")) {
            activatedApps.add(path.substring(0, path.indexOf('/')));
            return map("success", true);
        }
        // Tokens here never expire, and any app may use them, unlike Graph tokens; an unknown or
        // missing token is null and fails below, except on oauth/access_token.
        FbToken token = fbTokens.get(p.get("access_token"));
        // Any client_id and scope get a token here with no secret, code or user consent, which
        // Facebook's Graph requires; a known access_token keeps its token and only gains the new
        // scope, so a token granted "public_profile" and asked again for "email" then holds both.
        if (path.equals("oauth/access_token")) {
            if (token == null) {
                token = new FbToken();
                token.appId = p.get("client_id");
                p.put("access_token", UUID.randomUUID().toString());
                fbTokens.put(p.get("access_token"), token);
            }
            token.scope.addAll(Arrays.asList(p.get("scope").split(",")));
            return map("access_token", p.get("access_token"), "token_type", "bearer");
        }
        if (token == null) return map("error", map("message", "An active access token must be used", "code", 2500));
        switch (path) {
            case "me":
                Map<String, Object> me = map("id", fbUserId, "name", fbUserName);
                if (token.scope.contains("email")) me.put("email", fbUserEmail);
                return me;
            case "me/ids_for_business":
                // Gives one entry, the same user id with the token's app, where the Graph lists
                // the user's app-scoped id in each of the business' apps.
                return map("data", Arrays.asList(map("id", fbUserId, "app", map("id", token.appId))));
            case "me/photos":
            case "feed":
                if (path.equals("me/photos") ? empty(p.get("picture")) : empty(p.get("message")) && empty(p.get("picture")))
                    return map("error", map("message", "nothing to post", "code", 324));
                p.remove("access_token");
                p.put("path", path);
                posts.add(p);
                return map("id", fbUserId + "_" + posts.size());
            default:
                return map("error", map("message", "unknown path " + path, "code", 803));
        }
    }

    private Account newAccount(String name) {
        Account account = new Account();
        account.kingnetid = String.valueOf(++nextKingnetId);
        accounts.put(name, account);
        return account;
    }

    private Object loggedIn(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return ok(map("kingnetid", account.kingnetid, "token", token, "current_fbid", account.fbid));
    }

    private static Object ok(Object msg) {
        return map("ret", 0, "msg", msg);
    }

    private static Object fail(String reason) {
        return map("ret", 1, "msg", reason);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
