/*
 * Titles the screen with the ARG_USER_NAME string of its intent, as the account page's Profile row
 * sends it, and shows nothing else.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** A screen of the larger forum program; here it opens titled with the user's name and holds no more. */
public class ForumProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }
}
