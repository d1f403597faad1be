/*
 * Filled by Gson from the /user answer and kept as ForumAccount's user.
 */
package com.wellaren.model.forum;

/** The signed-in user, as the server gives it. */
public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
}
