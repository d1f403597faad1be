/*
 * Talks to each module's forum server through request, which adds the shared session cookie and
 * token, POSTs a form when one is given, and returns the body of a 200 answer. getAccount keeps
 * one ForumAccount per module and marks it current. signIn and signUp send to that current
 * account, so a caller must get the account first. One token and one cookie serve every module.
 */
package com.wellaren.forum;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.context.ConfigManager;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ExceptionLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum client: JSON over HTTP to the url of each forum module. A refused request throws an
 * IOException, except signOut, which answers false.
 */
public class ForumService {
    public String sessionCookies;
    /**
     * Set by signIn; hasSession is true while this is non-null.
     */
    public String sessionToken;
    private final ConfigManager configManager;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
    private final Gson gson = new Gson();
    /**
     * Null until getAccount is first called.
     */
    private ForumAccount currentAccount;

    public ForumService(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /** One account per module; the last one asked for is the one signIn and signUp talk to. */
    public synchronized ForumAccount getAccount(long moduleId) {
        // The loop does not stop at a match, so with a repeated id the last module's url wins. An
        // id that no module has stores nothing and returns null, and null then becomes the current
        // account.
        if (!accounts.containsKey(moduleId)) {
            for (ConfigManager.Module module : configManager.modules) {
                if (module.id == moduleId) {
                    accounts.put(moduleId, new ForumAccount(moduleId, module.url));
                }
            }
        }
        currentAccount = accounts.get(moduleId);
        return currentAccount;
    }

    public void loadConfig(long moduleId) throws IOException {
        ForumAccount account = getAccount(moduleId);
        account.config = gson.fromJson(request(account, "/config", null), ForumConfig.class);
    }

    public boolean hasSession() {
        return sessionToken != null;
    }

    public void signIn(String userName, String password) throws IOException {
        // Reads the token member of the JSON answer. A refusal throws before the assignment, so an
        // earlier token stays.
        sessionToken = gson.fromJson(request(currentAccount, "/signin", form(userName, password)), JsonObject.class)
                .get("token").getAsString();
    }

    public void signUp(String userName, String password) throws IOException {
        request(currentAccount, "/signup", form(userName, password));
    }

    public void loadUserInfo(long moduleId) throws IOException {
        ForumAccount account = getAccount(moduleId);
        account.user = gson.fromJson(request(account, "/user", null), ForumUser.class);
    }

    /** True when the server signed the session out; a failure is logged and gives false. */
    public boolean signOut(long moduleId) {
        try {
            // An empty form still makes the request a POST. Any failure, including a refused
            // request or an answer with no result member, gives false.
            return gson.fromJson(request(getAccount(moduleId), "/signout", ""), JsonObject.class).get("result").getAsBoolean();
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return false;
        }
    }

    private static String form(String userName, String password) throws IOException {
        // A null name or password is sent empty, and both are URL-encoded, so a b&c goes out as
        // a+b%26c.
        return "userName=" + URLEncoder.encode(userName == null ? "" : userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password == null ? "" : password, "UTF-8");
    }

    /** Sends the session with the request, a POST when a form is given; keeps a cookie the server sets. */
    private String request(ForumAccount account, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(account.url + path).openConnection();
        if (sessionCookies != null) {
            connection.setRequestProperty("Cookie", sessionCookies);
        }
        if (sessionToken != null) {
            connection.setRequestProperty("X-Session-Token", sessionToken);
        }
        if (form != null) {
            // Asking for output turns the request into a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200, even another 2xx, is a refusal, with a message such as
        // /signin refused: HTTP 401.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(path + " refused: HTTP " + connection.getResponseCode());
        }
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) {
            // Keeps only the name=value part: sid=abc; Path=/ becomes sid=abc.
            sessionCookies = cookie.split(";")[0];
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
