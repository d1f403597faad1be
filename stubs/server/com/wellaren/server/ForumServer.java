/*
 * Local HTTP server answering the forum's config, sign-up, sign-in, user, sign-out and avatar
 * paths through one synchronized handler. Sign-up appends to the member list loaded from
 * forum.json. Sign-in checks the password, then records a session under a new cookie and token
 * joined by a space, sending the token as JSON and the cookie as a header. /user and /signout
 * accept a request only when its Cookie and X-Session-Token headers together match such a key, and
 * a user's id is the member's list position plus one.
 */
package com.wellaren.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the forum server, a host this machine lacks: serves the app's forum protocol on
 * 127.0.0.1. The forum's flags and first members come from forum.json beside this file; members
 * signed up here and open sessions last as long as the server.
 */
public final class ForumServer implements HttpHandler {
    static final String DIR = "stubs/server/com/wellaren/server/";

    /** The forum's settings and members, as read from forum.json. */
    public static final class Data {
        public Map<String, String> config;
        public List<Map<String, String>> members;
    }

    public final Data data;
    /** Open sessions: "cookie token" to the member's name. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        try (Reader reader = new FileReader(DIR + "forum.json", StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String userName = form.getOrDefault("userName", "");
        String password = form.getOrDefault("password", "");
        String session = exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("X-Session-Token");
        switch (exchange.getRequestURI().getPath()) {
            case "/config":
                reply(exchange, 200, gson.toJson(data.config));
                return;
            case "/signup":
                if (userName.isEmpty() || password.isEmpty()) {
                    reply(exchange, 400, "{}");
                } else if (member(userName) != null) {
                    reply(exchange, 409, "{}");
                } else {
                    data.members.add(Map.of("userName", userName, "password", password));
                    reply(exchange, 200, "{}");
                }
                return;
            case "/signin":
                Map<String, String> member = member(userName);
                if (member == null || !member.get("password").equals(password)) {
                    reply(exchange, 401, "{}");
                    return;
                }
                String cookie = "session=" + UUID.randomUUID();
                String token = UUID.randomUUID().toString();
                sessions.put(cookie + " " + token, userName);
                exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; HttpOnly");
                reply(exchange, 200, gson.toJson(Map.of("token", token)));
                return;
            case "/user":
                if (!sessions.containsKey(session)) {
                    reply(exchange, 401, "{}");
                    return;
                }
                String name = sessions.get(session);
                reply(exchange, 200, gson.toJson(Map.of("userId", String.valueOf(data.members.indexOf(member(name)) + 1),
                        "userName", name, "avatarUrl", url() + "/avatar.png")));
                return;
            case "/signout":
                if (sessions.remove(session) == null) {
                    reply(exchange, 401, "{}");
                } else {
                    reply(exchange, 200, gson.toJson(Map.of("result", true)));
                }
                return;
            case "/avatar.png":
                send(exchange, 200, Files.readAllBytes(Paths.get(DIR + "avatar.png")));
                return;
            default:
                reply(exchange, 404, "{}");
        }
    }

    private Map<String, String> member(String userName) {
        for (Map<String, String> member : data.members) {
            if (member.get("userName").equals(userName)) {
                return member;
            }
        }
        return null;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
