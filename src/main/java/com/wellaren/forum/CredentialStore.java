/*
 * Keeps each account's name and password in a private SharedPreferences file, under keys built
 * from the module id. For module 1 these are userName.1 and password.1, so modules never share
 * credentials.
 */
package com.wellaren.forum;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/** The user name and password stored for each account; setting null removes them. */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumAccount account) {
        return preferences.getString("userName." + account.moduleId, null);
    }

    public String getPassword(ForumAccount account) {
        return preferences.getString("password." + account.moduleId, null);
    }

    public void setUserName(ForumAccount account, String userName) {
        // apply writes to disk later but updates the in-memory values at once, so a get right
        // after sees the change; putting null removes the key.
        preferences.edit().putString("userName." + account.moduleId, userName).apply();
    }

    public void setPassword(ForumAccount account, String password) {
        preferences.edit().putString("password." + account.moduleId, password).apply();
    }
}
