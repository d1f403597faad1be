package com.wellaren.context;

import android.app.Application;

import com.wellaren.forum.CredentialStore;
import com.wellaren.forum.ForumService;

/**
 * The application: holds the settings, the forum client and the stored credentials that every
 * screen reaches through its application context.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumService forumService;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = ConfigManager.read(this);
        forumService = new ForumService(configManager);
        credentialStore = new CredentialStore(this);
    }
}
