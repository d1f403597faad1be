/*
 * Application subclass created before any screen. onCreate sets up Fresco, reads config.json, and
 * builds the forum client and the credential store; screens reach all three by casting
 * getApplicationContext.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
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
        // Encoded images are kept in Java buffers, so no native library is needed for them.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // If config.json can't be read, this throws and the app does not start.
        configManager = ConfigManager.read(this);
        // Runs after read, because the client looks up module urls in this configManager.
        forumService = new ForumService(configManager);
        credentialStore = new CredentialStore(this);
    }
}
