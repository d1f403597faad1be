/*
 * Per-module state that ForumService fills in: the config after loadConfig and the user after
 * loadUserInfo. Signed-in means a user is loaded, whatever the session token holds. Each feature
 * check is true only when a config is present and its flag is exactly "1"; "0", null and "yes" all
 * read as no.
 */
package com.wellaren.model.forum;

/**
 * One forum module's account: the module, the forum's config once loaded and the user once signed
 * in. Without a config every feature reads as unsupported.
 */
public class ForumAccount {
    public final long moduleId;
    public final String url;
    public ForumConfig config;
    public ForumUser user;

    public ForumAccount(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.guestSearchFlag);
    }

    public boolean isPeopleHidden() {
        return config != null && "1".equals(config.hidePeopleFlag);
    }

    public boolean isMessagingSupported() {
        return config != null && "1".equals(config.messageFlag);
    }

    public boolean isConversationSupported() {
        return config != null && "1".equals(config.conversationFlag);
    }
}
