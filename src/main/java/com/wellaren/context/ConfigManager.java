/*
 * Holds config.json as Gson reads it into these public fields by their own names, so JSON keys
 * must match them exactly, such as ActionBarBgColor inside theme. A key that is left out stays
 * null, or 0 for id.
 */
package com.wellaren.context;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The app's settings, read from assets/config.json: the theme and the forum modules.
 */
public class ConfigManager {
    public Theme theme;
    public List<Module> modules;

    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    /** A forum module: its id and the url of its forum server. */
    public static final class Module {
        public long id;
        public String url;
    }

    public static ConfigManager read(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            return new Gson().fromJson(reader, ConfigManager.class);
        } catch (IOException e) {
            // A missing or unreadable file becomes an unchecked exception, so start-up fails at
            // once.
            throw new IllegalStateException("config.json not read", e);
        }
    }
}
