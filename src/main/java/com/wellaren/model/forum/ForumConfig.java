/*
 * Filled by Gson from the /config answer; a flag the server leaves out stays null and reads as no.
 */
package com.wellaren.model.forum;

/** The forum's settings, as the server gives them; "1" is yes. */
public class ForumConfig {
    public String signUpFlag;
    public String guestPeopleFlag;
    public String guestSearchFlag;
    public String hidePeopleFlag;
    public String messageFlag;
    public String conversationFlag;
}
