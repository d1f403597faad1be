/*
 * Sign-in form whose hook first registers the name with /signup; a refused sign-up throws, and the
 * attempt ends as refused.
 */
package com.wellaren.activity.forum;

import java.io.IOException;

/** The sign-in form, which first registers the name on the forum. */
public class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected void beforeSignIn(String userName, String password) throws IOException {
        context.forumService.signUp(userName, password);
    }
}
