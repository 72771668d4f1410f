/*
 * Stand-in for the app's own server, which can't be had here: Java's built-in HTTP server on
 * 127.0.0.1 with an in-memory store seeded from seed.json. Version-0 commands arrive as a POST of a
 * JSON body to <base0>?cmd=NAME and get {"status","statusMsg","returnData",...}; the REST calls of
 * the other version arrive under <base1> with "Authorization: Bearer <token>" and get
 * {"code","message",...}. The update file version.xml is served under /app/download/.
 */
package com.qh.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** A command's work: reads the request, changes the store, fills the reply. */
    public interface Command {
        void run(Request req, JSONObject reply) throws Exception;
    }

    /** A refusal that the reply carries as its message. */
    public static class Refused extends Exception {
        final String code;

        public Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its JSON parameters, and the user it stands for. */
    public class Request {
        public final JSONObject params;
        public final String token;
        /** The raw body, as sent (a multipart upload is no JSON). */
        public byte[] body = new byte[0];

        Request(JSONObject params, String token) {
            this.params = params;
            this.token = token;
        }

        /** The user named by userId/userPwd (version 0) or by the bearer token (REST). */
        public JSONObject user() throws Exception {
            String name = token != null ? tokens.get(token) : params.optString("userId");
            JSONObject user = name == null ? null : store.findUser(name);
            if (user == null || (token == null && !passwordHash(user).equals(params.optString("userPwd")))) {
                throw new Refused("2", "请先登录");
            }
            return user;
        }
    }

    public final Store store;
    final Map<String, Command> commands = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** REST commands that a visitor without a token may call too. */
    final java.util.Set<String> openPaths = new java.util.HashSet<>();
    /** The newest build that version.xml offers; the app's own build means no update. */
    public int offeredBuild = 200421;
    private HttpServer http;
    private int tokenCount = 0;

    public StubServer() throws Exception {
        store = new Store(StubServer.class.getResourceAsStream("/seed.json"));
        StartCommands.register(this);
        MoneyCommands.register(this);
        FavouriteCommands.register(this);
        OrderListCommands.register(this);
        ProductCommands.register(this);
        AccountCommands.register(this);
        CatalogCommands.register(this);
        OrderCommands.register(this);
        ShopCommands.register(this);
        SettingsCommands.register(this);
        MessageCommands.register(this);
        LiveCommands.register(this);
    }

    public void register(String name, Command command) {
        commands.put(name, command);
    }

    public String newToken(String userName) {
        String token = "tok" + (++tokenCount) + "-" + Integer.toHexString(userName.hashCode());
        tokens.put(token, userName);
        return token;
    }

    /** Starts on a free loopback port and points the app's base addresses at it. */
    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("qh.api.base0", base + "/api/service/api.aspx");
        System.setProperty("qh.api.base1", base);
        System.setProperty("qh.update.base", base + "/app/download/");
        System.setProperty("qh.home.url", base + "/app.html");
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static String md5Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app sends md5(md5(md5(password))) as userPwd and password. A password set through the
     * app (register, change, reset) arrives as md5(password) and is kept as passwordMd5.
     */
    public static String passwordHash(JSONObject user) {
        String once = user.has("passwordMd5") ? user.optString("passwordMd5") : md5Hex(user.optString("password"));
        return md5Hex(md5Hex(once));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            reply(ex);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void reply(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path.startsWith("/img/")) {
            sendPicture(ex);
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        int httpStatus = 200;
        String text;
        synchronized (this) {
            if (path.equals("/app/download/version.xml")) {
                text = versionXml();
            } else if (query != null && query.startsWith("cmd=")) {
                text = runCommand(URLDecoder.decode(query.substring(4), "UTF-8"), body, null, false, new JSONObject()).toString();
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
                JSONObject params = new JSONObject();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                }
                String name = ex.getRequestMethod() + " " + path;
                Command command = commands.get(name);
                if (command == null) {
                    // a path that ends in an id, such as /api/live/goodslist/12
                    int slash = path.lastIndexOf('/');
                    command = commands.get(ex.getRequestMethod() + " " + path.substring(0, slash + 1));
                    params.put("pathId", path.substring(slash + 1));
                    name = ex.getRequestMethod() + " " + path.substring(0, slash + 1);
                }
                if (!name.startsWith("POST /api/auth/") && !openPaths.contains(name) && !tokens.containsKey(token)) {
                    httpStatus = 401;
                    text = "{\"code\":\"401\",\"message\":\"token失效\"}";
                } else {
                    JSONObject reply = runCommand(name, body, token, true, params);
                    text = reply.toString();
                }
            }
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs a command on the JSON body's parameters plus those of the query and path (REST). */
    private JSONObject runCommand(String name, byte[] body, String token, boolean rest, JSONObject query) throws Exception {
        JSONObject reply = new JSONObject();
        try {
            String json = new String(body, StandardCharsets.UTF_8).trim();
            JSONObject params = json.startsWith("{") ? new JSONObject(json) : new JSONObject();
            // the query's parameters and a path's trailing id come along with the body's
            for (java.util.Iterator<String> keys = query.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, query.get(key));
            }
            Command command = commands.get(name);
            if (command == null) {
                throw new Refused(rest ? "404" : "0", "未知接口：" + name);
            }
            Request request = new Request(params, token);
            request.body = body;
            command.run(request, reply);
            reply.put(rest ? "code" : "status", rest ? "0" : "1");
            reply.put(rest ? "message" : "statusMsg", "");
        } catch (Refused r) {
            reply.put(rest ? "code" : "status", r.code);
            reply.put(rest ? "message" : "statusMsg", r.getMessage());
        } catch (Exception e) {
            reply.put(rest ? "code" : "status", "500");
            reply.put(rest ? "message" : "statusMsg", "参数错误：" + e.getMessage());
        }
        return reply;
    }

    private String versionXml() throws Exception {
        JSONObject app = new JSONObject();
        app.put("name", "com.qh.qh2298");
        app.put("version", offeredBuild == 200421 ? "4.4.5" : "4.4.6");
        app.put("build", String.valueOf(offeredBuild));
        app.put("mustMinVer", "200000");
        app.put("log", "修复已知问题");
        return new JSONObject().put("appList", new JSONArray().put(app)).toString();
    }

    /** Images named in the data are served as small placeholder pictures. */
    private static void sendPicture(HttpExchange ex) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(new java.awt.Color(0xDDDDDD));
        g.fillRect(0, 0, 60, 60);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
